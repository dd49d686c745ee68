/*
 * Registers the app id with the API before sending, builds a web-page message from the extras, and
 * finishes right after sendReq, so no reply is handled here.
 */
package com.braviria.dy.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares the "title", "description" and "url" extras to WeChat as a web page, then closes.
 */
public class WXEntryActivity extends Activity {

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = extras.getString("url");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = extras.getString("title");
		msg.description = extras.getString("description");

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A tag based on the current time keeps each request distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// WXSceneSession sends the page to a chat rather than to the timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);

		finish();
	}
}
