/*
 * Shows the About screen: the title bar gets a back button, the app's version name is written into
 * a text view, and three views get click handlers. The user-agreement row opens WebActivity on a
 * bundled page, the contact row opens a phone dialog whose first option dials the number, and the
 * company label opens a web page. Back, from either the title-bar button or the hardware key, ends
 * in onKeyDown, which finishes the activity; Umeng session tracking is paired across onResume and
 * onPause.
 */
package com.ld.smb.activity.setting.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.AppUtils;
import com.ld.smb.common.utils.Utils;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.imp.OnClickDialogItemListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * @Title: AboutActivity.java
 * @Package com.ld.smb.activity.setting.about
 * @Description: 关于我们
 */
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.txv_version)
	private TextView txvVersion = null;

	@ViewInject(R.id.lay_safe)
	private LinearLayout laySafe = null;

	@ViewInject(R.id.lay_contact)
	private LinearLayout layContact = null;

	@ViewInject(R.id.txv_ld)
	private TextView txvLD = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout and title bar first, because ViewUtils.inject on the next line finds
		// each @ViewInject view by id in that layout; the init steps after it read those fields
		// and would hit null otherwise.
		initContentView();
		ViewUtils.inject(this);
		initVersion();
		initOther();
		initLD();
	}

	private void initVersion() {
		// Prefixes the version name from AppUtils with a fixed label and a V, e.g. a version name
		// of 2.1 is shown as "版本号 V2.1".
		txvVersion.setText("版本号 V" + AppUtils.getVersionName(this));
	}

	private void initOther() {
		// One listener serves both rows and branches on the id of the clicked view.
		View.OnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.lay_safe:
					Intent intent = new Intent(AboutActivity.this, WebActivity.class);
					// The page to show travels as extras: a type code, the localized agreement
					// title and a relative page path rather than a full address.
					intent.putExtra("type", 1);
					intent.putExtra("title", getResString(R.string.user_agreement));
					intent.putExtra("url", "html/agreement.html");
					ActivityManage.intentMigration(AboutActivity.this, intent, false);
					break;
				case R.id.lay_contact:
					DialogUtils.getInstance(AboutActivity.this, R.style.dialogCommon).dialogPhone("055500000000", new OnClickDialogItemListener() {

						@Override
						public void onClick(int flag) {
							// Only flag 0 places the call; any other flag sent back by the dialog
							// is ignored.
							switch (flag) {
							case 0:
								Utils.call(AboutActivity.this, "055500000000");
								break;
							}
						}
					});
					break;
				}
			}

		};
		laySafe.setOnClickListener(onClickListener);
		layContact.setOnClickListener(onClickListener);
	}

	private void initLD() {
		txvLD.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				Utils.openHtml(AboutActivity.this, "http://www.company.example");
			}
		});
	}

	private void initContentView() {
		super.initContentView(R.layout.activity_about).//
				title(getResString(R.string.about)).//
				left(R.drawable.common_button_back, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Builds a synthetic back key-down and routes it through onKeyDown, so the
						// title-bar button and the hardware back key share one exit path.
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng's session statistics need onResume and onPause called in pairs for each period the
		// screen is visible.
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
			// Finishes on back, then still hands the event to the superclass so its default key
			// handling runs; other keys pass straight through.
			AboutActivity.this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
