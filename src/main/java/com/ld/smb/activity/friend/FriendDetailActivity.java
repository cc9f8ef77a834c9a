/*
 * Shows one person's profile, received as the Parcelable "user" extra, with a button that deletes
 * or adds them as a friend depending on getIsFriend. A value of 1 sends a del_friend request, and
 * 0 sends add_friend. Both send the access token and user id. The isFriend value is also passed as
 * the request flag and comes back in FriendDetailCallBack.onSuccess, where it selects the success
 * toast before the screen closes. The activity never changes user itself; FriendActivity reloads
 * its list on resume, so the change shows up there.
 */
package com.ld.smb.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.bean.FriendBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.MyOnClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendDetailActivity extends BaseActivity {

	@ViewInject(R.id.txv_name)
	private TextView txvName = null;
	@ViewInject(R.id.txv_nickname)
	private TextView txvNickname = null;
	@ViewInject(R.id.txv_phone)
	private TextView txvPhone = null;
	@ViewInject(R.id.txv_signature)
	private TextView txvSignature = null;
	@ViewInject(R.id.btn_friend)
	private Button btnFriend = null;

	private FriendBean user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		// This is set before init, because the button's listener passes responseCallBack to both
		// requests.
		responseCallBack = new FriendDetailCallBack(this);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// If the extra is missing, user stays null and init leaves all the fields at their
				// layout defaults.
				user = bundle.getParcelable("user");
			}
		}
		init();
	}

	private void init() {
		if (user != null) {
			txvName.setText(user.getNickname());
			// Both the name row and the nickname row show getNickname.
			txvNickname.setText(user.getNickname());
			txvPhone.setText(user.getMobile());
			txvSignature.setText(user.getSignature());
			// isFriend values other than 0 or 1 leave the button text as the layout defines it.
			if (user.getIsFriend() == 1) {
				btnFriend.setText("删除好友");
			} else if (user.getIsFriend() == 0) {
				btnFriend.setText("添加好友");
			}
		}

		View.OnClickListener onClicklistener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.btn_friend:
					// The current isFriend value doubles as the request flag, so onSuccess can
					// tell a delete (1) from an add (0).
					if (user.getIsFriend() == 1) {
						HttpUtil.getClient().get(
								FriendDetailActivity.this,
								"https://members.example/index.php?m=member&c=api&a=del_friend",
								getSubmitValue(user.getIsFriend()),
								responseCallBack, user.getIsFriend(), true);
						// This break leaves the switch straight after the delete request, so the
						// add branch cannot also run.
						break;
					} else if (user.getIsFriend() == 0) {
						HttpUtil.getClient().get(
								FriendDetailActivity.this,
								"https://members.example/index.php?m=member&c=api&a=add_friend",
								getSubmitValue(user.getIsFriend()),
								responseCallBack, user.getIsFriend(), true);
					}
					break;

				default:
					break;
				}
			}
		};
		btnFriend.setOnClickListener(onClicklistener);
	}

	private List<NameValuePair> getSubmitValue(int flag) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Both known flags build the same token and userid pair; any other flag returns an empty
		// list.
		switch (flag) {
		case 0:
			params.add(new BasicNameValuePair("access_token",
					PreferencesUtils.getString(this, "access_token", "")));
			// The id is turned into a string by concatenation for the form value.
			params.add(new BasicNameValuePair("userid", user.getId() + ""));
			break;
		case 1:
			params.add(new BasicNameValuePair("access_token",
					PreferencesUtils.getString(this, "access_token", "")));
			params.add(new BasicNameValuePair("userid", user.getId() + ""));
			break;

		default:
			break;
		}

		return params;
	}

	@SuppressWarnings("deprecation")
	private void initContentView() {
		initContentView(R.layout.activity_friend_detail).left(
				R.drawable.common_button_back, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				});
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

	private class FriendDetailCallBack extends ResponseCallBack {

		public FriendDetailCallBack(Context context) {
			super(context);
		}

		@Override
		public void onStart(boolean isLoading) {
			super.onStart(isLoading);
		}

		@Override
		public void onSuccess(int statusCode, String response, int flag) {
			JSONBean jsonBean = super.onResolve(response);
			// Code 1 is success: a toast for the action named by flag, then the screen closes.
			if (jsonBean.getCode() == 1) {
				switch (flag) {
				case 0:
					T.toast(FriendDetailActivity.this, "添加成功");
					break;
				case 1:
					T.toast(FriendDetailActivity.this, "删除成功");
					break;

				default:
					break;
				}
				// The synthetic back key finishes the activity, returning to the list screen that
				// refreshes in onResume.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				// On failure, the server's message is shown and the screen stays open, so the user
				// can retry.
				T.toast(FriendDetailActivity.this, jsonBean.getMessage());
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

}
