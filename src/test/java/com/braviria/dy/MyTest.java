/*
 * Drives the home screen under Robolectric through QQ sign-in, daily check-in and the extras rows,
 * checking toasts, the stored user id and the level text. The QQ account is given through qq.*
 * system properties that the QQ stubs read, and signOutOfQQ clears them after every test so each
 * one starts signed out. Level texts follow the server's rule of Lv(points/next level's total): a
 * new account shows Lv1(0/100), and user 1 goes from Lv2(120/200) to Lv2(130/200) after the 10
 * check-in points.
 */
package com.braviria.dy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.braviria.dy.core.SliverFox;
import com.braviria.dy.ui.activity.HomeActivity;
import com.braviria.dy.ui.activity.QQLoginActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MyTest extends AppTestBase {

	/**
	 * Runs after each test; without it a later test would still find the last test's QQ account
	 * and sign in with it.
	 */
	@After
	public void signOutOfQQ() {
		for (String p : new String[] { "qq.openid", "qq.nickname", "qq.gender", "qq.province", "qq.city" }) {
			System.clearProperty(p);
		}
	}

	@Test
	public void qqLoginStoresTheUserAndTheNextStartLogsInByItself() {
		// The openid and profile the QQ stubs hand back; the server keeps no user for this openid
		// yet, so it creates one with no points.
		System.setProperty("qq.openid", "qq-new");
		System.setProperty("qq.nickname", "新朋友");
		System.setProperty("qq.gender", "女");
		System.setProperty("qq.province", "湖北");
		System.setProperty("qq.city", "武汉");
		HomeActivity home = startHome();
		home.findViewById(R.id.ivHead).performClick();
		QQLoginActivity login = next(home, QQLoginActivity.class);

		// The login screen finishes itself once sign-in is done, and the greeting uses the
		// nickname from the properties.
		waitFor("the login", login::isFinishing);
		waitForToast("欢迎回来 新朋友");
		String userId = SliverFox.getInstance().getSetting().getUserId();
		assertFalse(userId.isEmpty());
		assertEquals("新朋友", text(home, R.id.tvNickname));
		assertEquals("Lv1(0/100)", text(home, R.id.tvLev));

		// Clears earlier toasts so the wait below can only be met by the second start's own
		// greeting, which shows it signed in by itself with the stored user id.
		ShadowToast.reset();
		HomeActivity again = startHome();
		waitForToast("欢迎回来 新朋友");
		assertEquals(userId, SliverFox.USER_INFO.userId);
		assertEquals("新朋友", text(again, R.id.tvNickname));
	}

	@Test
	public void qqLoginWithoutAnAccountFails() {
		HomeActivity home = startHome();
		// With no qq.* properties the stubs report no signed-in account, so authorization fails at
		// once, the login screen stays open and the stored user id stays empty.
		home.findViewById(R.id.ivHead).performClick();
		QQLoginActivity login = next(home, QQLoginActivity.class);
		assertEquals("QQ授权失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals("", SliverFox.getInstance().getSetting().getUserId());
	}

	@Test
	public void checkInAddsPointsAndStaysDoneUntilTomorrow() {
		HomeActivity home = startHomeAs("1", "影迷小王");
		// User 1 starts with 120 points: 120/100+1 gives level 2 and the next level needs 2*100 =
		// 200; a check-in adds 10, hence Lv2(130/200).
		assertEquals("Lv2(120/200)", text(home, R.id.tvLev));
		home.findViewById(R.id.rlCheckin).performClick();
		// The label changes as soon as the click is handled, before the server answers.
		assertEquals("正在签到...", text(home, R.id.tvCheckin));
		waitFor("the check-in", () -> text(home, R.id.tvLev).equals("Lv2(130/200)"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ivCheckinHave).getVisibility());

		// A fresh home screen reads the check-in state back: the row is disabled and the done mark
		// shows for the rest of the day.
		HomeActivity again = startHome();
		assertFalse(again.findViewById(R.id.rlCheckin).isEnabled());
		assertEquals(View.VISIBLE, again.findViewById(R.id.ivCheckinHave).getVisibility());
	}

	@Test
	public void checkInIsRefusedWhenNotLoggedInOrDoneElsewhereToday() {
		HomeActivity home = startHome();
		home.findViewById(R.id.rlCheckin).performClick();
		// The toast is there at once, with no wait, so the refusal comes before any request.
		assertEquals("没有登录yo", ShadowToast.getTextOfLatestToast());

		// Checks user 1 in on the server directly with act 21, so the app's own try meets the
		// once-a-day rule and the points stay at 130.
		api.answer(JsonParser.parseString("{act:21,userid:'1'}").getAsJsonObject());
		HomeActivity again = startHomeAs("1", "影迷小王");
		again.findViewById(R.id.rlCheckin).performClick();
		waitForToast("今天已经签到过了");
		assertEquals("Lv2(130/200)", text(again, R.id.tvLev));
	}

	@Test
	public void theExtrasOpenTheStoreAndFeedbackAndShowTheVersion() {
		HomeActivity home = startHome();
		assertEquals("当前版本: 1.0", text(home, R.id.tvVersion));

		home.findViewById(R.id.rlAppStore).performClick();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.braviria.dy", store.getDataString());

		home.findViewById(R.id.rlFeedback).performClick();
		boolean opened = false;
		// Opening feedback is seen only through the log under the tag FeedbackAgent; any message
		// starting with startFeedbackActivity counts.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FeedbackAgent")) {
			opened |= item.msg.startsWith("startFeedbackActivity");
		}
		assertTrue(opened);
	}
}
