/*
 * Checks the home screen on its own: its tab labels and banners, the banners loading again after
 * recreation, tab highlighting, and the double back press to leave.
 */
package com.braviria.dy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.braviria.dy.ui.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

	@Test
	public void startShowsFourTabsAndTheBanners() {
		HomeActivity home = startHome();
		assertEquals("资讯", text(home, R.id.tvTab0));
		assertEquals("我的", text(home, R.id.tvTab3));
		waitFor("banners", () -> Start.newsBanners(home).getAdapter().getCount() == 3);
		assertEquals("[电影、美剧、漫威与DC，一处看尽, 漫威专题 第1期, 本周活动]",
				Start.bannerTitles(Start.newsBanners(home)).toString());
	}

	@Test
	public void aHomeMadeAnewAfterARotationShowsTheBannersAgain() {
		// home is the recreated instance, so the wait proves the new activity loads the banners by
		// itself.
		HomeActivity home = recreate(startHome());
		waitFor("banners", () -> Start.newsBanners(home).getAdapter().getCount() == 3);
	}

	@Test
	public void tappingATabRecoloursItsTextAndIcon() {
		HomeActivity home = startHome();
		home.findViewById(R.id.llTab2).performClick();
		idle();

		int main = home.getResources().getColor(R.color.main);
		int normal = home.getResources().getColor(R.color.tab_normal);
		// Only the tapped tab takes the main colour and its pressed icon; the other tabs fall back
		// to normal.
		assertEquals(main, ((TextView) home.findViewById(R.id.tvTab2)).getCurrentTextColor());
		assertEquals(normal, ((TextView) home.findViewById(R.id.tvTab0)).getCurrentTextColor());
		assertEquals(R.drawable.tab_2_pressed, shadowOf(((ImageView) home.findViewById(R.id.ivTab2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tab_0_normal, shadowOf(((ImageView) home.findViewById(R.id.ivTab0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backOnceWarnsAndBackTwiceWithinTwoSecondsExits() throws InterruptedException {
		HomeActivity home = startHome();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

		// These are real sleeps. After 2100 ms the two-second window has passed, so the second
		// press warns again instead of exiting; the third press comes 300 ms later, falls inside
		// the window, and finishes the home.
		Thread.sleep(2100);
		// Reset so the assert below sees a fresh toast, not the first one.
		ShadowToast.reset();
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		Thread.sleep(300);
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
	}
}
