/*
 * Shows a full-screen zoomable picture of the ArtTemp passed in the launching intent under the
 * "item" key. Its name becomes the title, and its introduction opens in a dialog when the button
 * is tapped. The image loads asynchronously and reaches the zoom view only once loading completes.
 * When the intent carries no extras, no title or picture is set and introduction keeps its initial
 * value.
 */
package com.ld.smb.activity.temp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.bean.ArtTemp;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.view.ImageViewZoom;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

public class DetailNewActivity extends BaseActivity {

	@ViewInject(R.id.img_hd_picture)
	private ImageViewZoom imgPicture = null;
	@ViewInject(R.id.btn_introduction)
	private ImageView btnIntroduction = null;

	/**
	 * Holds the introduction text, read later by the button's click handler.
	 */
	private String introduction = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				ArtTemp artTemp = bundle.getParcelable("item");
				introduction = artTemp.getIntroduction();
				super.title(artTemp.getName());
				// The image is loaded without a target view, so the zoom view gets the bitmap only
				// through the completion callback.
				ImageLoader.getInstance().loadImage(artTemp.getUrl(), ImageLoaderUtils.buildImageOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						imgPicture.setImageRotateBitmapResetBase(bitmap, true, true);
					}
				});
			}
		}
		btnIntroduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// introduction is read when the button is clicked, so the dialog shows whatever
				// onCreate stored.
				DialogUtils.getInstance(DetailNewActivity.this, R.style.dialogCommon).dialogArtDetail(introduction);
			}
		});
	}

	private void initContentView() {
		// Black background, white title and a hidden divider line suit the full-screen picture,
		// and the back button is routed through onKeyDown.
		super.initContentView(R.layout.activity_detail_new).backgroundColor(R.color.black).titleColor(R.color.white).lineVisibility(View.GONE).left(R.drawable.btn_back_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back finishes the activity, then the key is still passed on to super.onKeyDown.
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
