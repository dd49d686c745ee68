/*
 * Turns a raw server reply into a broadcast inside the app. The byte overload decodes UTF-8 and
 * hands the text to the String overload. That overload maps the action code to an intent action,
 * attaches the payload as the "MSG_OBJ" extra, and posts the send to the main looper. Article
 * detail replies are first cut down to one HTML fragment by HtmlParser.
 */
package com.braviria.dy.protocol;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.braviria.dy.core.SliverFox;
import com.braviria.dy.tool.HtmlParser;

import java.io.UnsupportedEncodingException;

/**
 * 协议解析工具类
 * 
 */
public class ProtocolParserUtil {


	/**
	 * Created eagerly and shared by every caller; the class keeps no state of its own.
	 */
	private static final ProtocolParserUtil mInstance = new ProtocolParserUtil();

	public static ProtocolParserUtil getInstance() {
		return mInstance;
	}

	/**
	 * 协议解析服务
	 * 
	 * @param action
	 * @param data
	 */
	public void parser(int action, byte[] data) {
		try {
			// A null array throws NullPointerException here, and this catch does not handle it.
			String str = new String(data, "utf-8");
			parser(action, str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 协议解析服务
	 * 
	 * @param action
	 * @param data
	 */
	public void parser(int action, String data) {
		try {
			final Intent i = new Intent();
			// Every case except ACT_ARTICLE_DETAIL forwards the text unchanged. A code with no
			// case, such as ACT_ARTICLE_READNUM_PLUS, leaves the intent without an action or
			// extra, and it is still sent.
			switch (action) {
			case Protocol.ACT_LOGIN: {
				i.setAction("MSG_LOGIN");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_SET_QQ_LOGIN: {
				i.setAction("MSG_SET_LOGIN_SUCC");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_ARTICLE_LIST: {
				i.setAction("MSG_NEWS_LIST");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_BANNER_LIST: {
				i.setAction("MSG_BANNER_LIST");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_COMMENT_LIST: {
				i.setAction("MSG_COMMENT_LIST");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_COMMENT: {
				i.setAction("MSG_COMMENT");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_FIND_LIST: {
				i.setAction("MSG_FIND_LIST");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_TOPIC_LIST: {
				i.setAction("MSG_TOPIC_LIST");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_REPLY_LIST: {
				i.setAction("MSG_REPLY_LIST");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_TOPIC: {
				i.setAction("MSG_TOPIC");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_REPLY: {
				i.setAction("MSG_REPLY");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_CHECKIN: {
				i.setAction("MSG_CHECKIN");
				i.putExtra("MSG_OBJ", data);
			}
				break;
				
			case Protocol.ACT_ZHUANTI_LIST: {
				i.setAction("MSG_ZHUANTI_LIST");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_ZHUANTI_DETAIL: {
				i.setAction("MSG_ZHUANTI_DETAIL");
				i.putExtra("MSG_OBJ", data);
			}
				break;
			case Protocol.ACT_USERINFO: {
				i.setAction("MSG_USERINFO");
				i.putExtra("MSG_OBJ", data);
			}
				break;
				
			case Protocol.ACT_ARTICLE_DETAIL: {
				// If the page has no txtcont element, this call throws and the outer catch prints
				// it, so no broadcast is sent.
				String content = HtmlParser.getInstance().parserArticleDetail(
						data);

				i.setAction("MSG_ARTICLE_DETAIL");
				i.putExtra("MSG_OBJ", content);
			}
				break;
			}
			// Limits delivery to receivers inside this app's own package.
			i.setPackage(SliverFox.getInstance().getContext().getPackageName());
			// Sent from the main thread, so a screen that asked in onCreate has registered its
			// receiver by then, however fast the answer came.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					SliverFox.getInstance().getContext().sendBroadcast(i);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
