/*
 * Pages through the article list for one type, with up to six articles in each pager view. init
 * requests page 0, and each response arrives as a MSG_NEWS_LIST broadcast. setData turns its JSON
 * into ArticleCellView pages appended to viewtList, which MyPagerAdapter serves by index.
 * Selecting the last view requests the next page, and isLoadingData keeps one request outstanding
 * until a response or error clears it. viewtList is only ever appended to, so existing pager
 * positions stay stable across loads.
 */
package com.braviria.dy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.braviria.dy.R;
import com.braviria.dy.common.Constant;
import com.braviria.dy.common.Util;
import com.braviria.dy.data.entity.ArticleEntity;
import com.braviria.dy.protocol.ProtocolSendUtil;
import com.braviria.dy.ui.widget.ArticleCellView;
import com.braviria.dy.util.NetworkUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;
	private MyPagerAdapter itemAdapter;
	/**
	 * Views shown by the pager, in position order; the adapter's count, instantiateItem and
	 * destroyItem all index into it.
	 */
	private List<ArticleCellView> viewtList;
	/**
	 * Every article received so far; cleared when a response reports pageNum 1 or lower.
	 */
	private List<ArticleEntity> itemList = new ArrayList<ArticleEntity>();
	/**
	 * True while a next-page request is outstanding.
	 */
	private boolean isLoadingData;
	/**
	 * Last page number reported by the server; the next request asks for pageNum + 1.
	 */
	private int pageNum;
	private int pageTotal;
	/**
	 * Articles per ArticleCellView.
	 */
	private static final int PAGE_ITEM_SIZE = 6;
	/**
	 * Multiplier for cell numbering: views built from response page p are numbered from
	 * p*PAGE_TOTAL + 1.
	 */
	private static final int PAGE_TOTAL = 6;
	private int type;
	private MyBroadcastReciver mBroadcastReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_list);
		initView();
		init();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MSG_NEWS_LIST");

		mBroadcastReciver = new MyBroadcastReciver();
		registerOwnReceiver(mBroadcastReciver, intentFilter);

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	private void init() {
		// Without a network none of the fields below are set, including viewtList and the adapter.
		if (!NetworkUtil.isNetworkConnected(this)) {
			Util.showToast(this, R.string.no_net);
		} else {
			isLoadingData = false;
			type = getIntent().getExtras().getInt("type");
			viewtList = new ArrayList<ArticleCellView>();
			itemAdapter = new MyPagerAdapter();
			viewPager.setOnPageChangeListener(this);
			viewPager.setAdapter(itemAdapter);
			viewPager.setCurrentItem(0);

			pageNum = 0;
			ProtocolSendUtil.getInstance().getArticleList(type, pageNum);
			showLoadingDialog(this);
		}
	}

	private void setData(JSONObject json) {

		try {
			pageNum = json.getInt("pageNum");
			pageTotal = json.getInt("pageTotal");
			String articles = json.getString("articles");
			Type listType = new TypeToken<ArrayList<ArticleEntity>>() {
			}.getType();
			List<ArticleEntity> list = new Gson().fromJson(articles, listType);
			// Only the first page resets the list, so later pages append.
			if (json.getInt("pageNum") <= 1) {
				itemList.clear();
			}
			itemList.addAll(list);
			// Ceiling division: 14 articles give (14+5)/6 = 3 views holding items 0-5, 6-11 and
			// 12-13, and 0 articles give no views.
			int viewTotal = (list.size() + PAGE_ITEM_SIZE - 1) / PAGE_ITEM_SIZE;

			for (int i = 0; i < viewTotal; i++) {
				// Cell number example: pageNum 1 and i 0 give 0+1+1*6 = 7.
				viewtList.add(new ArticleCellView(this, type, i + 1 + pageNum * PAGE_TOTAL, list.subList(i * PAGE_ITEM_SIZE, Math.min(i * PAGE_ITEM_SIZE + PAGE_ITEM_SIZE, list.size()))));
			}
			itemAdapter.notifyDataSetChanged();
			isLoadingData = false;

			removeLoadingDialog();
			// The count toast appears only for follow-up pages that brought articles, never for
			// page 0.
			if (pageNum > 0 && list.size() > 0) {
				Util.showToast(this, "加载了" + list.size() + "条数据");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				String jsonStr = intent.getStringExtra("MSG_OBJ");
				JSONObject json = new JSONObject(jsonStr);
				// On a non-success result the server's msg is shown and the loading flag is
				// cleared, so reaching the last view can request again.
				if (json.getInt("res") != Constant.SUCC) {
					Util.showToast(ArticleListActivity.this, json.getString("msg"));
					isLoadingData = false;
					removeLoadingDialog();
				} else {
					if (action.equals("MSG_NEWS_LIST")) {
						setData(json);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewtList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Views act as their own keys, because instantiateItem returns the view it adds.
			return view == obj;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewtList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewtList.get(position));
			return viewtList.get(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Fires on every scroll callback at position 35, the 36th view.
		if (36 == position + 1) {
			Util.showToast(this, "已经是最后一页了");
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Once the server has reported page 5, no further page is requested.
		if (pageNum != 5) {
			// The last view triggers a request only if none is already in flight.
			if (position == (viewtList.size() - 1) && !isLoadingData) {
				ProtocolSendUtil.getInstance().getArticleList(type, pageNum + 1);
				isLoadingData = true;
				Util.debug("to loading more" + (pageNum + 1));
			}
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
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onCreate.
		unregisterReceiver(mBroadcastReciver);
	}
}
