/*
 * Shows five competition images. Tapping the first posts a request for the competition list, and
 * tapping any of the others only shows a not-started toast. GameCallBack parses the response into
 * games, picks the last game whose title contains a fixed marker, and opens GameDetailActivity
 * with it. If no title matches, a toast says the event does not exist. The inherited
 * responseCallBack must be assigned in onCreate before the click handlers can use it.
 */
package com.ld.smb.activity.temp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.game.GameDetailActivity;
import com.ld.smb.bean.GameBean;
import com.ld.smb.bean.JSONBean;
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

public class GameTempActivity extends BaseActivity {

	@ViewInject(R.id.img_game_temp_1)
	private ImageView imgGameTemp1 = null;
	@ViewInject(R.id.img_game_temp_2)
	private ImageView imgGameTemp2 = null;
	@ViewInject(R.id.img_game_temp_3)
	private ImageView imgGameTemp3 = null;
	@ViewInject(R.id.img_game_temp_4)
	private ImageView imgGameTemp4 = null;
	@ViewInject(R.id.img_game_temp_5)
	private ImageView imgGameTemp5 = null;

	/**
	 * page is never changed, so every request asks for the first page.
	 */
	private int page = 0;
	/**
	 * games only grows, so each tap on the first image appends the whole fetched list again.
	 */
	private List<GameBean> games = new ArrayList<GameBean>();//获取返回来的游戏
	/**
	 * Once set, mGame stays non-null for the life of the activity.
	 */
	private GameBean mGame = null;

	@ViewInject(R.id.btn_back)
	private Button btnBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		// The callback is created before initGame wires the clicks, so the first image never posts
		// with a null callback.
		responseCallBack = new GameCallBack(this);
		/************************* 初始化游戏 ****************************/
		initGame();
		/************************* 初始化返回 ****************************/
		initBack();
	}

	/************************* 初始化返回 ****************************/
	private void initBack() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/************************* 设置参数 ****************************/
	private List<NameValuePair> getSubmitValue(int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The access token comes from preferences and is sent as an empty value when none is
		// stored.
		params.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(this, "access_token", "")));
		// limit is written as "offset,count" with ten per page, so page 0 gives "0,10" and page 2
		// would give "20,10".
		params.add(new BasicNameValuePair("limit", page * 10 + "," + 10));
		return params;
	}

	/************************* 初始化游戏 ****************************/
	private void initGame() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All five images share one listener, which tells them apart by view id.
				switch (v.getId()) {
					case R.id.img_game_temp_1:
						HttpUtil.getClient().post(GameTempActivity.this, "https://game.app-host.example/index.php?m=citygame&c=api&a=get_competitions", getSubmitValue(page), responseCallBack, 0, true);
						break;
					case R.id.img_game_temp_2:
						T.toast(GameTempActivity.this, "比赛未开始！");
						break;
					case R.id.img_game_temp_3:
						T.toast(GameTempActivity.this, "比赛未开始！");
						break;
					case R.id.img_game_temp_4:
						T.toast(GameTempActivity.this, "比赛未开始！");
						break;
					case R.id.img_game_temp_5:
						T.toast(GameTempActivity.this, "比赛未开始！");
						break;
				}
			}
		};
		imgGameTemp1.setOnClickListener(onClickListener);
		imgGameTemp2.setOnClickListener(onClickListener);
		imgGameTemp3.setOnClickListener(onClickListener);
		imgGameTemp4.setOnClickListener(onClickListener);
		imgGameTemp5.setOnClickListener(onClickListener);
	}

	private void initContentView() {
		// The standard title bar is hidden, so the back button inside the layout takes its place.
		super.initContentView(R.layout.activity_game_temp).titleVisibility(View.GONE);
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
		}
		return super.onKeyDown(keyCode, event);
	}

	private class GameCallBack extends ResponseCallBack {

		public GameCallBack(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, String resposeMsg, int flag) {
			JSONBean jsonBean = super.onResolve(resposeMsg);
			// Only a response code of 1 is handled, and any other code is ignored without
			// feedback.
			if (jsonBean.getCode() == 1) {
				List<JSONObject> datas = jsonBean.getArray();
				for (int i = 0; i < datas.size(); i++) {
					GameBean game = new GameBean().resolve(datas.get(i));
					games.add(game);
				}
				// Every game is scanned, so when several titles contain the marker the last one
				// wins.
				for (int i = 0; i < games.size(); i++) {
					GameBean game = games.get(i);
					if (game.getTitle().contains("走进韩美")) {
						mGame = game;
					}
				}
				if (mGame != null) {
					Intent intent = new Intent(GameTempActivity.this, GameDetailActivity.class);
					intent.putExtra("item", mGame);
					// The chosen game is passed under "item" with request code 1, and the return
					// skips the not-found toast.
					startActivityForResult(intent, 1);
					return;
				}
				// This is reached only when no title matched and mGame was never set earlier.
				T.toast(GameTempActivity.this, "这个赛事不存在！");
			}
		}
	}
}
