/*
 * Drives the news side of the app end to end against the stub server: the home banners, the paged
 * article list with its server paging, the detail page and its share, the zhuanti screens, and the
 * list when there is no network. A wait is needed wherever content arrives from pool threads; idle
 * alone is enough for local view updates.
 */
package com.braviria.dy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.braviria.dy.ui.activity.ArticleDetailActivity;
import com.braviria.dy.ui.activity.ArticleListActivity;
import com.braviria.dy.ui.activity.HomeActivity;
import com.braviria.dy.ui.activity.WebActivity;
import com.braviria.dy.ui.activity.ZhuantiActivity;
import com.braviria.dy.wxapi.WXEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ArticleTest extends AppTestBase {

	private HomeActivity homeWithBanners() {
		HomeActivity home = startHome();
		// Three banners come from the data file; the pager's adapter count changes once they have
		// arrived.
		waitFor("banners", () -> Start.newsBanners(home).getAdapter().getCount() == 3);
		return home;
	}

	private void tapBanner(HomeActivity home, int position, String title) {
		ViewPager banners = Start.newsBanners(home);
		// There is no smooth scroll, and idle lays out the page, so the banner with that title
		// exists before it is searched for.
		banners.setCurrentItem(position, false);
		idle();
		((View) withText(banners, R.id.tvText, title).getParent()).findViewById(R.id.ivImg).performClick();
	}

	private ArticleDetailActivity detailShown(ArticleDetailActivity detail) {
		WebView webView = (WebView) detail.findViewById(R.id.webView);
		// The detail renders its html through loadDataWithBaseURL, so a recorded call means the
		// article has loaded.
		waitFor("the article page", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		return detail;
	}

	private int readNum(int type, int id) {
		// Asks the stub server directly with act 23 and the given type, bypassing the app, and
		// picks out one article's read count by its id.
		for (JsonElement a : api.answer(JsonParser.parseString("{act:23,type:" + type + "}").getAsJsonObject())
				.getAsJsonArray("articles")) {
			if (a.getAsJsonObject().get("id").getAsInt() == id) {
				return a.getAsJsonObject().get("readNum").getAsInt();
			}
		}
		throw new AssertionError("no article " + id);
	}

	@Test
	public void bannerOpensTheDetailWithTypeTwoAndTheReadIsCounted() {
		HomeActivity home = homeWithBanners();
		tapBanner(home, 1, "漫威专题 第1期");

		// Peeking leaves the intent in place, so next can still start it.
		assertEquals(2, shadowOf(home).peekNextStartedActivity().getIntExtra("type", 0));
		ArticleDetailActivity detail = detailShown(next(home, ArticleDetailActivity.class));
		String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h1>漫威专题 第1期</h1>"));
		assertTrue(page, page.contains("<div class=\"txtcont\">\n <p>漫威专题 第1期的正文。</p>\n</div>"));
		assertTrue(page, page.contains("<p>" + detail.getString(R.string.app_name) + "</p>"));
		// The read is counted on the server after the page loads, so the count is polled rather
		// than asserted once.
		waitFor("the read count", () -> readNum(1, 43) == 1);
	}

	@Test
	public void webBannerOpensTheWebPage() {
		HomeActivity home = homeWithBanners();
		tapBanner(home, 2, "本周活动");

		WebActivity web = next(home, WebActivity.class);
		// The expected url is the API host with its query path replaced by the article path.
		assertEquals(api.apiHost().replace("/public?data=", "/article/49"),
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		web.findViewById(R.id.ivBack).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void articleListShowsPagesOfSixThenTheRestAndAsksForTheNextServerPage() {
		ArticleListActivity list = articleList(startHome(), R.id.llType0, 6);
		ViewPager pages = (ViewPager) list.findViewById(R.id.viewPager);

		View pageOne = (View) withText(pages, R.id.tvPage, "P 1").getParent();
		assertEquals("欧美电影 第1期", text(pageOne, R.id.tvText0));
		assertEquals("欧美电影 第6期", text(pageOne, R.id.tvText5));

		// Worked numbers: the first server page fills 6 pages of six items, 36 in all. Showing the
		// last page asks for 8 more, so the 44 items give 7 full pages and an eighth page with 2.
		// That puts item 44 at tvText1, leaves tvText2 empty, and starts page seven at item 37.
		pages.setCurrentItem(5, false);
		waitFor("the next server page", () -> pages.getAdapter().getCount() == 8);
		assertEquals("加载了8条数据", ShadowToast.getTextOfLatestToast());
		pages.setCurrentItem(7, false);
		idle();
		View pageEight = (View) withText(pages, R.id.tvPage, "P 8").getParent();
		assertEquals("欧美电影 第44期", text(pageEight, R.id.tvText1));
		assertEquals("", text(pageEight, R.id.tvText2));
		View pageSeven = (View) withText(pages, R.id.tvPage, "P 7").getParent();
		assertEquals("欧美电影 第37期", text(pageSeven, R.id.tvText0));

		pageSeven.findViewById(R.id.cellItem0).performClick();
		// An item opened from the list carries type 1, unlike a banner's 2 and a zhuanti's 3.
		assertEquals(1, shadowOf(list).peekNextStartedActivity().getIntExtra("type", 0));
		detailShown(next(list, ArticleDetailActivity.class));

		list.findViewById(R.id.ivBack).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void shareHandsTitleAndUrlToWeChat() {
		ArticleListActivity list = articleList(startHome(), R.id.llType3, 1);
		ViewPager pages = (ViewPager) list.findViewById(R.id.viewPager);
		((View) withText(pages, R.id.tvText2, "美剧 第3期").getParent()).performClick();
		ArticleDetailActivity detail = detailShown(next(list, ArticleDetailActivity.class));

		detail.findViewById(R.id.ivShare).performClick();
		WXEntryActivity share = next(detail, WXEntryActivity.class);
		// The share screen finishes itself in onCreate, so it is already finishing when it is
		// returned.
		assertTrue(share.isFinishing());
		String sent = "";
		// The last INFO line under the WXAPI tag that starts with share is taken as what was sent;
		// if none was logged, sent stays empty and the asserts fail.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
			if (item.type == Log.INFO && item.msg.startsWith("share")) {
				sent = item.msg;
			}
		}
		assertTrue(sent, sent.contains("title=美剧 第3期 "));
		assertTrue(sent, sent.contains("url=http://share.example/index.jsp?title=%E7%BE%8E%E5%89%A7+%E7%AC%AC3%E6%9C%9F"));
	}

	@Test
	public void findListsEachZhuantiAndItsLabelOpensItsArticles() {
		HomeActivity home = startHome();
		home.findViewById(R.id.llTab1).performClick();
		ListView rows = (ListView) home.findViewById(R.id.listView);
		waitFor("the zhuanti list", () -> rows.getAdapter().getCount() == 2);
		// The idle after the wait lets the ListView lay out the rows its new adapter count
		// announced, so withText can find them.
		idle();
		withText(rows, R.id.tvTitle, "DC专题 第1期");
		withText(rows, R.id.tvZhuanti, "漫威专题").performClick();

		ZhuantiActivity zhuanti = next(home, ZhuantiActivity.class);
		assertEquals("漫威专题", text(zhuanti, R.id.tvTitle));
		assertEquals(zhuanti.getResources().getColor(R.color.titlebar_bg_fuli),
				((ColorDrawable) zhuanti.findViewById(R.id.rlTitle).getBackground()).getColor());
		ListView articles = (ListView) zhuanti.findViewById(R.id.listView);
		waitFor("the zhuanti's articles", () -> articles.getAdapter().getCount() == 6);
		idle();
		withText(articles, R.id.tvTitle, "漫威专题 第6期");
		((View) withText(articles, R.id.tvTitle, "漫威专题 第1期").getParent()).performClick();
		assertEquals(3, shadowOf(zhuanti).peekNextStartedActivity().getIntExtra("type", 0));

		// With the server stopped, the second visit must fail with the server-down toast and leave
		// no loading dialog showing.
		api.stop();
		withText(rows, R.id.tvZhuanti, "漫威专题").performClick();
		next(home, ZhuantiActivity.class);
		waitForToast(SERVER_DOWN);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutANetworkTheListSaysSoAndAsksNothing() {
		HomeActivity home = startHome();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes NetworkUtil.isNetworkConnected return false, so the list shows
		// no_net and never sets an adapter.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.llType1).performClick();
		ArticleListActivity list = next(home, ArticleListActivity.class);

		assertEquals(list.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
		assertNull(((ViewPager) list.findViewById(R.id.viewPager)).getAdapter());
	}
}
