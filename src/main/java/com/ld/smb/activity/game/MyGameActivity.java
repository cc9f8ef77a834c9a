/*
 * Shows the signed-in user's competitions in a pull-to-refresh list, split by a three-way radio
 * filter. onCreate and every pull-down post the stored access token to the same endpoint with flag
 * 3, and MyResponseHandler replaces the shared items list with the parsed GameBean objects before
 * calling refresh. refresh copies only the entries whose status matches the checked radio button
 * into the adapter, so switching buttons re-filters the cached items without a new request.
 * Tapping a row opens GameDetailActivity with that GameBean as the "item" extra.
 */
package com.ld.smb.activity.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.adapter.GameAdapter;
import com.ld.smb.bean.GameBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.tmp.http.HttpUtil;
import com.ld.smb.tmp.http.ResponseHandler;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyGameActivity extends BaseActivity {

	@ViewInject(R.id.rdb_type)
	private RadioGroup rdbType = null;
	@ViewInject(R.id.rdb_conduct)
	private RadioButton rdbConduct = null;
	@ViewInject(R.id.rdb_sign)
	private RadioButton rdbSign = null;
	@ViewInject(R.id.rdb_over)
	private RadioButton rdbOver = null;
	@ViewInject(R.id.lst_view)
	private PullToRefreshListView lstView = null;

	/**
	 * Holds only the filtered subset shown on screen, while items keeps the full server result so
	 * a button switch can re-filter locally.
	 */
	private GameAdapter<GameBean> adapter = null;
	private List<GameBean> items = new ArrayList<GameBean>();
	/**
	 * Created once in onCreate and reused for the first load and every pull-down, so both kinds of
	 * request end in the same onSuccess and onFinish.
	 */
	private ResponseHandler responseHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initContentView();
		// Injection comes after initContentView because the @ViewInject fields are looked up in
		// the layout it sets, and initType and init come after injection because they dereference
		// those fields.
		ViewUtils.inject(this);

		this.responseHandler = new MyResponseHandler(this);

		this.initType();
		this.init();

		// The 3 passed here is the same value MyResponseHandler.onSuccess compares getFlag()
		// against.
		HttpUtil.getClient().post(this, "https://contest-app.example/index.php?m=citygame&c=api&a=get_my_competitions", this.getSubmitValue(), this.responseHandler, 3, true);
	}

	private void refresh() {
		// Maps the checked button to a status code: conduct gives 1, sign gives 2, anything else
		// gives 3. For example, with rdbSign checked only GameBeans whose getStatus() is 2 are
		// added, and with no button checked the fallback is 3.
		int status = rdbConduct.isChecked() ? 1 : rdbSign.isChecked() ? 2 : 3;
		// Clearing first keeps repeated calls from duplicating rows.
		this.adapter.clear();
		for (int i = 0; i < this.items.size(); i++) {
			if (this.items.get(i).getStatus() == status) {
				this.adapter.add(this.items.get(i));
			}
		}

		this.adapter.notifyDataSetChanged();
	}

	private void initType() {
		this.rdbType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// All three buttons call the same refresh because refresh reads the checked state
				// itself; checked ids outside these three are ignored.
				switch (checkedId) {
				case R.id.rdb_sign:
					refresh();
					break;
				case R.id.rdb_conduct:
					refresh();
					break;
				case R.id.rdb_over:
					refresh();
					break;
				}
			}
		});
	}

	private void init() {
		this.adapter = new GameAdapter<GameBean>(this, R.layout.item_game, ImageLoaderUtils.buildImageOptions());
		// Only pulling from the start is enabled, so the empty onPullUpToRefresh is not expected
		// to fire.
		this.lstView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.lstView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MyGameActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Stamps the header with the date and time of this pull, abbreviated, before the
				// request is sent.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				HttpUtil.getClient().post(MyGameActivity.this, "https://contest-app.example/index.php?m=citygame&c=api&a=get_my_competitions", MyGameActivity.this.getSubmitValue(),
						MyGameActivity.this.responseHandler, 3, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		this.lstView.setAdapter(this.adapter);
		this.lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Going through parent.getAdapter() lets the list view's own adapter resolve the
				// position, including any header rows the pull-to-refresh view adds.
				GameBean game = (GameBean) parent.getAdapter().getItem(position);

				Intent intent = new Intent(MyGameActivity.this, GameDetailActivity.class);
				// putExtra only accepts an object like this through its Serializable or Parcelable
				// overloads, so GameBean has to stay one of them.
				intent.putExtra("item", game);

				ActivityManage.intentMigration(MyGameActivity.this, intent, false);
			}
		});
	}

	private List<NameValuePair> getSubmitValue(int flag) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		switch (flag) {
		case 3:
			params.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(this, "access_token", "")));
			break;
		}
		return params;
	}

	private Map<String, String> getSubmitValue() {
		Map<String, String> params = new HashMap<String, String>();
		// A missing token is sent as an empty string rather than left out.
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		return params;
	}

	private void initContentView() {
		super.initContentView(R.layout.activity_my_game).title(this.getResString(R.string.myGame)).left(R.drawable.common_button_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the on-screen back button through onKeyDown so it and the hardware back
				// key share one finish path.
				MyGameActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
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
			// finish is called and super.onKeyDown still runs, so the default key handling also
			// sees the event.
			this.finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private class MyResponseHandler extends ResponseHandler {

		public MyResponseHandler(Context mContext) {
			super(mContext);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			// onResolve turns the raw body into a JSONBean; code 1 is the only case acted on, and
			// any other code leaves the list as it was.
			JSONBean jsonBean = super.onResolve(response.toString());
			switch (this.getFlag()) {
			case 3:
				if (jsonBean.getCode() == 1) {
					List<JSONObject> datas = jsonBean.getArray();
					// Old results are dropped so items mirrors the latest response exactly.
					if (MyGameActivity.this.items != null && MyGameActivity.this.items.size() != 0) {
						MyGameActivity.this.items.clear();
					}

					for (JSONObject jsonObject : datas) {
						GameBean game = new GameBean().resolve(jsonObject);
						MyGameActivity.this.items.add(game);
					}

					// Reapplies the current radio filter to the new data.
					MyGameActivity.this.refresh();
				}

				break;
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Closing the refresh header here rather than in onSuccess lets it close even when the
			// request fails or the code is not 1.
			MyGameActivity.this.lstView.onRefreshComplete();
		}
	}
}
