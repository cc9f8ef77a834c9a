/*
 * Plays one audio source at a time through a single shared instance and reports start, progress,
 * buffering, completion, stop and failure to the most recently set PlayerListener. setSource
 * resets the MediaPlayer and sets the data source. play prepares asynchronously when needed, and
 * onPrepared starts playback and a once-a-second progress callback on the main thread. The
 * prepared, preparing and initialized flags record which MediaPlayer step is done, so play knows
 * whether to resume, prepare or set the source again. A listener must be set before setSource or
 * play, because the failure and prepare paths call it without a null check.
 */
package com.ld.smb.common.player;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Looper;

import com.ld.smb.common.utils.Logg;
import com.ld.smb.imp.PlayerListener;

/**
 * 音频播放器（寻宝题目音频、录音答案）：设置音频文件后播放，通过PlayerListener回调播放状态
 */
public class Player implements OnPreparedListener, OnCompletionListener, OnBufferingUpdateListener, OnErrorListener {

	/** 进度回调间隔（毫秒） **/
	private static final int PROGRESS_INTERVAL = 1000;

	/**
	 * Created on the first getInstance call and never replaced; a new screen's setListener takes
	 * over the callbacks from the previous one.
	 */
	private static Player PLAYER = null;

	private MediaPlayer mediaPlayer = null;
	private PlayerListener listener = null;
	private String source = null;// 当前音频地址
	private boolean prepared = false;// 是否已准备好（播放中、暂停）
	private boolean preparing = false;// 是否正在准备
	private boolean initialized = false;// 已设置数据源、尚未准备
	private int seekTo = 0;// 拖动进度条要跳到的位置（毫秒）

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 播放中每秒回调一次进度 **/
	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (prepared && mediaPlayer.isPlaying()) {
				listener.onProgress(mediaPlayer.getCurrentPosition());
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	/**
	 * 全局唯一的播放器，同一时间只播放一个音频
	 */
	public static Player getInstance() {
		if (PLAYER == null) {
			PLAYER = new Player();
		}
		return PLAYER;
	}

	private Player() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置音频文件（本地路径或网络地址）。与当前已准备好的音频相同时保留播放位置
	 * @param source
	 */
	public void setSource(String source) {
		// After playback completes, prepared is false, so setting the same source again goes
		// through initialize and starts over.
		if (prepared && source.equals(this.source)) {
			return;
		}
		handler.removeCallbacks(progressRunnable);
		this.source = source;
		initialize();
	}

	/**
	 * 开始播放：已准备好时继续播放，否则先异步准备，准备好后开始并回调onStart
	 */
	public void play() {
		if (prepared) {
			mediaPlayer.start();
			handler.removeCallbacks(progressRunnable);
			handler.post(progressRunnable);
		} else if (source != null && !preparing) {
			// 播放完成后需重新设置数据源
			if (initialized || initialize()) {
				// Cleared before prepareAsync; a second play during preparation is then stopped by
				// preparing rather than sent into prepareAsync twice.
				initialized = false;
				preparing = true;
				mediaPlayer.prepareAsync();
			}
		}
	}

	/** 重置并设置数据源，失败时回调onFailure **/
	private boolean initialize() {
		mediaPlayer.reset();
		prepared = false;
		preparing = false;
		initialized = false;
		try {
			mediaPlayer.setDataSource(source);
			initialized = true;
		} catch (Exception e) {
			Logg.e("Player: cannot open " + source + ": " + e);
			mediaPlayer.reset();
			listener.onFailure("无法播放：" + source);
			// With source null, play does nothing until setSource is called again.
			source = null;
		}
		return initialized;
	}

	/** 暂停 **/
	public void pause() {
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		handler.removeCallbacks(progressRunnable);
	}

	/** 停止，回到未设置音频的状态，并回调onStop **/
	public void stop() {
		handler.removeCallbacks(progressRunnable);
		if (prepared) {
			mediaPlayer.stop();
		}
		// reset is valid in every state this player can reach, so it also covers a player that is
		// still preparing or has failed.
		mediaPlayer.reset();
		prepared = false;
		preparing = false;
		initialized = false;
		source = null;
		// 还没播放过时没有监听
		if (listener != null) {
			listener.onStop();
		}
	}

	public int getSeekTo() {
		return seekTo;
	}

	public void setSeekTo(int seekTo) {
		this.seekTo = seekTo;
	}

	/**
	 * 总时长（毫秒），未准备好时为0
	 */
	public int getDuration() {
		if (prepared) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		preparing = false;
		prepared = true;
		mp.start();
		// onStart gets the total length in milliseconds, the same unit as the onProgress
		// positions.
		listener.onStart(mp.getDuration());
		handler.removeCallbacks(progressRunnable);
		handler.post(progressRunnable);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(progressRunnable);
		// 下次播放重新准备，以便再回调onStart
		prepared = false;
		listener.onCompletion();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		listener.onBufferingUpdate(percent);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logg.e("Player error " + what + ", " + extra + ": " + source);
		handler.removeCallbacks(progressRunnable);
		mp.reset();
		prepared = false;
		preparing = false;
		initialized = false;
		source = null;
		listener.onFailure("播放出错（" + what + ", " + extra + "）");
		// Returning true marks the error as handled, so onCompletion does not also fire.
		return true;
	}
}
