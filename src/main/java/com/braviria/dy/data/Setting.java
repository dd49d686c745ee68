/*
 * Persists the logged-in user id and a check-in time in the private SharedPreferences file
 * setting.data. Each accessor reopens the preferences from the stored Context, so no values are
 * cached here. Getters default to an empty string and 0 when nothing was saved, and setters use
 * commit, which writes before returning on the calling thread.
 */
package com.braviria.dy.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {

	private static final String FILE_SETTINGS = "setting.data";
	
	private static final String USER_ID = "USER_ID";
	private static final String CHECKIN_TIME = "CHECKIN_TIME";
	
	private Context mContext = null;

	public Setting(Context context) {
		mContext = context;
	}

	public String getUserId() {
		SharedPreferences prefer = mContext.getSharedPreferences(
				FILE_SETTINGS, Context.MODE_PRIVATE);
		return prefer.getString(USER_ID, "");
	}
	
	public void setUserId(String id) {
		SharedPreferences prefer = mContext.getSharedPreferences(
				FILE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(USER_ID, id);
		editor.commit();
	}
	
	public long getCheckinTime() {
		SharedPreferences prefer = mContext.getSharedPreferences(
				FILE_SETTINGS, Context.MODE_PRIVATE);
		return prefer.getLong(CHECKIN_TIME, 0l);
	}
	
	public void setCheckinTime(long time) {
		SharedPreferences prefer = mContext.getSharedPreferences(
				FILE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putLong(CHECKIN_TIME, time);
		editor.commit();
	}
}
