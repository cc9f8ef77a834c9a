/*
 * Shows the signed-in user's avatar and nickname, or a default image and a login prompt, and
 * routes taps on the header and six menu rows to their screens. One MyOnClickListener is shared by
 * all seven views and dispatches on the view id. When no one is logged in, the header and the
 * lay_2 row open LoginActivity instead. initUser rebuilds the header from the application's user
 * state. It runs on resume and whenever the fragment is shown again, so a login or profile change
 * made elsewhere appears on return.
 */
package com.ld.smb.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.collect.CollectActivity;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.activity.game.MyGameActivity;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.activity.setting.about.AboutActivity;
import com.ld.smb.activity.share.ShareActivity;
import com.ld.smb.activity.user.UserActivity;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.BitmapUtils;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.ProjectUtils;
import com.ld.smb.fragment.base.BaseFragment;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UserFragment extends BaseFragment {
	@ViewInject(R.id.img_head)
	private CircleImageView imgHead = null;
	@ViewInject(R.id.txv_name)
	private TextView txvName = null;

	@ViewInject(R.id.lay_2)
	private LinearLayout lay2 = null;
	@ViewInject(R.id.lay_3)
	private LinearLayout lay3 = null;
	@ViewInject(R.id.lay_4)
	private LinearLayout lay4 = null;
	@ViewInject(R.id.lay_5)
	private LinearLayout lay5 = null;
	@ViewInject(R.id.lay_6)
	private LinearLayout lay6 = null;
	@ViewInject(R.id.lay_7)
	private LinearLayout lay7 = null;

	public static UserFragment newInstance() {
		return new UserFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView(inflater.inflate(R.layout.fragment_user, container, false));
		// Injection must follow inflation because it fills the @ViewInject fields from the view
		// just stored with setView.
		ViewUtils.inject(this, getView());
		return getView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
	}

	private void init(View view) {
		// Login state is read at tap time, not when the listener is built, so it reflects logins
		// made after the view was created.
		MyOnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.img_head:
					if (getApplication().isLogin()) {
						ActivityManage.intentMigration(getBaseActivity(), UserActivity.class, false);
					} else {
						ActivityManage.intentMigration(getBaseActivity(), LoginActivity.class, false);
					}
					break;
				case R.id.lay_2:
					if (getApplication().isLogin()) {
						ActivityManage.intentMigration(getBaseActivity(), MyGameActivity.class, false);
					} else {
						ActivityManage.intentMigration(getBaseActivity(), LoginActivity.class, false);
					}
					break;
				// Both web entries open WebActivity with type 2, a title string and an address;
				// the braces scope each case's own intent variable.
				case R.id.lay_3: {
					Intent intent = new Intent(getBaseActivity(), WebActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("title", string(R.string.SMBForum));
					intent.putExtra("url", "http://www.app-portal.example/bbs");
					ActivityManage.intentMigration(getBaseActivity(), intent, false);
					break;
				}
				case R.id.lay_4: {
					Intent intent = new Intent(getBaseActivity(), WebActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("title", string(R.string.questionnaire));
					// The questionnaire address carries the client id, read from preferences at
					// tap time.
					intent.putExtra("url", "http://wx.app-portal.example/portal/handset/questionnair/init?clientid=" + PreferencesUtils.getString(getBaseActivity(), "clientid"));
					ActivityManage.intentMigration(getBaseActivity(), intent, false);
					break;
				}
				case R.id.lay_5:
					ActivityManage.intentMigration(getBaseActivity(), ShareActivity.class, false);
					break;
				case R.id.lay_6:
					ActivityManage.intentMigration(getBaseActivity(), AboutActivity.class, false);
					break;
				case R.id.lay_7:
					ActivityManage.intentMigration(getBaseActivity(), CollectActivity.class, false);
					break;
				default:
					break;
				}
			}
		};
		// Every tappable view shares the same listener, so a new row needs both a case in the
		// switch and a registration here.
		imgHead.setOnClickListener(onClickListener);
		lay2.setOnClickListener(onClickListener);
		lay3.setOnClickListener(onClickListener);
		lay4.setOnClickListener(onClickListener);
		lay5.setOnClickListener(onClickListener);
		lay6.setOnClickListener(onClickListener);
		lay7.setOnClickListener(onClickListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initUser() {
		if (getApplication().isLogin()) {
			UserBean user = getApplication().getUserBean();
			// If a user is logged in but no user bean is held, the header is left as it was.
			if (user != null) {
				// A locally cached avatar named after the user id takes priority over the remote
				// image; for example, id 42 looks for user_avatar_42.jpg under
				// ProjectUtils.CACHE_PATH.
				String userAvatar = ProjectUtils.CACHE_PATH + "user_avatar_" + user.getId() + ".jpg";
				File avatarFile = new File(userAvatar);
				if (avatarFile.exists()) {
					imgHead.setImageBitmap(BitmapUtils.getLoacalBitmap(userAvatar));
				} else {
					// With no cached file and an empty avatar address, the previous image stays in
					// place.
					if (CheckUtils.isNotEmpty(user.getAvatar())) {
						ImageLoader.getInstance().displayImage(user.getAvatar(), imgHead, ImageLoaderUtils.buildImageOptions());
					}
				}
				txvName.setText(user.getNickname());
			}
		} else {
			// When logged out, the default head image and the login prompt replace whatever user
			// was shown before.
			imgHead.setImageResource(R.drawable.icon_user_head_default);
			txvName.setText(string(R.string.loginNow));
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding and showing a fragment does not trigger onResume, so the header is also refreshed
		// when the fragment becomes visible again.
		if (!hidden) initUser();
	}

	@Override
	public void onResume() {
		// Refreshes the header on each resume, so returning from the login or user screen shows
		// current data.
		initUser();
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume started under the same class name.
		MobclickAgent.onPageEnd(this.getClass().getName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
