/*
 * Shows a paged list of topics for one category, with a header describing that category, and lets
 * the user pull down to reload page 0 or pull up to load the next page. init reads the category
 * type from the launching intent, builds the header and adapter, and asks ProtocolSendUtil for
 * page 0. Replies come back later as a "MSG_TOPIC_LIST" broadcast, which the inner receiver checks
 * and hands to setData. itemList is the one list that setData fills and ItemAdapter reads, and
 * pageNum records the last page that brought topics. Taps on a row, an avatar or the new-topic
 * button open other screens.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.braviria.dy.R;
import com.braviria.dy.common.Constant;
import com.braviria.dy.common.Util;
import com.braviria.dy.core.SliverFox;
import com.braviria.dy.data.entity.TopicEntity;
import com.braviria.dy.protocol.ProtocolSendUtil;
import com.braviria.dy.ui.widget.PullToRefreshView;
import com.braviria.dy.util.NetworkUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	/**
	 * Last page number from a reply that carried topics. It only changes in setData when the page
	 * is non-empty, and onFooterRefresh asks for pageNum+1.
	 */
	private int pageNum;
	/**
	 * Page count taken from the same replies that set pageNum.
	 */
	private int pageTotal;
	
	private ListView listView;
	private PullToRefreshView pullRefreshView; 
	private ItemAdapter itemAdapter;
	/**
	 * Backing list for ItemAdapter. Replies append to it and a page 0 reply clears it first, so
	 * the adapter must be notified after each change.
	 */
	private List<TopicEntity> itemList = new ArrayList<TopicEntity>();
	
	/**
	 * Built in onCreate after init, and read only when rows are drawn, which happens once a reply
	 * has filled itemList.
	 */
	private DisplayImageOptions options;
	
	private TextView tvTitle;
	/**
	 * Category id from the intent extra. It is sent with every list request and passed on to the
	 * new-topic screen.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.topic_list);
		
		init();
		
		// Replies to list requests arrive as broadcasts with this action, and the receiver is
		// unregistered again in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MSG_TOPIC_LIST");
		
		this.mBroadcastReciver = new MyBroadcastReciver();
		this.registerOwnReceiver(mBroadcastReciver, intentFilter);

		PushAgent.getInstance(this).onAppStart();
		
		// Avatars show the default head image while loading and on failure, are cached in memory
		// and on disk, and are decoded as RGB_565.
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
	}
	
	private void init() {
		// Without a network only a toast is shown: the views are not looked up and no request is
		// sent.
		if (!NetworkUtil.isNetworkConnected(this)) {
			Util.showToast(this, R.string.no_net);
		} else {
			this.showLoadingDialog(this);
			
			this.listView = (ListView)findViewById(R.id.listView);
			this.pullRefreshView = (PullToRefreshView)findViewById(R.id.pullRefreshView);
			this.pullRefreshView.setOnHeaderRefreshListener(this);
			this.pullRefreshView.setOnFooterRefreshListener(this);
			this.tvTitle = (TextView)this.findViewById(R.id.tvTitle);
			this.findViewById(R.id.ivBack).setOnClickListener(this);
			this.findViewById(R.id.ivTopicNew).setOnClickListener(this);
			
			// 0 is the default when the extra is missing: no header, no adapter and no request,
			// and the loading dialog is closed again.
			// Types 2 to 5 pick a logo, and any other positive type keeps the layout's image.
			type = getIntent().getIntExtra("type", 0);
			if (type > 0) {
				String title = getIntent().getStringExtra("title");
				String info = getIntent().getStringExtra("info");
				
				//listview header
				View header = LayoutInflater.from(this).inflate(R.layout.topic_list_header, this.listView, false);
				ImageView ivImg = (ImageView)header.findViewById(R.id.ivImg);
				TextView tvHeaderTitle = (TextView)header.findViewById(R.id.tvTitle);
				TextView tvInfo = (TextView)header.findViewById(R.id.tvInfo);
				tvHeaderTitle.setText(title);
				tvTitle.setText(title);
				tvInfo.setText(info);
				if (type == 2) {
					ivImg.setImageResource(R.drawable.logo_oumei);
				}
				else if (type == 3) {
					ivImg.setImageResource(R.drawable.logo_meiju);
				}
				else if (type == 4) {
					ivImg.setImageResource(R.drawable.logo_manwei);
				}
				else if (type == 5) {
					ivImg.setImageResource(R.drawable.logo_dc);
				}
				// Before API 19, adding a header after setAdapter throws, so this order keeps the
				// header working on older platforms.
				this.listView.addHeaderView(header);
				
				itemAdapter = new ItemAdapter();
				this.listView.setAdapter(itemAdapter);
				
				// The first request asks for page 0, which setData treats as a fresh load.
				pageNum = 0;
				ProtocolSendUtil.getInstance().getTopicList(type, pageNum);
			} else {
				removeLoadingDialog();
			}
		}
	}
	
	/**
	 * Inflates a new row for each position and fills it from the topic at that index in itemList.
	 * Positions here count topic rows only, not the header.
	 */
	private class ItemAdapter extends BaseAdapter {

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
			TopicEntity item = itemList.get(position);

			View view = LayoutInflater.from(TopicListActivity.this).inflate(R.layout.topic_item, parent, false);
			
			//head
			ImageView ivHead = (ImageView)view.findViewById(R.id.ivHead);
			ImageLoader.getInstance().displayImage(item.head, ivHead, options);

			// The user id is kept on the avatar view's tag so that the click handler reads it back
			// when tapped. A failed cast or failed screen start is only logged.
			ivHead.setTag(item.userId);
			ivHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String userId = (String)v.getTag();
						Intent i = new Intent(TopicListActivity.this, UserInfoActivity.class);
						i.putExtra("userId", userId);
						TopicListActivity.this.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			TextView tvName = (TextView)view.findViewById(R.id.tvName);
			tvName.setText(item.name);
			
			TextView tvReplyNum = (TextView)view.findViewById(R.id.tvReplyNum);
			// Adding the number to an empty string turns it into text, because passing an int
			// straight to setText would be read as a string resource id.
			tvReplyNum.setText("" + item.replyNum);
			
			TextView tvTime = (TextView)view.findViewById(R.id.tvTime);
			tvTime.setText(Util.formatTime(item.time));
			
			TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
			tvTitle.setText(item.title);
			
			LinearLayout llItem = (LinearLayout)view.findViewById(R.id.llItem);
			// The whole entity is kept as the row's tag and passed as the "topic" extra. This
			// putExtra call only compiles if TopicEntity is Serializable or Parcelable.
			llItem.setTag(item);
			llItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TopicEntity item = (TopicEntity)v.getTag();
					
					try {
						Intent i = new Intent(TopicListActivity.this, TopicDetailActivity.class);
						i.putExtra("topic", item);
						TopicListActivity.this.startActivity(i);
					} catch (Exception e) {
					}
				}
			});
			
			return view;
		}
	}
	
	/**
	 * Parses the "topics" array into TopicEntity objects, ends the header or footer refresh that
	 * matches the reply's page, and appends the topics to itemList. For example, with pageNum 2 a
	 * footer pull requests page 3. If that reply has topics, pageNum becomes 3; if it is empty,
	 * pageNum stays 2 and the next pull asks for page 3 again. A missing key ends in the catch and
	 * is only logged.
	 */
	private void setData(JSONObject json) {
		try {
			String topics = json.getString("topics");
			
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// TopicEntity objects instead of maps.
			Type listType = new TypeToken<ArrayList<TopicEntity>>(){}.getType();
			List<TopicEntity> list = new Gson().fromJson(topics, listType);
			
			// onHeaderRefreshComplete
			if (json.getInt("pageNum") == 0) {
				// The header gets the current local time, formatted as month-day and
				// hour:minute:second.
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
				this.pullRefreshView.onHeaderRefreshComplete(df.format(new Date()));
				
				// A page 0 reply replaces the list, so the old rows are cleared before the new
				// ones are appended.
				if (itemList != null && itemList.size()>0) {
					itemList.clear();
					itemAdapter.notifyDataSetChanged();
				}
			}
			else {
				this.pullRefreshView.onFooterRefreshComplete();
			}
			
			// An empty page only closes the loading dialog, and pageNum and pageTotal keep their
			// last values.
			if (list.size() <= 0) {
				removeLoadingDialog();
			}
			else {
				pageNum = json.getInt("pageNum");
				pageTotal = json.getInt("pageTotal");
				
				itemList.addAll(list);
				itemAdapter.notifyDataSetChanged();

				removeLoadingDialog();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			this.finish();
			break;
		case R.id.ivTopicNew:
			// An empty user id counts as not logged in, and only a toast is shown.
			if (SliverFox.USER_INFO.userId.isEmpty()) {
				Util.showToast(this, "没有登录yo");
			}
			else {
				// xhwTime is in seconds, so the current time is divided by 1000 here and xhwTime
				// is multiplied by 1000 to format it as a Date. For example, with now at 5000 and
				// xhwTime at 5600, the user is blocked and the toast shows the moment 600 seconds
				// ahead.
				long now = System.currentTimeMillis()/1000;
				if (SliverFox.USER_INFO.xhwTime > now) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				    String time = sdf.format(new Date(SliverFox.USER_INFO.xhwTime*1000));
					Util.showToast(this, "你可能存在违规操作，已被发配到恶人岛！封禁至："+time);
				}
				else {
					try {
						Intent i = new Intent(this, TopicNewActivity.class);
						// Passing type makes the new topic go into the same category as this list.
						i.putExtra("type", type);
						this.startActivity(i);
					} catch (Exception e) {
						
					}
				}
			}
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
				// res 100 means success, and any other value shows the server's msg and ends the
				// loading. A missing or unparsable MSG_OBJ ends in the catch and is only logged.
				if (json.getInt("res") != Constant.SUCC) {
					Util.showToast(TopicListActivity.this, json.getString("msg"));
					removeLoadingDialog();
					pullRefreshView.onRefreshFailed();
				}
				else {
					if (action.equals("MSG_TOPIC_LIST")) {
						setData(json);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull always requests page 0, which setData treats as a reload that clears the
		// list.
		ProtocolSendUtil.getInstance().getTopicList(type, 0);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull asks for the page after the last one that returned topics.
		ProtocolSendUtil.getInstance().getTopicList(type, pageNum+1);
	}

}
