/*
 * Displays the first picture from the list passed in the "pics" intent extra, full screen in a
 * zoomable GestureImageView. onCreate builds the title bar, injects the views, reads the list,
 * then calls init. If the list has items, init inflates the single-image stub and starts
 * LoadImageAsynTask. That task shows a loading overlay, downloads the first picture through
 * getBitmap on a background thread, and then sets either the bitmap or a placeholder on the UI
 * thread. The back button and the hardware back key both end up in onKeyDown, which finishes the
 * activity.
 */
package com.ld.smb.activity.common.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.bean.PictureBean;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.view.Loading;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class PictureDetailActivity extends BaseActivity {

	@ViewInject(R.id.viewstub_single)
	private ViewStub stubSingle = null;
	@ViewInject(R.id.viewstub_muti)
	private ViewStub stubMuti = null;

	private GestureImageView gestureImageView = null;

	private ViewPager vpDetail = null;
	@ViewInject(R.id.txv_page)
	private TextView txvPage = null;

	private List<PictureBean> lstPictures = null;
	private List<View> pageList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here before ViewUtils.inject, so the views that inject looks up by id
		// exist when it runs.
		initContentView();
		ViewUtils.inject(this);
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is absent, lstPictures stays null, and init treats that the same as an
			// empty list.
			lstPictures = intent.getParcelableArrayListExtra("pics");
		}
		init();
	}

	private void init() {
		// With no pictures, only a toast appears: the stub is never inflated and no download
		// starts.
		if (lstPictures == null || lstPictures.isEmpty()) {
			T.toast(this, "没有添加图集哦！");
		} else {
			// The stub is inflated only on this branch, so gestureImageView is non-null whenever
			// the task's onPostExecute runs.
			gestureImageView = (GestureImageView) stubSingle.inflate()
					.findViewById(R.id.img_gesture);
			LoadImageAsynTask loadImageAsynTask = new LoadImageAsynTask();
			loadImageAsynTask.execute(1000);
			// The label always reads "1/1", because only the first picture is loaded into the
			// single view.
			txvPage.setText("1/" + 1);
		}
	}

	/**
	 * 初始化详情图片界面中viewpager 布局
	 * 
	 * @param detailView
	 * @param position
	 */
	private void initDetailView(View detailView, int position) {
		// Binds one pager page: ImageLoader fetches the picture asynchronously from the fixed host
		// prefix plus the bean's relative URL, and the description goes to txvDesc. position must
		// be a valid index into lstPictures.
		ImageView imgDetail = (ImageView) detailView
				.findViewById(R.id.img_detail);
		TextView txvDesc = (TextView) detailView
				.findViewById(R.id.txv_image_desc);
		PictureBean pictureBean = lstPictures.get(position);
		ImageLoader.getInstance().displayImage(
				"http://pictures.example/museum" + pictureBean.getUrl(), imgDetail,
				ImageLoaderUtils.buildImageOptions());

		txvDesc.setText("" + pictureBean.getExplanation());
	}

	@SuppressWarnings("deprecation")
	private void initContentView() {
		String title = "";
		// Unrecognised language codes fall through to default, which uses the same title resource
		// as 4301.
		switch (Constants.language) {
		case 4301:
			// 中
			title = this.getResString(R.string.photo_tours);
			break;
		case 4302:
			// 英
			title = this.getResString(R.string.photo_tours_en);
			break;
		case 4303:
			// 日
			title = this.getResString(R.string.photo_tours_jp);
			break;
		default:
			title = this.getResString(R.string.photo_tours);
			break;
		}
		initContentView(R.layout.activity_picture_detail).title(title)
				.backgroundColor(R.color.black).titleColor(R.color.white)
				.lineVisibility(View.GONE)
				.left(R.drawable.btn_back_white, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The title-bar button sends a synthetic back key through onKeyDown, so it
						// follows the same path as the hardware key.
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				});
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
		// finish() has already been requested, and super still receives the event and decides the
		// returned consumed flag.
		return super.onKeyDown(keyCode, event);
	}

	private class LoadImageAsynTask extends AsyncTask<Integer, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Only index 0 is fetched; init starts this task only when the list is non-empty.
			return getBitmap("http://pictures.example/museum"
					+ lstPictures.get(0).getUrl());
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			// The overlay closes before the image is set, on both the success path and the failure
			// path.
			Loading.close();
			// A null result, from an IOException or from data BitmapFactory cannot decode, shows
			// the no_pic2 placeholder instead.
			if (bmp == null) {
				gestureImageView.setImageResource(R.drawable.no_pic2);
			} else {
				gestureImageView.setImageBitmap(bmp);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the overlay is visible for the whole
			// download.
			Loading.show(PictureDetailActivity.this, 1);
		}
	}

	/**
	 * Blocking network read: it opens the URL, decodes the stream straight into a Bitmap, and
	 * returns null when an IOException occurs or when decodeStream returns null. It is called here
	 * only from doInBackground.
	 */
	public Bitmap getBitmap(String urlpath) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(urlpath);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream in;
			in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
