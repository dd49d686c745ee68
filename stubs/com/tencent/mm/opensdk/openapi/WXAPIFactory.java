// Stand-in for the WeChat open SDK (not served by any registry). WeChat is a host app that is not
// here: a share request is only logged under the tag "WXAPI" with its title, description and url.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Only web-page shares work here: other media fail this cast, unlike the SDK,
				// which sends any media type.
				WXWebpageObject page = (WXWebpageObject) req.message.mediaObject;
				Log.i("WXAPI", "share scene=" + req.scene + " title=" + req.message.title + " description="
						+ req.message.description + " url=" + page.webpageUrl);
				return true;
			}
		};
	}
}
