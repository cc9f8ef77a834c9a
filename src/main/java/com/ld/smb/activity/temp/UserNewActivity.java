/*
 * User center screen with an avatar and name header, six entries, and a title bar holding back and
 * settings actions. A single click listener branches on the view id. The avatar and the game entry
 * lead to LoginActivity instead when no user is logged in, and two entries open web pages in
 * WebActivity. initUser refreshes the header on every onResume, so returning from the login or
 * profile screens shows the current state. The layout must be set before ViewUtils.inject, which
 * fills the view fields that init uses.
 */
package com.ld.smb.activity.temp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.collect.CollectActivity;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.activity.game.MyGameActivity;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.activity.setting.SettingActivity;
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
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 用户中心新版
 */
public class UserNewActivity extends BaseActivity
{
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
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		
		init();
	}
	
	private void init()
	{
		// One listener serves the avatar and all entries and matches on view id, so a new entry
		// needs both a case and a setOnClickListener call.
		MyOnClickListener listener = new MyOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				switch (v.getId())
				{
				// Login state is read at click time, so a login made in another screen takes
				// effect without recreating this one.
				case R.id.img_head:
					if (application.isLogin())
					{
						ActivityManage.intentMigration(UserNewActivity.this, UserActivity.class, false);
					} else
					{
						ActivityManage.intentMigration(UserNewActivity.this, LoginActivity.class, false);
					}
					break;
				case R.id.lay_2://我的游戏
					if (application.isLogin())
					{
						ActivityManage.intentMigration(UserNewActivity.this, MyGameActivity.class, false);
					} else
					{
						ActivityManage.intentMigration(UserNewActivity.this, LoginActivity.class, false);
					}
					break;
				// The braces give each web case its own scope, so both can declare a local named
				// intent.
				case R.id.lay_3://晒墨宝论坛
				{
					Intent intent = new Intent(UserNewActivity.this, WebActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("title", getResString(R.string.SMBForum));
					intent.putExtra("url", "http://www.artsite.example/bbs");
					ActivityManage.intentMigration(UserNewActivity.this, intent, false);
					break;
				}
				case R.id.lay_4://问卷调查
				{
					Intent intent = new Intent(UserNewActivity.this, WebActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("title", getResString(R.string.questionnaire));
					// The client id stored in preferences is appended as the clientid query value.
					intent.putExtra("url", "http://wx.artsite.example/Museum/handset/questionnair/init?clientid=" + PreferencesUtils.getString(UserNewActivity.this, "clientid"));
					ActivityManage.intentMigration(UserNewActivity.this, intent, false);
					break;
				}
				case R.id.lay_5:// 分享APP
					ActivityManage.intentMigration(UserNewActivity.this, ShareActivity.class, false);
					break;
				case R.id.lay_6:
					ActivityManage.intentMigration(UserNewActivity.this, AboutActivity.class, false);
					break;
				case R.id.lay_7: // 我的收藏
					ActivityManage.intentMigration(UserNewActivity.this, CollectActivity.class, false);
					break;
				}
			}
		};
		imgHead.setOnClickListener(listener);
		lay2.setOnClickListener(listener);
		lay3.setOnClickListener(listener);
		lay4.setOnClickListener(listener);
		lay5.setOnClickListener(listener);
		lay6.setOnClickListener(listener);
		lay7.setOnClickListener(listener);
	}
	
	private void initUser()
	{
		// If a login is reported but no user object exists, neither branch changes the header, so
		// it keeps what it showed before.
		if (application.isLogin())
		{
			UserBean user = application.getUserBean();
			if (user != null)
			{
				//头像
				String path = ProjectUtils.CACHE_PATH + "user_avatar_" + user.getId() + ".jpg";
				// The avatar comes first from a cached file named after the user id, e.g. id 42
				// gives CACHE_PATH plus user_avatar_42.jpg. Failing that, a non-empty avatar URL
				// is loaded through ImageLoader; otherwise the image is left unchanged.
				if (new File(path).exists())
				{
					imgHead.setImageBitmap(BitmapUtils.getLoacalBitmap(path));
				} else
				{
					if (CheckUtils.isNotEmpty(user.getAvatar()))
					{
						ImageLoader.getInstance().displayImage(user.getAvatar(), imgHead, ImageLoaderUtils.buildImageOptions());
					}
				}
				//用户名称
				txvName.setText(user.getNickname());
			}
		} else
		{
			// When logged out, the header shows the default head image and the login prompt in
			// place of a name.
			imgHead.setImageResource(R.drawable.icon_user_head_default);
			txvName.setText(getResString(R.string.loginNow));
		}
	}

	private void initContentView()
	{
		super.initContentView(R.layout.activity_user_new)
				.title("用户中心")
				.left(R.drawable.common_button_back, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The back button sends a synthetic back key-down through onKeyDown, so
						// both back paths end the same way.
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				})
				.rightText(R.string.setting, new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						ActivityManage.intentMigration(UserNewActivity.this, SettingActivity.class, false);
					}
				});
	}
	
	@Override
	protected void onResume()
	{
		// Runs before super.onResume on every resume, including the first one after onCreate, so
		// the header reflects the current login.
		initUser();
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the screen, then the event still reaches the default handling.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
