/*
 * Downloads an update APK over HttpURLConnection into a fixed file under the download directory,
 * and reports the total size and the running progress to a Handler. It must run off the main
 * thread. Both streams and the connection are closed in finally, also when an IOException is
 * thrown.
 */
package com.ld.smb.common.utils;

import android.os.Handler;

import com.ld.smb.version.update.CheckVersionTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新工具类
 */
public class UpdateUtils {

	/** 下载的安装包文件名，保存在 ProjectUtils.DOWNLOAD_PATH **/
	public static final String APK_NAME = "SMB_update.apk";

	/**
	 * 从服务器下载新版本安装包。开始时以 CheckVersionTask.DIALOG_UPDATE_MAX 发送总字节数（arg1），
	 * 之后每读一段以 CheckVersionTask.DIALOG_UPDATE_PROGRESS 发送已下载的字节数（arg1）。
	 * 在子线程中调用。
	 * @param path 下载地址
	 * @param handler 接收进度的Handler
	 * @return 下载好的文件
	 * @throws IOException 连接失败、服务器没有返回200或读写失败
	 */
	public static File getFileFromServer(String path, Handler handler) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// Any status other than 200 ends the call before the target file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Download failed, HTTP " + conn.getResponseCode() + ": " + path);
			}
			// 文件总大小
			handler.obtainMessage(CheckVersionTask.DIALOG_UPDATE_MAX, conn.getContentLength(), 0).sendToTarget();

			// The file name never changes, and FileOutputStream truncates an existing file, so
			// each download replaces the last one.
			File file = new File(ProjectUtils.createDir(ProjectUtils.DOWNLOAD_PATH), APK_NAME);
			is = new BufferedInputStream(conn.getInputStream());
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			int current = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				// current is the running total, so reads of 8192 and 4000 bytes send 8192 and then
				// 12192; the total sent earlier is -1 when the server gives no length.
				current += len;
				// 当前下载进度
				handler.obtainMessage(CheckVersionTask.DIALOG_UPDATE_PROGRESS, current, 0).sendToTarget();
			}
			fos.flush();
			return file;
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
			conn.disconnect();
		}
	}
}
