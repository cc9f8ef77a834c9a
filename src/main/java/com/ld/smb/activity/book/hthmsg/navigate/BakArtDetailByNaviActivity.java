/*
 * Shows the details of one artwork passed in through intent extras, together with its museum and
 * the last beacon address seen. Visitors can play the artwork's audio in an inline player bar
 * built on the shared Player, open the video screen, view its pictures, or write a comment. After
 * a comment posts, the comment list is fetched and shown as scrolling barrage text. A Bluetooth
 * scan starts in onCreate and stops in onDestroy; each newly seen address is passed to a handler,
 * which shows a guide notice and stores the address in Constants.detailMac. The comment text and
 * the shared responseCallBack link the review dialog, getSubmitValue and CommentCallBack in that
 * order.
 */
package com.ld.smb.activity.book.hthmsg.navigate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.book.hthmsg.CommentActivity;
import com.ld.smb.activity.book.hthmsg.VideoActivity;
import com.ld.smb.activity.common.picture.PictureDetailActivity;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.BarrageBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.bluetooth.temp.BluetoothManager;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.common.media.Player;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.StringUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.imp.ReviewListener;
import com.ld.smb.view.barrage.BarrageUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 藏品详情
 */
@SuppressLint("NewApi")
public class BakArtDetailByNaviActivity extends BaseActivity {

    @ViewInject(R.id.img_art_detail)
    private ImageView imgArtDetail = null;// 藏品图片

    @ViewInject(R.id.btn_art_review)
    private Button btnArtReview = null;// 评论

    @ViewInject(R.id.txv_art_introduction)
    private TextView txvIntroduction = null;// 藏品介绍详细内容
    @ViewInject(R.id.txv_art_author)
    private TextView txvAuthor = null;// 藏品作者
    @ViewInject(R.id.txv_art_size)
    private TextView txvSize = null;// 藏品尺寸
    @ViewInject(R.id.txv_ble_notice)
    private static TextView txvBleNotice = null;// 蓝牙导览提示

    @ViewInject(R.id.btn_art_music)
    private Button btnAudio = null;// 音频
    @ViewInject(R.id.btn_art_player)
    private Button btnVideo = null;// 视频

    private View audioView = null;// 音频view
    /**
     * Taken from Player.getInstance() in onCreate; set to null after release in onDestroy.
     */
    private Player player = null;
    /**
     * Target seek position, computed as duration times progress divided by the bar's maximum and
     * applied when the finger lifts; for example, duration 200000 at progress 25 of 100 gives
     * 50000.
     */
    private int playProgress = 0;
    /**
     * The injected player-bar fields are reassigned from the inflated stub view in initPlayerBar
     * before they are used for playback.
     */
    @ViewInject(R.id.sbr_progress)
    private SeekBar skbAudioProgress = null;
    @ViewInject(R.id.txt_startTime)
    private TextView txtAudioStartTime = null;
    @ViewInject(R.id.txt_endTime)
    private TextView txtAudioEndTime = null;
    @ViewInject(R.id.btn_play)
    private ImageButton btnAudioPlay = null;
    @ViewInject(R.id.stub_player)
    private ViewStub stubPlayer = null;

    private ArtBean artwork = null;// 藏品信息
    private MuseumBean museum = null;// 博物馆信息
    /**
     * Request flags serve both as the request tag passed to post and as the switch keys in
     * getSubmitValue and CommentCallBack.
     */
    private static final int REQ_SUBMIT = 10551297;// 提交评论标识
    private static final int REQ_COMMENT = 10551298;// 请求评论标识
    /**
     * Carries the dialog text from the review listener to getSubmitValue, and is cleared once a
     * submit succeeds.
     */
    private String strComment = null;

    @ViewInject(R.id.stub_barrage)
    private ViewStub stubBarrage = null;
    /**
     * Barrage view and container are inflated lazily by initBarrage on the first comment result.
     */
    private View barrageView = null;
    private RelativeLayout containerVG = null;
    private BarrageUtils barrageUtils = null;

    private BluetoothManager bluetoothManager = null;
    private Handler scanHandler = null;
    private final static int SCAN_BLE_START = 11337729;
    private final static int SCAN_BLE_STOP = 11337730;

    /**
     * Scan results matching this address are dropped, so the notice fires only when a different
     * beacon appears.
     */
    private String lastAddress = null;// 上次找到的MAC地址
    private Handler showInfoHandler = null;

