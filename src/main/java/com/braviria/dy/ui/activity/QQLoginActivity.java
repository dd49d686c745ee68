/*
 * Signs a user in through QQ. Starting the screen opens QQ authorization at once, and the login
 * button can start it again. A successful authorization yields an openid, which is kept in a
 * field. The openid is then sent in a login request to the app's server, together with the
 * nickname, avatar, gender and location fetched with the granted token. The server's answer
 * arrives as a "MSG_SET_LOGIN_SUCC" broadcast; on success the user id is stored, the answer is
 * passed on and the screen closes.
 */
package com.braviria.dy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.braviria.dy.R;
import com.braviria.dy.common.Constant;
import com.braviria.dy.common.Util;
import com.braviria.dy.core.SliverFox;
import com.braviria.dy.protocol.ProtocolSendUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginActivity extends BaseActivity {

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String SCOPE = "get_simple_userinfo";
	
	private Tencent tencent;
	private MyBroadcastReciver broadcastReciver;
	/**
	 * Set by the authorization callback just before getUserInfo runs; the profile callback reads
	 * it when it sends the login request.
	 */
	private String openId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qq_login);
		
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toLogin();
			}
		});
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MSG_SET_LOGIN_SUCC");
		broadcastReciver = new MyBroadcastReciver();
		// Registered before the first login starts, so the server's reply to the login request has
		// a listener; onDestroy unregisters it.
		this.registerOwnReceiver(broadcastReciver, intentFilter);
		
		tencent = Tencent.createInstance(QQ_APP_ID, this.getApplicationContext());
		
		// Authorization starts as soon as the screen opens; the login button only repeats this
		// call after a cancel or failure.
		toLogin();
	}
	
	private void toLogin() {
		tencent.login(this, SCOPE, new MyUiListener());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
		// the activity is gone.
		unregisterReceiver(broadcastReciver);
	}
	
	private void getUserInfo() {
		UserInfo ui = new UserInfo(this.getApplicationContext(), tencent.getQQToken());
		ui.getUserInfo(new IUiListener() {
			
			@Override
			public void onError(UiError error) {
				Util.debug("QQ getuserinfo onError = " + error.errorMessage);
				Util.showToast(QQLoginActivity.this, "获取QQ信息失败！");
			}
			
			@Override
			public void onComplete(Object response) {
				try {
					JSONObject json = (JSONObject) response;
					Util.debug("QQ getuserinfo onComplete = " + json.toString());
					
					String nickname = json.getString("nickname");
					String head = json.getString("figureurl_qq_2");
					String sex = json.getString("gender");
					// Location is joined as province, a middle dot, then city, e.g.
					// "Zhejiang·Hangzhou".
					String city = json.getString("province") + "·" + json.getString("city");
					
					// The nickname and avatar go into the shared user info at once, before the
					// server has confirmed the login.
					SliverFox.USER_INFO.nickname = nickname;
					SliverFox.USER_INFO.head = head;
					
					// The server's answer to this request comes back through MyBroadcastReciver.
					ProtocolSendUtil.getInstance().setQQLogin(openId, nickname, head, sex, city);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	
	private class MyUiListener implements IUiListener {

		@Override
		public void onCancel() {
			Util.showToast(QQLoginActivity.this, "QQ授权已取消！");
		}

		@Override
		public void onComplete(Object response) {
			// A response without "openid" only prints the stack trace, so no profile fetch or
			// login request follows and the user sees no message.
			JSONObject json = (JSONObject) response;
			try {
				openId = json.getString("openid");
				getUserInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError error) {
			Util.debug("QQ login = " + error.errorMessage);
			Util.showToast(QQLoginActivity.this, "QQ授权失败！");
		}
		
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				String jsonStr = intent.getStringExtra("MSG_OBJ");
				JSONObject json = new JSONObject(jsonStr);
				// A result other than Constant.SUCC shows the server's message and leaves the
				// screen open, so the user can press login again.
				if (json.getInt("res") != Constant.SUCC) {
					Util.showToast(QQLoginActivity.this, json.getString("msg"));
					return;
				}
				
				if (action.equals("MSG_SET_LOGIN_SUCC")) {
					String userId = json.getString("userid");
					SliverFox.USER_INFO.userId = userId;
					// The user id is written both to the shared in-memory user info and to the
					// settings object.
					SliverFox.getInstance().getSetting().setUserId(userId);
					
					// Passes the same JSON on as "MSG_LOGIN" for this app's other screens, then
					// closes this one.
					Intent i = new Intent();
					i.setAction("MSG_LOGIN");
					i.putExtra("MSG_OBJ", json.toString());
					i.setPackage(getPackageName());
					QQLoginActivity.this.sendBroadcast(i);
					QQLoginActivity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
