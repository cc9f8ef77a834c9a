/*
 * Home screen that sends the user on to other screens. One button opens the navigation screen for
 * the museum row whose museum_id is MU0002. A menu button shows a dialog, and the number of the
 * picked entry chooses a web page, the navigation menu, a game screen or the main activity.
 * onCreate must set the layout first, then inject the annotated view fields, then attach
 * listeners, because the fields stay null until ViewUtils.inject runs. Closing the whole program
 * takes a second back press within two seconds, tracked through exitTime.
 */
package com.ld.smb.activity.temp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.MainActivity;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.book.hthmsg.navigate.NavigateActivity;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.imp.OnClickDialogItemListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainTempActivity extends BaseActivity
{
	@ViewInject(R.id.btn_main_dl)
	private Button btnMainDL=null;
	@ViewInject(R.id.img_ten)
	private ImageView imgTen=null;
	@ViewInject(R.id.img_bits)
	private ImageView imgBits=null;
	@ViewInject(R.id.txv_month)
	private TextView txvMonth=null;
	@ViewInject(R.id.txv_date)
	private TextView txvDate=null;
	@ViewInject(R.id.btn_main_menu)
	private Button btnMainMenu=null;
	
	/**
	 * Time in milliseconds of the last back press that only showed the exit hint; because it
	 * starts at 0, the first press always takes the hint branch.
	 */
	private long exitTime=0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initContentView();
        ViewUtils.inject(this);
        
        initDL();
        initCalendar();
        initMainMenu();
    }
    
    private void initMainMenu()
    {
    	btnMainMenu.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// The dialog reports the picked entry as a flag from 1 to 4; any other value
				// matches no case and does nothing.
				DialogUtils.getInstance(MainTempActivity.this, R.style.dialogCommon).dialogMainMenu(new OnClickDialogItemListener() {
					
					@Override
					public void onClick(int flag)
					{
						//根据点击项进行处理
						switch (flag)
						{
						case 1:
							Intent intent=new Intent(MainTempActivity.this, WebActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("title", "博览");
							// The page address is built from the base address plus the access
							// token pair returned by getSubmitValue.
							intent.putExtra("url", HttpUtil.getClient().url("https://wap.artsite.example/index.php?m=wap&c=app", getSubmitValue()));
							ActivityManage.intentMigration(MainTempActivity.this, intent, false);
							break;
						case 2:
							ActivityManage.intentMigration(MainTempActivity.this, NavigateTempActivity.class, false);
							break;
						case 3:
							ActivityManage.intentMigration(MainTempActivity.this, GameTempActivity.class, false);
							break;
						case 4:
							// The index is stored before the launch so it is already set when
							// MainActivity starts.
							Constants.setINDEX(3);
							ActivityManage.intentMigration(MainTempActivity.this, MainActivity.class, false);
							break;
						}
					}
				});
			}
		});
    }
    
    
  //-----博览登录获取参数----
  	private List<NameValuePair> getSubmitValue()
  	{
  		// Holds a single access_token pair read from preferences, or an empty string when none is
  		// stored.
  		List<NameValuePair> value = new ArrayList<NameValuePair>();
  		value.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(this, "access_token", "")));
  		return value;
  	}
    
    private void initCalendar()
    {
    	
    }
    
    private void initDL()
    {
    	btnMainDL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Loads the first stored museum row with museum_id MU0002 and passes it to the
				// navigation screen; if the database throws, the error is only printed and the
				// screen is not opened.
				try
				{
					//-----获取博物馆信息,传到博物馆导航界面-----
					MuseumBean museumBean=DBUtils.getInstance(MainTempActivity.this).findFirst(
							Selector.from(MuseumBean.class).where(WhereBuilder.b("museum_id", "=", "MU0002")));
					Intent intent = new Intent(MainTempActivity.this, NavigateActivity.class);
					intent.putExtra("museum", museumBean);
					ActivityManage.intentMigration(MainTempActivity.this, intent, false);
				} catch (DbException e)
				{
					e.printStackTrace();
				}
			}
		});
    }
    
    private void initContentView()
    {
        // Uses this layout with the shared title bar hidden.
        super.initContentView(R.layout.activity_main_temp).titleVisibility(View.GONE);
    }
    
    @Override
    protected void onResume()
    {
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
			// Example: a press at 10000 ms sets exitTime to 10000. A second press at 11500 ms
			// comes 1500 ms later, which is not over 2000, so the program closes. A press at 12500
			// ms instead would show the hint again.
			if (System.currentTimeMillis() - exitTime > 2000)
			{// 判断间隔时间大于2秒是为false
				T.toast(MainTempActivity.this, "再按一次退出晒墨宝");
				exitTime = System.currentTimeMillis(); // 将系统时间赋值给exitTime
				// Returning here skips super.onKeyDown, so the first press leaves the activity
				// open.
				return false; // 后面代码不执行了
			} else
			{
				// Analytics data is saved before all activities of the package are finished.
				MobclickAgent.onKillProcess(MainTempActivity.this); // 保存统计数据
				ActivityManage.finishProgram(getPackageName());
			}
		}

		// Other keys, and the back key after the exit branch, go to the default handling.
		return super.onKeyDown(keyCode, event);
    }
    
}
