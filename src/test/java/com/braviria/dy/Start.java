/*
 * Prints the home screen's tab labels and banner titles once the news banner holds its data, for
 * looking at the app by hand; it asserts nothing beyond finding the news tab.
 */
package com.braviria.dy;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.braviria.dy.ui.activity.HomeActivity;
import com.braviria.dy.ui.widget.BannerItemView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a device would (mvn test -Dtest=Start): the API replacement on a free port,
 * then MainApplication and the launcher HomeActivity from the manifest, and prints what the home
 * screen shows once the banner answer has arrived.
 */
public class Start extends AppTestBase {

	@Test
	public void start() {
		HomeActivity home = startHome();
		ViewPager banners = newsBanners(home);
		waitFor("the banner answer", () -> banners.getAdapter().getCount() > 1);

		System.out.println("== home screen ==");
		System.out.println("tabs: " + text(home, R.id.tvTab0) + " | " + text(home, R.id.tvTab1) + " | "
				+ text(home, R.id.tvTab2) + " | " + text(home, R.id.tvTab3));
		for (String title : bannerTitles(banners)) {
			System.out.println("banner: " + title);
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** The news tab's banner pager, inside the home pager. */
	static ViewPager newsBanners(HomeActivity home) {
		ViewGroup pages = (ViewGroup) home.findViewById(R.id.viewPager);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View page = pages.getChildAt(i);
			// The news tab's page is the one that holds llType0; its banner pager sits under the
			// page's first child, not directly under the page.
			if (page.findViewById(R.id.llType0) != null) {
				return (ViewPager) ((ViewGroup) page).getChildAt(0).findViewById(R.id.viewPager);
			}
		}
		throw new AssertionError("no news tab");
	}

	/** The banner slides' titles, in order: each page is shown in turn. */
	static Set<String> bannerTitles(ViewPager banners) {
		// Insertion order is kept, and the pager also holds neighbouring slides as children, so
		// each title is met more than once but kept once.
		Set<String> titles = new LinkedHashSet<>();
		for (int i = 0; i < banners.getAdapter().getCount(); i++) {
			// Moves without an animation, so the children read next belong to the new position.
			banners.setCurrentItem(i, false);
			for (int c = 0; c < banners.getChildCount(); c++) {
				titles.add(text(banners.getChildAt(c), R.id.tvText));
			}
		}
		return titles;
	}
}
