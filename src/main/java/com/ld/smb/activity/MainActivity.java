/*
 * Main screen with a four-tab bar: tabs 0 and 3 swap fragments inside center_layout, while tabs 1
 * and 2 launch separate activities. Each selection hides every fragment already added in one
 * transaction, then adds the chosen fragment on first use or shows it, and rewrites the title bar.
 * The chosen fragment tab is recorded in Constants, and onResume re-selects that index and syncs
 * the bar. Pressing Back finishes the activity.
 */
package com.ld.smb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.setting.SettingActivity;
import com.ld.smb.activity.temp.GameTempActivity;
import com.ld.smb.activity.temp.NavigateTempActivity;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.fragment.main.BookFragment;
import com.ld.smb.fragment.main.GameFragment;
import com.ld.smb.fragment.main.TinyFragment;
import com.ld.smb.fragment.main.UserFragment;
import com.ld.smb.view.CustomTabBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 项目名称：SMB com.ld.smb.activity.MainActivity
 * 类描述：实现界面之间的跳转
 */
public class MainActivity extends BaseActivity implements CustomTabBar.OnTabSelectedListener {
	@ViewInject(R.id.tab_bar)
	private CustomTabBar tabBar = null;
	/**
	 * Fragments are created lazily on their first selection and reused afterwards; null means the
	 * fragment has not yet been added to the container.
	 */
	private TinyFragment tinyFragment = null;
	private BookFragment bookFragment = null;
	private GameFragment gameFragment = null;
	private UserFragment userFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		init();
	}

	/**
	 * Labels are added in the same order as the indexes onTabSelected handles: 0 tiny, 1 book, 2
	 * game, 3 user.
	 */
	private void init() {
		tabBar.setOnTabSelectedListener(this);
		tabBar.setLabel(getResString(R.string.tiny), R.drawable.main_icon_tiny);
		tabBar.setLabel(getResString(R.string.book), R.drawable.main_icon_book);
		tabBar.setLabel(getResString(R.string.game), R.drawable.main_icon_game);
		tabBar.setLabel(getResString(R.string.user), R.drawable.main_icon_user);
		tabBar.init(this);
	}

	@Override
	public void onTabSelected(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Hiding first keeps only the chosen fragment visible. For tabs 1 and 2 the commit just
		// hides whatever was showing before the other activity opens.
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (tinyFragment == null) {
				tinyFragment = new TinyFragment();
				transaction.add(R.id.center_layout, tinyFragment);
			} else {
				transaction.show(tinyFragment);
			}
			// Recorded so that onResume, for example after returning from settings, comes back to
			// this tab.
			Constants.setINDEX(0);
			super.title(getResString(R.string.tiny)).lineVisibility(View.VISIBLE)
					.left(0, null)
					.right(0, null).multiTitleVisibility();
			break;
		case 1://导览
			// No index is stored here, so on return onResume re-selects the last fragment tab
			// rather than this one.
			ActivityManage.intentMigration(this, NavigateTempActivity.class, true);//演示
			break;
		case 2://游戏
			ActivityManage.intentMigration(this, GameTempActivity.class, true);//演示
			break;
		case 3://用户
			if (userFragment == null) {
				userFragment = new UserFragment();
				transaction.add(R.id.center_layout, userFragment);
			} else {
				transaction.show(userFragment);
			}
			Constants.setINDEX(3);
			// The user tab has an empty title and a hidden line, and its right-side text opens
			// settings. That call passes false where tabs 1 and 2 pass true.
			super.title("").lineVisibility(View.GONE).left(0, null).rightText(R.string.setting, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityManage.intentMigration(MainActivity.this, SettingActivity.class, false);
						}
					}).multiTitleVisibility();
			break;
		default:
			break;
		}
		// Allowing state loss lets the commit succeed even after the activity's state has been
		// saved, at the cost of the change possibly not being restored.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (tinyFragment != null) {
			transaction.hide(tinyFragment);
		}
		if (bookFragment != null) {
			transaction.hide(bookFragment);
		}
		if (gameFragment != null) {
			transaction.hide(gameFragment);
		}
		if (userFragment != null) {
			transaction.hide(userFragment);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	       super.onActivityResult(requestCode, resultCode, data);
	       // The refresh happens only when resultCode is 1 and the game fragment exists.
	       if (resultCode == 1 && gameFragment != null) {
	    	   gameFragment.refresh();
	       }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the first, so the initial tab comes from
		// Constants.getINDEX() rather than from init.
		onTabSelected(Constants.getINDEX());
		tabBar.setTabsDisplay(Constants.getINDEX());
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
			// The activity is finished before the event is passed on, so Back closes this screen.
			case KeyEvent.KEYCODE_BACK: //退出
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
