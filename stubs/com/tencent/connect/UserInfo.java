// Stand-in for the Tencent QQ sign-in SDK (not served by any registry): the signed-in account's
// profile, read from the system properties qq.nickname, qq.gender, qq.province, qq.city and
// qq.figureurl.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (token.getOpenId() == null) {
			listener.onError(new UiError(-1, "not signed in", null));
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("nickname", System.getProperty("qq.nickname", ""));
			json.put("figureurl_qq_2", System.getProperty("qq.figureurl", ""));
			json.put("gender", System.getProperty("qq.gender", ""));
			json.put("province", System.getProperty("qq.province", ""));
			json.put("city", System.getProperty("qq.city", ""));
			// Answers at once on the caller's thread; the SDK fetches the profile over the network
			// and answers later.
			listener.onComplete(json);
		} catch (JSONException e) {
			listener.onError(new UiError(-2, e.getMessage(), null));
		}
	}
}
