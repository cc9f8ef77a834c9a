/*
 * Base activity that builds a title-bar screen and lets subclasses configure it through chained
 * setters that each return this. onCreate inflates a shared frame layout, keeps the screen awake,
 * and registers the activity with ActivityManage until onDestroy removes it. Subclasses place
 * their own layout inside the frame with initContentView and configure the title text, a
 * two-option radio title, and left, right and review buttons. The application's user bean and
 * login flag are written to the saved-state bundle and put back into the application on restore,
 * so they survive the activity being recreated.
 */
package com.ld.smb.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.ld.smb.R;
import com.ld.smb.SMBApplication;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.constant.Constant;
import com.ld.smb.common.constant.JsonConstant;
import com.ld.smb.common.constant.RequestConstant;
import com.ld.smb.common.constant.ServerConstant;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.OnClickTitleListener;
import com.ld.smb.view.MarqueeTextView;

public class BaseActivity extends FragmentActivity implements Constant, JsonConstant, ServerConstant, RequestConstant{
	public SMBApplication application = null;
	private LinearLayout root = null;
	private LinearLayout layBase = null;
	private RelativeLayout layTitle = null;
	private View viewLine = null;
	private MarqueeTextView txvTitle = null;
	private RadioGroup rdgTitle = null;
	private RadioButton rdbRace = null;
	private RadioButton rdbArt = null;
	private Button btnReview = null;
	private Button btnLeft = null;
	private Button btnRight = null;
	
	public ResponseCallBack responseCallBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The no-title feature must be requested before setContentView adds content, or Android
		// throws, so this order is fixed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.activity_base);
        // Pairs with ActivityManage.remove in onDestroy, so the activity is registered only
        // between creation and destruction.
        ActivityManage.add(this);
        application = (SMBApplication)getApplication();
        
