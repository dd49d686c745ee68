/*
 * Process-wide singleton holding the app Context, its Setting and the current user. init must run
 * before getContext or getSetting return non-null, and each call resets USER_INFO to an empty user
 * id.
 */
package com.braviria.dy.core;

import android.content.Context;

import com.braviria.dy.data.Setting;
import com.braviria.dy.data.entity.UserInfo;

public class SliverFox {

	public static UserInfo USER_INFO;

	private final static SliverFox instance = new SliverFox();

	private Context context;
	private Setting setting;

	public static SliverFox getInstance() {
		return instance;
	}

	public void init(Context con) {
		context = con;
		USER_INFO = new UserInfo("");
		setting = new Setting(context);
	}

	public Context getContext() {
		return context;
	}
	

	public Setting getSetting() {
		return setting;
	}
}
