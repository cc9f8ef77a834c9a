/*
 * Shows one artwork's detail screen reached through navigation: its picture, audio and video
 * buttons, comment submission with the returned comments shown as a barrage, a local collect
 * toggle, and a Bluetooth beacon scan that signals when the visitor is near another exhibit.
 * onCreate reads the artwork, museum and last beacon address from the intent, builds the title
 * bar, injects the views, then runs the init methods. Scan results feed two address-keyed maps
 * that two self-restarting 8-second timers clear. The area timer picks the current area, and a
 * location hit in that area is posted to a handler that shows the notice and stores the beacon
 * address in Constants.detailMac.
 */
package com.ld.smb.activity.book.hthmsg.navigate;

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
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields tagged with ViewInject are bound by ViewUtils.inject in onCreate. The audio bar fields
 * are bound again to the inflated stub views in initPlayerBar.
 */
@SuppressLint("NewApi")
public class ArtDetailByNaviActivity extends BaseActivity {
	@ViewInject(R.id.img_art_detail)
	private ImageView imgArtDetail = null;
	@ViewInject(R.id.btn_art_review)
	private Button btnArtReview = null;
	@ViewInject(R.id.btn_art_music)
	private Button btnAudio = null;
	@ViewInject(R.id.btn_art_player)
	private Button btnVideo = null;
	// 音频播放相关(播放时显示)
	@ViewInject(value = R.id.stub_player)
	private ViewStub stubPlayer = null;
	/**
	 * Null until the first audio play inflates stubPlayer. After that, initPlayerBar only makes it
	 * visible again, because a ViewStub can be inflated only once.
	 */
	private View audioView = null;
	@ViewInject(R.id.btn_play)
	private ImageButton btnAudioPlay = null;
	@ViewInject(R.id.txt_endTime)
	private TextView txtAudioEndTime = null;
	@ViewInject(R.id.txt_startTime)
	private TextView txtAudioStartTime = null;
	@ViewInject(R.id.sbr_progress)
	private SeekBar skbAudioProgress = null;

