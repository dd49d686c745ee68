// Stand-in for the Tencent QQ sign-in SDK (not served by any registry): the token of a sign-in.
package com.tencent.connect.auth;

/**
 * Holds only the app id and open id; the SDK's token also carries an access token.
 */
public class QQToken {

	private final String appId;
	private String openId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
