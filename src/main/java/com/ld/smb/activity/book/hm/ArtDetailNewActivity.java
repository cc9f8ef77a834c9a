/*
 * Shows one exhibit's detail screen: its picture, audio and video playback, comments shown as
 * scrolling barrage, a favourite toggle and beacon-based position hints. onCreate reads the
 * exhibit and museum from the intent, builds the title bar, injects views and then wires each
 * feature, so every init step assumes artwork is non-null. Posting a comment triggers a second
 * request for the comment list, whose result fills the barrage layer. Bluetooth scan results are
 * matched against local beacon records; two repeating 8-second timers reset the sighting counts
 * and pick the current area. The best nearby exhibit beacon is then passed to ShowInfoHandler.
 */
package com.ld.smb.activity.book.hm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.book.hthmsg.CommentActivity;
import com.ld.smb.activity.book.hthmsg.VideoActivity;
import com.ld.smb.activity.common.picture.PictureDetailActivity;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.BarrageBean;
import com.ld.smb.bean.Collect;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.LocationBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.bluetooth.temp.BluetoothManager;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.common.media.Player;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.imp.ReviewListener;
import com.ld.smb.view.barrage.BarrageUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展品的详情中心
 * 
 * 包括：语音、视频播放、评论弹幕、蓝牙定位
 */
@SuppressLint("NewApi")
public class ArtDetailNewActivity extends BaseActivity {
	/**
	 * Hidden until ShowInfoHandler reports that a beacon exhibit was selected.
	 */
	@ViewInject(R.id.txv_ble_notice)
	private TextView txvBleNotice;

	@ViewInject(R.id.img_art_detail)
	private ImageView imgArtDetail = null;// 展品的图片
	@ViewInject(R.id.btn_art_review)
	private Button btnArtReview = null;// 写评论的按钮
	@ViewInject(R.id.btn_art_music)
	private Button btnAudio = null;// 开启音频播放
	@ViewInject(R.id.btn_art_player)
	private Button btnVideo = null;// 开启视频播放

	@ViewInject(R.id.stub_player)
	private ViewStub stubPlayer;// 工具栏的加载
	/**
	 * Stays null until the first audio play inflates the stub; initPlayerBar uses null to mean not
	 * yet inflated.
	 */
	private View audioView = null;// 工具栏的句柄

	// 播放器
	private Player player = null;
	@ViewInject(R.id.btn_play)
	private ImageButton btnAudioPlay;// 播放音频的按钮
	@ViewInject(R.id.sbr_progress)
	private SeekBar skbAudioProgress;// 播放音频的进度条
	@ViewInject(R.id.txt_startTime)
	private TextView txtAudioStartTime;// 播放的时间
	@ViewInject(R.id.txt_endTime)
	private TextView txtAudioEndTime;// 结束的时间
	/**
	 * Target position in the player's time units, computed while the seek bar moves and applied
	 * only when the finger lifts.
	 */
	private int playProgress = 0;// 播放的进度

	// 评论部分
	private static final int REQ_SUBMIT = 0xA10001;
	/**
	 * Each request flag is used twice: getSubmitValue builds that request's body from it, and
	 * CommentCallBack reads it back to route the response.
	 */
	private static final int REQ_COMMENT = 0xA10002;
	/**
	 * Read from the launching intent in onCreate; nearly every method dereferences it without a
	 * null check.
	 */
	private ArtBean artwork = null;
	private MuseumBean museum = null;
	/**
	 * Holds the text between the review dialog and getSubmitValue, and is cleared once the server
	 * accepts it.
	 */
	private String strComment = null;

	// 弹幕显示
	@ViewInject(R.id.stub_barrage)
	private ViewStub stubBarrage = null;
	/**
	 * Null until the first comment list arrives; initBarrage inflates it once and reuses it
	 * afterwards.
	 */
	private View barrageView = null;
	private RelativeLayout containerVG = null;
	private BarrageUtils barrageUtils = null;

	// 按钮层
	@ViewInject(R.id.btn_dsj)
	private ImageView btnDSJ = null;
	@ViewInject(R.id.btn_js)
	private ImageView btnJS = null;

