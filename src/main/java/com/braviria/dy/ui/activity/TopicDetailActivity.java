/*
 * Shows one forum topic with its replies and lets a signed-in user post a reply. The topic comes
 * from the launching intent and fills a list header. Reply pages are requested from the server and
 * come back later as "MSG_REPLY_LIST" broadcasts, which setData merges into itemList behind
 * ItemAdapter. Pull-down asks for page 0 and replaces the list, while pull-up asks for pageNum + 1
 * and appends. Sending a reply produces a "MSG_REPLY" broadcast that only shows a toast.
 */
package com.braviria.dy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.braviria.dy.data.entity.ReplyEntity;
import com.braviria.dy.data.entity.TopicEntity;
import com.braviria.dy.protocol.ProtocolSendUtil;
import com.braviria.dy.ui.widget.PullToRefreshView;
import com.braviria.dy.ui.widget.SelectSmiley;
import com.braviria.dy.util.NetworkUtil;
import com.braviria.dy.util.SmileyParser;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener ,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	private ListView listView;
	private PullToRefreshView pullRefreshView;
	private TextView tvTitle;
	private ImageView ivBack;
	private ImageView ivReply;
	private RelativeLayout rlReply;
	private EditText etInput;
	private RelativeLayout root;
	private SelectSmiley ss;
	
	private MyBroadcastReciver mBroadcastReciver;
	/**
	 * Index of the last page that came back with replies; starts at 0 and is changed only by init
	 * and setData.
	 */
	private int pageNum;
	private int pageTotal;
	private TopicEntity topic;
	private DisplayImageOptions options;
	private ItemAdapter itemAdapter;
	/**
	 * Backing list for ItemAdapter; setData is the only place that clears or fills it.
	 */
	private List<ReplyEntity> itemList = new ArrayList<ReplyEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail);
		
		// Avatars show default_head while loading and when loading fails, and are cached both in
		// memory and on disk.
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
		intentFilter.addAction("MSG_REPLY_LIST");
		intentFilter.addAction("MSG_REPLY");
		mBroadcastReciver = new MyBroadcastReciver();
		registerOwnReceiver(mBroadcastReciver, intentFilter);
		
		PushAgent.getInstance(this).onAppStart();
	}
	
	private void init() {
		// Without a network the method returns before any view is wired or data requested, so the
		// screen shows no topic.
		if (!NetworkUtil.isNetworkConnected(this)) {
    		Util.showToast(this, R.string.no_net);
    		return;
    	}
    	
    	showLoadingDialog(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listView = (ListView) findViewById(R.id.listView);
        pullRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
        pullRefreshView.setOnHeaderRefreshListener(this);
        pullRefreshView.setOnFooterRefreshListener(this);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        ivReply = (ImageView) findViewById(R.id.ivReply);
        ivReply.setOnClickListener(this);
  
        rlReply = (RelativeLayout) findViewById(R.id.rlReply);
        etInput = (EditText) findViewById(R.id.etInput);
		findViewById(R.id.btnSend).setOnClickListener(this);
		findViewById(R.id.ivSmiley).setOnClickListener(this);
		root = (RelativeLayout) findViewById(R.id.root);
        
		// Pages are counted from 0, the first page requested at the end of this method.
		pageNum = 0;
		topic = (TopicEntity) getIntent().getSerializableExtra("topic");
        
        // A missing "topic" extra stops setup here: the loading dialog is removed and the list
        // gets no header or adapter.
        if (topic == null) {
        	Util.showToast(this, "Error: topic is null !");
        	removeLoadingDialog();
        	// Without a topic there is nothing to refresh.
        	pullRefreshView.setOnHeaderRefreshListener(null);
        	pullRefreshView.setOnFooterRefreshListener(null);
        	return;
        }

        tvTitle.setText(topic.title);
        
        // Passing listView as parent with attachToRoot false gives the header its layout params;
        // addHeaderView attaches it below.
        View header = LayoutInflater.from(this).inflate(R.layout.topic_detail_header, listView, false);
        TextView tvHeaderName = (TextView) header.findViewById(R.id.tvName);
        TextView tvHeaderTime = (TextView) header.findViewById(R.id.tvTime);
        TextView tvHeaderTitle = (TextView) header.findViewById(R.id.tvTitle);
        TextView tvHeaderContent = (TextView) header.findViewById(R.id.tvContent);
        ImageView ivHead = (ImageView) header.findViewById(R.id.ivHead);
        ivHead.setOnClickListener(this);
        
        tvHeaderName.setText(topic.name);
        tvHeaderTime.setText(Util.formatTime(topic.time));
        tvHeaderTitle.setText(topic.title);
        tvHeaderContent.setText(SmileyParser.getInstance().getSmileySpans(topic.content));
		ImageLoader.getInstance().displayImage(topic.head, ivHead, options);        

        itemAdapter = new ItemAdapter();
        // The header is added before setAdapter, and the positions ItemAdapter receives index
        // itemList directly, without counting the header.
        listView.addHeaderView(header);
        listView.setAdapter(itemAdapter);
        
        // The first page arrives later through MyBroadcastReciver, which hands it to setData.
        ProtocolSendUtil.getInstance().getReplyList(topic.id, pageNum);
	}
	
	private void setData(JSONObject json) {
		try {
			// The reply array sits under the key "replys" and is parsed by Gson into ReplyEntity
			// objects.
			String replies = json.getString("replys");
			Type listType = new TypeToken<ArrayList<ReplyEntity>>(){}.getType(); 
			List<ReplyEntity> list = new Gson().fromJson(replies, listType);
			
			// Page 0 means a first load or a pull-down, so the old replies are cleared and the
			// header is stamped with the current month-day and time. Any other page only ends the
			// footer refresh.
			if (json.getInt("pageNum") == 0) {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
				pullRefreshView.onHeaderRefreshComplete(df.format(new Date()));
				itemList.clear();
				itemAdapter.notifyDataSetChanged();
			} else {
				pullRefreshView.onFooterRefreshComplete();
			}
			
			// An empty page leaves pageNum unchanged, so the next pull-up asks for the same page
			// again. For example, with pageNum 2 and an empty page 3, the next request is for page
			// 3 again.
			if (list.size() <= 0) {
				removeLoadingDialog();
			} else {
				// pageNum takes the page number the server echoes back, not the number that was
				// requested.
				pageNum = json.getInt("pageNum");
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
			finish();
			break;
		case R.id.btnSend:
			sendReply();
			break;
		case R.id.ivSmiley:
			ss = new SelectSmiley(this, onItemClickListener);
			ss.setOutsideTouchable(true);
			ss.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ivHead:
			try {
				Intent i = new Intent(this, UserInfoActivity.class);
				i.putExtra("userId", topic.userId);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ivReply:
			// Replying needs a signed-in user, judged by a non-empty user id in the shared user
			// info.
			if (SliverFox.USER_INFO.userId.isEmpty()) {
				Util.showToast(this, "没有登录yo");
			} else {
				rlReply.setVisibility(View.VISIBLE);
				Util.showSoftKeyBoard(etInput);
			}
			break;
		default:
			break;
		}
	}
	
	private void sendReply() {
		long now = System.currentTimeMillis() / 1000;
		// xhwTime is in seconds. While it lies in the future the reply is refused, and its end
		// time is shown, converted to milliseconds for Date.
		if (SliverFox.USER_INFO.xhwTime > now) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String time = sdf.format(new Date(SliverFox.USER_INFO.xhwTime * 1000L));
			Util.showToast(this, "你可能存在违规操作，已被发配到恶人岛！封禁至：" + time);
			return;
		}
		
		String content = etInput.getText().toString();
		// Only an empty string is refused; text made only of spaces is still sent.
		if (content.isEmpty()) {
			Util.showToast(this, "回复内容不能为空");
			return;
		}
		
		// The input is cleared without waiting for the server's answer, which arrives later as
		// "MSG_REPLY".
		ProtocolSendUtil.getInstance().sendReply(topic.id, SliverFox.USER_INFO.userId, content);
		etInput.setText("");

		Util.hideSoftKeyBoard(etInput);
		rlReply.setVisibility(View.GONE);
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
		unregisterReceiver(mBroadcastReciver);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down always reloads from page 0, which setData treats as a replacement of the list.
		ProtocolSendUtil.getInstance().getReplyList(topic.id, 0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pull-up asks for the page after the last one that returned replies.
		ProtocolSendUtil.getInstance().getReplyList(topic.id, pageNum + 1);
	}
	
	// Inserts the picked smiley as a "[smiley_N]" code into the input
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ss.dismiss();
			// The code is one-based: grid position 0 becomes "[smiley_1]".
			String name = "[smiley_" + (position + 1) + "]";
			etInput.append(name);
		}
	};
	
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ReplyEntity item = itemList.get(position);
			
			// A new row is inflated on every call, because convertView is not reused.
			View view = LayoutInflater.from(TopicDetailActivity.this).inflate(R.layout.reply_item, parent, false);
			ImageView ivHead = (ImageView) view.findViewById(R.id.ivHead);
			ImageLoader.getInstance().displayImage(item.head, ivHead, options);
			// The author's id travels in the view's tag, and the click listener reads it from
			// there.
			ivHead.setTag(item.userId);
			ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						String userId = (String) v.getTag();
						Intent i = new Intent(TopicDetailActivity.this, UserInfoActivity.class);
						i.putExtra("userId", userId);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			tvName.setText(item.name);
			
			TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
			// The blue number after the time is one-based, so the reply at position 0 reads "# 1".
			tvTime.setText(Html.fromHtml(Util.formatTime(item.time) + " · <font color=#289deb># " + (position + 1) + "</font>"));
			
			TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
			tvContent.setText(SmileyParser.getInstance().getSmileySpans(item.content));
			// Tapping a reply's text fills the input with "@name：", puts the cursor at the end and
			// opens the reply bar with the keyboard.
			tvContent.setTag(item);
			tvContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ReplyEntity item = (ReplyEntity) v.getTag();
					etInput.setText("@" + item.name + "：");
					etInput.setSelection(etInput.getText().toString().length());
					rlReply.setVisibility(View.VISIBLE);
					Util.showSoftKeyBoard(etInput);
				}
			});
			
			return view;
		}
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				String jsonStr = intent.getStringExtra("MSG_OBJ");
				// A missing extra or malformed JSON throws into the catch below, which also ends
				// the loading.
				JSONObject json = new JSONObject(jsonStr);
				// Any res other than 100 shows the server "msg", ends the loading and skips both the
				// list update and the success toast.
				if (json.getInt("res") != Constant.SUCC) {
					Util.showToast(TopicDetailActivity.this, json.getString("msg"));
					endLoading();
					return;
				}
				if (action.equals("MSG_REPLY_LIST")) {
					setData(json);
				} else if (action.equals("MSG_REPLY")) {
					// A successful reply only shows a toast; the reply list is not fetched again.
					Util.showToast(TopicDetailActivity.this, "回复成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
				endLoading();
			}
		}
		
		/**
		 * Removes the loading dialog and tells the pull view that the refresh failed, so both the
		 * dialog and any pull gesture stop.
		 */
		private void endLoading() {
			removeLoadingDialog();
			pullRefreshView.onRefreshFailed();
		}
	}
}
