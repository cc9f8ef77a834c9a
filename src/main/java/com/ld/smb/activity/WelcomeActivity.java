/*
 * Splash screen that shows the version, fires a startup request for museum data, starts push and
 * analytics, and then decides the login state before opening the main screen. LocateDataCallBack
 * parses each reply entry into a museum and its list of locations. It then replaces the local
 * museum, museum-picture and location tables with that data. The timer task reads the saved access
 * token, looks up the matching stored user, and either sets the application's user or marks a
 * guest. The reply and the timer are not ordered against each other, so navigation can happen
 * before the tables are refreshed.
 */
package com.ld.smb.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.temp.MainTempActivity;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.LocationBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.bean.PictureBean;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.AppUtils;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 项目名称：SMB com.ld.smb.activity.WelcomeActivity
 * 类描述：欢迎页面，实现界面之间的跳转
 */
public class WelcomeActivity extends BaseActivity {
	@ViewInject(R.id.txv_version)
	private TextView txvVersion = null;
	/**
	 * The scheduled task runs on this timer's background thread, so its database lookup and
	 * navigation happen off the UI thread.
	 */
	private Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		// This must be set before initData, because the POST is given responseCallBack.
		responseCallBack = new LocateDataCallBack(this);
		initVersion();
		initData();
		initPush();
		initUMeng();
		
		// After 1.5 s the stored login is resolved and the main screen opens, whether or not the
		// init request has answered; a screen closed before then opens nothing.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {	
				//打开首页
				try {
					String accessToken = PreferencesUtils.getString(WelcomeActivity.this, "access_token","");
					// An empty token means a guest, with no database lookup. A token with no
					// matching UserBean row is also a guest. When a user is found, isLogin keeps
					// its default of true.
					if (CheckUtils.isNotEmpty(accessToken)) {
						/*
						 * access_token是用户登录后，会返回的值，根据该key，查询是否有该用户的相关信息
						 */
						DbUtils db = DBUtils.getInstance(WelcomeActivity.this);
						// findFirst yields null when no row has this token, and the null check
						// below treats that as a guest.
						UserBean u = db.findFirst(Selector.from(UserBean.class)
								.where(WhereBuilder.b("accessToken", "=", PreferencesUtils.getString(WelcomeActivity.this, "access_token",""))));
						
						//当前是登录用户
						if (null != u) {
							application.setUser(u);
						} else {
							//当前是游客
							application.setLogin(false);
						}
					} else {
						//当前是游客
						application.setLogin(false);
					}
				} catch (DbException e) {
					// On a database error the state keeps its defaults (isLogin true, user null),
					// and navigation below still runs.
					e.printStackTrace();
				}
				