        // The lookups in init depend on the activity_base layout having been set just above;
        // before that, findViewById returns null.
        init();
	}

	private void init() {
		root = (LinearLayout) this.findViewById(R.id.root);
		layBase = (LinearLayout) this.findViewById(R.id.lay_base);
		layTitle = (RelativeLayout) this.findViewById(R.id.lay_title);
		viewLine = this.findViewById(R.id.view_line);
		txvTitle = (MarqueeTextView) this.findViewById(R.id.txv_title);
		rdgTitle = (RadioGroup) this.findViewById(R.id.rdg_title);
		rdbRace = (RadioButton) this.findViewById(R.id.rdb_title_race);
		rdbArt = (RadioButton) this.findViewById(R.id.rdb_title_art);
		btnLeft = (Button) this.findViewById(R.id.btn_left);
		btnRight = (Button) this.findViewById(R.id.btn_right);
		btnReview = (Button) findViewById(R.id.btn_review);
	}

	public BaseActivity background(int resid){
		root.setBackgroundResource(resid);
		return this;
	}
	
	/**
	 * Shows or hides the whole title bar, including its buttons, the title text and the radio
	 * group.
	 */
	public BaseActivity titleVisibility(int visibility){
		layTitle.setVisibility(visibility);
		return this;
	}
	
	public BaseActivity backgroundColor(int color){
		// color is a color resource id, not an ARGB value; getBgColor resolves it, so passing a
		// raw color int fails the resource lookup.
		layTitle.setBackgroundColor(getBgColor(color));
		return this;
	}
	
	public BaseActivity lineVisibility(int visibility){
		viewLine.setVisibility(visibility);
		return this;
	}
	
	public BaseActivity title(String title){
		txvTitle.setText(title);
		txvTitle.setVisibility(View.VISIBLE);
		return this;
	}
	
	/**
	 * Hides the radio-group title; it is the only method here that hides it again after multiTitle
	 * showed it.
	 */
	public BaseActivity multiTitleVisibility() {
		rdgTitle.setVisibility(RadioGroup.GONE);
		return this;
	}

	/**
	 * Unlike the three-argument overload, this keeps the layout's button labels and calls no
	 * listener until a button's checked state changes.
	 */
	public BaseActivity multiTitle(final OnClickTitleListener listener) {
		rdgTitle.setVisibility(RadioGroup.VISIBLE);
		rdgTitle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rdb_title_race:
					if(listener != null) {
						listener.onRace();
					}
					break;
				case R.id.rdb_title_art:
					if(listener != null) {
						listener.onArt();
					}
					break;
				default:
					break;
				}
			}
		});
		return this;
	}
	
	/**
	 * Sets both labels, installs the same check handler as the other overload, and then calls
	 * onRace at once, even though no button is checked here.
	 */
	public BaseActivity multiTitle(String raceText, String artText, final OnClickTitleListener listener) {
		rdgTitle.setVisibility(RadioGroup.VISIBLE);
		rdbRace.setText(raceText);
		rdbArt.setText(artText);
		rdgTitle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rdb_title_race:
					if(listener != null) {
						listener.onRace();
					}
					break;
				case R.id.rdb_title_art:
					if(listener != null) {
						listener.onArt();
					}
					break;
				default:
					break;
				}
			}
		});
		if(listener != null) {
			listener.onRace();
		}
		return this;
	}
	
	/**
	 * Checking the race button fires the group's listener and so onRace; if it is already checked,
	 * its state does not change and no callback runs.
	 */
	public BaseActivity performRace() {
		rdbRace.setChecked(true);
		return this;
	}
	
	public BaseActivity performArt() {
		rdbArt.setChecked(true);
		return this;
	}
	
	public BaseActivity titleColor(int color){
		// Takes a color resource id, resolved the same way as backgroundColor.
		txvTitle.setTextColor(getResources().getColor(color));
		return this;
	}
	
	/**
	 * An id of 0 hides the button and leaves any earlier click listener attached; any other id is
	 * used as the button's background drawable.
	 */
	public BaseActivity left(int id, View.OnClickListener onClickListener) {
		if(id == 0){
			btnLeft.setVisibility(View.GONE);
		}else{
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setBackgroundResource(id);
			btnLeft.setOnClickListener(onClickListener);
		}
		return this;
	}

	public BaseActivity right(int id, View.OnClickListener onClickListener) {
		if(id == 0){
			btnRight.setVisibility(View.GONE);
		}else{
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(id);
			btnRight.setOnClickListener(onClickListener);
		}
		
		return this;
	}
	
	public BaseActivity leftText(int id, View.OnClickListener onClickListener) {
		if(id == 0){
			btnLeft.setVisibility(View.GONE);
		}else{
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setText(getResString(id));
			// setPadding takes pixels, so the 16-pixel left inset looks different on screens of
			// different density.
			btnLeft.setPadding(16, 0, 0, 0);
			btnLeft.setOnClickListener(onClickListener);
		}
		return this;
	}
	
	public BaseActivity rightReview(String reviewCount,
			View.OnClickListener onClickListener) {
		// The review button is only ever made visible here; no method in this class hides it.
		btnReview.setVisibility(View.VISIBLE);
		btnReview.setText(reviewCount);
		btnReview.setOnClickListener(onClickListener);
		return this;
	}
	
	public BaseActivity rightText(View.OnClickListener onClickListener) {
		String rightStr = "";
		// Right button shows the label of the current language setting
		switch (Constants.language) {
		// 4301 shows R.string.cn, 4302 shows R.string.en, 4303 shows R.string.jp, and any other
		// value falls back to R.string.cn.
		case 4301:
			rightStr = getResString(R.string.cn);
			break;
		case 4302:
			rightStr = getResString(R.string.en);
			break;
		case 4303:
			rightStr = getResString(R.string.jp);
			break;
		default:
			rightStr = getResString(R.string.cn);
			break;
		}
		btnRight.setVisibility(View.VISIBLE);
		// A 3-character label gets 14 sp and a 7-character one 13 sp; any other length keeps the
		// button's current text size.
		if(rightStr.length() == 3){
			btnRight.setTextSize(14);
		}else if(rightStr.length() == 7){
			btnRight.setTextSize(13);
		}
		btnRight.setText(rightStr);
		btnRight.setPadding(0, 0, 16, 0);
		btnRight.setOnClickListener(onClickListener);
		return this;
	}
	
	public BaseActivity rightText(int id, View.OnClickListener onClickListener) {
		if(id == 0){
			btnRight.setVisibility(View.GONE);
		}else{
			btnRight.setVisibility(View.VISIBLE);
			String rightStr = getResString(id);
			if(rightStr.length() == 3){
				btnRight.setTextSize(14);
			}else if(rightStr.length() == 7){
				btnRight.setTextSize(13);
			}
			btnRight.setText(rightStr);
			btnRight.setPadding(0, 0, 16, 0);
			btnRight.setOnClickListener(onClickListener);
		}
		return this;
	}
	
	/**
	 * Changes only the label and its size; visibility, padding and the click listener stay as the
	 * last rightText call left them.
	 */
	public void setRightText(String rightStr){
		if(rightStr.length() == 3){
			btnRight.setTextSize(14);
		}else if(rightStr.length() == 7){
			btnRight.setTextSize(13);
		}
		btnRight.setText(rightStr);
	}
	
	public BaseActivity performLeft(){
		btnLeft.performClick();
		return this;
	}
	
	public BaseActivity performRight(){
		btnRight.performClick();
		return this;
	}
	
	protected BaseActivity initContentView(final int lay) {
		layBase.removeAllViews();
		// Inflating with a null parent drops the layout's own root layout parameters, so
		// MATCH_PARENT in both directions is supplied here; a second call replaces the content
		// because all children were removed first.
		layBase.addView(LayoutInflater.from(BaseActivity.this).inflate(lay, null),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		return this;
	}
	
	public int getBgColor(int id){
		return getResources().getColor(id);
	}
	
	public String getResString(int id){
		return getResources().getString(id);
	}
	
	public String[] getArray(int id){
		return getResources().getStringArray(id);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManage.remove(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Both values are written before super saves the view state; after a recreate,
		// onRestoreInstanceState reads them back under the same "user" and "isLogin" keys.
		savedInstanceState.putParcelable("user", application.getUserBean());
		savedInstanceState.putBoolean("isLogin", application.isLogin());
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restore runs after super, and it overwrites whatever user and login state the
		// application held with the values saved in the bundle.
		application.setUser((UserBean) savedInstanceState.getParcelable("user"));
		application.setLogin(savedInstanceState.getBoolean("isLogin"));
	}

}
