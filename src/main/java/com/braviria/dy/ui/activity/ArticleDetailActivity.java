/*
 * Shows one article. The launching intent supplies an ArticleEntity whose content field holds the
 * article's address, and init requests the article body for it. The body arrives later as a
 * MSG_ARTICLE_DETAIL broadcast. The receiver writes the returned HTML back into the same entity's
 * content field and calls loadContent, which fills an asset HTML template and hands it to the
 * WebView. The entity and type fields set in init are shared by the receiver, the share and
 * comment buttons and the read-count call. Links tapped inside the page open in WebActivity rather
 * than in this WebView.
 */
package com.braviria.dy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.braviria.dy.R;
import com.braviria.dy.common.Util;
import com.braviria.dy.data.entity.ArticleEntity;
import com.braviria.dy.protocol.ProtocolSendUtil;
import com.braviria.dy.util.NetworkUtil;
import com.braviria.dy.wxapi.WXEntryActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Random;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	/**
	 * Stored only after its content passed the empty check in init; its content field is later
	 * overwritten with the fetched HTML body.
	 */
	private ArticleEntity articleEntity;
	/**
	 * Read from the launching intent's extras; values 2 and 3 select the banner template, and it
	 * is also passed to the read-count request.
	 */
	private int type;
	private String url;
	private MyBroadcastReciver mBroadcastReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail);
		initView();
		init();

		// Only MSG_ARTICLE_DETAIL broadcasts reach the receiver, which stays registered until
		// onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MSG_ARTICLE_DETAIL");

		mBroadcastReciver = new MyBroadcastReciver();
		registerOwnReceiver(mBroadcastReciver, intentFilter);
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);// 可用JS
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON); // 启用插件（flash）
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The custom client sends every link navigation to WebActivity instead of loading it here.
		webView.setWebViewClient(new MyWebviewCient());
		webView.setVisibility(View.VISIBLE);
		findViewById(R.id.ivComment).setOnClickListener(this);
		findViewById(R.id.ivShare).setOnClickListener(this);
	}

	private void init() {
		// getExtras() is used without a null check, so the intent must carry the MSG_OBJ and type
		// extras.
		ArticleEntity ae = (ArticleEntity) getIntent().getExtras().getSerializable("MSG_OBJ");
		type = getIntent().getExtras().getInt("type");
		if (ae != null) {
			// An empty content leaves nothing to request, so the entity is not stored and no
			// loading dialog is shown.
			if (TextUtils.isEmpty(ae.content)) {
				Util.showToast(this, "error: url is null");
				return;
			}
			articleEntity = ae;
			url = ae.content;
			if (!NetworkUtil.isNetworkConnected(this)) {
				Util.showToast(this, R.string.no_net);
			} else {
				// The dialog shown next is dismissed in loadContent once the body arrives.
				ProtocolSendUtil.getInstance().getArticleDetail(ae.content);
				showLoadingDialog(this);
			}
		}
	}
	
	
	private void share() {
		try {
			Intent intent = new Intent(ArticleDetailActivity.this, WXEntryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", articleEntity.title);
			bundle.putString("description", articleEntity.title);
			// The title is URL-encoded as UTF-8 so spaces and non-ASCII characters survive as a
			// query parameter, e.g. a space becomes +; the checked encoding exception is caught
			// below.
			bundle.putString("url", "http://share.example/index.jsp?title="+URLEncoder.encode(articleEntity.title, "UTF-8"));
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivComment:
			try {
				Intent i = new Intent(ArticleDetailActivity.this, CommentActivity.class);
				i.putExtra("aid", articleEntity.id);
				startActivity(i);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ivShare:
			share();
			break;
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("MSG_ARTICLE_DETAIL")) {
				String content = intent.getStringExtra("MSG_OBJ");
				// Strips an inline max-width:500px rule at the start of a style attribute, so
				// style="max-width:500px;color:red" becomes style="color:red".
				articleEntity.content = content.replace("style=\"max-width:500px;", "");
				loadContent();
			}
		}
	}

	private void loadContent() {
		String text;
		// r is 0 to 9: for other types templet1 is used when r is 0 to 6 (7 in 10) and templet2
		// when r is 7 to 9.
		int r = new Random().nextInt(10);
		// Types 2 and 3 always get the banner template, whatever r is.
		if (type == 2 || type == 3) {
			text = getStringFromAssetsFile("article_templet_banner.html");
		} else if (r < 7) {
			text = getStringFromAssetsFile("article_templet1.html");
		} else {
			text = getStringFromAssetsFile("article_templet2.html");
		}
		// Each placeholder is replaced with the raw value, so the content HTML is inserted into
		// the template as markup.
		text = text.replace("#title#", articleEntity.title);
		text = text.replace("#time#", Util.formatTime(articleEntity.time));
		text = text.replace("#content#", articleEntity.content);
		// An empty via falls back to the app name; otherwise the source is shown with a prefix.
		text = text.replace("#via#", articleEntity.via.isEmpty() ? getString(R.string.app_name) : "来源：" + articleEntity.via);
		text = text.replace("#readnum#", articleEntity.readNum + "");
		// With a null base URL the page is built from the filled template string rather than
		// fetched.
		webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
		// The read-count request goes out on every load, that is, once per MSG_ARTICLE_DETAIL
		// broadcast.
		ProtocolSendUtil.getInstance().setReadnumPlus(type, articleEntity.id);
		removeLoadingDialog();
	}

	public String getStringFromAssetsFile(String fileName) {
		String Result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			// readLine drops line terminators, so lines are joined with no separator: lines "a"
			// and "b" give "ab". On a read failure, whatever was read so far (possibly empty) is
			// returned.
			String line = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	public class MyWebviewCient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Intent i = new Intent(ArticleDetailActivity.this, WebActivity.class);
				i.putExtra("MSG_OBJ", url);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true stops the WebView from loading the URL itself, even if starting
			// WebActivity failed.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The WebView is resumed and paused together with the activity.
		webView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
		// Releases the receiver registered in onCreate, so a later broadcast cannot reach the
		// destroyed activity.
		unregisterReceiver(mBroadcastReciver);
	}
}
