/*
 * Hosts a WebView whose content and title come from the intent extras "title", "url" and "type".
 * onCreate sets the layout, injects the view, and applies WebConfig settings before anything
 * loads. It then replaces the title if one is given and picks a load strategy from type: 1 loads
 * the markup Utils.readHtml returns for the name, 2 loads the string as an address, 0 loads
 * nothing, and any other value treats the string as raw HTML. onDestroy passes the view to
 * WebConfig.destroyWeb, and Umeng analytics tracks the session in onResume and onPause.
 */
package com.ld.smb.activity.common.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.Logg;
import com.ld.smb.common.utils.Utils;
import com.ld.smb.common.utils.WebConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class WebActivity extends BaseActivity {

	@ViewInject(R.id.web_view)
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		// This must follow ViewUtils.inject, because webView is null until injection.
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
				// A missing "type" gives -1, which falls to default, so the "url" extra is then
				// rendered as HTML markup.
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
						// In this branch, the value read from "url" is the page markup itself, not
						// an address.
						loadHTML(url);
					}
					break;
				}
			}
		}
	}

	private void init() {
		WebConfig.webViewConfig(webView);
	}

	private void loadUrl(String url) {
		webView.loadUrl(url);
	}

	private void loadHTML(String url) {
		// Relative references in the markup (for example img src="a.png") resolve against the
		// assets images folder; the null history URL is the WebView's default.
		webView.loadDataWithBaseURL("file:///android_asset/images/",
				url, "text/html", "utf-8", null);
	}

	private void loadLocalUrl(String url) {
		// Utils.readHtml(this, url) supplies the markup, which loads with the same asset base URL,
		// so relative image paths behave as in loadHTML.
		webView.loadDataWithBaseURL("file:///android_asset/images/",
				Utils.readHtml(this, url), "text/html", "utf-8", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown is delegated to WebConfig once the activity itself is destroyed.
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
		// This Umeng call is paired with onPause so the analytics session covers only the time the
		// screen is in the foreground.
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