				ActivityManage.intentMigration(WelcomeActivity.this, MainTempActivity.class, true);
			}
		}, 1500);
	}
	
	private class LocateDataCallBack extends ResponseCallBack {
		public LocateDataCallBack(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, String response, int index) {
			JSONBean jsonBean = super.onResolve(response);
			
			// Code 1 is the success case; any other code shows the server's message as a toast.
			if (jsonBean.getCode() == 1) {
				List<JSONObject> jsonList = jsonBean.getArray();
				
				// An empty array is reported to the user and leaves the local tables untouched.
				if (jsonList.size() != 0) {
					JSONObject jsonObject;
					// Keyed by MuseumBean, so entries that MuseumBean.equals treats as the same
					// keep only the last location list, and iteration order is unspecified.
					Map<MuseumBean, List<LocationBean>> infoMap = new HashMap<MuseumBean, List<LocationBean>>();
					MuseumBean museumBean;
					JSONObject museumJson;
					LocationBean locationbean;
					JSONObject macJson;
					List<LocationBean> locationList;
					
					for (int i = 0; i < jsonList.size(); i++) {
						jsonObject = jsonList.get(i);
						
						// A fresh Parcel is obtained for each bean constructor and recycled once
						// resolve has returned.
						Parcel source = Parcel.obtain();
						museumJson = jsonObject.optJSONObject("museum");
						museumBean = new MuseumBean(source).resolve(museumJson);
						source.recycle();
						
						locationList = new LinkedList<LocationBean>();
						
						JSONArray macjArray = jsonObject.optJSONArray("macs");
						// A missing macs array gives the museum an empty location list rather than
						// skipping it.
						if (null != macjArray) {
							for (int k = 0; k < macjArray.length(); k++) {
								macJson = macjArray.optJSONObject(k);
								source = Parcel.obtain();
								locationbean = new LocationBean(source).resolve(macJson);
								// Each location row is linked to its museum by id.
								locationbean.setMuseum_id(museumBean.getMuseum_id());
								source.recycle();//对象回收
								locationList.add(locationbean);
							}
						}
						infoMap.put(museumBean, locationList);
					}
					
					if (!infoMap.isEmpty()) { //更新本地数据总是使用服务器最新的
						try {
							DbUtils db = DBUtils.getInstance(WelcomeActivity.this);
							// Old data is cleared first: all museums, then pictures whose tar_id
							// contains MU, then all locations. Afterwards the museums, their
							// pictures and their locations are saved in that order.
							db.deleteAll(MuseumBean.class);//删除表中所有记录
							List<PictureBean> picList = db.findAll(Selector.from(PictureBean.class).where(
									WhereBuilder.b("tar_id", "LIKE", "%MU%")));
							db.deleteAll(picList);//删除介绍该博物馆的图片
							db.deleteAll(LocationBean.class);
							
							Set<MuseumBean> museumSet = infoMap.keySet();
							// Copying the key set into a list gives one fixed order for saving
							// museums and then each museum's pictures.
							List<MuseumBean> museumList = new ArrayList<MuseumBean>(museumSet);
							db.saveAll(museumList);
							List<PictureBean> pics;
							for (int i = 0; i < museumList.size(); i++) {
								pics = museumList.get(i).getPictures();
								db.saveAll(pics);
							}
							
							// Location lists are saved per museum by looking each key up in
							// infoMap again.
							Iterator<MuseumBean> iterator = museumSet.iterator();
							List<LocationBean> locationList2;
							while (iterator.hasNext()) {
								museumBean =iterator.next();
								locationList2 = infoMap.get(museumBean);
								db.saveAll(locationList2);
							}
							
						} catch (DbException e) {
							// A database error here is only logged: no toast is shown, and the
							// timer still opens the main screen.
							e.printStackTrace();
						}
					}
				} else {
					T.toast(WelcomeActivity.this, "没有搜索到任何结果");
				}
				
			} else {
				T.toast(WelcomeActivity.this, jsonBean.getMessage());
			}
		}
	}
	
	private void initVersion() {
		// For example, a version name of 1.0 shows as V1.0.
		txvVersion.setText("V" + AppUtils.getVersionName(this));
	}
	
	private void initPush() {
		//初始化Push服务
		PushManager.getInstance().initialize(this.getApplicationContext());
	}
	
	//初始化友盟统计
	private void initUMeng() {
		/*在友盟统计条目中不显示activity的启动耗时*/
		MobclickAgent.openActivityDurationTrack(false);
	    MobclickAgent.updateOnlineConfig(this);
	    AnalyticsConfig.enableEncrypt(true); //开启日志格式加密
	}
	
	private void initData() {
		// Posts the empty parameter list from getSubmitValue, and the reply is handled by
		// responseCallBack.
		HttpUtil.getClient().post(this, "http://api.example/museum/handset/guide/init", getSubmitValue(), responseCallBack, 0, false);
	}
	
	private List<NameValuePair> getSubmitValue() {
		return new ArrayList<NameValuePair>();
	}
	
	private void initContentView() {
		// The title bar is hidden for the splash layout.
		super.initContentView(R.layout.activity_welcome).titleVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is never null here, because onCreate always creates it.
		timer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, Back included, falls through to the default handling.
		switch (keyCode) {
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
