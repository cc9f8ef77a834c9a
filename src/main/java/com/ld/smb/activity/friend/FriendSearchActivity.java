/*
 * Searches members by keyword and lists the results; tapping a result opens FriendDetailActivity
 * for that member. onCreate has to set the content view and inject the fields first, because the
 * listeners and the adapter setup use the injected views. The keyboard search action checks the
 * trimmed text and posts it with the stored access token. FriendSearchCallBack then replaces the
 * adapter's contents with the parsed members. Pull-to-refresh is turned off, so the search action
 * is the only way rows get loaded.
 */
package com.ld.smb.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.adapter.FriendAdapter;
import com.ld.smb.bean.FriendBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FriendSearchActivity extends BaseActivity {
	
	@ViewInject(R.id.btn_cancel)
	private Button btnCancel = null;
	@ViewInject(R.id.edu_search)
	private EditText eduSearch = null;
	@ViewInject(R.id.lst_view)
	private PullToRefreshListView lstView = null;
	
	private FriendAdapter<FriendBean> adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//1、initContentView
		this.initContentView();
		//2、ViewUtils.inject(this);
		ViewUtils.inject(this);
		//3、给responseCallBack赋值
		responseCallBack = new FriendSearchCallBack(this);
		//4、监听器
		this.initSearch();
		//5、封装数据
		this.init();
	}
	
	/** 封装数据 */
	private void init() {
		adapter = new FriendAdapter<FriendBean>(this, R.layout.item_friend, ImageLoaderUtils.buildImageOptions());
		lstView.setMode(PullToRefreshBase.Mode.DISABLED);
		lstView.setAdapter(adapter);
		/** 列表项点击事件 */
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FriendSearchActivity.this, FriendDetailActivity.class);
				// The pull-to-refresh list counts its header row in position, so subtracting one
				// maps position 1 to adapter item 0.
				intent.putExtra("user", adapter.getItem(position-1));
				ActivityManage.intentMigration(FriendSearchActivity.this, intent, true);
			}
		});
	}

	/** 搜索监听器 */
	private void initSearch() {
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel replays a back key press so it goes through onKeyDown, which finishes the
				// activity.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		eduSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					// Flag 3 selects the keyword check, so an empty or all-space keyword sends no
					// request.
					if (inputCheck(3)) {
						// The 3 is the request flag; the callback here does not read it, and the
						// final true is passed through to HttpUtil unchanged.
						HttpUtil.getClient().post(FriendSearchActivity.this, "https://contest.example/index.php?m=member&c=api&a=get_member_list", getSubmitValue(), responseCallBack, 3, true);
					}
					break;
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the search is posted.
				return false;
			}
		});
	}
	
	/** 获取要提交的数据 */
	private List<NameValuePair> getSubmitValue() {
		List<NameValuePair> value = new ArrayList<NameValuePair>();
		value.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(this, "access_token", "")));
		// Trimmed the same way as in inputCheck, so the keyword that is sent is the one that was
		// checked.
		value.add(new BasicNameValuePair("keyword", eduSearch.getText().toString().trim()));
		return value;
	}
	
	/** 输入检查 */
	private boolean inputCheck(int flag) {
		// Any flag other than 3 falls through and returns true, so it never blocks a request.
		boolean result = true;
		switch (flag) {
		case 3:
			if (CheckUtils.isNotEmpty(eduSearch.getText().toString().trim())) {
				result = true;
			}else {
				result = false;
			}
			break;
		}
		return result;
	}

	/** 初始化View */
	private void initContentView() {
		initContentView(R.layout.activity_friend_search).titleVisibility(View.GONE);
	}
	
	//回调函数
	private class FriendSearchCallBack extends ResponseCallBack {

		public FriendSearchCallBack(Context mContext) {
			super(mContext);
		}
		
		@Override
		public void onStart(boolean isLoading) {
			super.onStart(isLoading);
		}

		@Override
		public void onSuccess(int statusCode, String content, int flag) {
			JSONBean jsonBean = super.onResolve(content);
			//请求成功
			if (jsonBean.getCode() == 1) {
				List<JSONObject> datas = jsonBean.getArray();
				// An empty result also clears the old rows, so results from a previous search are
				// not left on screen under the "no results" toast.
				if (datas.size() == 0) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					T.toast(FriendSearchActivity.this, "没有搜索到任何结果");
					return;
				}
				//清空数据
				adapter.clear();
				for (JSONObject jsonObject : datas) {
					// Each FriendBean is built from a freshly obtained, empty Parcel and then
					// filled from its JSON object, and the parcel is recycled right after that
					// item.
					Parcel parcel = Parcel.obtain();
					FriendBean user = new FriendBean(parcel).resolve(jsonObject);
					adapter.add(user);
					parcel.recycle();
				}
				//刷新
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
		
	};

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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
