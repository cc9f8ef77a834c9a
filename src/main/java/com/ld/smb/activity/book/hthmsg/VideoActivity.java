/*
 * Plays a video whose path comes from the "videourl" extra, appended to a fixed server address, on
 * a SurfaceView with a play button, a seek bar and two time labels. Playback is tied to the
 * surface: surfaceCreated obtains a Player, attaches the holder and starts the URL, and
 * surfaceDestroyed releases it. The button cycles among pause, resume and restart using isPaused,
 * and the seek bar keeps a target position in playProgress that is applied when the user lets go.
 * The labels, bar and button are handed to Player.playUrl with each start.
 */
package com.ld.smb.activity.book.hthmsg;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.common.media.Player;
import com.ld.smb.imp.MyOnClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Description 视频播放页面
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback {

    @ViewInject(R.id.surfaceView)
    private SurfaceView surfaceView = null;
    @ViewInject(R.id.txt_startTime)
    private TextView txtVideoStartTime = null;
    @ViewInject(R.id.sbr_progress)
    private SeekBar skbVideoProgress = null;
    @ViewInject(R.id.txt_endTime)
    private TextView txtVideoEndTime = null;
    @ViewInject(R.id.btn_play)
    private ImageButton btnVideoPlay = null;
    @ViewInject(R.id.layout_player)
    private RelativeLayout layoutVideo = null;
    private String videourl = null;
    private Player player = null;
    /**
     * Target position in the player's duration units, updated while the bar moves and applied on
     * release.
     */
    private int playProgress = 0;
    /**
     * Tells a paused player, which is resumed, from one that is neither playing nor paused, which
     * is started again from the URL.
     */
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ViewUtils.inject(this);
        if(getIntent() != null){
            videourl = getIntent().getStringExtra("videourl");
        }
        init();
    }

    /*******初始化数据*********/
    private void init() {
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            /**
             * 播放跳转重新开始
             */
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                // Seeking happens once when the finger lifts, not on every move of the bar.
                player.getMediaPlayer().seekTo(playProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            /**
             * 播放条进度改变
             */
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean arg) {
                // Maps bar position to time: duration 200000 with progress 25 of max 100 gives
                // 50000. The user flag is ignored, so progress set by code updates the target too.
                playProgress = player.getDuration() * progress / sb.getMax();
            }
        };
        //播放暂停播放
        View.OnClickListener playListener = new MyOnClickListener() {

            @Override
            public void doClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_play:
                        if (player.isPlaying()) {
                            player.pause();
                            isPaused = true;
                            btnVideoPlay.setBackgroundResource(R.drawable.btn_player_pause);
                        } else if (isPaused) {
                            player.play();
                            isPaused = false;
                            btnVideoPlay.setBackgroundResource(R.drawable.btn_player_broadcast);
                        } else {
                            player.playUrl("http://wx.guide.example/museum" + videourl, txtVideoStartTime, skbVideoProgress, txtVideoEndTime, btnVideoPlay);
                            btnVideoPlay.setBackgroundResource(R.drawable.btn_player_broadcast);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        skbVideoProgress.setOnSeekBarChangeListener(listener);
        btnVideoPlay.setOnClickListener(playListener);
        surfaceView.getHolder().addCallback(this);
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any earlier player is released before a new one takes the surface.
        if (player != null) {
            player.release();
            player = null;
        }
        player = Player.getInstance();
        player.setDisplay(holder);
        player.playUrl("http://wx.guide.example/museum" + videourl, txtVideoStartTime, skbVideoProgress, txtVideoEndTime, btnVideoPlay);
        btnVideoPlay.setBackgroundResource(R.drawable.btn_player_broadcast);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player goes with its surface (home key, rotation, the system closing the screen);
        // surfaceCreated starts a new one on the new surface when the screen comes back.
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared so a click after the surface returns does not try to resume a released player.
        isPaused = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back stops playback if running, releases the player and finishes; the event
                // still reaches the superclass.
                if (player != null && player.isPlaying()) {
                    player.stop();
                }
                if (player != null) {
                    player.release();
                    player = null;
                }
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