	/**
	 * Shared instance from Player.getInstance. onDestroy releases it and sets the field to null.
	 */
	private Player player = null;
	/**
	 * Target position in the units of player.getDuration. It is worked out from the seek bar while
	 * the bar moves and applied when the touch ends.
	 */
	private int playProgress = 0;
	private ArtBean artwork = null;
	private MuseumBean museum = null;
	/**
	 * Comment text being submitted. It is stored before the submit post so getSubmitValue can read
	 * it, and cleared once the server answers with code 1.
	 */
	private String strComment = null;
	/**
	 * Request flags passed to each post and read back with getFlag in CommentCallBack to choose a
	 * branch. getSubmitValue also uses them to choose the parameter set.
	 */
	private static final int REQ_SUBMIT = 0x00A10001;
	private static final int REQ_COMMENT = 0x00A10002;
	// 弹幕相关
	@ViewInject(R.id.stub_barrage)
	private ViewStub stubBarrage = null;
	/**
	 * Null until the first comment list arrives. Later lists only make containerVG visible again.
	 */
	private View barrageView = null;
	private RelativeLayout containerVG = null;
	/**
	 * Created when a comment list arrives and released in onDestroy.
	 */
	private BarrageUtils barrageUtils = null;
	// 大数据(一键收藏)
	@ViewInject(R.id.btn_dsj)
	private ImageView btnDSJ = null;
	@ViewInject(R.id.btn_js)
	private ImageView btnJS = null;
	@ViewInject(R.id.btn_art_collect)
	private Button btnArtCollect = null;
	/**
	 * Tracks whether a Collect row with this artwork's id exists. initOther sets it from the
	 * database and each collect tap flips it.
	 */
	private boolean isCollect = false;
	// 蓝牙相关
	private BluetoothManager bluetoothManager = null;
	/**
	 * Carries the scan start and stop codes to bluetoothManager.
	 */
	private Handler scanHandler = null;
	@ViewInject(R.id.txv_ble_notice)
	private TextView txvBleNotice = null;
	/**
	 * Beacon address that scan results are compared against. Results from it are skipped, and it
	 * is replaced by each newly matched location beacon.
	 */
	private String lastAddress = null;
	// 设置检测信息规则
	private HashMap<String, LocationBean> locationMap = new HashMap<String, LocationBean>();
	/**
	 * Type 3 beacons by address, with their hit counts in the current 8-second window. areaTimer
	 * reads it and then empties it.
	 */
	private HashMap<String, LocationBean> areaMap = new HashMap<String, LocationBean>();
	/**
	 * Hit counts for type 1 beacons only cover the last 8 seconds. The map is emptied and the
	 * timer restarts itself, so it runs until onDestroy cancels it. The one-second ticks do
	 * nothing.
	 */
	private CountDownTimer locationTimer = new CountDownTimer(8000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			locationMap.clear();
			locationTimer.start();
		}
	};
	/**
	 * Every 8 seconds this picks the area beacon with the most hits, provided it has at least
	 * offset hits, and stores that beacon's area in map. If no beacon qualifies, map becomes
	 * empty. For example, hits of 5 and 3 choose the first beacon, while hits of 3 and 2 leave map
	 * empty. The timer then clears the window and restarts itself until onDestroy cancels it.
	 */
	private CountDownTimer areaTimer = new CountDownTimer(8000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {}

		@Override
		public void onFinish() {
			LocationBean locationInfo = null;
			int count = 0;
			for (Map.Entry<String, LocationBean> entry : areaMap.entrySet()) {
				// The comparison is strict, so on a tie the entry reached first in HashMap
				// iteration order is kept.
				if (count < entry.getValue().getCount()
						&& entry.getValue().getCount() >= offset) {
					count = entry.getValue().getCount();
					locationInfo = entry.getValue();
				}
			}
			
			if (locationInfo != null) {
				map = locationInfo.getArea();
			} else {
				map = "";
			}
			// Clearing the map here makes each choice depend only on hits from the window that
			// just ended.
			areaMap.clear();
			areaTimer.start();
		}
	};

	/**
	 * Minimum number of hits in one window for an area beacon to be chosen.
	 */
	private static final int offset = 4;
	/**
	 * Current area chosen by areaTimer. It is empty until a window has a beacon with enough hits.
	 */
	private String map = "";

	private Handler showInfoHandler = null;
	/**
	 * Holds the activity through a weak reference, so a queued message does not keep a finished
	 * activity alive. Each message shows the beacon notice and publishes the address in msg.obj.
	 */
	private static class ShowInfoHandler extends Handler {
		WeakReference<ArtDetailByNaviActivity> mActivityReference;

		public ShowInfoHandler(ArtDetailByNaviActivity activity) {
			mActivityReference = new WeakReference<>(activity);
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArtDetailByNaviActivity activity = mActivityReference.get();
			if (activity != null) {
				activity.txvBleNotice.setVisibility(View.VISIBLE);
				Constants.detailMac = msg.obj.toString();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// artwork and museum come only from these extras, and the init calls below read artwork
		// directly, so callers pass both.
		if (getIntent() != null && getIntent().getExtras() != null) {
			artwork = getIntent().getParcelableExtra("artwork");
			museum = getIntent().getParcelableExtra("museum");
			lastAddress = getIntent().getStringExtra("lastAddress");
		}
		// The layout has to be set before ViewUtils.inject can bind the annotated fields.
		// initContentView also reads artwork for the title.
		initContentView();
		ViewUtils.inject(this);
		// One callback serves both comment requests, and CommentCallBack tells them apart by flag.
		responseCallBack = new CommentCallBack(this);
		player = Player.getInstance();
		initArtDetail();
		initArtReview();
		initMedia();
		// 初始化：蓝牙相关
		initBle();
		initOther();
		// The scan callback posts matched location beacons to this handler.
		showInfoHandler = new ShowInfoHandler(this);
	}

	@SuppressLint("NewApi")
	private class BluetoothCallBack extends BluetoothManager {
		@SuppressLint("NewApi")
		public BluetoothCallBack(Context context) {
			super(context);
		}

		/*
		 * 蓝牙扫描回调
		 * @param address
		 *            设备地址
		 * @param information
		 *            信号强度
		 */
		@Override
		public void onResult(int type, String address, int information) {
			// Only MSG_SCANNED is processed. MSG_NORESULT is deliberately ignored.
			switch (type) {
				case MSG_NORESULT:
					break;
				case MSG_SCANNED:
					// Results from the last matched beacon are skipped, so the notice is raised
					// only for a different beacon.
					if (!address.equals(lastAddress)) {
						try {
							// Only beacons stored for this museum are handled. An address without
							// a row returns null and is ignored.
							LocationBean bean = DBUtils.getInstance(
									ArtDetailByNaviActivity.this).findFirst(
									Selector.from(LocationBean.class).where(
											WhereBuilder.b("museum_id", "=",
													museum.getMuseum_id())
													.and("mac", "=", address)));
							if (bean != null) {
								// The stored coefficient is added to the raw signal. For example,
								// -60 with a coefficient of 3 gives -57, which passes the -58
								// limit below.
								int rssi_real = information + bean.getCoefficient();								
								switch (bean.getType()) {
	
								// Location beacons need a corrected signal of at least -58. Each
								// hit updates that beacon's count and latest signal in
								// locationMap.
								case 1: {
									if (rssi_real >= -58) {
										// The first hit stores the fresh database row with count
										// 1. Later hits reuse the stored bean and add to its
										// count; either way it keeps the latest signal.
										if (locationMap.get(address) == null) {
											bean.setCount(1);
										} else {
											bean = locationMap.get(address);
											bean.setCount(bean.getCount() + 1);
										}
										bean.setRssi(rssi_real);
										locationMap.put(address, bean);
										int count = 0;
										int rssi = -100;
										LocationBean locationInfo = null;
	
										// Scanning the window, an entry replaces the current pick
										// only when it has a higher count and a stronger signal,
										// and only while the pick's signal is still below -52.
										// Starting from count 0 and signal -100, the first entry
										// with at least one hit is always taken. The result
										// depends on iteration order.
										for (Map.Entry<String, LocationBean> entry : locationMap
												.entrySet()) {
											if (count < entry.getValue()
													.getCount()
													&& entry.getValue()
															.getCount() >= 1) {
												if (rssi < entry.getValue()
														.getRssi()
														&& rssi < -52) {
													count = entry.getValue()
															.getCount();
													rssi = entry.getValue()
															.getRssi();
													locationInfo = entry
															.getValue();
												}
											}
										}
										
										// The pick is posted only when mapEquals accepts its area
										// against the one chosen by areaTimer. lastAddress then
										// moves to it, so its later results are skipped.
										if ((locationInfo != null)&& mapEquals(locationInfo.getArea(), map)) {
											Message msg = showInfoHandler
													.obtainMessage();
											msg.what = 0;
											msg.obj = locationInfo.getMac();
											showInfoHandler.sendMessage(msg);
											lastAddress = locationInfo.getMac();
										}
	
									}
								}
									break;
								// Area beacons only need a corrected signal of at least -71. Only
								// their hit count is kept: the first hit stores the database row
								// with count 1, and later hits add one to the stored bean.
								case 3:
	
									if (rssi_real >= -71) {
										if (areaMap.get(address) == null) {
											bean.setCount(1);
										} else {
											bean = areaMap.get(address);
											bean.setCount(bean.getCount() + 1);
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
					break;
			}
		}

		@Override
		public void onFailure(String strMsg) {
			// The scan failure message is shown to the user as a toast.
			super.onFailure(strMsg);
			T.toast(ArtDetailByNaviActivity.this, strMsg);
		}

		@Override
		public void onStart() {
			// 开始计时
			locationTimer.start();
			areaTimer.start();
			super.onStart();
		}
	}

	/**
	 * Scanning starts through scanHandler with the start code, and onDestroy posts the stop code
	 * through the same handler.
	 */
	private void initBle() {
		bluetoothManager = new BluetoothCallBack(this);
		bluetoothManager.setRssiScope(-65);
		scanHandler = new ScanHandler(this);
		// 开始扫描
		scanHandler.sendEmptyMessage(11337729);
	}

	/**
	 * Holds the activity through a weak reference and maps the two codes to
	 * bluetoothManager.onStop and onStart. Any other code does nothing.
	 */
	private static class ScanHandler extends Handler {
		WeakReference<ArtDetailByNaviActivity> mActivityReference;

		public ScanHandler(ArtDetailByNaviActivity activity) {
			mActivityReference = new WeakReference<>(activity);
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArtDetailByNaviActivity activity = mActivityReference.get();
			if (activity != null) {
				switch (msg.what) {
				case 11337730: // 停止扫描
					activity.bluetoothManager.onStop();
					break;
				case 11337729: // 开始扫描
					activity.bluetoothManager.onStart();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * One listener serves the search, detail dialog and collect buttons. The collect button's icon
	 * is then set from the database.
	 */
	private void initOther() {
		View.OnClickListener menuClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dsj:
					String title;
					// 4302 selects the _en string and 4303 the _jp string. Any other value falls
					// back to the default string.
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
					Intent intent = new Intent(ArtDetailByNaviActivity.this,
							WebActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("title", title);
					// The author name is URI-encoded before being appended, so spaces and other
					// reserved characters survive in the query.
					intent.putExtra(
							"url",
							"http://wap.museum.example/index.php?c=app&a=show_search&catid=229&typeid=63&title="
									+ Uri.encode(artwork.getAuthor()));
					ActivityManage.intentMigration(
							ArtDetailByNaviActivity.this, intent, false);
					break;
				case R.id.btn_js:
					DialogUtils.getInstance(ArtDetailByNaviActivity.this,
							R.style.dialogCommon).dialogArtDetail(artwork);
					break;
				case R.id.btn_art_collect:
					// The Collect row uses the artwork id as its id, so saveOrUpdate and
					// deleteById both address the same row.
					Collect collect = new Collect();
					collect.setId(artwork.getArt_id());
					collect.setAuthor(artwork.getAuthor());
					collect.setUrl("http://wap.museum.example/index.php?c=app&a=show_search&catid=229&typeid=63&title="
									+ Uri.encode(artwork.getAuthor()));
					// A tap removes the row if the artwork is collected and saves it otherwise.
					// The flag and icon change even when the database call throws.
					if (isCollect) {
						try {
							DBUtils.getInstance(ArtDetailByNaviActivity.this).deleteById(Collect.class,artwork.getArt_id());
						} catch (DbException e) {
							e.printStackTrace();
						}
						isCollect = false;
						btnArtCollect.setBackgroundResource(R.drawable.btn_art_collect_line);
					} else {
						try {
							DBUtils.getInstance(ArtDetailByNaviActivity.this).saveOrUpdate(collect);
						} catch (DbException e) {
							e.printStackTrace();
						}
						isCollect = true;
						btnArtCollect.setBackgroundResource(R.drawable.btn_art_collect);
					}
					break;
				default:
					break;
				}
			}
		};
		btnDSJ.setOnClickListener(menuClickListener);
		btnJS.setOnClickListener(menuClickListener);
		btnArtCollect.setOnClickListener(menuClickListener);
		// 初始化一键收藏按钮状态
		try {
			// findById returns null when no row exists, which shows the outline icon.
			Collect collect = DBUtils.getInstance(this).findById(Collect.class, artwork.getArt_id());
			if (collect != null) {
				isCollect = true;
				btnArtCollect.setBackgroundResource(R.drawable.btn_art_collect);
			} else {
				isCollect = false;
				btnArtCollect.setBackgroundResource(R.drawable.btn_art_collect_line);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化：展品详情
	 */
	private void initArtDetail() {
		// Only the first picture is shown, loaded from the server base path plus its relative url.
		// An empty list shows a local placeholder.
		if (artwork.getPictures().size() > 0) {
			String url = "http://wx.museum.example/GuideServer" + artwork.getPictures().get(0).getUrl();
			ImageLoader.getInstance().displayImage(url, imgArtDetail,ImageLoaderUtils.buildImageOptions());
		} else {
			imgArtDetail.setImageDrawable(getResources().getDrawable(R.drawable.signin_local_gallry));
		}

		// A tap opens the full picture list in PictureDetailActivity.
		imgArtDetail.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doClick(View view) {
				Intent intent = new Intent(ArtDetailByNaviActivity.this,
						PictureDetailActivity.class);
				intent.putParcelableArrayListExtra("pics",
						artwork.getPictures());
				ActivityManage.intentMigration(ArtDetailByNaviActivity.this,intent, false);
			}
		});
	}

	/**
	 * 初始化：评论
	 */
	private void initArtReview() {
		String title;
		switch (Constants.language) {
		case 4301:
			title = getString(R.string.write_review);
			break;
		case 4302:
			title = getString(R.string.txt_write_review_en);
			break;
		case 4303:
			title = getString(R.string.txt_write_review_jp);
			break;
		default:
			title = getString(R.string.write_review);
			break;
		}

		btnArtReview.setText(title);
		btnArtReview.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doClick(View view) {
				DialogUtils.getInstance(ArtDetailByNaviActivity.this,
						R.style.dialogCommon).dialogReview(
						new ReviewListener() {
							@Override
							public void onSuer(String strComment) {
								// Empty text shows a prompt, and more than 500 characters asks the
								// user to split the comment. Only otherwise is the text stored and
								// posted.
								if (!CheckUtils.isNotEmpty(strComment)) {
									T.toast(ArtDetailByNaviActivity.this,
											"请先输入评论内容");
								} else {
									if (strComment.length() > 500) {
										T.toast(ArtDetailByNaviActivity.this,
												"您输入的内容过多，请分段发送");
									} else {
										// The text goes into the field because getSubmitValue
										// reads it from there.
										ArtDetailByNaviActivity.this.strComment = strComment;
										HttpUtil.getClient().post(
												ArtDetailByNaviActivity.this,
												"http://wx.museum.example/GuideServer/handset/guide/submit_comment",
												getSubmitValue(REQ_SUBMIT),
												responseCallBack, REQ_SUBMIT,
												true);
									}
								}
							}
						});
			}
		});
	}

	/**
	 * 初始化：音频视频
	 */
	private void initMedia() {
		// Buttons for a missing audio or video path are disabled and removed from the layout.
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

		View.OnClickListener mediaBtnClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View view) {
				// Taps are ignored while the player is playing, so starting audio again or opening
				// the video first needs the bar's pause button.
				if (!player.isPlaying()) {
					switch (view.getId()) {
					case R.id.btn_art_music:
						// The bar is inflated first so that playUrl receives the inflated views to
						// update.
						initPlayerBar();
						player.playUrl("http://wx.museum.example/GuideServer"
								+ artwork.getAudio(), txtAudioStartTime,
								skbAudioProgress, txtAudioEndTime,
								btnAudioPlay);
						// While audio plays, both buttons are disabled. The bar's pause button
						// re-enables only video.
						btnAudio.setClickable(false);
						btnAudio.setEnabled(false);
						btnVideo.setClickable(false);
						btnVideo.setEnabled(false);
						break;
					case R.id.btn_art_player:
						if (player != null && player.isPlaying()) {
							player.stop();
						}

						// The audio bar is hidden before VideoActivity is opened.
						if (audioView != null
								&& audioView.getVisibility() == View.VISIBLE) {
							audioView.setVisibility(View.GONE);
						}

						Intent intent = new Intent(
								ArtDetailByNaviActivity.this,
								VideoActivity.class);
						intent.putExtra("videourl", artwork.getVideo());
						ActivityManage.intentMigration(
								ArtDetailByNaviActivity.this, intent, false);
						break;
					default:
						break;
					}
				}
			}
		};

		btnAudio.setOnClickListener(mediaBtnClickListener);
		btnVideo.setOnClickListener(mediaBtnClickListener);
	}

	/*
	 * 初始化播放条
	 */
	private void initPlayerBar() {
		// Only the first call inflates the stub and wires its listeners. Later calls only show the
		// bar again.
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
					// The seek happens only when the touch ends, using the last position worked
					// out while dragging.
					player.getMediaPlayer().seekTo(playProgress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Example: with a duration of 200000, progress 25 and a maximum of 100, the
					// position is 200000 * 25 / 100 = 50000. Multiplying first keeps the integer
					// division from cutting progress to zero.
					playProgress = player.getDuration() * progress
							/ seekBar.getMax();
				}
			};

			View.OnClickListener onProgressBarBtnClickListener = new MyOnClickListener() {
				@Override
				public void doClick(View view) {
					switch (view.getId()) {
					case R.id.btn_play:
						// Pausing re-enables the video button. Resuming disables both media
						// buttons again and swaps the button image.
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
					default:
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
	 * 获取展品评论请求参数(展品讲解)
	 * 
	 * @param reqType
	 * @return
	 */
	private List<NameValuePair> getSubmitValue(int reqType) {
		// Both request types send a single rqdata parameter holding a JSON object. REQ_SUBMIT adds
		// the content and the stored client id as user, and REQ_COMMENT asks for page 0. Any other
		// type sends an empty object, and a JSONException leaves out the remaining keys.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		switch (reqType) {
		case REQ_SUBMIT:
			try {
				jsonObject.put("museum", museum.getMuseum_id());
				jsonObject.put("collection", artwork.getArt_id());
				jsonObject.put("content", strComment);
				jsonObject.put("user", PreferencesUtils.getString(this, "clientid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case REQ_COMMENT:
			try {
				jsonObject.put("museum", museum.getMuseum_id());
				jsonObject.put("collection", artwork.getArt_id());
				jsonObject.put("page", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
		params.add(new BasicNameValuePair("rqdata", jsonObject.toString()));
		return params;
	}

	/**
	 * A successful submit chains straight into the comment fetch, and the fetched list is shown as
	 * a barrage. Every failure or cancel shows a toast.
	 */
	private class CommentCallBack extends ResponseCallBack {
		public CommentCallBack(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, String response, int flag) {
			JSONBean jsonBean = super.onResolve(response);
			// Only code 1 is handled. Any other code does nothing beyond what onResolve does.
			if (jsonBean.getCode() == 1) {
				switch (getFlag()) {
				// After a successful submit the stored text is cleared, and the comments are
				// requested again so the new one can appear.
				case REQ_SUBMIT:
					strComment = null;
					HttpUtil.getClient().post(ArtDetailByNaviActivity.this,
							"http://wx.museum.example/GuideServer/handset/guide/comment",
							getSubmitValue(REQ_COMMENT), responseCallBack,
							REQ_COMMENT, false);
					break;
				case REQ_COMMENT:
					// Each JSON object becomes a BarrageBean built from a fresh empty Parcel and
					// then filled by resolve. The parcel is recycled after each item.
					List<BarrageBean> list = new LinkedList<BarrageBean>();
					BarrageBean barrageBean;
					List<JSONObject> objs = jsonBean.getArray();
					JSONObject temp = null;
					Parcel mParcel = null;
					for (int i = 0; i < objs.size(); i++) {
						temp = objs.get(i);
						mParcel = Parcel.obtain();
						barrageBean = BarrageBean.CREATOR.createFromParcel(
								mParcel).resolve(temp);
						mParcel.recycle();
						list.add(barrageBean);
					}
					// The barrage container has to exist before BarrageUtils.getInstance receives
					// containerVG.
					initBarrage();
					barrageUtils = BarrageUtils.getInstance(ArtDetailByNaviActivity.this,containerVG);
					barrageUtils.start(list);
					break;
				default:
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
			T.toast(ArtDetailByNaviActivity.this, "取消请求评论内容。");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			T.toast(ArtDetailByNaviActivity.this, "请求评论内容失败。");
		}

		@Override
		public void onFailure(String strMsg, int flag) {
			super.onFailure(strMsg, flag);
			T.toast(ArtDetailByNaviActivity.this, "请求评论内容失败。");
		}
	}

	/**
	 * 初始化：弹幕
	 */
	private void initBarrage() {
		if (barrageView == null) {
			barrageView = stubBarrage.inflate();
			containerVG = (RelativeLayout) barrageView
					.findViewById(R.id.relay_barrage);
		} else {
			containerVG.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Chooses the review title by language, then builds the title bar with the artwork name, a
	 * back button and a review button that opens CommentActivity.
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

		initContentView(R.layout.activity_art_detail).backgroundColor(R.color.black)
				.titleColor(R.color.white).lineVisibility(View.GONE)
				.title(artwork.getName())
				.left(R.drawable.btn_back_white, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The back arrow goes through onKeyDown, so it behaves like the hardware
						// back key.
						ArtDetailByNaviActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK,new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				}).rightReview(titleReview, new MyOnClickListener() {
					@Override
					public void doClick(View v) {
						Intent intent = new Intent(ArtDetailByNaviActivity.this,CommentActivity.class);
						intent.putExtra("artwork", artwork);
						intent.putExtra("museum", museum);
						ActivityManage.intentMigration(ArtDetailByNaviActivity.this, intent, false);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here keeps audio from running while the screen is hidden; the bar then shows
		// the pause, as its own button leaves it.
		if (player.isPlaying()) {
			player.pause();
			btnAudioPlay.setBackgroundResource(R.drawable.btn_player_pause);
			btnVideo.setClickable(true);
			btnVideo.setEnabled(true);
		}
	}

	/**
	 * Playback that is still running when the screen is no longer visible is stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (player.isPlaying()) {
			player.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the player, asks scanHandler to stop scanning, cancels both timers so
		// their onFinish no longer restarts them, and releases the barrage.
		super.onDestroy();
		if (player.isPlaying()) {
			player.stop();
		}

		if (player != null) {
			player.release();
			player = null;
		}
		System.gc();
		if (scanHandler != null) {
			scanHandler.sendEmptyMessage(11337730);
		}
		locationTimer.cancel();
		areaTimer.cancel();

		if (barrageUtils != null) {
			barrageUtils.release();
			barrageUtils = null;
		}
	}

	/**
	 * The back key finishes the activity, and every key is still passed on to the base class.
	 */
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
	
	/**
	 * Returns true when the beacon has no area, either null or the text "null", or when its area
	 * equals the current one. While map is empty, only a beacon with an empty area, null or "null"
	 * matches.
	 */
	private boolean mapEquals(String area, String currentArea) {
		return area == null || area.equals(currentArea)
				|| area.equals("null") || area.equals(currentArea);

	}
}