	// 收藏按钮
	@ViewInject(R.id.btn_art_collect)
	private Button btnArtCollect = null;

	// 是否已收藏
	private boolean isCollect = false;

	// 偏移值
	private final static int offset = 4;

	// 蓝牙默认的对象
	private BluetoothManager bluetoothManager = null;
	/**
	 * Starts and stops scanning through messages, so the Bluetooth calls run on this activity's
	 * thread.
	 */
	private Handler scanHandler = null;
	/**
	 * Seeded from the intent and then set to each shown beacon's MAC; scan results from this
	 * address are ignored, so the same exhibit is not reported twice in a row.
	 */
	private String lastAddress = null;
	/**
	 * Exhibit beacons (type 1) keyed by MAC, with sighting count and latest corrected RSSI;
	 * emptied every 8 seconds by locationTimer.
	 */
	private HashMap<String, LocationBean> locationMap = new HashMap<String, LocationBean>();
	/**
	 * Area beacons (type 3) keyed by MAC, with sighting counts; areaTimer reads them and then
	 * clears them.
	 */
	private HashMap<String, LocationBean> areaMap = new HashMap<String, LocationBean>();
	/**
	 * Current area chosen by areaTimer, or "" when no area beacon was seen at least offset times
	 * in the last window.
	 */
	private String map = "";

	// 更新信息
	private Handler showInfoHandler = null;

	// 计时器部分
	private CountDownTimer locationTimer = new CountDownTimer(8 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {

			// Dropping all counts makes exhibit selection use only the last 8 seconds; restarting
			// from onFinish keeps the window repeating until onDestroy cancels it.
			locationMap.clear();

			locationTimer.start();
		}

	};
	private CountDownTimer areaTimer = new CountDownTimer(8 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {

			LocationBean tempBean = null;
			int count = 0;
			Iterator<Entry<String, LocationBean>> entries = areaMap
					.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<String, LocationBean> entry = entries.next();

				// Keeps the area with the most sightings, counting only areas seen at least offset
				// (4) times. With counts A=5, B=3, C=7, C wins; with A=3, B=2, none qualifies.
				if (count < entry.getValue().getCount()) {
					if (entry.getValue().getCount() >= offset) {
						count = entry.getValue().getCount();
						tempBean = entry.getValue();
					}
				}

			}

			// With no qualifying area the map becomes "", and mapEquals then accepts only exhibit
			// beacons whose area is null or "null".
			if (tempBean != null)
				map = tempBean.getArea();
			else
				map = "";

			areaMap.clear();

			// Clearing and restarting gives a new, independent 8-second vote each cycle.
			areaTimer.start();

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras must be read before initContentView, because the title uses artwork.getName().
		if (getIntent() != null && getIntent().getExtras() != null) {
			artwork = (ArtBean) getIntent().getParcelableExtra("artwork");
			museum = (MuseumBean) getIntent().getParcelableExtra("museum");
			lastAddress = getIntent().getStringExtra("lastAddress");
		}

		// The layout must be set before ViewUtils.inject can resolve the @ViewInject fields that
		// the init methods below use.
		initContentView();
		ViewUtils.inject(this);
		// Assigned before initArtReview, whose dialog passes this callback to the submit request.
		responseCallBack = new CommentCallBack(this);

		player = Player.getInstance();

		initArtDetail();
		initArtReview();
		initMedia();
		initBle();
		initOther();

		// Scanning only starts when the queued start message is handled after onCreate returns, so
		// this handler exists before any scan result can post to it.
		showInfoHandler = new ShowInfoHandler(this);
	}

	// 蓝牙的扫描
	private void initBle() {
		bluetoothManager = new BluetoothCallBack(this);
		// The -65 threshold is handed to BluetoothManager; onResult still applies its own per-type
		// limits after adding each beacon's coefficient.
		bluetoothManager.setRssiScope(-65);

		scanHandler = new ScanHandler(this);

		// 开始扫描
		scanHandler.sendEmptyMessage(11337729);
	}

