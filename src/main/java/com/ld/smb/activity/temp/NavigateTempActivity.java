/*
 * Museum navigation menu with six tiles and a back button. One click listener serves all six tiles
 * and branches on the clicked view id. The first tile loads the museum row with museum_id MU0002
 * and opens the introduction screen with it; the other tiles only show a toast. The layout must be
 * set before ViewUtils.inject, which fills the view fields that initNavigate and initBack then
 * use. Back, whether from the button or the key, finishes this screen.
 */
package com.ld.smb.activity.temp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.book.IntroductionActivity;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.T;
import com.ld.smb.db.DBUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 博物馆导航信息界面
 */
public class NavigateTempActivity extends BaseActivity
{
	/**
	 * Tile views are filled by ViewUtils.inject from the ids in the annotations and are null until
	 * then.
	 */
	@ViewInject(R.id.lay_navigate_item_1)
	private RelativeLayout layNavigateItem1=null;
	@ViewInject(R.id.lay_navigate_item_2)
	private RelativeLayout layNavigateItem2=null;
	@ViewInject(R.id.lay_navigate_item_3)
	private RelativeLayout layNavigateItem3=null;
	@ViewInject(R.id.lay_navigate_item_4)
	private RelativeLayout layNavigateItem4=null;
	@ViewInject(R.id.lay_navigate_item_5)
	private RelativeLayout layNavigateItem5=null;
	@ViewInject(R.id.lay_navigate_item_6)
	private RelativeLayout layNavigateItem6=null;
	@ViewInject(R.id.btn_back)
	private Button btnBack=null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initContentView();
        ViewUtils.inject(this);
        
        initNavigate();
        initBack();
    }
    
    private void initBack()
    {
    	btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NavigateTempActivity.this.finish();
			}
		});
    }
    
    private void initNavigate()
    {
    	// One listener is shared by all tiles, so a new tile needs both a case below and a
    	// setOnClickListener call.
    	View.OnClickListener listener=new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.lay_navigate_item_1:
					//-------博物馆简介-----
					try
					{
						// Same lookup as the home screen's navigation button; if the database
						// throws, the error is printed and nothing opens.
						MuseumBean museumBean=DBUtils.getInstance(NavigateTempActivity.this).findFirst(
								Selector.from(MuseumBean.class).where(WhereBuilder.b("museum_id", "=", "MU0002")));
						Intent intent = new Intent(NavigateTempActivity.this, IntroductionActivity.class);
						intent.putExtra("museum", museumBean);
						ActivityManage.intentMigration(NavigateTempActivity.this, intent, false);
					} catch (DbException e)
					{
						e.printStackTrace();
					}
					break;
				// Tiles 2 to 6 only show the under-construction toast.
				case R.id.lay_navigate_item_2:
					T.toast(NavigateTempActivity.this, "正在建设中！");
					
					break;
				case R.id.lay_navigate_item_3:
					T.toast(NavigateTempActivity.this, "正在建设中！");
					
					break;
				case R.id.lay_navigate_item_4:
					T.toast(NavigateTempActivity.this, "正在建设中！");
					
					break;
				case R.id.lay_navigate_item_5:
					T.toast(NavigateTempActivity.this, "正在建设中！");
					
					break;
				case R.id.lay_navigate_item_6:
					T.toast(NavigateTempActivity.this, "正在建设中！");
					
					break;
				}
			}
		};
		layNavigateItem1.setOnClickListener(listener);
		layNavigateItem2.setOnClickListener(listener);
		layNavigateItem3.setOnClickListener(listener);
		layNavigateItem4.setOnClickListener(listener);
		layNavigateItem5.setOnClickListener(listener);
		layNavigateItem6.setOnClickListener(listener);
    }
    
    private void initContentView()
    {
        super.initContentView(R.layout.activity_navigate_temp).titleVisibility(View.GONE);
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
			// Back finishes the screen explicitly, then the event still passes to the default
			// handling, as every other key does.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
    }
    
}