    /**
     * Extras are read before initContentView because the title uses artwork.getName(). Injection
     * must come before the init methods, which use the annotated fields. showInfoHandler can be
     * created after initBle because the scan start is only queued on this thread's looper and runs
     * after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            artwork = getIntent().getParcelableExtra("artwork");
            museum = getIntent().getParcelableExtra("museum");
            lastAddress = getIntent().getStringExtra("lastAddress");
        }

        initContentView();
        ViewUtils.inject(this);
        responseCallBack = new CommentCallBack(this);

        player = Player.getInstance();

        initArtDetail();
        initArtReview();
        initMedia();

        initBle();

        showInfoHandler = new ShowInfoHandler(this);
    }

    /**
     * Scanning is not started directly: SCAN_BLE_START is queued through ScanHandler with -65
     * passed as the RSSI scope.
     */
    private void initBle() {
        bluetoothManager = new BluetoothCallBack(this);
        bluetoothManager.setRssiScope(-65);
        scanHandler = new ScanHandler(this);
        scanHandler.sendEmptyMessage(SCAN_BLE_START);
    }

    /**
     * Holds the activity weakly so a queued start or stop message does not keep it alive. If the
     * activity has been collected, the message is ignored.
     */
    private static class ScanHandler extends Handler {
        WeakReference<BakArtDetailByNaviActivity> mActivityReference;

        public ScanHandler(BakArtDetailByNaviActivity activity) {
            mActivityReference = new WeakReference<BakArtDetailByNaviActivity>(activity);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            BakArtDetailByNaviActivity activity = mActivityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case SCAN_BLE_START:
                        activity.bluetoothManager.onStart();
                        break;
                    case SCAN_BLE_STOP:
                        activity.bluetoothManager.onStop();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Ignores msg.what and requires a non-null msg.obj, whose string form is written to the shared
     * Constants.detailMac.
     */
    private static class ShowInfoHandler extends Handler {
        WeakReference<BakArtDetailByNaviActivity> mActivityReference;

        public ShowInfoHandler(BakArtDetailByNaviActivity activity) {
            mActivityReference = new WeakReference<BakArtDetailByNaviActivity>(activity);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            BakArtDetailByNaviActivity activity = mActivityReference.get();
            if (activity != null) {
                txvBleNotice.setVisibility(View.VISIBLE);
                Constants.detailMac = msg.obj.toString();
            }
        }
    }

    /**
     * Requires a non-null artwork and picture list. Only the first picture is loaded into the
     * header image, or a local drawable if there are none, but a tap passes the whole list to
     * PictureDetailActivity.
     */
    private void initArtDetail() {
        txvIntroduction.setText(Html.fromHtml(StringUtils.getStr(artwork.getIntroduction())));
        txvAuthor.setText(StringUtils.getStr(artwork.getAuthor()));
        txvSize.setText(StringUtils.getStr(artwork.getSize()));

        if (artwork.getPictures().size() > 0) {
            ImageLoader.getInstance().displayImage("http://smb.example/LongMuseum"
                    + artwork.getPictures().get(0).getUrl(),
                    imgArtDetail, ImageLoaderUtils.buildImageOptions());
        } else {
            imgArtDetail.setImageDrawable(getResources().getDrawable(R.drawable.signin_local_gallry));
        }
        imgArtDetail.setOnClickListener(new MyOnClickListener() {

            @Override
            public void doClick(View view) {
                Intent intent = new Intent(BakArtDetailByNaviActivity.this, PictureDetailActivity.class);
                intent.putParcelableArrayListExtra("pics", artwork.getPictures());
                ActivityManage.intentMigration(BakArtDetailByNaviActivity.this, intent, false);
            }

        });
    }

    /**
     * The dialog reports its text to the listener field, which validates the text and submits it.
     */
    private void initArtReview() {
        btnArtReview.setOnClickListener(new MyOnClickListener() {
            @Override
            public void doClick(View v) {
                DialogUtils.getInstance(BakArtDetailByNaviActivity.this, R.style.dialogCommon).dialogReview(listener);
            }
        });
    }

    /**
     * A missing audio or video path disables that button at startup with a toast. One shared click
     * listener serves both buttons and ignores any click while the player is playing.
     */
    private void initMedia() {
        if (!CheckUtils.isNotEmpty(artwork.getAudio())) {
            T.toast(this, "该藏品没有音频文件。");
            btnAudio.setClickable(false);
            btnAudio.setEnabled(false);
        }
        if (!CheckUtils.isNotEmpty(artwork.getVideo())) {
            T.toast(this, "该藏品没有视频文件。");
            btnVideo.setClickable(false);
            btnVideo.setEnabled(false);
        }

        OnClickListener onPlayClickListener = new MyOnClickListener() {
            @Override
            public void doClick(View view) {
                if (player.isPlaying()) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.btn_art_music:
                        // The bar is prepared first because playUrl receives its time labels, seek
                        // bar and play button.
                        initPlayerBar();
                        player.playUrl("http://smb.example/LongMuseum" + artwork.getAudio(), txtAudioStartTime,
                                skbAudioProgress, txtAudioEndTime, btnAudioPlay);
                        // Both media buttons stay disabled during playback; the pause branch of
                        // the bar's play button re-enables only video.
                        btnAudio.setClickable(false);
                        btnAudio.setEnabled(false);
                        btnVideo.setClickable(false);
                        btnVideo.setEnabled(false);
                        break;
                    case R.id.btn_art_player:
                        if (player != null && player.isPlaying()) {
                            player.stop();
                        }
                        // The inline audio bar is hidden before the video screen opens;
                        // initPlayerBar shows it again on the next audio click.
                        if (audioView != null && audioView.getVisibility() == View.VISIBLE) {
                            audioView.setVisibility(View.GONE);
                        }

                        Intent intent = new Intent(BakArtDetailByNaviActivity.this, VideoActivity.class);
                        intent.putExtra("videourl", artwork.getVideo());
                        ActivityManage.intentMigration(BakArtDetailByNaviActivity.this, intent, false);
                        break;
                    default:
                        break;
                }
            }
        };

        btnAudio.setOnClickListener(onPlayClickListener);
        btnVideo.setOnClickListener(onPlayClickListener);
    }

