/*
 * Installs a process-wide crash handler that writes a text report for each uncaught exception,
 * then passes the exception to whatever default handler was set before it. getInstance gives the
 * single shared object. init must run before any crash, because saveCrashLog reads the stored
 * Context. The report is built in memory and then written as UTF-8 to a new file.
 */
package com.ld.smb.common.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局异常捕获：把崩溃信息写入 ProjectUtils.LOG_PATH 下的日志文件，再交给系统原来的处理器
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static UncaughtExceptionHandler INSTANCE = null;

	private Context context = null;
	/** 系统默认的异常处理器 **/
	private Thread.UncaughtExceptionHandler defaultHandler = null;

	private UncaughtExceptionHandler() {
	}

	public static synchronized UncaughtExceptionHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UncaughtExceptionHandler();
		}
		return INSTANCE;
	}

	/**
	 * 注册为默认异常处理器；重复调用不会把自己当作原处理器
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check a second init would store the handler itself as defaultHandler, and
		// uncaughtException would then call itself without end.
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is saved before chaining because the previous handler may end the process; if no
		// handler was set before init, the exception stops here after logging.
		saveCrashLog(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 写入 LOG_PATH/crash-时间.log **/
	private void saveCrashLog(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("time: " + TimeUtils.formatTime());
		printWriter.println("package: " + context.getPackageName());
		printWriter.println("version: " + AppUtils.getVersionName(context));
		printWriter.println("device: " + Build.MANUFACTURER + " " + Build.MODEL);
		printWriter.println("android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
		printWriter.println("thread: " + thread.getName());
		ex.printStackTrace(printWriter);
		printWriter.close();

		FileOutputStream fos = null;
		try {
			File dir = ProjectUtils.createDir(ProjectUtils.LOG_PATH);
			// The millisecond part of the name keeps two crashes in the same second from writing
			// to the same file.
			File file = new File(dir, "crash-" + TimeUtils.formatDate("yyyyMMdd-HHmmss-SSS") + ".log");
			fos = new FileOutputStream(file);
			fos.write(writer.toString().getBytes("UTF-8"));
			Logg.e("crash log: " + file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
