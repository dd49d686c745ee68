// Stand-in for the Tencent QQ sign-in SDK (not served by any registry). There is no QQ app here: the
// account that "signs in" comes from the system property qq.openid. Set, login answers
// {"openid": ...}; unset, it answers an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String openId = System.getProperty("qq.openid", "");
		Log.i("Tencent", "login scope=" + scope + " openid=" + openId);
		if (openId.isEmpty()) {
			listener.onError(new UiError(-1, "no QQ account", "qq.openid is not set"));
			return -1;
		}
		try {
			token.setOpenId(openId);
			// The listener is called before login returns, unlike the real SDK, which answers only
			// after the QQ sign-in screen closes.
			listener.onComplete(new JSONObject().put("openid", openId));
		} catch (JSONException e) {
			listener.onError(new UiError(-2, e.getMessage(), null));
		}
		return 0;
	}

	public QQToken getQQToken() {
		return token;
	}
}
