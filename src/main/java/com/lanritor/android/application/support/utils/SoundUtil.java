/*
 * Records audio to AMR files through one shared MediaRecorder. initMedia() must run before each
 * recording: it releases any old recorder and creates a new one with the microphone source.
 * startRecord then sets format, encoder and output file, prepares and starts. stopRecord stops and
 * releases, so the next recording needs initMedia again. A failure in startRecord also releases,
 * after which start, stop and amplitude calls do nothing.
 */
package com.lanritor.android.application.support.utils;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音
 */
public class SoundUtil {
	private static SoundUtil instance;
	private MediaRecorder recorder;

	public static synchronized SoundUtil getInstance() {
		if(instance == null){
			instance = new SoundUtil();
		}
		return instance;
	}

	/**
	 * 准备录音机，麦克风不可用时抛出异常
	 */
	public static void initMedia() throws Exception {
		SoundUtil util = getInstance();
		util.release();
		MediaRecorder recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		util.recorder = recorder;
	}

	/**
	 * 录音文件的保存路径：缓存目录下以会话id与时间命名
	 */
	public String getFilePath(Context con, String id) {
		return new File(SDCardUtils.getSaveLongPath(con), id + "_" + System.currentTimeMillis() + ".amr").getPath();
	}

	public void startRecord(Context con, String path) {
		if(recorder == null){
			return;
		}
		try {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			Reporter.e("startRecord()", e);
			release();
		} catch (RuntimeException e) {
			Reporter.e("startRecord()", e);
			release();
		}
	}

	public void stopRecord() {
		if(recorder != null){
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				Reporter.e("stopRecord()", e);
			}
			release();
		}
	}

	/**
	 * 当前音量，大约在0到12之间
	 */
	public double getAmplitude() {
		// getMaxAmplitude peaks at 32767, which divides to about 12.1, and it reports the peak
		// since the previous call.
		return recorder == null ? 0 : recorder.getMaxAmplitude() / 2700.0;
	}

	private void release() {
		if(recorder != null){
			recorder.release();
			recorder = null;
		}
	}
}
