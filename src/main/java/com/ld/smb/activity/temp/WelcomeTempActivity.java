/*
 * Runs the first-launch welcome screen: a four-page image pager with dot indicators, where either
 * button leads to MainNewActivity. onCreate sets the layout, injects views and builds the pager.
 * Only when the local database holds no MuseumBean row, it posts a request, and LocateDataCallBack
 * turns the reply into museum, picture and location rows that replace the stored ones. It also
 * starts the push and MobclickAgent setup and restores the logged-in user by matching the stored
 * access_token against saved UserBean rows. responseCallBack must be assigned before initData
 * runs, because the request is handed that callback at that moment.
 */
package com.ld.smb.activity.temp;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.LocationBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.bean.PictureBean;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.version.update.CheckVersionTask;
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

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 欢迎
 * 
 */
public class WelcomeTempActivity extends BaseActivity {

	/**
	 * Filled by ViewUtils.inject in onCreate and null until then, so init must run after
	 * injection.
	 */
	@ViewInject(R.id.vp_view)
	private ViewPager vpDetail = null;

	/**
	 * Holds the four inflated page views; the adapter hands out these same instances instead of
	 * inflating a view for each position.
	 */
	private List<View> pageList = null;
	/**
	 * Page images in display order; init reads indexes 0 to 3, so its loop count and this array's
	 * length must agree.
	 */
	int[] imgs ={ 
			R.drawable.img_welcome_1,
			R.drawable.img_welcome_2,
			R.drawable.img_welcome_3,
			R.drawable.img_welcome_4 
			};
	/**
	 * Start button, shown only while the last page (index 3) is selected.
	 */
	@ViewInject(R.id.btn_kqwhxb)
	private Button btnKQWHXB = null;
	@ViewInject(R.id.btn_tg)
	private Button btnTG = null;
	//小点
	@ViewInject(R.id.point_1)
	private View point1 = null;
	@ViewInject(R.id.point_2)
	private View point2 = null;
	@ViewInject(R.id.point_3)
	private View point3 = null;
	@ViewInject(R.id.point_4)
	private View point4 = null;
	/**
	 * Dot indicators indexed by page position; filled in onCreate after init has installed the
	 * page listener that reads it.
	 */
	private View[] views = new View[4];
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		//检测版本更新
		CheckVersionTask  checkVersionTask = new CheckVersionTask(this);
		checkVersionTask.run();
		
		// Must be set before initData, which passes this callback to the request.
		responseCallBack = new LocateDataCallBack(this);
		init();
		initData();
		initPush();//初始化推送
		initUMeng();//初始化友盟统计
		views[0] = point1;
		views[1] = point2;
		views[2] = point3;
		views[3] = point4;
		/**
		 * 检查登录
		 */
		try {
			// Login state is restored locally. A non-empty stored token is looked up among saved
			// UserBean rows: a match is handed to application, and no match or no token clears the
			// login flag. A DbException leaves the state untouched and is only printed.
			String accessToken = PreferencesUtils.getString(this, "access_token", "");
			if (CheckUtils.isNotEmpty(accessToken)) {
				// The query reads the preference again rather than reusing accessToken; both reads
				// use the same key and default.
				UserBean user = DBUtils.getInstance(this).findFirst(Selector.from(UserBean.class).where(WhereBuilder.b("accessToken", "=",
						PreferencesUtils.getString(this, "access_token", ""))));
				if (user != null) {
					application.setUser(user);
				}else {
					application.setLogin(false);
				}
			}else {
				application.setLogin(false);
				
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 初始化
	 */
	private void init() {
		this.pageList = new ArrayList<View>(4);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Builds one page per image; CENTER_CROP makes each image fill its page and crops the
		// overflow.
		for (int i = 0; i < 4; i++) {
			View detailView = inflater.inflate(R.layout.item_image_detail, null);
			ImageView imgDetail = (ImageView) detailView.findViewById(R.id.img_detail);
			imgDetail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgDetail.setImageResource(imgs[i]);

			pageList.add(detailView);
		}

		// Pages are never recycled. instantiateItem attaches the prebuilt view for the position
		// and returns that view as the key, which is why isViewFromObject can compare by identity;
		// destroyItem detaches the same view.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public int getCount() {
				return pageList.size();
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pageList.get(position));
			}

			public View instantiateItem(ViewGroup container, int position) {
				View currentView = pageList.get(position);
				container.addView(currentView);
				return currentView;
			}
		};

		vpDetail.setAdapter(pagerAdapter);
		vpDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Example: selecting position 1 hides the start button, gives views[1] the
				// welcome_point_2 background and gives the other three welcome_point_1.
				if (position==3) {
					btnKQWHXB.setVisibility(View.VISIBLE);
				}else {
					btnKQWHXB.setVisibility(View.GONE);
				}

