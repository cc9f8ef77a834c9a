/*
 * Lets the user edit their nickname. The field is pre-filled from the user held by application,
 * and Save posts the access token with the typed text. On a success code, NameCallBack copies that
 * text into the user, stores the user back and closes the screen. The user must be set on
 * application before this activity opens, since init reads it directly.
 */
package com.ld.smb.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.utils.CheckUtils;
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

/**
 * 修改昵称
 * 
 */
public class NameActivity extends BaseActivity {
	
	@ViewInject(R.id.edu_name)
	private EditText eduName = null;
	@ViewInject(R.id.btn_save)
	private Button btnSave = null;
	private UserBean user = null;
	private String name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		// Set before init so the Save handler posts with this callback.
		responseCallBack = new NameCallBack(this);
		this.user = application.getUserBean();
		init();
	}
	
	private  void init() {
		// A null or empty nickname shows as an empty field.
		this.eduName.setText(CheckUtils.isNotEmpty(this.user.getNickname())?this.user.getNickname():"");
		this.btnSave.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				// The typed text is kept in name when the request is sent, so the callback applies
				// exactly the submitted value even if the field changes meanwhile. There is no
				// emptiness check, so an empty nickname is posted as is.
				name = eduName.getText().toString();
				HttpUtil.getClient().post(NameActivity.this, "https://member.example/index.php?m=member&c=api&a=do_update_info", getSubmitValue(), responseCallBack, 0,true);
			}
		});
		
	}
	
	private  List<NameValuePair> getSubmitValue(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The token is read from preferences on each call; an absent value is sent as the empty
		// string.
		params.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(this, "access_token", "")));
		params.add(new BasicNameValuePair("nickname", this.name));
		return params;
	}
	
	/**
	 * 设置布局
	 */
	private void initContentView() {
		super.initContentView(R.layout.activity_name)
				.title(getResString(R.string.name))
				.left(R.drawable.common_button_back,new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The back arrow goes through onKeyDown, so it and the hardware back key
						// exit the same way.
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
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
		case KeyEvent.KEYCODE_BACK:// 手机的返回按钮
			// finish() is called, and the event still goes on to the superclass handler.
			NameActivity.this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 页面回调业务处理
	 * 
	 */
	private class NameCallBack extends ResponseCallBack {

		public NameCallBack(Context context) {
			super(context);
		}
		
		@Override
		public void onStart(boolean isLoading) {
			super.onStart(isLoading);
		}
		
		@Override
		public void onSuccess(int statusCode, String response, int code) {
			JSONBean jsonBean = super.onResolve(response);
			// Only code 1 updates the local user; any other code leaves it unchanged and shows a
			// fixed failure text instead of the server's message.
			if (jsonBean.getCode() == 1) {
				NameActivity.this.user.setNickname(NameActivity.this.name);
				NameActivity.this.application.setUser(NameActivity.this.user);
				NameActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				T.toast(NameActivity.this, "修改成功");
			}else {
				T.toast(NameActivity.this, "修改失败");
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
		}
		
		
		
	}

}
