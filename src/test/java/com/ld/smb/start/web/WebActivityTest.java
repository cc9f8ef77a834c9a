/*
 * Robolectric tests that start the in-app web screen from an intent holding a title, an address
 * and an optional type, then read the title view and what the shadow WebView was asked to load. A
 * second test writes a file into the app's cache folder, runs WebConfig's cache clearing and
 * checks the file is gone while the folder stays.
 */
package com.ld.smb.start.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ld.smb.AppTest;
import com.ld.smb.R;
import com.ld.smb.SMBApplication;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.common.utils.ProjectUtils;
import com.ld.smb.common.utils.WebConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

/** The in-app web page's branches that no screen's test takes: raw HTML (no type) and an empty title and address. */
public class WebActivityTest extends AppTest {

	/**
	 * When type is null no "type" extra is put at all, so the screen takes its no-type branch
	 * instead of reading a number.
	 */
	private static <T extends Activity> T web(Class<T> screen, Integer type, String title, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", title).putExtra("url", url);
		if (type != null) {
			intent.putExtra("type", type.intValue());
		}
		return start(intent);
	}

	private static ShadowWebView view(Activity activity) {
		// Robolectric's WebView renders nothing, so the shadow's record of the last load calls is
		// what the assertions read.
		return shadowOf((WebView) activity.findViewById(R.id.web_view));
	}

	@Test
	public void rawHtmlIsShownAsItIsAndAnEmptyAddressLoadsNothing() {
		WebActivity task = web(WebActivity.class, null, "第一关", "<p>找到印章</p>");
		// The HTML came through loadDataWithBaseURL, not loadUrl, and with no change to the
		// markup.
		assertEquals("<p>找到印章</p>", view(task).getLastLoadDataWithBaseURL().data);
		assertTrue(texts(task).contains("第一关"));

		// an empty title and an empty address: no title and nothing loaded
		WebActivity empty = web(WebActivity.class, 2, "", "");
		assertEquals("", ((TextView) empty.findViewById(R.id.txv_title)).getText().toString());
		// Null here means loadUrl was never called for the empty address.
		assertNull(view(empty).getLastLoadedUrl());
	}

	/** Clearing the web cache empties the cache folder and keeps the folder. */
	@Test
	public void theWebCacheIsCleared() throws Exception {
		SMBApplication app = app(); // its start makes the app's folders
		File cached = new File(ProjectUtils.CACHE_PATH, "page.html");
		// A file written before the clear, so its removal shows that the clear reached this
		// folder.
		Files.write(cached.toPath(), "<p>旧页</p>".getBytes("UTF-8"));
		new WebConfig().clearWebViewCache(app);
		assertFalse(cached.exists());
		assertTrue(new File(ProjectUtils.CACHE_PATH).isDirectory());
	}
}
