/*
 * Records microphone audio to a file through one MediaRecorder and tells an optional
 * RecorderListener when recording starts and when it stops. The constructor creates the
 * MediaRecorder, start configures, prepares and starts it, and stop stops and releases it and then
 * nulls the field. A Recorder therefore records only once: after stop, another start needs a new
 * instance. getInstance returns a new Recorder on every call.
 */
package com.ld.smb.common.recorder;

import android.media.MediaRecorder;

import com.ld.smb.imp.RecorderListener;

import java.io.IOException;

public class Recorder {

	private static Recorder RECORDER = null;

	private MediaRecorder mediaRecorder = null;
	private RecorderListener listener = null;
	private String outputFile;

	public Recorder() {
		mediaRecorder = getMediaRecorder();
	}

	public static Recorder getInstance() {
		RECORDER = new Recorder();
		return RECORDER;
	}

	/**
	 * Each call replaces the field that start and stop use with a new MediaRecorder.
	 */
	public MediaRecorder getMediaRecorder() {
		mediaRecorder = new MediaRecorder();
		return mediaRecorder;
	}

	public RecorderListener getListener() {
		return listener;
	}

	public void setListener(RecorderListener listener) {
		this.listener = listener;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	/** 开始录音，音频写入outputFile **/
	public void start(String outputFile) {
		setOutputFile(outputFile);
		try {
			// MediaRecorder needs this order: audio source, then output format, then output file
			// and encoder, and prepare last.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频文件的来源为麦克风
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);// 设置输出格式
			mediaRecorder.setOutputFile(outputFile);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频文件的编码为AMR_NB
			mediaRecorder.prepare();
		} catch (IOException e) {
			// An unprepared recorder must not start; the failure goes up with its cause.
			throw new IllegalStateException("prepare failed: " + outputFile, e);
		}

		// This runs only after prepare has succeeded; a prepare failure has already thrown above.
		mediaRecorder.start();

		if (listener != null) {
			listener.onStart();
		}
	}

	/** 停止录音并释放MediaRecorder **/
	public void stop() {
		// After release the MediaRecorder cannot be used again, so the field is cleared. A second
		// stop then finds null.
		mediaRecorder.stop();
		mediaRecorder.release();
		mediaRecorder = null;

		if (listener != null) {
			// The listener receives the path passed to the most recent start.
			listener.onStop(getOutputFile());
		}
	}
}
