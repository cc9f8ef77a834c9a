package com.ld.smb.start.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ld.smb.AppTest;
import com.ld.smb.R;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.activity.common.web.WebTempActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The in-app web pages: an asset's HTML (type 1), a URL (type 2) and raw HTML (no type). */
public class WebActivityTest extends AppTest {

	private static <T extends Activity> T web(Class<T> screen, Integer type, String title, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", title).putExtra("url", url);
		if (type != null) {
			intent.putExtra("type", type.intValue());
		}
		return start(intent);
	}

	private static ShadowWebView view(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.web_view));
	}

	@Test
	public void anAssetPageIsReadFromTheAppAndShownWithItsTitle() {
		WebActivity agreement = web(WebActivity.class, 1, "用户协议", "html/agreement.html");
		assertTrue(texts(agreement).contains("用户协议"));
		ShadowWebView.LoadDataWithBaseURL page = view(agreement).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/images/", page.baseUrl);
		assertEquals("text/html", page.mimeType);
		assertTrue(page.data.contains("<h3>晒墨宝用户协议</h3>"));

		WebActivity register = web(WebActivity.class, 1, "注册协议", "html/register.html");
		assertTrue(view(register).getLastLoadDataWithBaseURL().data.contains("晒墨宝注册指南"));

		agreement.findViewById(R.id.btn_left).performClick();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void aUrlIsLoadedAndRawHtmlIsShownAsItIs() {
		WebActivity portal = web(WebActivity.class, 2, "博览", "http://wap.app-portal.example/index.php?m=wap&c=app");
		assertEquals("http://wap.app-portal.example/index.php?m=wap&c=app", view(portal).getLastLoadedUrl());

		WebActivity task = web(WebActivity.class, null, "第一关", "<p>找到印章</p>");
		assertEquals("<p>找到印章</p>", view(task).getLastLoadDataWithBaseURL().data);
		assertTrue(texts(task).contains("第一关"));

		// an empty title and an empty address: no title and nothing loaded
		WebActivity empty = web(WebActivity.class, 2, "", "");
		assertEquals("", ((TextView) empty.findViewById(R.id.txv_title)).getText().toString());
		assertNull(view(empty).getLastLoadedUrl());
	}

	@Test
	public void theBigDataPageShowsItsLoadingForAMoment() {
		WebTempActivity page = web(WebTempActivity.class, 2, "大数据探索", "http://wap.artsite.example/index.php?c=app&a=show_search&title=x");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("大数据探索中...", ((TextView) loading.findViewById(R.id.txv_loading_message)).getText().toString());
		assertEquals("http://wap.artsite.example/index.php?c=app&a=show_search&title=x", view(page).getLastLoadedUrl());
		waitFor(() -> !loading.isShowing());
	}
}
