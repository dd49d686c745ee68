/*
 * Lets the user write a new topic, with a title and content, for the category passed in the "type"
 * extra, and sends it through ProtocolSendUtil. Picks from a smiley popup append a tag to the
 * content. The server's reply comes back as a "MSG_TOPIC" broadcast that either closes the screen
 * or shows the error message.
 */
package com.braviria.dy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.braviria.dy.R;
import com.braviria.dy.common.Constant;
import com.braviria.dy.common.Util;
import com.braviria.dy.core.SliverFox;
import com.braviria.dy.protocol.ProtocolSendUtil;
import com.braviria.dy.ui.widget.SelectSmiley;

import org.json.JSONObject;

public class TopicNewActivity extends BaseActivity implements View.OnClickListener {
	private EditText etTitle;
	private EditText etContent;
	/**
	 * Popup built on each smiley tap. The item listener dismisses it, so it has to be assigned
	 * before any item can be clicked.
	 */
	private SelectSmiley ss;
	private RelativeLayout root;
	
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.topic_new);
		
		// 0 stands for a missing extra and blocks sending in onClick.
		type = getIntent().getIntExtra("type", 0);
		
		this.findViewById(R.id.ivBack).setOnClickListener(this);
		this.findViewById(R.id.tvSend).setOnClickListener(this);
		
		this.etTitle = (EditText)this.findViewById(R.id.etTitle);
		this.etContent = (EditText)this.findViewById(R.id.etContent);
		
		this.findViewById(R.id.ivSmiley).setOnClickListener(this);

		root = (RelativeLayout)this.findViewById(R.id.root);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MSG_TOPIC");
		
		this.mBroadcastReciver = new MyBroadcastReciver();
		this.registerOwnReceiver(mBroadcastReciver, intentFilter);

		PushAgent.getInstance(this).onAppStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivSmiley:
			// A new popup is built on every tap and shown at the bottom center of the root layout.
			ss = new SelectSmiley(this, onItemClickListener);
			ss.setOutsideTouchable(true);
			ss.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tvSend:			
			if (type == 0) {
				Util.showToast(this, "error: type is null");
			}
			else {
				String title = etTitle.getText().toString();
				String content = etContent.getText().toString();
				
				// The title is checked before the content, so when both are empty only the title
				// message appears.
				if (title.isEmpty()) {
					Util.showToast(this, "标题不能为空");
				}
				else if (content.isEmpty()) {
					Util.showToast(this, "内容不能为空");
				}
				else {
					// The loading dialog is removed on any reply. A res 100 reply also closes the
					// screen, and an error reply shows its msg.
					ProtocolSendUtil.getInstance().topicNew(type, SliverFox.USER_INFO.userId, title, content);
					this.showLoadingDialog(this);
				}
			}
		break;
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			ss.dismiss();
			
			// Positions start at 0 while tag numbers start at 1: tapping the first smiley appends
			// "[smiley_1]" to the end of the content, not at the cursor.
			String name = "[smiley_" + (i+1) + "]";
			etContent.append(name);
		}
	};
	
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
				
				// Only this action is handled. MSG_OBJ is parsed inside the check, and a missing
				// or malformed JSON string ends in the catch, where it is only logged.
				if (action.equals("MSG_TOPIC")) {
					JSONObject json = new JSONObject(jsonStr);
					if (json.getInt("res") == Constant.SUCC) {
						removeLoadingDialog();
						finish();
					}
					else {
						Util.showToast(TopicNewActivity.this, json.getString("msg"));
						removeLoadingDialog();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}		
	}
	
}
