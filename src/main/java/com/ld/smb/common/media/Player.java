/*
 * Plays one network audio or video address per instance and keeps a time label, seek bar and play
 * button in step with it. playUrl stores the views and calls open, which resets the MediaPlayer,
 * sets the source and prepares asynchronously. onPrepared starts playback and posts a runnable
 * that refreshes the bar every second until playback pauses, stops or ends. state tracks idle,
 * preparing and prepared, so play, pause and stop only call MediaPlayer methods that are valid in
 * the current state.
 */
package com.ld.smb.common.media;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.common.utils.Logg;
import com.ld.smb.common.utils.TimeUtils;

/**
 * 音视频播放器（作品音频、视频页面）：播放网络地址，播放时刷新播放条的进度和时间
 */
public class Player implements OnPreparedListener, OnCompletionListener, OnBufferingUpdateListener, OnErrorListener {

	/** 播放条刷新间隔（毫秒） **/
	private static final int PROGRESS_INTERVAL = 1000;

	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	/** 已准备好：播放中、暂停或播放完成 **/
	private static final int STATE_PREPARED = 2;

	private MediaPlayer mediaPlayer = null;
	private int state = STATE_IDLE;
	private String url = null;
	private SurfaceHolder surfaceHolder = null;

	private TextView txvStartTime = null;// 当前播放时间
	private SeekBar seekBar = null;// 播放进度
	private TextView txvEndTime = null;// 总时长
	private View btnPlay = null;// 播放/暂停按钮

	/**
	 * Bound to the main looper, so progressRunnable and its view updates run on the UI thread
	 * whichever thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 播放中每秒刷新一次播放条，暂停、停止或播放完成后不再刷新 **/
	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (state == STATE_PREPARED && mediaPlayer.isPlaying()) {
				updateProgress();
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	/**
	 * 每次返回一个新的播放器，用完后调用release
	 */
	public static Player getInstance() {
		return new Player();
	}

	private Player() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	/**
	 * 视频显示的Surface，需在playUrl之前设置
	 */
	public void setDisplay(SurfaceHolder holder) {
		surfaceHolder = holder;
		mediaPlayer.setDisplay(holder);
	}

	/**
	 * 播放网络地址，准备好后自动开始
	 * @param url 音视频地址
	 * @param txvStartTime 当前播放时间
	 * @param seekBar 播放进度条
	 * @param txvEndTime 总时长
	 * @param btnPlay 播放按钮，播放完成时换回暂停状态的背景
	 */
	public void playUrl(String url, TextView txvStartTime, SeekBar seekBar, TextView txvEndTime, View btnPlay) {
		this.url = url;
		this.txvStartTime = txvStartTime;
		this.seekBar = seekBar;
		this.txvEndTime = txvEndTime;
		this.btnPlay = btnPlay;
		resetViews();
		open();
	}

	/** 重新设置数据源并异步准备 **/
	private void open() {
		handler.removeCallbacks(progressRunnable);
		mediaPlayer.reset();
		state = STATE_IDLE;
		try {
			mediaPlayer.setDataSource(url);
			// reset后需重新绑定Surface
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.prepareAsync();
			state = STATE_PREPARING;
		} catch (Exception e) {
			Logg.e("Player: cannot play " + url + ": " + e);
			mediaPlayer.reset();
			resetViews();
		}
	}

	/**
	 * 继续播放；停止后（或还没准备好）则从头重新加载地址
	 */
	public void play() {
		// In STATE_PREPARING nothing happens; onPrepared starts playback when preparation ends.
		if (state == STATE_PREPARED) {
			mediaPlayer.start();
			handler.removeCallbacks(progressRunnable);
			handler.post(progressRunnable);
		} else if (state == STATE_IDLE && url != null) {
			open();
		}
	}

	/** 暂停 **/
	public void pause() {
		if (state == STATE_PREPARED && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		handler.removeCallbacks(progressRunnable);
	}

	/** 停止，之后play会重新加载 **/
	public void stop() {
		handler.removeCallbacks(progressRunnable);
		if (state == STATE_PREPARED) {
			// A stopped MediaPlayer has to be prepared again, which is why state drops to idle and
			// play reloads the url.
			mediaPlayer.stop();
		} else if (state == STATE_PREPARING) {
			// stop is not a valid MediaPlayer call while preparing, so reset is used instead.
			mediaPlayer.reset();
		}
		state = STATE_IDLE;
	}

	/** 释放播放器，之后不能再使用 **/
	public void release() {
		handler.removeCallbacks(progressRunnable);
		mediaPlayer.release();
		mediaPlayer = null;
		state = STATE_IDLE;
	}

	public boolean isPlaying() {
		return mediaPlayer != null && state == STATE_PREPARED && mediaPlayer.isPlaying();
	}

	/**
	 * 总时长（毫秒），未准备好时为0
	 */
	public int getDuration() {
		if (state == STATE_PREPARED) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// state must be PREPARED before the first post, or progressRunnable's check would fail and
		// the refresh chain would never start.
		state = STATE_PREPARED;
		mp.start();
		txvEndTime.setText(TimeUtils.formatTimeToPlay(mp.getDuration()));
		handler.removeCallbacks(progressRunnable);
		handler.post(progressRunnable);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(progressRunnable);
		txvStartTime.setText("00:00");
		seekBar.setProgress(0);
		btnPlay.setBackgroundResource(R.drawable.btn_player_pause);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Scales the percentage to the bar's range: a max of 1000 and 45 percent give 450.
		seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logg.e("Player error " + what + ", " + extra + ": " + url);
		handler.removeCallbacks(progressRunnable);
		mp.reset();
		state = STATE_IDLE;
		resetViews();
		btnPlay.setBackgroundResource(R.drawable.btn_player_pause);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/** 按当前位置刷新时间和进度条 **/
	private void updateProgress() {
		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		txvStartTime.setText(TimeUtils.formatTimeToPlay(position));
		if (duration > 0) {
			// The long cast keeps the product from overflowing: a max of 1000 and a position of
			// 3,000,000 ms give 3,000,000,000, past the int range. duration > 0 avoids dividing by
			// zero. With max 100, position 30,000 and duration 120,000, the bar shows 25.
			seekBar.setProgress((int) ((long) seekBar.getMax() * position / duration));
		}
	}

	/** 播放条回到初始状态 **/
	private void resetViews() {
		txvStartTime.setText("00:00");
		txvEndTime.setText("00:00");
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
	}
}
