/*
 * Process-wide application object that holds the login flag and current user shared across
 * screens, and sets up app-wide services at startup. onCreate first creates the activity manager,
 * then calls ProjectUtils.init. If that returns false, the program is finished and nothing else is
 * set up; otherwise the database, crash handler, image loader and map SDK are initialized in that
 * order. Screens read and write the login state through the getters and setters, and isLogin
 * starts true until something calls setLogin(false).
 */
package com.ld.smb;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.ProjectUtils;
import com.ld.smb.common.utils.UncaughtExceptionHandler;
import com.ld.smb.common.utils.Utils;
import com.ld.smb.db.DBUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 项目名称：SMB com.ld.smb.SMBApplication
 * 类描述：应用中共享变量
 */
public class SMBApplication extends Application {
	
	private boolean isLogin = true; //标记是否为登录用户，false表示游客

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public UserBean getUserBean() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	/**
	 * Stays null until setUser is called, so getUserBean returns null for a guest or when no
	 * stored user matched.
	 */
	private UserBean user = null;//用户信息
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 添加Activity控制类到程序
        ActivityManage.getInstance();
		if(!ProjectUtils.init()) {
			ActivityManage.finishProgram(getPackageName());
		} else {
			DBUtils.getInstance(getApplicationContext());//创建数据库，已适配xUtils
			UncaughtExceptionHandler ueHandler = UncaughtExceptionHandler.getInstance(); //异常捕获
			ueHandler.init(getApplicationContext());
			//imageLoader
			imageLoader();
			// 以应用的Context初始化百度SDK
	        initBaiduSDK();
		}
	}
	
	/**
	 * Memory-cached images are capped at the screen size, downloads use three threads below normal
	 * priority, and only one size per image is kept in memory. Connections time out at 5 s to
	 * connect and 30 s to read, the disk cache holds 80 MB under MD5-hashed file names, and the
	 * newest queued request is served first.
	 */
	private void imageLoader() {
		//ImageLoader
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
	        .memoryCacheExtraOptions(Utils.getScreenWidth(getApplicationContext()), Utils.getScreenHeight(getApplicationContext()))
	        .threadPoolSize(3)
	        .threadPriority(Thread.NORM_PRIORITY - 2)
	        .denyCacheImageMultipleSizesInMemory()
	        .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout = 5 s, readTimeout = 30 s
	        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
	        .diskCacheSize(80 * 1024 * 1024) // 80 Mb
	        .tasksProcessingOrder(QueueProcessingType.LIFO)
	        .writeDebugLogs() // Remove for release app
	        .build();
		// The loader must be initialized before any ImageLoader.getInstance() display call
		// elsewhere in the app.
		ImageLoader.getInstance().init(config);
	}
	
	// 初始化百度SDK
	private void initBaiduSDK() {
		SDKInitializer.initialize(this);
	}
}