    /**
     * A ViewStub can inflate only once, so the first call inflates it, looks up the bar widgets
     * and wires their listeners. Later calls just make the existing bar visible again.
     */
    private void initPlayerBar() {
        if (audioView == null) {
            audioView = stubPlayer.inflate();
            btnAudioPlay = (ImageButton) audioView.findViewById(R.id.btn_play);
            txtAudioStartTime = (TextView) audioView.findViewById(R.id.txt_startTime);
            txtAudioEndTime = (TextView) audioView.findViewById(R.id.txt_endTime);
            skbAudioProgress = (SeekBar) audioView.findViewById(R.id.sbr_progress);

            OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeking happens once, when the drag ends, using the position last computed
                    // in onProgressChanged.
                    player.getMediaPlayer().seekTo(playProgress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    playProgress = player.getDuration() * progress / seekBar.getMax();
                }
            };
            OnClickListener onProgressBarBtnClickListener = new MyOnClickListener() {
                @Override
                public void doClick(View view) {
                    switch (view.getId()) {
                        case R.id.btn_play:
                            // Pausing frees the video button but leaves audio disabled, since the
                            // bar itself resumes playback. Resuming disables both buttons again.
                            if (player.isPlaying()) {
                                player.pause();
                                btnAudioPlay.setBackgroundResource(R.drawable.btn_player_pause);
                                btnVideo.setClickable(true);
                                btnVideo.setEnabled(true);
                            } else {
                                player.play();
                                btnAudioPlay.setBackgroundResource(R.drawable.btn_player_broadcast);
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
     * Empty text and text over 500 characters are rejected with a toast, so 500 characters pass
     * and 501 do not. Accepted text is stored in strComment before getSubmitValue reads it.
     */
    private ReviewListener listener = new ReviewListener() {

        @Override
        public void onSuer(String strData) {
            if (!CheckUtils.isNotEmpty(strData)) {
                T.toast(BakArtDetailByNaviActivity.this, "请先输入评论内容");
                return;
            } else if (strData.length() > 500) {
                T.toast(BakArtDetailByNaviActivity.this, "您输入的内容过多，请分段发送");
                return;
            } else {
                strComment = strData;
                HttpUtil.getClient().post(BakArtDetailByNaviActivity.this,
                        "http://smb.example/LongMuseum/handset/guide/submit_comment",
                        getSubmitValue(REQ_SUBMIT), responseCallBack, REQ_SUBMIT, true);
            }
        }
    };

    /**
     * Wraps a JSON object in a single rqdata form parameter. A submit carries museum, artwork,
     * content and the stored clientid, while a comment fetch carries museum, artwork and page 0.
     * An unknown type sends an empty object. A JSONException is only printed, so the request still
     * goes out with whatever fields were set.
     */
    private List<NameValuePair> getSubmitValue(int type) {
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        switch (type) {
            case REQ_SUBMIT: // 提交评论
                try {
                    jsonObject.put("museum", museum.getMuseum_id());
                    jsonObject.put("collection", artwork.getArt_id());
                    jsonObject.put("content", strComment);
                    jsonObject.put("user", PreferencesUtils.getString(this, "clientid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case REQ_COMMENT:// 获取评论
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
        lstParams.add(new BasicNameValuePair("rqdata", jsonObject.toString()));
        return lstParams;
    }

    /**
     * Results are acted on only when the resolved code is 1, and getFlag() chooses the branch. A
     * successful submit chains the comment fetch, and the fetch result feeds the barrage.
     */
    private class CommentCallBack extends ResponseCallBack {

        public CommentCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(int statusCode, String content, int flag) {
            JSONBean jsonBean = super.onResolve(content);

            if (jsonBean.getCode() == 1) {
                switch (getFlag()) {
                    case REQ_SUBMIT:// 提交评论
                        strComment = null;
                        // Reuses the same callback with REQ_COMMENT, so the response comes back
                        // into this method through the other branch.
                        HttpUtil.getClient().post(BakArtDetailByNaviActivity.this,
                                "http://smb.example/LongMuseum/handset/guide/comment",
                                getSubmitValue(REQ_COMMENT), responseCallBack, REQ_COMMENT, false);
                        break;
                    case REQ_COMMENT:// 藏品评论更新

                        List<BarrageBean> barrageList = new LinkedList<BarrageBean>();
                        JSONObject jsonObject = null;
                        BarrageBean barrageBean = null;
                        List<JSONObject> commentArray = jsonBean.getArray();
                        Parcel mParcel = null;
                        for (int i = 0; i < commentArray.size(); i++) {
                            jsonObject = commentArray.get(i);
                            // Each bean is created empty from a freshly obtained Parcel and filled
                            // by resolve from its JSON object; the Parcel is recycled right away.
                            mParcel = Parcel.obtain();
                            barrageBean = BarrageBean.CREATOR.createFromParcel(mParcel).resolve(jsonObject);
                            mParcel.recycle();
                            barrageList.add(barrageBean);
                        }

                        // The container must exist before BarrageUtils is given it, so initBarrage
                        // runs first.
                        initBarrage();
                        barrageUtils = BarrageUtils.getInstance(BakArtDetailByNaviActivity.this, containerVG);
                        barrageUtils.start(barrageList);
                    // The comment branch has no break and falls into default, which does nothing.
                    default:
                        break;
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * Unlike the base handling, cancellation and both failure forms also show a
         * comment-specific toast.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            T.toast(BakArtDetailByNaviActivity.this, "取消请求评论内容。");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);// 继承父类方法，提示异常
            T.toast(BakArtDetailByNaviActivity.this, "请求评论内容失败。");
        }

        @Override
        public void onFailure(String content, int errcode) {
            super.onFailure(content, errcode);
            T.toast(BakArtDetailByNaviActivity.this, "请求评论内容失败。");
        }
    }

    /**
     * Inflates the barrage stub on the first call; later calls just show the existing container
     * again.
     */
    private void initBarrage() {

        if (barrageView == null) {
            barrageView = stubBarrage.inflate();
            containerVG = (RelativeLayout) barrageView.findViewById(R.id.relay_barrage);
        } else {
            containerVG.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the title bar from the layout and artwork name. Back is routed through onKeyDown so
     * it behaves like the hardware key, and the review button opens CommentActivity with both
     * beans.
     */
    private void initContentView() {
        initContentView(R.layout.activity_art_detail).backgroundColor(R.color.black).titleColor(R.color.white)
                .lineVisibility(View.GONE).title(artwork.getName()).left(R.drawable.btn_back_white, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        }).rightReview(getResString(R.string.review), new MyOnClickListener() {

            @Override
            public void doClick(View v) {
                Intent intent = new Intent(BakArtDetailByNaviActivity.this, CommentActivity.class);
                intent.putExtra("artwork", artwork);
                intent.putExtra("museum", museum);
                ActivityManage.intentMigration(BakArtDetailByNaviActivity.this, intent, false);
            }
        });
    }

    /**
     * Pausing when leaving the foreground lets the play button resume playback; onStop stops it
     * fully instead.
     */
    @Override
    protected void onPause() {
        super.onPause();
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

    /**
     * Stops and releases the shared player and sets it to null, then queues the scan stop and
     * releases the barrage.
     */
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

        if (scanHandler != null) {
            scanHandler.sendEmptyMessage(SCAN_BLE_STOP);
        }

        if (barrageUtils != null) {
            barrageUtils.release();
            barrageUtils = null;
        }
    }

    /**
     * Back finishes the activity and is still passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * NORESULT only shows a toast. A SCANNED result with a new, non-null address updates
     * lastAddress and hands the address to showInfoHandler, so the notice is updated on the thread
     * that created that handler.
     */
    private class BluetoothCallBack extends BluetoothManager {

        public BluetoothCallBack(Context context) {
            super(context);
        }

        @Override
        public void onResult(int result, String address, int rssi) {
            if (MSG_NORESULT == result) {
                T.toast(BakArtDetailByNaviActivity.this, "当前区域无导览信息");
            } else if (MSG_SCANNED == result) {
                if (!address.equals(lastAddress)) {
                    lastAddress = address;
                    Message msg = showInfoHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = address;
                    showInfoHandler.sendMessage(msg);
                }
            }
        }

        /**
         * Calls the base handling, then shows the failure message as a toast.
         */
        @Override
        public void onFailure(String msg) {
            super.onFailure(msg);
            T.toast(BakArtDetailByNaviActivity.this, msg);
        }
    }
}