				for (int i = 0; i < views.length; i++) {
					if (i==position) {
						views[i].setBackgroundResource(R.drawable.welcome_point_2);
					}else {
						views[i].setBackgroundResource(R.drawable.welcome_point_1);
					}
				}
				
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		btnKQWHXB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both buttons make this identical call, so skipping and finishing the pages
				// behave the same.
				ActivityManage.intentMigration(WelcomeTempActivity.this, MainNewActivity.class, true);
			}
		});

		btnTG.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityManage.intentMigration(WelcomeTempActivity.this, MainNewActivity.class, true);
			}
		});
		
	}
	
	/**
	 * 初始化推送
	 */
	private void initPush() {
		PushManager.getInstance().initialize(getApplicationContext());
	}
	
	/**
	 * 初始化友盟统计
	 */
	private  void initUMeng() {
		//关闭默认的统计方案
		MobclickAgent.openActivityDurationTrack(false);
		//开启在线更新
		MobclickAgent.updateOnlineConfig(this);
		//设置加密
		AnalyticsConfig.enableEncrypt(true);
	}
	
	/**
	 * Returns a new empty list, so the init request carries no form fields.
	 */
	private  List<NameValuePair>  getSubmitValue(){
		return new ArrayList<NameValuePair>();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		try {
			// Any single MuseumBean row counts as already initialised, so the request runs only
			// when no museum is stored.
			MuseumBean  museumBean = DBUtils.getInstance(this).findFirst(MuseumBean.class);
			if (museumBean==null) {
				//未初始化数据
				HttpUtil.getClient().post(this, "http://guide.example/Museum/handset/guide/init", getSubmitValue(), this.responseCallBack, 0,true);
				
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置布局
	 */
	private void initContentView() {
		super.initContentView(R.layout.activity_welcome_temp).titleVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call so each resume has a matching pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, including back, falls through to the default handling.
		switch (keyCode) {
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	
	
	/**
	 * 页面回调业务处理
	 * 
	 */
	private class LocateDataCallBack extends ResponseCallBack {

		public LocateDataCallBack(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, String response, int code) {
			// Only a code of 1 is treated as success; any other code shows the server's message.
			JSONBean jsonBean = super.onResolve(response);
			if (jsonBean.getCode() == 1) {
				List<JSONObject> jsonList = jsonBean.getArray();
				// An empty array returns before the database is touched, so the existing data
				// stays.
				if (jsonList.size()==0) {
					return;
				}
				
				Map<MuseumBean,List<LocationBean>> infoMap = new HashMap<MuseumBean,List<LocationBean>>();
				MuseumBean museumBean = null;
				LocationBean  locationBean = null;
				// Each bean is built from a freshly obtained Parcel that is recycled right after
				// its constructor and resolve call, so no Parcel outlives the bean it helped
				// build.
				Parcel source = null;
				for (JSONObject jsonObject : jsonList) {
					//MuseumBean
					source = Parcel.obtain();
					JSONObject museumJson = jsonObject.optJSONObject("museum");
					museumBean = new MuseumBean(source).resolve(museumJson);
					source.recycle();
					//LocationBeans
					List<LocationBean> locationList = new LinkedList<LocationBean>();
					// A museum without a "macs" array still gets an empty list and is saved with
					// no locations.
					JSONArray macjArray = jsonObject.optJSONArray("macs");
					if (macjArray!=null) {
						for (int i = 0; i < macjArray.length(); i++) {
							JSONObject macJson = macjArray.optJSONObject(i);
							source = Parcel.obtain();
							locationBean = new LocationBean(source).resolve(macJson);
							// Links each location to its museum through museum_id, since the
							// pairing otherwise exists only in the map.
							locationBean.setMuseum_id(museumBean.getMuseum_id());
							source.recycle();
							locationList.add(locationBean);
						}
					}
					
					// Entries whose MuseumBean keys are equal under equals collapse into one, and
					// the later list replaces the earlier.
					infoMap.put(museumBean, locationList);
				}
				
				if (infoMap.isEmpty()) {
					return;
				}
				
				
				try {
					DbUtils db = DBUtils.getInstance(WelcomeTempActivity.this);
					//库存数据清空
					db.deleteAll(MuseumBean.class);
					List<PictureBean> picList = db.findAll(Selector.from(PictureBean.class).where(WhereBuilder.b("tar_id", "LIKE", "%MU%")));
					db.deleteAll(picList);
					db.deleteAll(LocationBean.class);
					
					//新数据保存
					Set<MuseumBean> museumSet = infoMap.keySet();
					List<MuseumBean> museumList = new ArrayList<MuseumBean>(museumSet);
					// Museums are saved first, then each museum's pictures, then the location
					// lists, all in the key set's order.
					db.saveAll(museumList);
					for (int i = 0; i < museumList.size(); i++) {
						List<PictureBean> pics = museumList.get(i).getPictures();
						db.saveAll(pics);
					}
					
					Iterator<MuseumBean> museumIterator = museumSet.iterator();
					while (museumIterator.hasNext()) {
						museumBean = museumIterator.next();
						List<LocationBean> locationList = infoMap.get(museumBean);
						db.saveAll(locationList);
					}
					
				} catch (DbException e) {
					e.printStackTrace();
				}
				
			}else {
				T.toast(WelcomeTempActivity.this, jsonBean.getMessage());
			}
			
		}
	}

}
