/*
 * Keeps a static list of live activities that callers add and remove, plus helpers that start a
 * screen and can finish the current one. finishProgram uses that list to finish every tracked
 * screen of a package and then kill the process. It therefore only reaches activities that were
 * passed to add.
 */
package com.ld.smb.common;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理类：保存所有未销毁的Activity，负责页面跳转和退出程序
 */
public class ActivityManage {

	private static ActivityManage INSTANCE = null;
	/** 未销毁的Activity，按创建顺序 **/
	private static final List<Activity> ACTIVITIES = new ArrayList<Activity>();

	private ActivityManage() {
	}

	public static synchronized ActivityManage getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ActivityManage();
		}
		return INSTANCE;
	}

	/** 添加Activity（onCreate时） **/
	public static void add(Activity activity) {
		// The list accepts duplicates and remove drops only the first match, so each add needs
		// exactly one remove.
		ACTIVITIES.add(activity);
	}

	/** 移除Activity（onDestroy时） **/
	public static void remove(Activity activity) {
		ACTIVITIES.remove(activity);
	}

	/**
	 * 跳转到cls页面
	 * @param activity 当前页面
	 * @param cls 目标页面
	 * @param isFinish true 跳转后关闭当前页面
	 */
	public static void intentMigration(Activity activity, Class<?> cls, boolean isFinish) {
		intentMigration(activity, new Intent(activity, cls), isFinish);
	}

	/**
	 * 按intent跳转
	 * @param activity 当前页面
	 * @param intent
	 * @param isFinish true 跳转后关闭当前页面
	 */
	public static void intentMigration(Activity activity, Intent intent, boolean isFinish) {
		activity.startActivity(intent);
		if (isFinish) {
			activity.finish();
		}
	}

	/**
	 * 退出程序：关闭该包名下所有未销毁的Activity，然后结束本进程
	 * @param packageName 应用包名
	 */
	public static void finishProgram(String packageName) {
		// Iterates over a copy, so ACTIVITIES can change during the loop without a
		// ConcurrentModificationException.
		List<Activity> activities = new ArrayList<Activity>(ACTIVITIES);
		for (Activity activity : activities) {
			if (packageName.equals(activity.getPackageName())) {
				activity.finish();
			}
		}
		ACTIVITIES.removeAll(activities);
		// Kills the current process at once; code after a call to finishProgram does not get to
		// run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
