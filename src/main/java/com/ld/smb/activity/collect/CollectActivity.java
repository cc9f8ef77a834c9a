/*
 * Lists every saved Collect record from the local database and opens a web page that searches for
 * the tapped record's author. onCreate sets up a title bar with a back button, injects the list
 * view, and then runs init, which loads the records once and attaches the click handler. The
 * title-bar button and the hardware back key both end in onKeyDown, which finishes the activity.
 * Analytics sessions follow resume and pause.
 */
package com.ld.smb.activity.collect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.common.web.WebTempActivity;
import com.ld.smb.adapter.CollectAdapter;
import com.ld.smb.bean.Collect;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.db.DBUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CollectActivity extends BaseActivity {
	@ViewInject(R.id.lst_view)
	private ListView lstView = null;
	private CollectAdapter<Collect> adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		// Injection comes after initContentView, so lstView is looked up in the layout that call
		// sets.
		ViewUtils.inject(this);
		init();
	}
	private void init() {
		adapter = new CollectAdapter<Collect>(this, R.layout.item_collect, ImageLoaderUtils.buildImageOptions());
		lstView.setAdapter(adapter);
		try {
			// On a DbException the stack trace is printed and the adapter stays empty; a null or
			// empty result is also skipped. notifyDataSetChanged runs in every case.
			List<Collect> collects = DBUtils.getInstance(this).findAll(Selector.from(Collect.class));
			if(collects != null && collects.size() > 0){
				adapter.setDatas(collects);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the waterfall lists, positions index the adapter directly, with no
				// offset.
				Collect collect = adapter.getDatas().get(position);
				Intent intent = new Intent(CollectActivity.this, WebTempActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("title", "大数据探索");
				// The collect's author is appended to the query, encoded, as the title.
				intent.putExtra("url", "http://wap.museum-app.example/index.php?c=app&a=show_search&catid=229&typeid=63&title=" + Uri.encode(collect.getAuthor()));
				// Uri.encode escapes the author, so an author of "A B" becomes A%20B in the query.
				ActivityManage.intentMigration(CollectActivity.this, intent, false);
			}
		});
	}
	private void initContentView() {
		initContentView(R.layout.activity_collect)
		.title(getResString(R.string.collect))
		.left(R.drawable.common_button_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A synthetic back key-down sends the title-bar button through onKeyDown, so both
				// ways out share one path that calls finish.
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
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
