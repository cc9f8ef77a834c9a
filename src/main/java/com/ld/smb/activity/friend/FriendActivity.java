/*
 * Shows the signed-in user's friends in a PullToRefreshListView with pulling disabled. onCreate
 * builds the title bar, where back finishes and add opens FriendSearchActivity. It then injects
 * the views, stores a FriendCallBack in the inherited responseCallBack field, and creates the
 * adapter in init. Every onResume posts the stored access token to the friend-list endpoint, so
 * the list reloads whenever the screen returns to the foreground, for example from the detail or
 * search screen. On a code of 1, the callback replaces the adapter contents with friends parsed
 * from the JSON array. Tapping a row opens FriendDetailActivity with that FriendBean as the "user"
 * extra.
 */
package com.ld.smb.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.adapter.FriendAdapter;
import com.ld.smb.bean.FriendBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.common.ActivityManage;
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

public class FriendActivity extends BaseActivity {

	@ViewInject(R.id.lst_view)
	private PullToRefreshListView lstView = null;

	private FriendAdapter<FriendBean> adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		// This must be assigned before onResume, which passes responseCallBack to the first
		// request.
		responseCallBack = new FriendCallBack(this);
		init();
	}

	private void init() {
		adapter = new FriendAdapter<FriendBean>(this, R.layout.item_friend,
				ImageLoaderUtils.buildImageOptions());
		// DISABLED turns off pull-to-refresh gestures; reloading happens only through onResume.
		lstView.setMode(PullToRefreshBase.Mode.DISABLED);
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FriendActivity.this,
						FriendDetailActivity.class);
				// PullToRefreshListView adds a header row to its list, so item positions are
				// shifted by one: the first friend arrives as position 1 and maps to adapter index
				// 0.
				intent.putExtra("user", adapter.getItem(position - 1));
				ActivityManage.intentMigration(FriendActivity.this, intent,
						false);
			}
		});
	}

	private List<NameValuePair> getSubmitValue() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token",
				PreferencesUtils.getString(this, "access_token", "")));
		return params;
	}

	@SuppressWarnings("deprecation")
	private void initContentView() {
		initContentView(R.layout.activity_friend)
				.title(getResString(R.string.myFriend))
				.left(R.drawable.common_button_back, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				})
				.right(R.drawable.common_button_add, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ActivityManage.intentMigration(FriendActivity.this,
								FriendSearchActivity.class, false);
					}
				});
	}

	@Override
	protected void onResume() {
		// This runs on every resume, including the first one right after onCreate, and before
		// super.onResume.
		HttpUtil.getClient().post(
				this,
				"https://members.example/index.php?m=member&c=api&a=get_friend_list",
				getSubmitValue(), responseCallBack, 0, true);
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

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class FriendCallBack extends ResponseCallBack {

		public FriendCallBack(Context context) {
			super(context);
		}

		@Override
		public void onStart(boolean isLoading) {
			super.onStart(isLoading);
		}

		@Override
		public void onSuccess(int statusCode, String response, int flag) {
			JSONBean jsonBean = super.onResolve(response);
			// Only code 1 updates the list; any other code leaves the current rows unchanged.
			if (jsonBean.getCode() == 1) {
				List<JSONObject> datas = jsonBean.getArray();
				// Clearing first makes each reload replace the rows instead of appending
				// duplicates.
				adapter.clear();
				for (JSONObject jsonObject : datas) {
					// A blank Parcel is passed to the FriendBean constructor, and resolve then
					// fills the bean from the JSON object. The Parcel goes back to the pool via
					// recycle after each friend.
					Parcel parcel = Parcel.obtain();
					FriendBean user = new FriendBean(parcel)
							.resolve(jsonObject);
					adapter.add(user);
					parcel.recycle();
				}
				adapter.notifyDataSetChanged();
				// An empty array leaves the list cleared and shows a toast.
				if (datas.size() == 0) {
					T.toast(FriendActivity.this, "没有搜索到任何结果");
				}
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
}