	private void initOther() {
		OnClickListener mClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dsj:
					String strTitle = null;
					// Language codes 4301, 4302 and 4303 pick the Chinese, English or Japanese
					// string; any other value falls back to Chinese.
					switch (Constants.language) {
					case 4301:// 中文
						strTitle = getString(R.string.txt_bigdata);
						break;
					case 4302:// 英文
						strTitle = getString(R.string.txt_bigdata_en);
						break;
					case 4303:// 日文
						strTitle = getString(R.string.txt_bigdata_jp);
						break;
					default:
						strTitle = getString(R.string.txt_bigdata);
						break;
					}

					Intent dsjIntent = new Intent(ArtDetailNewActivity.this,
							WebActivity.class);
					dsjIntent.putExtra("type", 2);
					dsjIntent.putExtra("title", strTitle);
					dsjIntent
							.putExtra(
									"url",
									"http://wap.guide-host.example/index.php?c=app&a=show_search&catid=229&typeid=63&title="
											+ Uri.encode(artwork.getAuthor()));
					ActivityManage.intentMigration(
							ArtDetailNewActivity.this, dsjIntent, false);
					break;
				case R.id.btn_js:
					DialogUtils
							.getInstance(ArtDetailNewActivity.this,
									R.style.dialogCommon).dialogArtDetail(
									artwork);
					break;
				case R.id.btn_art_collect:
					Collect collect = new Collect();
					collect.setId(artwork.getArt_id());
					collect.setAuthor(artwork.getAuthor());
					collect.setUrl("http://wap.guide-host.example/index.php?c=app&a=show_search&catid=229&typeid=63&title="
							+ Uri.encode(artwork.getAuthor()));
					// isCollect mirrors whether a Collect row with this art id exists. It flips
					// even if the database call throws, so only the icon changes in that case.
					if (isCollect) {
						try {
							DBUtils.getInstance(ArtDetailNewActivity.this)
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
							DBUtils.getInstance(ArtDetailNewActivity.this)
									.saveOrUpdate(collect);
						} catch (DbException e) {
							e.printStackTrace();
						}

						isCollect = true;
						btnArtCollect
								.setBackgroundResource(R.drawable.btn_art_collect);
					}
					break;
				default:
					break;
				}
			}
		};

		btnDSJ.setOnClickListener(mClickListener);
		btnJS.setOnClickListener(mClickListener);
		btnArtCollect.setOnClickListener(mClickListener);

		// Sets the starting favourite state from the database; on a DbException the flag keeps its
		// default of false and the button keeps its layout background.
		try {
			Collect collect = DBUtils.getInstance(this).findById(
					Collect.class, artwork.getArt_id());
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

	// 加载详情的初始值
	private void initArtDetail() {
		// Only the first picture is shown, as a server path appended to the base URL; an empty
		// list shows a local placeholder instead.
		if (artwork.getPictures().size() > 0) {
			String url = "http://wx.guide-host.example/Guide"
					+ artwork.getPictures().get(0).getUrl();
			ImageLoader.getInstance().displayImage(url, imgArtDetail,
					ImageLoaderUtils.buildImageOptions());
		} else {
			imgArtDetail.setImageDrawable(getResources().getDrawable(
					R.drawable.signin_local_gallry));
		}

		// Tapping the picture opens PictureDetailActivity with the full picture list, not just the
		// one shown.
		imgArtDetail.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				Intent intent = new Intent(ArtDetailNewActivity.this,
						PictureDetailActivity.class);
				intent.putParcelableArrayListExtra("pics", artwork.getPictures());
				ActivityManage.intentMigration(ArtDetailNewActivity.this, intent,
						false);
			}
		});
	}

	// 写评论的初始化
	private void initArtReview() {
		String strTitle = null;
		switch (Constants.language) {
		case 4301:// 中文
			strTitle = getString(R.string.write_review);
			break;
		case 4302:// 英文
			strTitle = getString(R.string.txt_write_review_en);
			break;
		case 4303:// 日文
			strTitle = getString(R.string.txt_write_review_jp);
			break;
		default:
			strTitle = getString(R.string.write_review);
			break;
		}

		btnArtReview.setText(strTitle);

		btnArtReview.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				DialogUtils.getInstance(ArtDetailNewActivity.this,
						R.style.dialogCommon).dialogReview(
						new ReviewListener() {
							@Override
							public void onSuer(String content) {
								// Empty input and input over 500 characters are rejected with a
								// toast and send nothing.
								if (CheckUtils.isNotEmpty(content)) {
									if (content.length() > 500) {
										T.toast(ArtDetailNewActivity.this,
												"您输入的内容过多，请分段发送");
									} else {
										// Must be stored before getSubmitValue runs, because that
										// method reads the field rather than taking the text as an
										// argument.
										strComment = content;
										HttpUtil
												.getClient()
												.post(ArtDetailNewActivity.this,
														"http://wx.guide-host.example/Guide/handset/guide/submit_comment",
														getSubmitValue(REQ_SUBMIT),
														responseCallBack,
														REQ_SUBMIT, true);
									}
								} else
									T.toast(ArtDetailNewActivity.this,
											"请先输入评论内容");
							}
						});
			}
		});
	}

	// 音频播放和视频播放的初始化
	private void initMedia() {
		// Buttons for media the exhibit does not have are disabled and hidden, so doClick below
		// only runs for media that exists.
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

		OnClickListener btnMediaClickListener = new MyOnClickListener() {

			public void doClick(View view) {
				// Clicks are ignored while audio is playing. The buttons are also disabled then,
				// and onPause or the pause button re-enables video.
				if (!player.isPlaying())
					switch (view.getId()) {
					case R.id.btn_art_music:
						// The bar is inflated first because playUrl receives its time labels, seek
						// bar and play button.
						initPlayerBar();
						player.playUrl("http://wx.guide-host.example/Guide"
								+ artwork.getAudio(), txtAudioStartTime,
								skbAudioProgress, txtAudioEndTime,
								btnAudioPlay);

						// Both media buttons stay disabled during playback; later only the pause
						// button, onPause or a new screen re-enable video.
						btnAudio.setClickable(false);
						btnAudio.setEnabled(false);
						btnVideo.setClickable(false);
						btnVideo.setEnabled(false);
						break;
					case R.id.btn_art_player:
						// Before handing off to VideoActivity, any audio is stopped and the audio
						// bar hidden; the relative video path is passed unchanged.
						if (player != null && player.isPlaying())
							player.stop();

						if (audioView != null
								&& audioView.getVisibility() == View.VISIBLE)
							audioView.setVisibility(View.GONE);

						Intent videoIntent = new Intent(
								ArtDetailNewActivity.this, VideoActivity.class);
						videoIntent.putExtra("videourl", artwork.getVideo());
						ActivityManage.intentMigration(
								ArtDetailNewActivity.this, videoIntent, false);
						break;
					}
			}
		};

		btnAudio.setOnClickListener(btnMediaClickListener);
		btnVideo.setOnClickListener(btnMediaClickListener);
	}

	// 新建工具栏
	private void initPlayerBar() {
		// The stub can be inflated only once, so later calls just make the existing bar visible
		// again.
		if (audioView == null) {
			audioView = stubPlayer.inflate();

			// The fields are re-read from the inflated bar, so the listeners and Player update the
			// bar's own widgets.
			btnAudioPlay = (ImageButton) audioView.findViewById(R.id.btn_play);
			txtAudioStartTime = (TextView) audioView
					.findViewById(R.id.txt_startTime);
			txtAudioEndTime = (TextView) audioView
					.findViewById(R.id.txt_endTime);
			skbAudioProgress = (SeekBar) audioView
					.findViewById(R.id.sbr_progress);

			SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The seek is applied once on release, not on every progress change.
					player.getMediaPlayer().seekTo(playProgress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					// Converts the bar position to player time. For example, duration 200000,
					// progress 25 and max 100 give 50000.
					playProgress = player.getDuration() * progress
							/ seekBar.getMax();
				}
			};

			OnClickListener onClickListener = new MyOnClickListener() {

				public void doClick(View view) {
					switch (view.getId()) {
					case R.id.btn_play:// 播放暂停
						// Pausing re-enables only the video button; the audio button stays
						// disabled because this play button now controls the audio.
						if (player.isPlaying()) {
							player.pause();
							btnAudioPlay
									.setBackgroundResource(R.drawable.btn_player_pause);
							btnVideo.setClickable(true);
							btnVideo.setEnabled(true);
						} else {
							player.play();
							btnAudioPlay
									.setBackgroundResource(R.drawable.btn_player_broadcast);
							btnAudio.setClickable(false);
							btnAudio.setEnabled(false);
							btnVideo.setClickable(false);
							btnVideo.setEnabled(false);
						}
						break;
					}
				}
			};

			skbAudioProgress.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
			btnAudioPlay.setOnClickListener(onClickListener);
		} else {
			audioView.setVisibility(View.VISIBLE);
		}
	}

	// 返回数据集
	private List<NameValuePair> getSubmitValue(int flag) {
		// Every request sends one form field, "rqdata", whose value is a JSON string; an unknown
		// flag sends "{}".
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		JSONObject object = new JSONObject();
		switch (flag) {
		case REQ_SUBMIT:// 提交评论内容
			try {
				object.put("museum", museum.getMuseum_id());
				object.put("collection", artwork.getArt_id());
				object.put("content", strComment);
				object.put("user",
						PreferencesUtils.getString(this, "clientid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case REQ_COMMENT:// 进行评论列表的接口
			try {
				object.put("museum", museum.getMuseum_id());
				object.put("collection", artwork.getArt_id());
				object.put("page", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

		// REQ_SUBMIT adds the comment text and the stored client id; REQ_COMMENT asks for page 0
		// of the list.
		NameValuePair pair = new BasicNameValuePair("rqdata",
				object.toString());
		data.add(pair);

		return data;
	}

	// 初始话弹幕内容
	private void initBarrage() {
		// Inflated on the first comment-list response; later responses only re-show the container
		// that BarrageUtils draws into.
		if (barrageView == null) {
			barrageView = stubBarrage.inflate();
			containerVG = (RelativeLayout) barrageView
					.findViewById(R.id.relay_barrage);
		} else {
			containerVG.setVisibility(View.VISIBLE);
		}
	}

	private void initContentView() {
		String strTitle = null;
		switch (Constants.language) {
		case 4301:// 中文
			strTitle = getResString(R.string.review);
			break;
		case 4302:// 英文
			strTitle = getResString(R.string.txt_review_en);
			break;
		case 4303:// 日文
			strTitle = getResString(R.string.txt_review_jp);
			break;
		default:
			strTitle = getResString(R.string.review);
			break;
		}

		// Title text comes from the exhibit name, and the right-hand button is labelled in the
		// current language.
		initContentView(R.layout.activity_art_detail).backgroundColor(R.color.black)
				.titleColor(R.color.white).lineVisibility(View.GONE).title(artwork.getName())
				.left(R.drawable.btn_back_white, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The back arrow goes through onKeyDown, so both back paths finish the
						// activity the same way.
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				}).rightReview(strTitle, new MyOnClickListener() {

					@Override
					public void doClick(View v) {
						Intent intent = new Intent(ArtDetailNewActivity.this,
								CommentActivity.class);
						intent.putExtra("artwork", artwork);
						intent.putExtra("museum", museum);
						ActivityManage.intentMigration(ArtDetailNewActivity.this,
								intent, false);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing instead of stopping lets playback resume from the bar; the video button is
		// re-enabled to match the paused state.
		if (player.isPlaying()) {
			player.pause();
			btnAudioPlay.setBackgroundResource(R.drawable.btn_player_pause);
			btnVideo.setClickable(true);
			btnVideo.setEnabled(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping here means audio does not continue after the screen is no longer visible.
		if (player.isPlaying()) {
			player.stop();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player.isPlaying()) {
			player.stop();
		}
		if (player != null) {
			player.release();
			player = null;
		}

		System.gc();

		// 停止扫描
		if (scanHandler != null)
			scanHandler.sendEmptyMessage(11337730);
		// Both timers restart themselves in onFinish, so they must be cancelled here or they keep
		// running.
		locationTimer.cancel();
		areaTimer.cancel();

		if (barrageUtils != null) {
			barrageUtils.release();
			barrageUtils = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 区域是否匹配（区域为空时视为匹配）
	private boolean mapEquals(String map_1, String map_2) {
		// A beacon with no area (null or the literal "null") matches any current area; otherwise
		// its area must equal the one chosen by areaTimer.
		return map_1 == null || map_1.equals("null") || map_1.equals(map_2);
	}

	// 蓝牙回调
	private class BluetoothCallBack extends BluetoothManager {

		public BluetoothCallBack(Context context) {
			super(context);
		}

		@Override
		public void onResult(int type, String address, int rssi) {
			// Only MSG_SCANNED results are processed; MSG_NORESULT is ignored.
			if (MSG_NORESULT == type) {// 服务类型，不处理

			} else if (MSG_SCANNED == type) {// Beacon设备，如果是同一个地址则过滤
				// Skips the beacon last shown, so the same exhibit notice is not raised again
				// until another beacon is selected.
				if (!address.equals(lastAddress)) {
					try {
						// 查询对应的信标点的信息
						LocationBean bean = DBUtils
								.getInstance(ArtDetailNewActivity.this)
								.findFirst(
										Selector.from(LocationBean.class).where(
												WhereBuilder.b("museum_id",
														"=",
														museum.getMuseum_id())
														.and("mac", "=",
																address)));
						if (bean != null) {
							// Each beacon record carries a coefficient that is added to the
							// measured RSSI; for example, -60 with coefficient 3 becomes -57.
							int value = bean.getCoefficient();
							rssi += value;
							switch (bean.getType()) {
							case 1:
								// Exhibit beacons count only at a corrected RSSI of -58 or higher;
								// -57 passes and -59 does not.
								if (rssi >= -58) {
									LocationBean temp = null;
									// On a repeat sighting the stored bean is reused and its count
									// incremented, so counts build up until locationTimer clears
									// the map; RSSI always holds the latest reading.
									if (locationMap.get(address) == null) {
										bean.setCount(1);
									} else {
										temp = locationMap.get(address);
										bean = temp;
										bean.setCount(temp.getCount() + 1);
									}
									bean.setRssi(rssi);

									locationMap.put(address, bean);

									// Chooses among all exhibit beacons sighted in the current
									// window.
									int times = 0;
									int max = -100;
									LocationBean infoBean = null;
									for (Iterator<Entry<String, LocationBean>> it = locationMap
											.entrySet().iterator(); it
											.hasNext();) {

										Entry<String, LocationBean> item = it
												.next();

										// An entry replaces the current pick only if it has more
										// sightings and a stronger RSSI, and only while the pick
										// is below -52. For example, after picking count 2 at -55,
										// count 3 at -50 replaces it; after that, with max at -50,
										// nothing else can. The result depends on HashMap
										// iteration order.
										if (times < item.getValue().getCount()
												&& item.getValue().getCount() >= 1
												&& max < item.getValue()
														.getRssi()
												&& max < -52) {
											times = item.getValue().getCount();
											max = item.getValue().getRssi();
											infoBean = item.getValue();
										}
									}

									// The pick is reported only if its area fits the current area
									// from areaTimer.
									if (infoBean != null
											&& mapEquals(infoBean.getArea(),
													map)) {
										Message msg = showInfoHandler
												.obtainMessage();
										msg.what = 0;
										msg.obj = infoBean.getMac();

										showInfoHandler.sendMessage(msg);

										// Recording the MAC stops onResult from processing this
										// beacon again until another one is reported.
										lastAddress = infoBean.getMac();
									}
								}
								break;
							case 3:
								// Area beacons use a looser -71 threshold and only need counts,
								// which areaTimer reads every 8 seconds.
								if (rssi >= -71) {
									LocationBean temp = null;
									if (areaMap.get(address) == null) {
										bean.setCount(1);
									} else {
										temp = areaMap.get(address);
										bean = temp;
										bean.setCount(temp.getCount() + 1);
									}

									areaMap.put(address, bean);
								}
								break;
							default:
								break;
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			T.toast(ArtDetailNewActivity.this, message);
		}

		@Override
		public void onStart() {
			// Both counting windows start when scanning starts, so the first area vote covers the
			// first 8 seconds of results.
			locationTimer.start();
			areaTimer.start();
			super.onStart();
		}

	}

	// 网络回调部分
	private class CommentCallBack extends ResponseCallBack {

		public CommentCallBack(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, String response, int flag) {
			// Only responses with code 1 are acted on; other codes are silently ignored.
			JSONBean bean = super.onResolve(response);

			if (bean.getCode() == 1) {
				// Routes by the callback's stored flag, which is REQ_SUBMIT or REQ_COMMENT as
				// passed to post.
				switch (getFlag()) {
				case REQ_SUBMIT:
					strComment = null;
					// A successful submit triggers a fresh list request with the same callback, so
					// the barrage shows the new comment.
					HttpUtil.getClient().post(ArtDetailNewActivity.this,
							"http://wx.guide-host.example/Guide/handset/guide/comment",
							getSubmitValue(REQ_COMMENT), responseCallBack,
									REQ_COMMENT, false);
					break;
				case REQ_COMMENT:
					List<BarrageBean> barrages = new LinkedList<BarrageBean>();
					List<JSONObject> object = bean.getArray();
					for (int i = 0; i < object.size(); i++) {
						JSONObject json = object.get(i);
						// Each BarrageBean starts from an empty Parcel and is then filled from its
						// JSON object by resolve.
						Parcel p = Parcel.obtain();
						BarrageBean item = BarrageBean.CREATOR.createFromParcel(p)
								.resolve(json);
						p.recycle();
						barrages.add(item);
					}

					// 初始化弹幕效果
					initBarrage();
					// initBarrage has run just before this, so containerVG is non-null when
					// BarrageUtils gets it.
					barrageUtils = BarrageUtils.getInstance(
							ArtDetailNewActivity.this, containerVG);
					barrageUtils.start(barrages);
					break;
				}
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			T.toast(ArtDetailNewActivity.this, "取消请求评论内容。");
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			super.onFailure(exception, message);
			T.toast(ArtDetailNewActivity.this, "请求评论内容失败。");
		}

		@Override
		public void onFailure(String content, int code) {
			super.onFailure(content, code);
			T.toast(ArtDetailNewActivity.this, "请求评论内容失败。");
		}

	}

	// 蓝牙扫描的开始与停止
	private static class ScanHandler extends Handler {
		/**
		 * A weak reference lets queued scan messages not keep a finished activity alive.
		 */
		WeakReference<ArtDetailNewActivity> mActivityReference;

		public ScanHandler(ArtDetailNewActivity activity) {
			mActivityReference = new WeakReference<ArtDetailNewActivity>(activity);
		}

		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArtDetailNewActivity activity = mActivityReference.get();
			if (activity != null) {
				switch (msg.what) {
				case 11337729:// 开始扫描
					// Dispatches the two scan commands that onCreate and onDestroy send.
					activity.bluetoothManager.onStart();
					break;
				case 11337730:// 停止扫描
					activity.bluetoothManager.onStop();
					break;
				}
			}
		}
	}

	// 展示简介信息回调函数
	private static class ShowInfoHandler extends Handler {
		WeakReference<ArtDetailNewActivity> mActivityReference;

		public ShowInfoHandler(ArtDetailNewActivity activity) {
			mActivityReference = new WeakReference<ArtDetailNewActivity>(activity);
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);

			ArtDetailNewActivity activity = mActivityReference.get();
			if (activity != null) {
				// Besides showing the notice, the selected beacon's MAC is stored in the global
				// Constants.detailMac for other screens to read.
				activity.txvBleNotice.setVisibility(View.VISIBLE);
				Constants.detailMac = msg.obj.toString();
			}
		}

	}
}
