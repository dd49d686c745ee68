/*
 * Drives the 欧美电影 discussion board from the chat tab: its list and paging, writing topics and
 * replies, refusals for signed-out and banned users, and behaviour after the API server is
 * stopped. Every test opens the board through board(), which waits for the header row plus the
 * first page of ten topics. Row 0 of each list is a header, so topics or replies start at position
 * 1 and every count adds 1 for it. Lists take in new data only by a pull: a drag from 100 to 500
 * refreshes, and one from 400 to 50 at the list's end loads the next page.
 */
package com.braviria.dy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.braviria.dy.data.entity.TopicEntity;
import com.braviria.dy.ui.activity.HomeActivity;
import com.braviria.dy.ui.activity.TopicDetailActivity;
import com.braviria.dy.ui.activity.TopicListActivity;
import com.braviria.dy.ui.activity.TopicNewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TopicTest extends AppTestBase {

	/** The 欧美电影 board of the chat tab, with its first page of topics. */
	private TopicListActivity board(HomeActivity home) {
		home.findViewById(R.id.rlOumei).performClick();
		TopicListActivity board = next(home, TopicListActivity.class);
		ListView rows = (ListView) board.findViewById(R.id.listView);
		// The header plus one full page of ten topics, the server's page size.
		waitFor("the topics", () -> rows.getAdapter().getCount() == 1 + 10);
		// The adapter is filled before the list lays out its rows; idling lets that happen so
		// getChildAt returns them.
		idle();
		return board;
	}

	@Test
	public void aBoardShowsItsHeaderTopicsAndTheNextPage() {
		TopicListActivity board = board(startHome());
		ListView rows = (ListView) board.findViewById(R.id.listView);
		View header = rows.getChildAt(0);
		assertEquals("欧美电影", text(header, R.id.tvTitle));
		assertEquals(board.getString(R.string.lt_oumei), text(header, R.id.tvInfo));
		assertEquals(R.drawable.logo_oumei,
				shadowOf(((ImageView) header.findViewById(R.id.ivImg)).getDrawable()).getCreatedFromResId());
		View first = rows.getChildAt(1);
		// Topics come newest first, so 话题 12 leads the first page.
		assertEquals("欧美电影话题 12", text(first, R.id.tvTitle));
		assertEquals("捣蛋鬼", text(first, R.id.tvName));
		assertEquals("2", text(first, R.id.tvReplyNum));

		// The next page loads only when the pull starts at the list's last row, so the list is
		// scrolled there first.
		rows.setSelection(rows.getAdapter().getCount() - 1);
		idle();
		drag(board.findViewById(R.id.pullRefreshView), 400, 50);
		// The board holds 12 topics: page 1 of size 10 brings the two at indexes 10 and 11, so the
		// count reaches 1 + 12 and the oldest, 话题 1, ends up last at position 12.
		waitFor("the next page", () -> rows.getAdapter().getCount() == 1 + 12);
		assertEquals("欧美电影话题 1", ((TopicEntity) rows.getItemAtPosition(12)).title);
	}

	@Test
	public void aNewTopicNeedsATitleAndThenShowsInTheBoard() {
		TopicListActivity board = board(startHomeAs("1", "影迷小王"));
		board.findViewById(R.id.ivTopicNew).performClick();
		TopicNewActivity compose = next(board, TopicNewActivity.class);
		((EditText) compose.findViewById(R.id.etContent)).setText("正文");
		compose.findViewById(R.id.tvSend).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(compose.isFinishing());

		((EditText) compose.findViewById(R.id.etTitle)).setText("新话题");
		compose.findViewById(R.id.tvSend).performClick();
		waitFor("the topic to be taken", compose::isFinishing);

		ListView rows = (ListView) board.findViewById(R.id.listView);
		// The new topic shows only after a refresh pull.
		drag(board.findViewById(R.id.pullRefreshView), 100, 500);
		waitFor("the new topic", () -> {
			// Idling inside the wait lets the list rebind its rows after the refresh, since the
			// title is read from the laid-out row rather than from the adapter.
			idle();
			return text(rows.getChildAt(1), R.id.tvTitle).equals("新话题");
		});
		assertEquals("影迷小王", text(rows.getChildAt(1), R.id.tvName));
	}

	@Test
	public void aNewTopicIsRefusedWhenNotLoggedIn() {
		TopicListActivity board = board(startHome());
		board.findViewById(R.id.ivTopicNew).performClick();
		assertEquals("没有登录yo", ShadowToast.getTextOfLatestToast());
		// No started activity shows the compose screen never opened.
		assertEquals(null, shadowOf(board).getNextStartedActivity());
	}

	@Test
	public void aBannedUserIsRefusedANewTopicAndAReply() {
		// User 2 gets the same BANNED toast for both actions, checked right after each click.
		TopicListActivity board = board(startHomeAs("2", "捣蛋鬼"));
		board.findViewById(R.id.ivTopicNew).performClick();
		assertEquals(BANNED, ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(board).getNextStartedActivity());

		((ListView) board.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.llItem).performClick();
		TopicDetailActivity topic = next(board, TopicDetailActivity.class);
		topic.findViewById(R.id.ivReply).performClick();
		((EditText) topic.findViewById(R.id.etInput)).setText("我也来说");
		topic.findViewById(R.id.btnSend).performClick();
		assertEquals(BANNED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReplyShowsInTheTopicWithItsNumber() {
		TopicListActivity board = board(startHomeAs("1", "影迷小王"));
		ListView rows = (ListView) board.findViewById(R.id.listView);
		rows.getChildAt(1).findViewById(R.id.llItem).performClick();
		TopicDetailActivity topic = next(board, TopicDetailActivity.class);
		ListView replies = (ListView) topic.findViewById(R.id.listView);
		// The topic header plus its two replies.
		waitFor("the replies", () -> replies.getAdapter().getCount() == 1 + 2);
		idle();
		assertEquals("欧美电影话题 12", text(replies.getChildAt(0), R.id.tvTitle));
		// Replies come oldest first and are numbered in that order, so the second reply row shows
		// # 2.
		assertTrue(text(replies.getChildAt(2), R.id.tvTime).endsWith(" · # 2"));

		View box = topic.findViewById(R.id.rlReply);
		assertEquals(View.GONE, box.getVisibility());
		topic.findViewById(R.id.ivReply).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		((EditText) topic.findViewById(R.id.etInput)).setText("我也来说");
		topic.findViewById(R.id.btnSend).performClick();
		waitForToast("回复成功");

		drag(topic.findViewById(R.id.pullRefreshView), 100, 500);
		// The new reply is the newest and sorts last, at position 3 with number # 3.
		waitFor("the new reply", () -> replies.getAdapter().getCount() == 1 + 3);
		idle();
		View mine = replies.getChildAt(3);
		assertEquals("我也来说", text(mine, R.id.tvContent));
		// The time text is the failure message, so a wrong number shows in the report.
		assertTrue(text(mine, R.id.tvTime), text(mine, R.id.tvTime).endsWith(" · # 3"));
	}

	@Test
	public void withTheServerGoneTheBoardTheTopicAndANewTopicStopLoading() {
		TopicListActivity board = board(startHomeAs("1", "影迷小王"));
		board.findViewById(R.id.ivTopicNew).performClick();
		TopicNewActivity compose = next(board, TopicNewActivity.class);
		// Stopped after the compose screen is open, so the send, the refresh and the topic screen
		// below all meet a stopped server.
		api.stop();

		((EditText) compose.findViewById(R.id.etTitle)).setText("新话题");
		((EditText) compose.findViewById(R.id.etContent)).setText("正文");
		compose.findViewById(R.id.tvSend).performClick();
		waitForToast(SERVER_DOWN);
		// The progress dialog from the send is closed again after the failure, and the screen
		// stays open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(compose.isFinishing());

		View pull = board.findViewById(R.id.pullRefreshView);
		// Reset so the wait can't be met by the send's earlier toast.
		ShadowToast.reset();
		drag(pull, 100, 500);
		// The header shows the refreshing text while the request is out and returns to its idle
		// text after the failure.
		assertEquals("正在刷新...", text(pull, R.id.pull_to_refresh_text));
		waitForToast(SERVER_DOWN);
		assertEquals("下拉刷新", text(pull, R.id.pull_to_refresh_text));

		ShadowToast.reset();
		((ListView) board.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.llItem).performClick();
		next(board, TopicDetailActivity.class);
		waitForToast(SERVER_DOWN);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aTopicScreenWithoutItsTopicSaysSoAndTakesNoPull() {
		// An empty intent carries no topic.
		TopicDetailActivity topic = start(TopicDetailActivity.class, new Intent());
		assertEquals("Error: topic is null !", ShadowToast.getTextOfLatestToast());
		// The pull and idle only have to pass without an exception; nothing is asserted after
		// them.
		drag(topic.findViewById(R.id.pullRefreshView), 100, 500);
		idle();
	}
}
