/*
 * Hosts the app's four main tabs in a ViewPager and passes server answers to them. onCreate sets
 * up the SliverFox and SmileyParser singletons, registers the broadcasts it listens for and builds
 * the tabs. After the pager's first layout, it sends the login and banner requests. The receiver
 * writes login and check-in results into SliverFox.USER_INFO and hands list answers to the
 * fragment at a fixed index of fragmentList (0 news, 1 find, 3 my), so the list's order must match
 * the pager's positions. The tab bar's look follows the pager through onPageSelected, and the back
 * key must be pressed twice within MAX_DOUBLE_BACK_TIME to finish.
 */
package com.braviria.dy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.braviria.dy.R;
import com.braviria.dy.common.Constant;
import com.braviria.dy.common.Util;
import com.braviria.dy.core.SliverFox;
import com.braviria.dy.protocol.ProtocolSendUtil;
import com.braviria.dy.ui.fragment.ChatFragment;
import com.braviria.dy.ui.fragment.FindFragment;
import com.braviria.dy.ui.fragment.MyFragment;
import com.braviria.dy.ui.fragment.NewsFragment;
import com.braviria.dy.util.SmileyParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用的主界面，包含4个Tab
 * 
 * @see BaseActivity
 * @see Fragment
 * @see ViewPager
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	// tab相关
	private LinearLayout[] llTab = new LinearLayout[4];
	/**
	 * Index i of llTab, tvTab and ivTab is the bar item for pager page i.
	 */
	private TextView[] tvTab = new TextView[4];
	private ImageView[] ivTab = new ImageView[4];

	/**
	 * The order sets each fragment's pager position and the index the receiver uses;
	 * instantiateItem overwrites entries with the fragments actually shown.
	 */
	private List<Fragment> fragmentList;
	private ViewPager viewPager;

	/**
	 * Time in ms of the last single back press; -1 means none yet, which the pressedBackTime > 0
	 * test in onKeyDown rejects.
	 */
	private long pressedBackTime = -1l;

	// 定义双击返回键退出的时间
	public static final int MAX_DOUBLE_BACK_TIME = 2 * 1000;

	// 广播接收器
	private MyBroadcastReciver broadcastReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up before any view or request, because the login request reads the user id from
		// SliverFox's settings.
		SliverFox.getInstance().init(this);
		SmileyParser.getInstance().init(this);

		// 广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MSG_LOGIN");
		intentFilter.addAction("MSG_BANNER_LIST");
		intentFilter.addAction("MSG_TYPE_LIST");
		intentFilter.addAction("MSG_ZHUANTI_LIST");
		intentFilter.addAction("MSG_CHECKIN");

		broadcastReciver = new MyBroadcastReciver();

		// 获取广播管理
		registerOwnReceiver(broadcastReciver, intentFilter);

		setContentView(R.layout.home);
		// 初始化tab
		initView();
		// The answers fill the tabs' views, which the pager makes at its first layout: ask after it.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				// 登录
				ProtocolSendUtil.getInstance().login(SliverFox.getInstance().getSetting().getUserId());
				// 初始化
				init();
			}
		});

		// 友盟：消息推送服务
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();

		// 友盟用户统计使用
		PushAgent.getInstance(this).onAppStart();
	}

	// 初始化tab
	private void initView() {
		llTab[0] = (LinearLayout) findViewById(R.id.llTab0);
		llTab[1] = (LinearLayout) findViewById(R.id.llTab1);
		llTab[2] = (LinearLayout) findViewById(R.id.llTab2);
		llTab[3] = (LinearLayout) findViewById(R.id.llTab3);
		llTab[0].setOnClickListener(this);
		llTab[1].setOnClickListener(this);
		llTab[2].setOnClickListener(this);
		llTab[3].setOnClickListener(this);

		tvTab[0] = (TextView) findViewById(R.id.tvTab0);
		tvTab[1] = (TextView) findViewById(R.id.tvTab1);
		tvTab[2] = (TextView) findViewById(R.id.tvTab2);
		tvTab[3] = (TextView) findViewById(R.id.tvTab3);

		ivTab[0] = (ImageView) findViewById(R.id.ivTab0);
		ivTab[1] = (ImageView) findViewById(R.id.ivTab1);
		ivTab[2] = (ImageView) findViewById(R.id.ivTab2);
		ivTab[3] = (ImageView) findViewById(R.id.ivTab3);

		// tab对应4个页面
		fragmentList = new ArrayList<Fragment>();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// onClick only moves the pager and onPageSelected restyles the bar, so the bar's look
		// always follows the page shown.
		viewPager.setOnPageChangeListener(this);
		// 设置页面数
		viewPager.setOffscreenPageLimit(4);
		NewsFragment nf = new NewsFragment();
		FindFragment ff = new FindFragment();
		ChatFragment cf = new ChatFragment();
		MyFragment mf = new MyFragment();
		fragmentList.add(nf);
		fragmentList.add(ff);
		fragmentList.add(cf);
		fragmentList.add(mf);
		// 装填适配器
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

		// 设置默认页
		viewPager.setCurrentItem(0);
	}

	// 初始化
	private void init() {
		// 获取banner大图列表
		ProtocolSendUtil.getInstance().getBannerList();
		// 友盟 自动更新
		UmengUpdateAgent.update(this);

		// 友盟反馈
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
	}

	// 点击响应
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.llTab0:
			// A tab tap jumps without the slide animation; the bar's look is set in
			// onPageSelected, not here.
			viewPager.setCurrentItem(0, false);
			break;
		case R.id.llTab1:
			viewPager.setCurrentItem(1, false);
			break;
		case R.id.llTab2:
			viewPager.setCurrentItem(2, false);
			break;
		case R.id.llTab3:
			viewPager.setCurrentItem(3, false);
			break;

		default:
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
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(broadcastReciver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; every other key goes to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键

			// Only the first event of a held key counts.
			if (event.getRepeatCount() <= 0) {// 非连续操作
				long currentBackTime = System.currentTimeMillis();
				long diff = currentBackTime - pressedBackTime;
				// Example: presses at 10000 ms and 11500 ms give a diff of 1500, which is at most
				// 2000, so the activity finishes. Presses at 10000 ms and 12500 ms give 2500, so
				// the window restarts with a new toast. diff > 0 stops a clock that moved
				// backwards from counting.
				if (pressedBackTime > 0 && diff > 0 && diff <= MAX_DOUBLE_BACK_TIME) {// 退出程序
					finish();
				} else {
					pressedBackTime = currentBackTime;
					Util.showToast(HomeActivity.this, "再按一次退出");
				}
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	// 改变下方栏而目的样式
	private void setViewPagerCurrentView(int pos) {
		viewPager.setCurrentItem(pos);
		// Each case paints the chosen item with the main colour and its pressed icon, and the
		// other three with tab_normal and their normal icons.
		switch (pos) {
		case 0:
			tvTab[0].setTextColor(getResources().getColor(R.color.main));
			tvTab[1].setTextColor(getResources().getColor(R.color.tab_normal));
			tvTab[2].setTextColor(getResources().getColor(R.color.tab_normal));
			tvTab[3].setTextColor(getResources().getColor(R.color.tab_normal));

			ivTab[0].setImageResource(R.drawable.tab_0_pressed);
			ivTab[1].setImageResource(R.drawable.tab_1_normal);
			ivTab[2].setImageResource(R.drawable.tab_2_normal);
			ivTab[3].setImageResource(R.drawable.tab_3_normal);
			break;

		case 1:
			tvTab[0].setTextColor(getResources().getColor(R.color.tab_normal));
			tvTab[1].setTextColor(getResources().getColor(R.color.main));
			tvTab[2].setTextColor(getResources().getColor(R.color.tab_normal));
			tvTab[3].setTextColor(getResources().getColor(R.color.tab_normal));

			ivTab[0].setImageResource(R.drawable.tab_0_normal);
			ivTab[1].setImageResource(R.drawable.tab_1_pressed);
			ivTab[2].setImageResource(R.drawable.tab_2_normal);
			ivTab[3].setImageResource(R.drawable.tab_3_normal);

			// 无数据时拉取数据
			FindFragment ff = (FindFragment) fragmentList.get(1);
			// The find tab loads its topics on demand: a visit while its isNoContent flag is set
			// asks for them, and the answer comes back as MSG_ZHUANTI_LIST.
			if (ff != null && ff.isNoContent) {
				ff.getZhuanti();
			}
			break;

		case 2:
			tvTab[0].setTextColor(getResources().getColor(R.color.tab_normal));
			tvTab[1].setTextColor(getResources().getColor(R.color.tab_normal));
			tvTab[2].setTextColor(getResources().getColor(R.color.main));
			tvTab[3].setTextColor(getResources().getColor(R.color.tab_normal));

			ivTab[0].setImageResource(R.drawable.tab_0_normal);
			ivTab[1].setImageResource(R.drawable.tab_1_normal);
			ivTab[2].setImageResource(R.drawable.tab_2_pressed);
			ivTab[3].setImageResource(R.drawable.tab_3_normal);
			break;

		case 3:
			tvTab[0].setTextColor(getResources().getColor(R.color.tab_normal));
			tvTab[1].setTextColor(getResources().getColor(R.color.tab_normal));
			tvTab[2].setTextColor(getResources().getColor(R.color.tab_normal));
			tvTab[3].setTextColor(getResources().getColor(R.color.main));

			ivTab[0].setImageResource(R.drawable.tab_0_normal);
			ivTab[1].setImageResource(R.drawable.tab_1_normal);
			ivTab[2].setImageResource(R.drawable.tab_2_normal);
			ivTab[3].setImageResource(R.drawable.tab_3_pressed);
			break;

		default:
			break;
		}
	}

	// 拉取数据
	@Override
	public void onPageSelected(int pos) {
		setViewPagerCurrentView(pos);
	}

	// viewpager 适配器
	private class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		// After a rotation the tabs shown are the fragments Android kept, so the list takes them.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragmentList.set(position, fragment);
			return fragment;
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				String jsonStr = intent.getStringExtra("MSG_OBJ");
				JSONObject json = new JSONObject(jsonStr);

				// A failed answer only shows the server msg; neither USER_INFO nor any fragment
				// changes.
				if (json.getInt("res") != Constant.SUCC) {
					Util.showToast(HomeActivity.this, json.getString("msg"));
				} else {
					// banner列表
					if (action.equals("MSG_BANNER_LIST")) {
						// Index 0 is NewsFragment, by the order in initView.
						NewsFragment nf = (NewsFragment) fragmentList.get(0);
						if (nf != null) {
							nf.init(json);
						}

					}
					// 专题列表
					else if (action.equals("MSG_ZHUANTI_LIST")) {
						FindFragment ff = (FindFragment) fragmentList.get(1);
						if (ff != null) {
							ff.init(json);
						}

					}
					// 登录
					else if (action.equals("MSG_LOGIN")) {
						Util.showToast(HomeActivity.this, "欢迎回来 " + json.getString("nickname"));

						// 保存登录信息
						SliverFox.USER_INFO.userId = SliverFox.getInstance().getSetting().getUserId();
						SliverFox.USER_INFO.nickname = json.getString("nickname");
						SliverFox.USER_INFO.head = json.getString("head");
						// Kept in seconds; CommentActivity refuses to send while this time lies in
						// the future.
						SliverFox.USER_INFO.xhwTime = json.getLong("xhw_time");
						SliverFox.USER_INFO.levTip = json.getString("lev_tip");
						SliverFox.USER_INFO.jifen = json.getInt("jifen");
						SliverFox.USER_INFO.jifenTotal = json.getInt("jifen_total");

						// Index 3 is MyFragment, which is told to refresh only after every
						// USER_INFO field above is set.
						if (fragmentList != null && fragmentList.size() == 4) {
							MyFragment mf = (MyFragment) fragmentList.get(3);
							if (mf != null) {
								mf.updateUserInfo();
							}
						}

					}
					// 签到
					else if (action.equals("MSG_CHECKIN")) {
						// A check-in answer changes only the level tip and both point totals, then
						// refreshes MyFragment's level display.
						SliverFox.USER_INFO.levTip = json.getString("lev_tip");
						SliverFox.USER_INFO.jifen = json.getInt("jifen");
						SliverFox.USER_INFO.jifenTotal = json.getInt("jifen_total");
						// 确认时间 为次日
						SliverFox.getInstance().getSetting().setCheckinTime(Util.getNextDay() / 1000);
						if (fragmentList != null && fragmentList.size() == 4) {
							MyFragment mf = (MyFragment) fragmentList.get(3);
							if (mf != null) {
								mf.updateLevInfo();
							}
						}

					}
				}
			} catch (Exception e) {
				// Bad JSON, a missing MSG_OBJ extra, or a fragment of the wrong type at an index
				// all end here with only a stack trace.
				e.printStackTrace();
			}
		}
	}
}
