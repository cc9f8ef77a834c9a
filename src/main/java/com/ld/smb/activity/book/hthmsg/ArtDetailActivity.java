/*
 * Shows one artwork passed in through the launching Intent, together with its museum. The screen
 * has a header image that opens a picture gallery, optional audio and video buttons, a favorite
 * toggle stored in the local database, a biography dialog and a linked web page. onCreate reads
 * the extras, builds the titled layout, injects the views and then wires each area in turn.
 * Writing a review posts it to the server; the shared callback then requests the artwork's
 * comments and plays them as a barrage overlay. Audio runs through one Player object, and the
 * audio bar and barrage layouts are inflated from stubs on first use.
 */
package com.ld.smb.activity.book.hthmsg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.common.picture.PictureDetailActivity;
import com.ld.smb.activity.common.web.WebTempActivity;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.BarrageBean;
import com.ld.smb.bean.Collect;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.common.media.Player;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.StringUtils;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.imp.ReviewListener;
import com.ld.smb.view.barrage.BarrageUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文物详细界面
 */
public class ArtDetailActivity extends BaseActivity {
	/**
	 * Request codes passed with each post and read back through getFlag in the callback, so one
	 * callback can tell a review submission from a comment fetch; getSubmitValue switches on the
	 * same values.
	 */
	private static final int REQ_SUBMIT = 0xa10001;// 请求提交请求码
	private static final int REQ_COMMENT = 0xa10002;// 请求评论请求码
	@ViewInject(R.id.img_art_detail)
	private ImageView imgArtDetail = null;// 文物信息图片
	@ViewInject(R.id.btn_art_review)
	private Button btnArtReview = null;// 文物评价按钮
	@ViewInject(R.id.btn_art_music)
	private Button btnAudio = null;// 音频按钮
	@ViewInject(R.id.btn_art_player)
	private Button btnVideo = null;// 视频按钮
	/**
	 * Root of the inflated audio bar; it stays null until the first audio tap inflates stubPlayer,
	 * which is how initPlayerBar tells a first inflation from a reshow.
	 */
	private View audioView = null;// 音频播放条布局
	@ViewInject(R.id.btn_play)
	private ImageButton btnAudioPlay;// 媒体播放状态
	@ViewInject(R.id.sbr_progress)
	private SeekBar skbAudioProgress;// 媒体播放进度
	@ViewInject(R.id.txt_startTime)
	private TextView txtAudioStartTime;// 播放进度开始时间
	@ViewInject(R.id.txt_endTime)
	private TextView txtAudioEndTime;// 播放进度结束时间
	@ViewInject(R.id.stub_player)
	private ViewStub stubPlayer;// 音频播放条视图
	private Player player = null;// 音频播发
	/**
	 * Seek target computed in onProgressChanged and applied only when the user lets go of the seek
	 * bar.
	 */
	private int playProgress = 0;// 播放进度
	private ArtBean artwork = null;// 文物信息
	private MuseumBean museum = null;// 博物馆信息
	/**
	 * Holds the review text between the dialog callback and getSubmitValue, which reads it from
	 * here; it is cleared once the server accepts the submission.
	 */
	private String strComment = null;// 评论内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must be read before initContentView because the title uses the artwork's
		// name. Injection comes after the layout is set so the annotated fields can find their
		// views. The callback is created before any init step can post a request.
		if (getIntent() != null && getIntent().getExtras() != null) {
			artwork = getIntent().getParcelableExtra("artwork");
			museum = getIntent().getParcelableExtra("museum");
		}
		initContentView();
		ViewUtils.inject(this);
		// 设置请求回调
		responseCallBack = new ArtDetailCallBack(this);
		player = Player.getInstance();// 获取播放器实例
		initArtDetail();
		initArtReview();
		initMedia();
		initOther();
	}

	@ViewInject(R.id.btn_dsj)
	private ImageView btnDSJ = null;// 大数据和记忆

	@ViewInject(R.id.btn_js)
	private ImageView btnJS = null;// 简介

	@ViewInject(R.id.btn_art_collect)
	private Button btnArtCollect = null;// 文物收藏按钮

	/**
	 * Mirrors whether a Collect row with this artwork's id exists; it is set from the database at
	 * the end of initOther and flipped by each tap on the collect button.
	 */
	private boolean isCollect = false;// 文物收藏状态

	/**
	 * 初始化其他数据
	 */
	private void initOther() {
		// One listener serves all three buttons and branches on the view id.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dsj:// 大数据与记忆
					String title;
					// Each recognized language code picks its own title string, and any other
					// value falls back to the same string as the first case; initArtReview and
					// initContentView choose their texts the same way.
					switch (Constants.language) {
					case 4301:
						title = getString(R.string.txt_bigdata);
						break;
					case 4302:
						title = getString(R.string.txt_bigdata_en);
						break;
					case 4303:
						title = getString(R.string.txt_bigdata_jp);
						break;
					default:
						title = getString(R.string.txt_bigdata);
						break;
					}
					Intent intent = new Intent(ArtDetailActivity.this,
							WebTempActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("title", title);
					// The author is URL-encoded before being appended as the search title, so
					// names with spaces or non-ASCII characters survive the query string.
					intent.putExtra(
							"url",
							"http://wap.artguide.example/index.php?c=app&a=show_search&catid=229&typeid=63&title="
									+ Uri.encode(artwork.getAuthor()));
					ActivityManage.intentMigration(ArtDetailActivity.this,
							intent, false);
					break;
				case R.id.btn_js:// 简介
					DialogUtils
							.getInstance(ArtDetailActivity.this,
									R.style.dialogCommon)
							.dialogArtDetail(artwork);
					break;
				case R.id.btn_art_collect:// 收藏
					// The record is built on every tap, but only the save branch uses it; removal
					// goes by the artwork id alone.
					Collect collect = new Collect();
					collect.setId(artwork.getArt_id());
					collect.setAuthor(artwork.getAuthor());
					collect.setUrl("http://wap.artguide.example/index.php?c=app&a=show_search&catid=229&typeid=63&title="
							+ Uri.encode(artwork.getAuthor()));
					collect.setExplanation(Html.fromHtml(
							StringUtils.getStr(artwork.getIntroduction()))
							.toString());
					// url is the header image address set in initArtDetail; it stays null when the
					// artwork has no pictures.
					collect.setImage(url);
					// A tap on a saved artwork deletes its row and shows the outline icon;
					// otherwise the record is saved or updated by id and the filled icon is shown.
					if (isCollect) {// 取消收藏
						try {
							DBUtils.getInstance(ArtDetailActivity.this)
									.deleteById(Collect.class,
											artwork.getArt_id());
						} catch (DbException e) {
							e.printStackTrace();
						}
						isCollect = false;
						btnArtCollect
								.setBackgroundResource(R.drawable.btn_art_collect_line);
					} else {
						try {
							DBUtils.getInstance(ArtDetailActivity.this)
									.saveOrUpdate(collect);
						} catch (DbException e) {
							e.printStackTrace();
						}
						isCollect = true;
						btnArtCollect
								.setBackgroundResource(R.drawable.btn_art_collect);
					}
					break;
				}
			}
		};

		btnDSJ.setOnClickListener(onClickListener);
		btnJS.setOnClickListener(onClickListener);
		btnArtCollect.setOnClickListener(onClickListener);

		// 判断是否已收藏
		try {
			// Sets the starting flag and icon from whether a row for this art id already exists;
			// if the lookup throws, the flag stays false.
			Collect collect = DBUtils.getInstance(ArtDetailActivity.this)
					.findById(Collect.class, artwork.getArt_id());
			if (collect != null) {
				isCollect = true;
				btnArtCollect.setBackgroundResource(R.drawable.btn_art_collect);
			} else {
				isCollect = false;
				btnArtCollect
						.setBackgroundResource(R.drawable.btn_art_collect_line);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private String url;

	/**
	 * 初始化文物图片信息
	 */
	private void initArtDetail() {
		// Only the first picture is shown here; its path is relative and is joined to the gallery
		// server base. With no pictures a local placeholder is shown instead.
		if (artwork.getPictures().size() > 0) {
			url = "http://wx.artguide.example/Gallery"
					+ artwork.getPictures().get(0).getUrl();
			ImageLoader.getInstance().displayImage(url, imgArtDetail,
					ImageLoaderUtils.buildImageOptions());
		} else {
			imgArtDetail.setImageDrawable(getResources().getDrawable(
					R.drawable.signin_local_gallry));
		}
		// Tapping the image opens the full picture list, not just the first picture.
		imgArtDetail.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doClick(View view) {
				Intent intent = new Intent(ArtDetailActivity.this,
						PictureDetailActivity.class);
				intent.putParcelableArrayListExtra("pics",
						artwork.getPictures());
				ActivityManage.intentMigration(ArtDetailActivity.this, intent,
						false);
			}
		});
	}

	/**
	 * 初始化评论数据
	 */
	private void initArtReview() {
		String txtReview;
		switch (Constants.language) {
		case 4301:
			txtReview = getString(R.string.write_review);
			break;
		case 4302:
			txtReview = getString(R.string.txt_write_review_en);
			break;
		case 4303:
			txtReview = getString(R.string.txt_write_review_jp);
			break;
		default:
			txtReview = getString(R.string.write_review);
			break;
		}
		btnArtReview.setText(txtReview);
		// The dialog returns the typed text through onSuer; the text is kept in strComment because
		// getSubmitValue reads it from that field when building the post.
		btnArtReview.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doClick(View view) {
				DialogUtils.getInstance(ArtDetailActivity.this,
						R.style.dialogCommon).dialogReview(
						new ReviewListener() {

							@Override
							public void onSuer(String strComment) {
								ArtDetailActivity.this.strComment = strComment;
								// The reply arrives in ArtDetailCallBack tagged with REQ_SUBMIT,
								// and on success that triggers the comment fetch.
								HttpUtil.getClient().post(
										ArtDetailActivity.this,
										"http://wx.artguide.example/Gallery/handset/guide/submit_comment",
										getSubmitValue(REQ_SUBMIT),
										responseCallBack, REQ_SUBMIT, true);
							}
						});
			}
		});
	}

	/**
	 * 初始化音乐信息
	 */
	private void initMedia() {
		// A button whose media path is empty is disabled and removed from the layout, so only
		// media with a path can be started.
		if (!CheckUtils.isNotEmpty(artwork.getAudio())) {
			btnAudio.setClickable(false);
			btnAudio.setEnabled(false);
			btnAudio.setVisibility(View.GONE);
		}
		if (!CheckUtils.isNotEmpty(artwork.getVideo())) {
			btnVideo.setClickable(false);
			btnVideo.setEnabled(false);
			btnVideo.setVisibility(View.GONE);
		}

		// 媒体按钮点击监听
		OnClickListener mediaBtnClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View view) {

				// While audio plays, taps on either media button are ignored; playback is then
				// controlled from the audio bar's play button.
				if (player.isPlaying()) {
					return;
				}
				switch (view.getId()) {
				case R.id.btn_art_music:
					// The bar must exist before playUrl because the player is handed its time
					// labels, seek bar and play button to update.
					initPlayerBar();
					player.playUrl("http://wx.artguide.example/Gallery"
							+ artwork.getAudio(), txtAudioStartTime,
							skbAudioProgress, txtAudioEndTime, btnAudioPlay);
					// Both media buttons are locked while audio runs; the bar's play button frees
					// the video button again on pause.
					btnAudio.setClickable(false);
					btnAudio.setEnabled(false);
					// 音频播放时，关闭视频播放按钮
					btnVideo.setClickable(false);
					btnVideo.setEnabled(false);
					break;
				case R.id.btn_art_player:
					// Audio is stopped and its bar hidden before leaving for the video screen.
					// That screen receives the video value without the server prefix that the
					// audio path gets.
					if (player != null && player.isPlaying()) {
						player.stop();
					}
					if (audioView != null && audioView.getVisibility() == View.VISIBLE) {
						audioView.setVisibility(View.GONE);
					}
					Intent intent = new Intent(ArtDetailActivity.this,
							VideoActivity.class);
					intent.putExtra("videourl", artwork.getVideo());
					ActivityManage.intentMigration(ArtDetailActivity.this,
							intent, false);
					break;
				}

			}
		};
		btnAudio.setOnClickListener(mediaBtnClickListener);
		btnVideo.setOnClickListener(mediaBtnClickListener);
	}

	/**
	 * 初始化音频播放条
	 */
	private void initPlayerBar() {
		// The stub can be inflated only once, so audioView doubles as the first-use flag. The four
		// controls are looked up again from the inflated layout so the fields refer to the views
		// actually on screen.
		if (audioView == null) {
			audioView = stubPlayer.inflate();
			btnAudioPlay = (ImageButton) audioView.findViewById(R.id.btn_play);
			txtAudioStartTime = (TextView) audioView
					.findViewById(R.id.txt_startTime);
			txtAudioEndTime = (TextView) audioView
					.findViewById(R.id.txt_endTime);
			skbAudioProgress = (SeekBar) audioView
					.findViewById(R.id.sbr_progress);

			SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Seeks once when the user lets go, using the last value from
					// onProgressChanged.
					player.getMediaPlayer().seekTo(playProgress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Maps the bar position to a playback position. With a duration of 200000, a
					// max of 100 and progress 25, the target is 200000 * 25 / 100 = 50000. It is
					// recomputed on every change but applied only on release.
					playProgress = player.getDuration() * progress
							/ seekBar.getMax();
				}
			};

			OnClickListener onProgressBarBtnClickListener = new MyOnClickListener() {

				@Override
				public void doClick(View view) {
					switch (view.getId()) {
					case R.id.btn_play:
						// The play button toggles. Pausing shows the pause icon and frees the
						// video button; resuming shows the playing icon and locks both media
						// buttons again.
						if (player.isPlaying()) {
							player.pause();
							btnAudioPlay
									.setBackgroundResource(R.drawable.btn_player_pause);
							// 音频暂停时，开启视频播放按钮
							btnVideo.setClickable(true);
							btnVideo.setEnabled(true);
						} else {
							player.play();
							btnAudioPlay
									.setBackgroundResource(R.drawable.btn_player_broadcast);
							// 音频播放时，关闭视频播放按钮
							btnAudio.setClickable(false);
							btnAudio.setEnabled(false);
							btnVideo.setClickable(false);
							btnVideo.setEnabled(false);
						}
						break;
					}
				}
			};

			skbAudioProgress.setOnSeekBarChangeListener(onSeekBarChangeListener);
			btnAudioPlay.setOnClickListener(onProgressBarBtnClickListener);
		} else {
			audioView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取提交的参数
	 */
	private List<NameValuePair> getSubmitValue(int reqType) {
		// Every request sends one form field, rqdata, holding a JSON string; a request code other
		// than the two handled gives an empty object.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		switch (reqType) {
		case REQ_SUBMIT:// 提交信息
			try {
				jsonObject.put("museum", museum.getMuseum_id());
				jsonObject.put("collection", artwork.getArt_id());
				jsonObject.put("content", strComment);
				// The user id is read from saved preferences under the key clientid.
				jsonObject.put("user",
						PreferencesUtils.getString(this, "clientid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case REQ_COMMENT:
			try {
				jsonObject.put("museum", museum.getMuseum_id());
				jsonObject.put("collection", artwork.getArt_id());
				// Only the first page of comments is requested.
				jsonObject.put("page", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		params.add(new BasicNameValuePair("rqdata", jsonObject.toString()));
		return params;
	}

	/**
	 * 接收服务器返回数据的回调
	 * 
	 */
	private class ArtDetailCallBack extends ResponseCallBack {

		public ArtDetailCallBack(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, String response, int code) {
			// onResolve turns the raw response into a JSONBean; nothing further happens unless its
			// code is 1.
			JSONBean jsonBean = this.onResolve(response);
			if (jsonBean.getCode() == 1) {
				// getFlag returns the request code passed with the post, and that code selects the
				// branch.
				switch (getFlag()) {
				case REQ_SUBMIT:
					// After a successful submission the text is cleared and the comment list is
					// fetched, so the new review can appear in the barrage.
					strComment = null;
					HttpUtil.getClient().post(ArtDetailActivity.this,
							"http://wx.artguide.example/Gallery/handset/guide/comment",
							getSubmitValue(REQ_COMMENT), responseCallBack,
							REQ_COMMENT, false);
					break;
				case REQ_COMMENT:
					/**
					 * 解析得到的评论信息
					 */
					List<BarrageBean> barrageList = new LinkedList<BarrageBean>();
					List<JSONObject> commentArray = jsonBean.getArray();
					for (int i = 0; i < commentArray.size(); i++) {
						JSONObject commentJson = commentArray.get(i);
						// Each BarrageBean is made from a fresh empty Parcel through CREATOR and
						// then filled by resolve from its JSON object; the parcel is recycled
						// right after.
						Parcel parcel = Parcel.obtain();
						BarrageBean barrageBean = BarrageBean.CREATOR
								.createFromParcel(parcel).resolve(commentJson);
						parcel.recycle();
						barrageList.add(barrageBean);
					}
					// The barrage layout must be inflated first, because BarrageUtils is given its
					// container.
					initBarrage();
					barrageUtils = BarrageUtils.getInstance(
							ArtDetailActivity.this, containerVG);
					barrageUtils.start(barrageList);
					break;
				}
			}
		}
	}

	@ViewInject(R.id.stub_barrage)
	private ViewStub stubBarrage = null;// 弹幕视图
	private View barrageView = null;// 弹幕布局
	/**
	 * Set only when the barrage stub is inflated; it holds the comment views.
	 */
	private RelativeLayout containerVG = null;// 弹幕容器
	/**
	 * 弹幕实现对象
	 */
	private BarrageUtils barrageUtils = null;

	/**
	 * 初始化弹幕视图
	 */
	private void initBarrage() {
		// As with the audio bar, barrageView marks whether the stub was already inflated; later
		// calls just make it visible again.
		if (barrageView == null) {
			// 加载弹幕设备布局
			barrageView = stubBarrage.inflate();
			containerVG = (RelativeLayout) barrageView
					.findViewById(R.id.relay_barrage);

		} else {
			barrageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化界面布局及标题栏
	 */
	private void initContentView() {
		String titleReview;
		switch (Constants.language) {
		case 4301:
			titleReview = getResString(R.string.review);
			break;
		case 4302:
			titleReview = getResString(R.string.txt_review_en);
			break;
		case 4303:
			titleReview = getResString(R.string.txt_review_jp);
			break;
		default:
			titleReview = getResString(R.string.review);
			break;
		}
		// The title shows the artwork's name. The back arrow sends a synthetic back key through
		// onKeyDown, and the right review button opens CommentActivity with both beans.
		initContentView(R.layout.activity_art_detail)
				.backgroundColor(R.color.black).titleColor(R.color.white)
				.lineVisibility(View.GONE).title(artwork.getName())
				.left(R.drawable.btn_back_white, new OnClickListener() {

					@Override
					public void onClick(View v) {
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				})
				.rightReview(titleReview, new MyOnClickListener() {

					@Override
					public void doClick(View v) {
						Intent intent = new Intent(ArtDetailActivity.this,
								CommentActivity.class);
						intent.putExtra("artwork", artwork);
						intent.putExtra("museum", museum);
						ActivityManage.intentMigration(ArtDetailActivity.this,
								intent, false);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Audio is only paused here, so it can resume when the screen returns; onStop goes further
		// and stops it.
		if (player.isPlaying()) {
			player.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (player.isPlaying()) {
			player.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player and the barrage controller and drops both references.
		if (player != null) {
			player.release();
			player = null;
		}

		if (barrageUtils != null) {
			barrageUtils.release();
			barrageUtils = null;
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity before the key is passed on to the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
