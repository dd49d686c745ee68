/*
 * Shows the profile tab: avatar, nickname, level with points, app version and a check-in button,
 * plus links to login, the store page and feedback. onCreateView binds the views and sets the
 * check-in state from the stored check-in time. updateUserInfo and updateLevInfo copy fields from
 * SliverFox.USER_INFO into those views, but only when a user id is present. A check-in tap
 * disables the button and sends a request with the user id; updateLevInfo shows the checked-in
 * mark and refreshes the level text.
 */
package com.braviria.dy.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.fb.FeedbackAgent;
import com.braviria.dy.R;
import com.braviria.dy.common.Util;
import com.braviria.dy.core.SliverFox;
import com.braviria.dy.protocol.ProtocolSendUtil;
import com.braviria.dy.ui.activity.QQLoginActivity;

public class MyFragment extends Fragment implements View.OnClickListener {
	private ImageView ivHead,ivCheckinHave;
	private TextView tvNickname, tvLev ,tvCheckin;
	private RelativeLayout rlCheckin;
	// 配置图片加载
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.my, container, false);
		ivHead = (ImageView) contextView.findViewById(R.id.ivHead);
		ivHead.setOnClickListener(this);
		tvNickname = (TextView) contextView.findViewById(R.id.tvNickname);
		tvLev = (TextView) contextView.findViewById(R.id.tvLev);
		tvCheckin=(TextView) contextView.findViewById(R.id.tvCheckin);
		rlCheckin = (RelativeLayout) contextView.findViewById(R.id.rlCheckin);
		rlCheckin.setOnClickListener(this);
		ivCheckinHave =(ImageView) contextView.findViewById(R.id.ivCheckinHave);
		ivCheckinHave.setOnClickListener(this);
		// rlVersion has no case in onClick, so a tap on it falls to default and does nothing.
		contextView.findViewById(R.id.rlVersion).setOnClickListener(this);
		contextView.findViewById(R.id.rlAppStore).setOnClickListener(this);
		contextView.findViewById(R.id.rlFeedback).setOnClickListener(this);
		
		TextView tvVersion=(TextView) contextView.findViewById(R.id.tvVersion);
		// getVersion returns "" if the package lookup fails, which leaves only the label.
		tvVersion.setText("当前版本: "+getVersion());
		
		// Each displayer call replaces the previous one on the builder, so images are shown
		// rounded with radius 180 and without the fade-in.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new FadeInBitmapDisplayer(200))
		.displayer(new RoundedBitmapDisplayer(180))
		.build();
		
		//签到按钮
		long last=SliverFox.getInstance().getSetting().getCheckinTime();
		// Both values are in seconds. The button is disabled only while now is below the stored
		// value: with last = 1000 and now = 900 it is disabled, and with last = 0 it stays
		// enabled.
		long now=System.currentTimeMillis()/1000;
		if(now<last){
			rlCheckin.setEnabled(false);
			ivCheckinHave.setVisibility(View.VISIBLE);//已签到
		}else{
			rlCheckin.setEnabled(true);
			ivCheckinHave.setVisibility(View.GONE);//未签到
		}
		return contextView;
	}

	/**
	 * Does nothing when no user id is set. The null checks let it run before onCreateView has
	 * bound the views.
	 */
	public void updateUserInfo() {
		if(!SliverFox.USER_INFO.userId.isEmpty()){
			if (ivHead != null) {
				ImageLoader.getInstance().displayImage(SliverFox.USER_INFO.head, ivHead, options);
			}
			if (tvNickname != null) {
				tvNickname.setText(SliverFox.USER_INFO.nickname);
			}
			if (tvLev != null) {
				// Builds levTip followed by jifen/jifenTotal in brackets; for example, 30 and 100
				// give levTip + "(30/100)".
				tvLev.setText(SliverFox.USER_INFO.levTip + "("
						+ SliverFox.USER_INFO.jifen + "/"
						+ SliverFox.USER_INFO.jifenTotal + ")");
			}
		}
	}
	
	/**
	 * Unlike updateUserInfo it has no null checks, so it must only be called after onCreateView.
	 * It does not re-enable rlCheckin, which the tap already disabled.
	 */
	public void updateLevInfo() {
		if(!SliverFox.USER_INFO.userId.isEmpty()){
			tvCheckin.setText("签到");
			ivCheckinHave.setVisibility(View.VISIBLE);//已签到
			tvLev.setText(SliverFox.USER_INFO.levTip + "("+ SliverFox.USER_INFO.jifen + "/" + SliverFox.USER_INFO.jifenTotal + ")");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivHead:
			getActivity().startActivity(new Intent(getActivity(), QQLoginActivity.class));
			break;
		case R.id.rlCheckin: // 签到
			// No request is sent without a login, and the button stays enabled.
			if (SliverFox.USER_INFO.userId.isEmpty()) {
				Util.showToast(getActivity(), "没有登录yo");
				return;
			}
			tvCheckin.setText("正在签到...");
			// Disabled before the request is sent, so a second tap cannot send another check-in
			// while this one is pending.
			rlCheckin.setEnabled(false);
			ProtocolSendUtil.getInstance().checkin(SliverFox.USER_INFO.userId);
			break;
		case R.id.rlAppStore:
            try {
                // A market URI opens the store app's page for this package. If no app handles it,
                // startActivity throws ActivityNotFoundException, which is caught and printed.
                Uri uri = Uri.parse("market://details?id="
                        + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
			break;
		case R.id.rlFeedback:
			try {
				FeedbackAgent agent = new FeedbackAgent(getActivity());
				agent.startFeedbackActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Returns the versionName from PackageManager, or "" if the lookup throws anything.
	  */
	 private String getVersion() {  
		 String ver="";
        try {  
            PackageManager pm=getActivity().getPackageManager(); 
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0); 
            ver=pi.versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
        } catch (Throwable e) {  
        }  
        return ver;  
    }  

}
