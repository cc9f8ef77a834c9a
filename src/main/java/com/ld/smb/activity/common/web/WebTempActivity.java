/*
 * Same WebView host as WebActivity: it takes the same "title", "url" and "type" extras and uses
 * the same load strategies. It also covers the screen with a loading overlay for a fixed 2.5
 * seconds. A java.util.Timer fires on its own thread and calls onFinish. onFinish posts a Message
 * to handler, whose callback closes the overlay on the main thread. The overlay's duration does
 * not depend on when the page actually finishes loading. onDestroy cancels the timer and releases
 * the web view through WebConfig.
 */
package com.ld.smb.activity.common.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.Logg;
import com.ld.smb.common.utils.Utils;
import com.ld.smb.common.utils.WebConfig;
import com.ld.smb.view.Loading;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class WebTempActivity extends BaseActivity {

	@ViewInject(R.id.web_view)
	private WebView webView = null;
	private Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		// This needs the injected webView, so it must come after ViewUtils.inject.
		init();
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {

				String title = bundle.getString("title");
				if (CheckUtils.isNotEmpty(title)) {
					title(title);
				}

				String url = bundle.getString("url");
				Logg.e("web url:" + url);
				// The default of -1 sends a missing type to the raw-HTML branch.
				int type = bundle.getInt("type", -1);

				switch (type) {
				case 0:
					break;

				case 1:
					if (CheckUtils.isNotEmpty(url)) {
						loadLocalUrl(url);
					}
					break;

				case 2:
					if (CheckUtils.isNotEmpty(url)) {
						loadUrl(url);
					}
					break;
				default:
					if (CheckUtils.isNotEmpty(url)) {
						loadHTML(url);
					}
					break;
				}
			}
		}
		
		// The overlay is shown after the load has been started, whatever the type, including type
		// 0 where nothing loads.
		Loading.show(this, "大数据探索中...");
		timer = new Timer();
		// After 2500 ms the timer thread calls onFinish. It cannot touch the UI itself, so it goes
		// through handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				onFinish(0);
			}
		}, 2500);
	}
	
	/**
	 * The field is initialised during construction on the main thread, so the Handler is bound to
	 * the main Looper and its callback runs there. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Loading.close();
			return false;
		}
	});

	private void onFinish(int flag) {
		Message msg = new Message();
		// The handler ignores what, so every flag value just closes the overlay.
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	private void init() {
		WebConfig.webViewConfig(webView);
	}

	private void loadUrl(String url) {
		webView.loadUrl(url);
	}

	private void loadHTML(String url) {
		webView.loadDataWithBaseURL("file:///android_asset/images/",
				url, "text/html", "utf-8", null);
	}

	private void loadLocalUrl(String url) {
		webView.loadDataWithBaseURL("file:///android_asset/images/",
				Utils.readHtml(this, url), "text/html", "utf-8", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is always created in onCreate, so it is non-null here. Cancelling stops a pending
		// close from firing after the screen is gone.
		timer.cancel();
		WebConfig.destroyWeb(webView);
	}

	@SuppressWarnings("deprecation")
	private void initContentView() {
		initContentView(R.layout.activity_web).left(
				R.drawable.common_button_back, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
