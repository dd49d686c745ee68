/*
 * Covers the comment screen reached from the first article of the first news shortcut: sending a
 * comment and refreshing by a pull, refusal for a guest, for an empty text or for a banned user,
 * the smiley picker and how smileys are shown, and the commenter's profile. Login state comes from
 * startHomeAs, which stores a user id before the home screen starts.
 */
package com.braviria.dy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braviria.dy.ui.activity.ArticleDetailActivity;
import com.braviria.dy.ui.activity.ArticleListActivity;
import com.braviria.dy.ui.activity.CommentActivity;
import com.braviria.dy.ui.activity.HomeActivity;
import com.braviria.dy.ui.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTestBase {

	/** Home, the first 欧美电影 article, its comments. */
	private CommentActivity comments(HomeActivity home) {
		ArticleListActivity list = articleList(home, R.id.llType0, 6);
		ViewPager pages = (ViewPager) list.findViewById(R.id.viewPager);
		((View) withText(pages, R.id.tvText0, "欧美电影 第1期").getParent()).performClick();
		ArticleDetailActivity detail = next(list, ArticleDetailActivity.class);
		detail.findViewById(R.id.ivComment).performClick();
		CommentActivity comments = next(detail, CommentActivity.class);
		ListView rows = (ListView) comments.findViewById(R.id.listView);
		// The stub data holds two comments for this article; idle then lays out their rows so
		// tests can read the children by index.
		waitFor("the comments", () -> rows.getAdapter().getCount() == 2);
		idle();
		return comments;
	}

	private void send(CommentActivity comments, String text) {
		((EditText) comments.findViewById(R.id.etInput)).setText(text);
		comments.findViewById(R.id.btnSend).performClick();
	}

	@Test
	public void aSentCommentShowsAfterAPullDown() {
		CommentActivity comments = comments(startHomeAs("1", "影迷小王"));
		send(comments, "新评论");
		waitForToast("评论发布成功");

		ListView rows = (ListView) comments.findViewById(R.id.listView);
		// A drag from 100 to 500 pulls the header past its release point, which reloads the
		// comments with the new one first.
		drag(comments.findViewById(R.id.pullRefreshView), 100, 500);
		waitFor("the refreshed comments", () -> rows.getAdapter().getCount() == 3);
		idle();
		assertEquals("新评论", text(rows.getChildAt(0), R.id.tvContent));
		assertEquals("影迷小王", text(rows.getChildAt(0), R.id.tvName));
		assertTrue(text(comments, R.id.pull_to_refresh_updated_at).startsWith("最近更新: "));

		rows.getChildAt(1).findViewById(R.id.tvContent).performClick();
		// Tapping a comment's text prefills the input with a reply to its author.
		assertEquals("@捣蛋鬼：", ((EditText) comments.findViewById(R.id.etInput)).getText().toString());

		api.stop();
		// With the server gone the refresh fails, and the header text must be back at its resting
		// prompt.
		drag(comments.findViewById(R.id.pullRefreshView), 100, 500);
		waitForToast(SERVER_DOWN);
		assertEquals("下拉刷新", text(comments, R.id.pull_to_refresh_text));
	}

	@Test
	public void aCommentIsRefusedWhenNotLoggedInEmptyOrBanned() {
		// Each case starts its own home and screens; the earlier ones keep running until teardown.
		send(comments(startHome()), "你好");
		assertEquals("没有登录yo", ShadowToast.getTextOfLatestToast());

		send(comments(startHomeAs("1", "影迷小王")), "");
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

		send(comments(startHomeAs("2", "捣蛋鬼")), "你好");
		assertEquals(BANNED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPickedSmileyIsAppendedAndShownAsAnImage() {
		CommentActivity comments = comments(startHomeAs("1", "影迷小王"));
		comments.findViewById(R.id.ivSmiley).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) picker.getContentView().findViewById(R.id.gridView);
		// Fifty cells, one for each smileyRes entry.
		assertEquals(50, grid.getAdapter().getCount());
		// Position 4 appends code 5, because the picker numbers the codes from one.
		grid.performItemClick(null, 4, 4);
		assertEquals("[smiley_5]", ((EditText) comments.findViewById(R.id.etInput)).getText().toString());

		ListView rows = (ListView) comments.findViewById(R.id.listView);
		CharSequence shown = ((TextView) rows.getChildAt(1).findViewById(R.id.tvContent)).getText();
		// Row 1's stored text holds a code at index 2, which SmileyParser turns into a single
		// image span at that index.
		ImageSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(2, ((Spanned) shown).getSpanStart(spans[0]));
		assertEquals(R.drawable.smiley_1, shadowOf(spans[0].getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aHeadOpensTheProfile() {
		CommentActivity comments = comments(startHome());
		ListView rows = (ListView) comments.findViewById(R.id.listView);
		// Row 0's head opens that commenter's profile, which is loaded from the server.
		rows.getChildAt(0).findViewById(R.id.ivHead).performClick();
		UserInfoActivity profile = next(comments, UserInfoActivity.class);
		waitFor("the profile", () -> text(profile, R.id.tvName).equals("捣蛋鬼"));
		assertEquals("Lv1", text(profile, R.id.tvLev));
		assertEquals("广东·深圳", text(profile, R.id.tvCity));
		assertEquals("2025-06-18", text(profile, R.id.tvRegTime));
		assertEquals(R.drawable.sex_f, shadowOf(((android.widget.ImageView) profile.findViewById(R.id.ivSex)).getDrawable()).getCreatedFromResId());

		// A tap anywhere on the profile's root closes it.
		profile.findViewById(R.id.root).performClick();
		assertTrue(profile.isFinishing());
	}

	@Test
	public void aProfileWithoutAnIdCloses() {
		HomeActivity home = startHome();
		// Started directly with an empty userId, which the profile screen refuses at once.
		UserInfoActivity profile = start(UserInfoActivity.class,
				new Intent(home, UserInfoActivity.class).putExtra("userId", ""));
		assertEquals("无效的用户", ShadowToast.getTextOfLatestToast());
		assertTrue(profile.isFinishing());
	}
}
