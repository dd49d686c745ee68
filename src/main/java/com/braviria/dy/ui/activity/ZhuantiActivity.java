/*
 * Shows the articles of one topic in a list, where the topic is chosen by the integer "type"
 * extra. onCreate builds the views through init, which sends a topic-detail request when the type
 * is positive. The reply arrives as a "MSG_ZHUANTI_DETAIL" broadcast; the receiver checks it and
 * passes it to setData. setData refills itemList, which ItemAdapter reads for every row, so the
 * list and the adapter share one object. Tapping a row opens the article detail screen for that
 * article.
 */
package com.braviria.dy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.braviria.dy.R;
import com.braviria.dy.common.Constant;
import com.braviria.dy.common.Util;
import com.braviria.dy.data.entity.ArticleEntity;
import com.braviria.dy.protocol.ProtocolSendUtil;
import com.braviria.dy.util.NetworkUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuantiActivity extends BaseActivity implements View.OnClickListener{
	private ListView listView;
	private TextView tvTitle;
	private RelativeLayout rlTitle;

	/**
	 * Backing list shared with ItemAdapter. It is only changed in place (clear, then addAll), so
	 * the adapter always reads the same object.
	 */
	private List<ArticleEntity> itemList=new ArrayList<ArticleEntity>();
	private ItemAdapter itemAdapter;

	/**
	 * Set at the end of onCreate. getView uses it for every row's image, showing default_img while
	 * loading and on failure.
	 */
	private DisplayImageOptions options;
	private MyBroadcastReciver mBroadcastReciver ;
	/**
	 * Topic id read from the launching intent. It is 0 when the extra is absent.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanti);
		init();
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MSG_ZHUANTI_DETAIL");
		mBroadcastReciver = new MyBroadcastReciver();
		// Paired with unregisterReceiver in onDestroy.
		this.registerOwnReceiver(mBroadcastReciver, intentFilter);
		//友盟推送
		PushAgent.getInstance(this).onAppStart();

		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.default_img)
		.showImageOnLoading(R.drawable.default_img)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new FadeInBitmapDisplayer(200))
		.build();
	}
	
	private void init(){
		// Without a network the method returns before the views are looked up or the adapter is
		// created, so listView, tvTitle, rlTitle and itemAdapter stay null.
		if (!NetworkUtil.isNetworkConnected(this)) {
			Util.showToast(this, R.string.no_net);
			return;
		}
		// The dialog is closed by setData, by the receiver's error path, or by the else branch
		// below.
		showLoadingDialog(this);
		listView=(ListView) findViewById(R.id.listView);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		rlTitle=(RelativeLayout)findViewById(R.id.rlTitle);
		// A missing extra gives type 0, so no request is sent, no adapter is set and the loading
		// dialog is closed again. Only type 1 changes the title bar colour.
		type=getIntent().getIntExtra("type", 0);
		if(type>0){
			if(type==1)
				rlTitle.setBackgroundResource(R.color.titlebar_bg_fuli);
			String title=getIntent().getStringExtra("title");
			tvTitle.setText(title);
			
			itemAdapter=new ItemAdapter();
			listView.setAdapter(itemAdapter);
			//获取本应专题
			ProtocolSendUtil.getInstance().getZhuantiDetail(type);
		}else{
			removeLoadingDialog();
		}
	}
	
	/**
	 * Parses the "articles" string of a successful reply with Gson and replaces itemList with the
	 * result. An empty array leaves the previous rows in place; in both cases the loading dialog
	 * is closed. A missing "articles" key throws JSONException, which is only printed, so the
	 * dialog stays open.
	 */
	private void setData(JSONObject json) {
		try {
			String articles=json.getString("articles");
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// ArticleEntity objects rather than maps.
			Type listType = new TypeToken<ArrayList<ArticleEntity>>() {}.getType();  
			List<ArticleEntity> list=new Gson().fromJson(articles, listType);
			if(list.size()<=0){
				removeLoadingDialog();
				return;
			}
			itemList.clear();
			itemList.addAll(list);
			itemAdapter.notifyDataSetChanged();
			removeLoadingDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with MobclickAgent.onPause in onPause.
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
		this.unregisterReceiver(mBroadcastReciver);
	}
	
	//广播接收器
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				String jsonStr = intent.getStringExtra("MSG_OBJ");
				JSONObject json=new JSONObject(jsonStr);
				// A res of 100 means success. Any other value shows the server's "msg", closes the
				// loading dialog and skips the action check.
				int res=json.getInt("res");
				if(res != Constant.SUCC){
					Util.showToast(ZhuantiActivity.this, json.getString("msg"));
					removeLoadingDialog();
					return;
				}
				if(action.equals("MSG_ZHUANTI_DETAIL")){ //获取本应专题
					setData(json);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One row per itemList entry. Row ids are simply the positions.
	 */
	private class ItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArticleEntity item=itemList.get(position);
			// A new row is inflated on every call; convertView is not reused.
			View v=LayoutInflater.from(ZhuantiActivity.this).inflate(R.layout.zhuanti_detail_item, parent, false);
			ImageView ivImg=(ImageView)v.findViewById(R.id.ivImg);
			ImageLoader.getInstance().displayImage(item.img, ivImg, options);
			TextView tvTime=(TextView)v.findViewById(R.id.tvTime);
			tvTime.setText(Util.formatTime(item.time));
			TextView tvTitle=(TextView)v.findViewById(R.id.tvTitle);
			tvTitle.setText(item.title);
			RelativeLayout rlItem=(RelativeLayout)v.findViewById(R.id.rlItem);
			// The article is stored as the row's tag, so the click listener reads that row's own
			// entity.
			rlItem.setTag(item);
			rlItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArticleEntity item=(ArticleEntity) v.getTag();
					try {
						Intent i=new Intent(ZhuantiActivity.this, ArticleDetailActivity.class);
						// An entity passed as an extra must be Serializable or Parcelable.
						// FindFragment sends the same "type" value of 3 when it opens this screen
						// from its rows.
						i.putExtra("MSG_OBJ", item);
						i.putExtra("type", 3);
						startActivity(i);
					} catch (Exception e) {
					}
				}
			});
			return v;
		}
		
	}
}
