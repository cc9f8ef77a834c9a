/*
 * Shows one competition passed in the intent extras under "item" and lets the user open its
 * address on a map, call its customer phone, and sign up for it or start playing it. onCreate
 * fills the views from that GameBean and then asks the server for details. MyResponseHandler
 * handles each reply by its request flag: 1 is sign-up, 2 is detail and 3 is the full competition
 * data. The flag-2 reply replaces the shared game field and sets the sign-up button, and the
 * button's click handler then reads that same field. Starting goes through the local database: a
 * competition already stored for the user opens directly, otherwise its levels and tasks are
 * downloaded, stored and then opened.
 */
package com.ld.smb.activity.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.common.map.MapActivity;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.activity.whxb.TaskActivity;
import com.ld.smb.bean.GameBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.LevelBean;
import com.ld.smb.bean.TaskBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.Utils;
import com.ld.smb.common.utils.WebConfig;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.db.DBUtils;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.imp.OnClickDialogItemListener;
import com.ld.smb.tmp.http.HttpUtil;
import com.ld.smb.tmp.http.ResponseHandler;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameDetailActivity extends BaseActivity {
	
	@ViewInject(R.id.img_game_picture)
	private ImageView imgGamePicture = null;//比赛图片
	@ViewInject(R.id.img_game_thumb)
	private ImageView imgGameThumb = null;//比赛缩略图
	@ViewInject(R.id.txv_game_title)
	private TextView txvTitle = null;//比赛名字
	@ViewInject(R.id.txv_startTime)
	private TextView txvStartTime = null;//开始时间
	@ViewInject(R.id.img_game_start_time)
	private ImageView imgGameStartTime = null;
	@ViewInject(R.id.txv_endTime)
	private TextView txvEndTime = null;//结束时间
	@ViewInject(R.id.img_game_end_time)
	private ImageView imgGameEndTime = null;
	@ViewInject(R.id.lay_address)
	private LinearLayout layAddress = null;//定位
	@ViewInject(R.id.txv_address)
	private TextView txvAddress = null;//地址
	@ViewInject(R.id.lay_phone)
	private LinearLayout layPhone = null;//电话
	@ViewInject(R.id.txv_phone)
	private TextView txvPhone = null;//客服电话
	@ViewInject(R.id.web_introduction)
	private WebView webIntroduction = null;//简介
	@ViewInject(R.id.lay_signUp)
	private RelativeLayout laySignUp = null;
	@ViewInject(R.id.btn_signUp)
	private Button btnSignUp = null;//报名
	
	/**
	 * Replaced wholesale by the server's version when the detail reply arrives, so later clicks
	 * and requests use the server's fields.
	 */
	private GameBean game = null;
	private ResponseHandler responseHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//1、initContentView
		this.initContentView();
		//2、ViewUtils.inject(this);
		ViewUtils.inject(this);
		//3、给responseHandler赋值
		responseHandler = new MyResponseHandler(this);
		//4、封装数据
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				game = bundle.getParcelable("item");
			}
		}
		this.initPicture();
		this.initWebView();
		this.loadHTML(game.getContent());
		this.initDetails();
		this.initSignUp();
		// Flag 2 sends the reply to the detail branch; the button label is set only there, so it
		// stays at the layout default until this request returns.
		HttpUtil.getClient().get(this, "https://contest.example/index.php?m=citygame&c=api&a=get_detail", getSubmitValue(), responseHandler, 2, true);//拉比赛详情
	}
	
	/** 初始化图片 */
	private void initPicture() {
		// Both image views get the same picture, and nothing is loaded when it is empty.
		if (CheckUtils.isNotEmpty(game.getPicture())) {
			ImageLoader.getInstance().displayImage(game.getPicture(), imgGamePicture, ImageLoaderUtils.buildImageOptions());
			ImageLoader.getInstance().displayImage(game.getPicture(), imgGameThumb, ImageLoaderUtils.buildImageOptions());
		}
	}
	
	/** 初始化WebView */
	private void initWebView() {
        WebConfig.webViewConfig(webIntroduction);
	}
	
	/** 加载网页 */
	private void loadHTML(String url) {
		// The string is loaded as HTML content; the asset base URL lets relative image paths
		// inside it resolve from the app's assets/images folder.
		webIntroduction.loadDataWithBaseURL("file:///android_asset/images/", url, "text/html", "utf-8", null);
	}
	
	/** 封装数据 */
	private void initDetails() {
		if (game != null) {
			
			txvTitle.setText(game.getTitle());//比赛名字
			
			layAddress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GameDetailActivity.this, MapActivity.class);
					intent.putExtra("title", game.getTitle());
					intent.putExtra("destination", game.getCity());
					intent.putExtra("destinationAddress", game.getAddress());
					intent.putExtra("longitude", game.getLongitude());
					intent.putExtra("latitude", game.getLatitude());
					ActivityManage.intentMigration(GameDetailActivity.this, intent, false);
				}
			});
			txvAddress.setText(game.getAddress());//地址
			
			layPhone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtils.getInstance(GameDetailActivity.this, R.style.dialogCommon).dialogPhone(game.getCustomerPhone(), new OnClickDialogItemListener() {
						
						@Override
						public void onClick(int flag) {
							switch (flag) {
							case 0:
								Utils.call(GameDetailActivity.this, game.getCustomerPhone());
								break;
							}
						}
					});
				}
			});
			// append keeps any text already in the view and adds the number after it.
			txvPhone.append(game.getCustomerPhone());//客服电话
			//按状态显示比赛时间或报名时间
			switch (game.getStatus()) {
			case 1:
				txvStartTime.setText(game.getGameStart());
				txvEndTime.setText(game.getGameEnd());
				imgGameStartTime.setImageResource(R.drawable.game_start_time_default);
				imgGameEndTime.setImageResource(R.drawable.game_end_time_default);
				break;
			case 2:
				txvStartTime.setText(game.getSignStart());
				txvEndTime.setText(game.getSignEnd());
				imgGameStartTime.setImageResource(R.drawable.sign_start_time);
				imgGameEndTime.setImageResource(R.drawable.sign_end_time);
				break;
			case 3:
				txvStartTime.setText(game.getGameStart());
				txvEndTime.setText(game.getGameEnd());
				imgGameStartTime.setImageResource(R.drawable.game_start_time_default);
				imgGameEndTime.setImageResource(R.drawable.game_end_time_default);
				break;
			case 4:
				txvStartTime.setText(game.getSignStart());
				txvEndTime.setText(game.getSignEnd());
				imgGameStartTime.setImageResource(R.drawable.sign_start_time);
				imgGameEndTime.setImageResource(R.drawable.sign_end_time);
				break;
			case 5:
				txvStartTime.setText(game.getSignStart());
				txvEndTime.setText(game.getSignEnd());
				imgGameStartTime.setImageResource(R.drawable.sign_start_time);
				imgGameEndTime.setImageResource(R.drawable.sign_end_time);
				break;
			}
		}
	}
	
	/** 监听器 */
	private void initSignUp() {
		btnSignUp.setOnClickListener(new MyOnClickListener() {
			
			@Override
			public void doClick(View v) {
				// The click acts on sign-up status: 1 posts a sign-up when logged in and opens
				// login otherwise, 4 starts the game, and 5 only opens login for a logged-out
				// user. Other statuses do nothing on click.
				switch (game.getSignUpStatus()) {
				case 1: //可以报名
					if (application.isLogin()) {
						HttpUtil.getClient().post(GameDetailActivity.this, "https://contest.example/index.php?m=citygame&c=api&a=do_sign_up", getSubmitValue(), responseHandler, 1, true);
					}else {
						// Request code 0; onActivityResult switches on the result code, not on
						// this request code.
						startActivityForResult(new Intent(GameDetailActivity.this, LoginActivity.class), 0);
					}
					break;
				case 4:
					startGame();
					break;
				case 5:
					if (!application.isLogin()) {
						startActivityForResult(new Intent(GameDetailActivity.this, LoginActivity.class), 0);
					}
					break;
				}
			}
		});
	}
	
	private void startGame() {
		try {
			//查找在不在这个比赛里
			//这里需要先判断这个比赛在不在数据库，如果在就直接进入，如果不在就先查再存
			GameBean savedGame = DBUtils.getInstance(this).findFirst(Selector.from(GameBean.class).where(WhereBuilder.b("userID", "=", application.getUserBean().getId()).and("id", "=", game.getId())));
			if (savedGame != null) {//这个比赛这里有
				Intent intent = new Intent(GameDetailActivity.this, TaskActivity.class);//进入比赛
				intent.putExtra("item", game);
				ActivityManage.intentMigration(GameDetailActivity.this, intent, true);
			}else {
				// A user may have only one competition in progress: any stored row with isPalying
				// true blocks starting another one.
				GameBean playingGame = DBUtils.getInstance(this).findFirst(Selector.from(GameBean.class).where(WhereBuilder.b("userID", "=", application.getUserBean().getId()).and("isPalying", "=", true)));
				if (playingGame == null) {//没有比赛进行，那就查找比赛
					// Flag 3 asks for the full level and task data, which the flag-3 branch of
					// MyResponseHandler stores.
					HttpUtil.getClient().get(GameDetailActivity.this, "https://contest.example/index.php?m=citygame&c=api&a=get_competition_all_infos", getSubmitValue(), responseHandler, 3, true);//拉比赛数据
				}else {
					//否则提示先完成其他比赛
					T.toast(this, "不能开始这个赛事，你还有其他赛事没有完成！");
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/** 初始化比赛的状态 */
	private void initGameStatus() {
		// Maps sign-up status to button text, background and bar visibility. Status 0 and unknown
		// values hide the bar, 2, 3 and 6 grey the button, and 5 greys it only for a logged-in
		// user.
		switch (game.getSignUpStatus()) {
		case 0:
			btnSignUp.setText("策划中");
			laySignUp.setVisibility(View.GONE);
			break;
		case 1:
			btnSignUp.setText("我要报名");
			laySignUp.setVisibility(View.VISIBLE);
			break;
		case 2:
			btnSignUp.setText("已报名");
			btnSignUp.setBackgroundResource(R.drawable.button_round_gray_rect);
			laySignUp.setVisibility(View.VISIBLE);
			break;
		case 3:
			btnSignUp.setText("报名已结束");
			btnSignUp.setBackgroundResource(R.drawable.button_round_gray_rect);
			laySignUp.setVisibility(View.VISIBLE);
			break;
		case 4:
			btnSignUp.setText("开始比赛");
			laySignUp.setVisibility(View.VISIBLE);
			break;
		case 5:
			if (application.isLogin()) {
				btnSignUp.setBackgroundResource(R.drawable.button_round_gray_rect);
			}
			btnSignUp.setText("赛事进行中");
			laySignUp.setVisibility(View.VISIBLE);
			break;
		case 6:
			btnSignUp.setText("赛事已结束");
			btnSignUp.setBackgroundResource(R.drawable.button_round_gray_rect);
			laySignUp.setVisibility(View.VISIBLE);
			break;
		default:
			laySignUp.setVisibility(View.GONE);
			break;
		}
	}
	
	//自定义回调函数
	private class MyResponseHandler extends ResponseHandler {

		public MyResponseHandler(Context mContext) {
			super(mContext);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// The reply is turned back into a string so the shared onResolve parser can supply the
			// code, message and data.
			JSONBean jsonBean = super.onResolve(response.toString());
			switch (this.getFlag()) {
			case 1://报名
				if (jsonBean.getCode() == 1) {
					T.toast(GameDetailActivity.this, "报名成功");
					ActivityManage.intentMigration(GameDetailActivity.this, MyGameActivity.class, true);//跳转到我的比赛
				}else {
					T.toast(GameDetailActivity.this, jsonBean.getMessage());
				}
				break;
			case 2://赛事详情
				if (jsonBean.getCode() == 1) {
					JSONObject datas = jsonBean.getJson();
					// The detail reply builds a fresh GameBean, so fields that arrived only with
					// the intent's bean are not carried over.
					game = new GameBean().resolve(datas);
					initGameStatus();
				}else {
					T.toast(GameDetailActivity.this, "查询赛事详情失败了！");
				}
				break;
			case 3://赛事所有相关数据
				if (jsonBean.getCode() == 1) {
					JSONArray levels = jsonBean.getJson().optJSONArray("levels");
					try {
						// A competition with no levels cannot be started, and nothing is saved in
						// that case.
						if (levels == null || levels.length() == 0) {
							T.toast(GameDetailActivity.this, "这个赛事还没有关卡，不能开始比赛哦！");
							return;
						}
						for (int i = 0; i < levels.length(); i++) {
							JSONObject levelObject = levels.optJSONObject(i);
							LevelBean level = new LevelBean().resolve(levelObject);
							JSONArray tasks = levelObject.optJSONArray("tasks");
							List<TaskBean> levelTasks = new ArrayList<TaskBean>();
							// A level without a tasks array is still saved, just with no task
							// rows.
							if (tasks != null) {
								for (int j = 0; j < tasks.length(); j++) {
									TaskBean task = new TaskBean().resolve(tasks.optJSONObject(j));
									task.setGame(game);
									task.setLevel(level);
									// A task with no mac value is stored already unlocked.
									if (!CheckUtils.isNotEmpty(task.getMac())) {
										task.setUnlocked(true);
									}
									levelTasks.add(task);
								}
								//打乱数据
								Collections.shuffle(levelTasks);
								DBUtils.getInstance(GameDetailActivity.this).saveOrUpdateAll(levelTasks);
							}
							level.setGame(game);
							DBUtils.getInstance(GameDetailActivity.this).saveOrUpdate(level);
						}
						// The game is saved last, after all its levels and tasks, and is marked as
						// playing for this user; that is the flag startGame's isPalying query
						// finds. For example, two levels with 3 tasks and no tasks array write 3
						// task rows, 2 level rows and 1 game row.
						game.setUser(application.getUserBean());
						game.setPalying(true);
						DBUtils.getInstance(GameDetailActivity.this).saveOrUpdate(game);//先保存比赛
						Intent intent = new Intent(GameDetailActivity.this, TaskActivity.class);//进入比赛
						intent.putExtra("item", game);
						ActivityManage.intentMigration(GameDetailActivity.this, intent, true);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else {
					T.toast(GameDetailActivity.this, "查询赛事失败了！");
				}
				break;
			}
		}
		
	}
	
	/** 获取要提交的数据集合 */
	private List<NameValuePair> getSubmitValue(int flag) {
		List<NameValuePair> value = new ArrayList<NameValuePair>();
		switch (flag) {
		case 1:
			value.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(this, "access_token", "")));
			value.add(new BasicNameValuePair("competition_id", game.getId()+""));
			break;
		case 2:
			value.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(this, "access_token", "")));
			value.add(new BasicNameValuePair("competition_id", game.getId()+""));
			break;
		case 3:
			value.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(this, "access_token", "")));
			value.add(new BasicNameValuePair("competition_id", game.getId()+""));
			break;
		}
		return value;
	}
	
	/** 获取要提交的数据 */
	private Map<String, String> getSubmitValue() {
		// Sign-up, detail and full-data requests all send this same pair: the stored access token
		// and the competition's id as a string.
		Map<String, String> value = new HashMap<String, String>();
		value.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		value.put("competition_id", game.getId()+"");
		return value;
	}
	
	/** 初始化View */
	private void initContentView() {
		super.initContentView(R.layout.activity_game_detail).title(this.getResString(R.string.gameDetail)).left(R.drawable.common_button_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replays a back key press so the title-bar button finishes the activity through
				// onKeyDown.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 re-requests the details with flag 2, so initGameStatus runs again with the
		// server's current sign-up status; other result codes are ignored.
		switch (resultCode) {
		case 0:
			HttpUtil.getClient().get(this, "https://contest.example/index.php?m=citygame&c=api&a=get_detail", getSubmitValue(), responseHandler, 2, true);//拉比赛详情
			break;
		}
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
	
}
