/*
 * Shows the comments of one article in a pull-to-refresh list and lets the user post new ones.
 * onCreate finds the views and sends the first page request through ProtocolSendUtil. The answers
 * come back as MSG_COMMENT_LIST and MSG_COMMENT broadcasts, and the inner receiver routes them to
 * setData or to a toast. setData replaces itemList for page 0 and appends to it for later pages,
 * and ItemAdapter reads that same list when it draws rows. Tapping a smiley puts a [smiley_N]
 * token into the input, and SmileyParser turns such tokens back into images when rows are drawn.
 */
package com.braviria.dy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.braviria.dy.data.entity.CommentEntity;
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

/**
 * 评论列表
 * 
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * The list behind ItemAdapter; only setData writes to it, clearing it for page 0 and appending
	 * for any other page.
	 */
	private List<CommentEntity> itemList = new ArrayList<CommentEntity>();

	private PullToRefreshView pullRefreshView;
	private ListView listView;
	private ItemAdapter itemAdapter;
	private DisplayImageOptions options;
	private ImageView ivBack;
	private EditText etInput;
	private TextView tvNone;
	private RelativeLayout root;

	// 表情弹层
	private SelectSmiley ss;

	// 页码 , 和参数
	private int pageNum;
	private int pageTotal;
	/**
	 * Read from the "aid" extra, where 0 means the extra is missing; every list request and every
	 * send uses it.
	 */
	private int articleId;

	// 广播
	private MyBroadcastReciver mBroadcastReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment);

		// init finds the views, reads "aid" and sends the first page request; with no network it
		// only shows a toast and leaves the view fields unset.
		init();

		// 广播事件处理
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MSG_COMMENT_LIST");
		intentFilter.addAction("MSG_COMMENT");

		mBroadcastReciver = new MyBroadcastReciver();
		// Both actions carry the server answer as a JSON string in the MSG_OBJ extra, which
		// MyBroadcastReciver parses.
		registerOwnReceiver(mBroadcastReciver, intentFilter);

		// 用户统计使用
		PushAgent.getInstance(this).onAppStart();

		// 显示头像
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_head)
				.showImageOnLoading(R.drawable.default_head).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(200)).displayer(new RoundedBitmapDisplayer(180))
				.build();
	}

	// 初始化
	private void init() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			Util.showToast(this, R.string.no_net);
		} else {
			// The dialog stays up until setData, the receiver's failure branch or the bad-id
			// branch below removes it.
			showLoadingDialog(this);

			pullRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
			pullRefreshView.setOnHeaderRefreshListener(this);
			pullRefreshView.setOnFooterRefreshListener(this);

			listView = (ListView) findViewById(R.id.listView);
			ivBack = (ImageView) findViewById(R.id.ivBack);
			ivBack.setOnClickListener(this);
			etInput = (EditText) findViewById(R.id.etInput);
			findViewById(R.id.btnSend).setOnClickListener(this);
			tvNone = (TextView) findViewById(R.id.tvNone);
			findViewById(R.id.ivSmiley).setOnClickListener(this);
			root = (RelativeLayout) findViewById(R.id.root);

			itemAdapter = new ItemAdapter();
			listView.setAdapter(itemAdapter);

			// Pages start at 0, and page 0 also tells setData to replace the rows rather than
			// append.
			pageNum = 0;

			// 先拿帖子Id
			articleId = getIntent().getIntExtra("aid", 0);
			// An intent without "aid" yields 0, so no request is sent and the dialog is closed
			// right away.
			if (articleId == 0) {
				Util.showToast(this, "Error: 错误的 Id !");
				removeLoadingDialog();
			} else {
				// 调取评论列表
				ProtocolSendUtil.getInstance().getCommentList(articleId, pageNum);
			}
		}
	}

	// 设置评论列表数据
	private void setData(JSONObject json) {
		try {
			String comments = json.getString("comments");
			// The TypeToken keeps the generic type, so Gson can build a List<CommentEntity> from
			// the "comments" string.
			Type listType = new TypeToken<List<CommentEntity>>() {
			}.getType();
			List<CommentEntity> list = new Gson().fromJson(comments, listType);

			// Page 0 is a fresh load: the header gets the refresh time and the old rows are
			// dropped, while any other page only ends the footer load. Example: after pages 0 and
			// 1 of 10 rows each, itemList holds 20 rows; a header pull brings back page 0 and
			// leaves 10.
			if (json.getInt("pageNum") == 0) {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");// 设置日期格式
				pullRefreshView.onHeaderRefreshComplete(df.format(new Date()));
				itemList.clear();
			} else {
				pullRefreshView.onFooterRefreshComplete();
			}

			// The page number comes from the answer rather than a local counter, so the next
			// footer pull asks for the page after the one actually received.
			pageNum = json.getInt("pageNum");
			pageTotal = json.getInt("pageTotal");
			itemList.addAll(list);
			// With no rows at all, the empty notice is shown instead of redrawing the list.
			if (itemList.size() <= 0) {
				tvNone.setVisibility(View.VISIBLE);
				removeLoadingDialog();
			} else {
				itemAdapter.notifyDataSetChanged();
				removeLoadingDialog();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 点击响应
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btnSend:
			sendComment();
			break;
		case R.id.ivSmiley:

			// Each tap builds a new popup anchored at the bottom centre of root;
			// onItemClickListener closes it through ss.
			ss = new SelectSmiley(this, onItemClickListener);
			ss.setOutsideTouchable(true);
			ss.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	// 表情列表点击响应
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			ss.dismiss();
			// List positions start at 0 and tokens at 1: tapping the third smiley (i = 2) appends
			// [smiley_3].
			String name = "[smiley_" + (i + 1) + "]";
			etInput.append(name);
		}
	};

	// 发送评论
	private void sendComment() {
		// Only a non-empty userId lets a comment go out; HomeActivity copies it into USER_INFO
		// when a login succeeds.
		if (SliverFox.USER_INFO.userId.isEmpty()) {
			Util.showToast(this, "没有登录yo");
		} else {

			// xhwTime is in seconds, so the clock is divided by 1000 for the ban check and the ban
			// time is multiplied by 1000 for formatting.
			long now = System.currentTimeMillis() / 1000l;
			// 小黑屋 验证
			if (SliverFox.USER_INFO.xhwTime > now) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String time = sdf.format(new Date(SliverFox.USER_INFO.xhwTime * 1000l));

				Util.showToast(this, "你可能存在违规操作，已被发配到恶人岛！封禁至：" + time);
			} else {
				String content = etInput.getText().toString();
				if (content.isEmpty()) {
					Util.showToast(this, "评论不能为空");
				} else {
					// This only sends the request; the list is not reloaded, and the MSG_COMMENT
					// answer just shows a toast.
					ProtocolSendUtil.getInstance().sendComment(articleId, SliverFox.USER_INFO.userId, content);
					etInput.setText("");
					Util.hideSoftKeyBoard(etInput);
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls, paired across onResume and onPause.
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
		// A header pull always restarts at page 0, which setData treats as a replace.
		ProtocolSendUtil.getInstance().getCommentList(articleId, 0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull asks for the page after the last one received, and setData appends it.
		ProtocolSendUtil.getInstance().getCommentList(articleId, pageNum + 1);
	}

	// 适配器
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
			CommentEntity item = itemList.get(position);
			// Each call inflates a new row without reusing convertView, so the listeners below are
			// attached on every call.
			View view = LayoutInflater.from(CommentActivity.this).inflate(R.layout.comment_item, parent, false);

			// 头像
			ImageView ivHead = (ImageView) view.findViewById(R.id.ivHead);
			ImageLoader.getInstance().displayImage(item.head, ivHead, options);
			// The poster's userId is stored on the avatar's tag, so a click opens UserInfoActivity
			// for that user.
			ivHead.setTag(item.userId);
			ivHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String userId = (String) v.getTag();
						Intent i = new Intent(CommentActivity.this, UserInfoActivity.class);
						i.putExtra("userId", userId);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			// 姓名
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			tvName.setText(item.name);
			// 时间
			TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
			tvTime.setText(Util.formatTime(item.time));

			// 内容
			TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
			tvContent.setText(SmileyParser.getInstance().getSmileySpans(item.content));
			// Tapping the text starts a reply: the input becomes "@name：" with the cursor at its
			// end and the keyboard shown.
			tvContent.setTag(item);
			tvContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommentEntity item = (CommentEntity) v.getTag();
					etInput.setText("@" + item.name + "：");
					etInput.setSelection(etInput.getText().toString().length());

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
				JSONObject json = new JSONObject(jsonStr);

				// Any res other than success shows the server msg and stops both the dialog and
				// the pull animation, whatever the action. A bad JSON string or a missing extra is
				// only printed.
				if (json.getInt("res") != Constant.SUCC) {
					Util.showToast(CommentActivity.this, json.getString("msg"));
					removeLoadingDialog();
					pullRefreshView.onRefreshFailed();
				} else {

					if (action.equals("MSG_COMMENT_LIST")) {
						setData(json);
					} else if (action.equals("MSG_COMMENT")) {
						Util.showToast(CommentActivity.this, "评论发布成功");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
