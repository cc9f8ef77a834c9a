/*
 * Shows the phone's contacts in a list and, when one is tapped, passes that contact's number and a
 * fixed invitation text to Utils.send. onCreate must set the content view before ViewUtils.inject,
 * because injection fills lstView from the inflated layout. Only after that does init build the
 * adapter from a single contacts query. The title-bar back button and the hardware back key both
 * go through onKeyDown, which finishes the activity.
 */
package com.ld.smb.activity.share.contracts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.adapter.ContractsAdapter;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 */
public class ContractsActivity extends BaseActivity {

	@ViewInject(R.id.lst_view)
	private PullToRefreshListView lstView = null;

	// adapter
	private ContractsAdapter<UserBean> adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		adapter = new ContractsAdapter<UserBean>(ContractsActivity.this, R.layout.item_contracts, ImageLoaderUtils.buildImageOptions());
		// Pull-to-refresh is turned off because the list is filled once, synchronously, and
		// nothing reloads it.
		lstView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter.setDatas(getContracts(ContractsActivity.this));
		lstView.setAdapter(adapter);

		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is looked up through the parent's adapter rather than the adapter
				// field, so the position is resolved against whatever the list view actually
				// wraps.
				UserBean item = (UserBean) parent.getAdapter().getItem(position);
				Utils.send(ContractsActivity.this, item.getMobile(), "我正在使用晒墨宝·文化寻宝APP，我和孩子们在这里可以结识更多热爱中国文化、勇于探险的小伙伴，让我们一起分享点滴墨香，晒出青春风采，发现未来大师！ http://www.app-host.example/index.php?m=member&c=index&a=register&siteid=1");
			}
		});
	}

	/**
	 * <p>联系人
	 */
	private List<UserBean> getContracts(Context context) {
		List<UserBean> items = new ArrayList<UserBean>();
		ContentResolver cr = context.getContentResolver();
		// This queries phone data rows rather than contacts, so a contact with two numbers shows
		// up as two entries. The null projection returns every column.
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		// If the cursor is null the list stays empty and the screen shows no rows.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String nickName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));// 获取联系人的name
				String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));// 获取联系人的电话号码
				UserBean user = new UserBean();
				user.setNickname(nickName);
				user.setMobile(phoneNumber);
				items.add(user);
			}
			cursor.close();
		}
		return items;
	}

	private void initContentView() {
		this.initContentView(R.layout.activity_contracts).title(getResString(R.string.contracts)).left(R.drawable.common_button_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A synthetic back key event sends the title-bar button down the same path as the
				// hardware key.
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
		// Back finishes the activity, and super.onKeyDown is still called afterwards for every
		// key.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
