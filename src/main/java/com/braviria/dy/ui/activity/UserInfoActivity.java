/*
 * Shows one user's profile, identified by the "userId" extra. init looks up the views and sends a
 * user-info request. The reply arrives as a "MSG_USERINFO" broadcast, and the receiver writes its
 * fields into those views. A tap on the root layout closes the screen.
 */
package com.braviria.dy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.braviria.dy.R;
import com.braviria.dy.common.Constant;
import com.braviria.dy.common.Util;
import com.braviria.dy.protocol.ProtocolSendUtil;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvName;
	private ImageView ivHead;
	private ImageView ivSex;
	private TextView tvLev;
	private TextView tvCity;
	private TextView tvRegTime;


	/**
	 * Built before init, so it already exists when the reply's head image is loaded.
	 */
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.user_info);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.default_head)
		.showImageOnLoading(R.drawable.default_head)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(200))
		.displayer(new RoundedBitmapDisplayer(180))
		.build();

		init();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MSG_USERINFO");
				
		this.mBroadcastReciver = new MyBroadcastReciver();
		this.registerOwnReceiver(mBroadcastReciver, intentFilter);

		PushAgent.getInstance(this).onAppStart();
	}

	private void init() {
		this.findViewById(R.id.root).setOnClickListener(this);
		
		tvName = (TextView)this.findViewById(R.id.tvName);
		ivHead = (ImageView)this.findViewById(R.id.ivHead);
		ivSex = (ImageView)this.findViewById(R.id.ivSex);
		tvLev = (TextView)this.findViewById(R.id.tvLev);
		tvCity = (TextView)this.findViewById(R.id.tvCity);
		tvRegTime = (TextView)this.findViewById(R.id.tvRegTime);
		
		// A null or empty id shows a toast and finishes, and the return stops the request from
		// being sent.
		String userId = getIntent().getExtras().getString("userId");
		if (userId == null || userId.isEmpty()) {
			Util.showToast(this, "无效的用户");
			this.finish();
			return;
		}
		ProtocolSendUtil.getInstance().getUserInfo(userId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root:
			finish();
			break;
		}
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
	protected void onDestroy(){
		super.onDestroy();
		
		this.unregisterReceiver(mBroadcastReciver);
	}
	
	private MyBroadcastReciver mBroadcastReciver;
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {			
			try {
				String action = intent.getAction();
				String jsonStr = intent.getStringExtra("MSG_OBJ");
				JSONObject json = new JSONObject(jsonStr);
				// A failed reply only shows the server's message, and the views keep their layout
				// values.
				if (json.getInt("res") != Constant.SUCC) {
					Util.showToast(UserInfoActivity.this, json.getString("msg"));
				}
				else {
					if (action.equals("MSG_USERINFO")) {
						// Fields are set in this order, so if a later key is missing the
						// JSONException stops there: views set earlier keep their new text, and
						// the error is only logged.
						tvName.setText(json.getString("nickname"));
						// Only the female image is ever set, when the sex text contains the
						// character checked here; any other value keeps the layout's image.
						if (json.getString("sex").contains("女")) {
							ivSex.setImageResource(R.drawable.sex_f);
						}
						tvLev.setText(json.getString("lev_tip"));
						tvCity.setText(json.getString("city"));
						// Only the part before the first space is shown; a value without a space
						// is shown whole.
						tvRegTime.setText(json.getString("reg_time").split(" ")[0]);
						
						// The avatar loads with the same placeholder, caching and display options
						// as the topic list rows.
						ImageLoader.getInstance().displayImage(json.getString("head"), ivHead, options);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
		
}
