/*
 * Shows competition data in a pull-to-refresh list, or a pull-to-refresh web page instead, and
 * switches between the two through the title callbacks onRace and onArt. List data arrive through
 * one shared GameCallBack, which is registered in onViewCreated. Every list request posts the
 * stored access token and a paged limit, and tags itself with a code: 130 for a reload and 33 for
 * the next page. The callback uses that code to decide whether to clear the list or append to it.
 * The page field holds the index of the last page loaded and is shared by refresh, the pull
 * handlers and the callback.
 */
package com.ld.smb.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.ld.smb.R;
import com.ld.smb.activity.game.GameDetailActivity;
import com.ld.smb.adapter.GameAdapter;
import com.ld.smb.bean.GameBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.WebConfig;
import com.ld.smb.fragment.base.BaseFragment;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.OnClickTitleListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GameFragment extends BaseFragment implements OnClickTitleListener {
	@ViewInject(R.id.lst_view)
	private PullToRefreshListView lstView = null;

	private GameAdapter<GameBean> adapter = null;
	/**
	 * Index of the last loaded page. It is reset to 0 before each reload and raised only after a
	 * next-page response succeeds, so a failed load-more leaves it unchanged and the same page is
	 * asked for again.
	 */
	private int page = 0;
	
	@ViewInject(R.id.web_view)
	private PullToRefreshWebView pullToRefreshWebView = null;
	/**
	 * Inner view of pullToRefreshWebView, assigned in initWebView. onArt depends on it, so onArt
	 * must not run before onViewCreated.
	 */
	private WebView webView = null;

	public static GameFragment newInstance() {
		return new GameFragment();
	}

	@Override
	public void onRace() {
		// Shows the list and hides the web page; the visibility checks mean repeated calls change
		// nothing.
		if(lstView.getVisibility() == View.GONE) lstView.setVisibility(View.VISIBLE);
		if(pullToRefreshWebView.getVisibility() == View.VISIBLE) pullToRefreshWebView.setVisibility(View.GONE);
	}

	@Override
	public void onArt() {
		// Shows the web page instead of the list and reloads it with the current token on every
		// call, so a token stored after the first load is picked up.
		if(lstView.getVisibility() == View.VISIBLE) lstView.setVisibility(View.GONE);
		if(pullToRefreshWebView.getVisibility() == View.GONE) pullToRefreshWebView.setVisibility(View.VISIBLE);
		webView.loadUrl(HttpUtil.getClient().url("https://www.app-portal.example/index.php?m=mood&c=mood_oauth", getSubmitValue()));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is stored through setView so that getView returns it. Injection must
		// follow inflation because it fills the @ViewInject fields from that view.
		setView(inflater.inflate(R.layout.fragment_game, container, false));
		ViewUtils.inject(this, getView());
		return getView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The callback is registered first because initListView immediately posts its first
		// request with getResponseCallBack(); onRace then makes the list the visible view.
		setResponseCallBack(new GameCallBack(getContext()));
		initListView(view);
		initWebView(view);
		onRace();
	}
	
	private class GameCallBack extends ResponseCallBack {
		public GameCallBack(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, String response, int code) {
			// Only a resolved code of 1 changes the list; any other response leaves both the
			// adapter and page untouched.
			JSONBean jsonBean = super.onResolve(response);
			if (jsonBean.getCode() == 1) {
				List<JSONObject> datas = jsonBean.getArray();
				switch (code) {
				// 130: a fresh load replaces the list; 33 appends the next page and counts it as loaded
				case 130:
					adapter.clear();
					break;
				case 33:
					page++;
					break;
				default:
					break;
				}
				// Results are appended after the rows already kept, so a next-page response of 10
				// items on a list of 20 yields 30 rows.
				for (int i = 0; i < datas.size(); i++) {
					GameBean game = new GameBean().resolve(datas.get(i));
					adapter.add(game);
				}
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onFinish() {
			// The pull indicator is ended here rather than in onSuccess, so it is also ended when
			// the response code is not 1.
			super.onFinish();
			lstView.onRefreshComplete();
		}
	}

	public void refresh() {
		// Reloads from the first page; code 130 makes the callback clear the adapter before adding
		// the results.
		page = 0;
		HttpUtil.getClient().post(getContext(), "https://contest.app-portal.example/index.php?m=citygame&c=api&a=get_competitions", getSubmitValue(page), getResponseCallBack(), 130, false);
	}

	private List<NameValuePair> getSubmitValue(int page) {
		List<NameValuePair> lp = new ArrayList<NameValuePair>();
		lp.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(getContext(), "access_token", "")));
		// Asks for 10 items per page: page 0 sends "0,10" and page 2 sends "20,10".
		lp.add(new BasicNameValuePair("limit", page * 10 + "," + 10));
		return lp;
	}

	/**
	 * Token-only parameters, used to build the web page address.
	 */
	private List<NameValuePair> getSubmitValue() {
		List<NameValuePair> lp = new ArrayList<NameValuePair>();
		lp.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(getContext(), "access_token", "")));
		return lp;
	}

	private void initListView(View view) {
		adapter = new GameAdapter<GameBean>(getContext(), R.layout.item_game, ImageLoaderUtils.buildImageOptions());
		// BOTH enables pull-down to reload and pull-up to fetch the next page.
		lstView.setMode(PullToRefreshBase.Mode.BOTH);
		lstView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time before reloading.
				String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 下拉刷新数据
				page = 0;
				HttpUtil.getClient().post(getContext(), "https://contest.app-portal.example/index.php?m=citygame&c=api&a=get_competitions", getSubmitValue(page), getResponseCallBack(), 130, false);
			}

			// Asks for page + 1 without changing page; the callback raises page only when that
			// response succeeds under code 33.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载更多数据
				HttpUtil.getClient().post(getContext(), "https://contest.app-portal.example/index.php?m=citygame&c=api&a=get_competitions", getSubmitValue(page + 1), getResponseCallBack(), 33, false);
			}
		});
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the bean from the adapter at the clicked position and passes it as the
				// "item" extra, with request code 1.
				GameBean game = (GameBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getContext(), GameDetailActivity.class);
				intent.putExtra("item", game);
				startActivityForResult(intent, 1);
			}
		});

		// First load, sent as code 130 with the current page, which is 0 on a new fragment.
		HttpUtil.getClient().post(getContext(), "https://contest.app-portal.example/index.php?m=citygame&c=api&a=get_competitions", getSubmitValue(page), getResponseCallBack(), 130, false);
	}

	private void initWebView(View view) {
		// The web page is the refreshable view inside the pull container; WebConfig applies its
		// settings before any load.
		webView = pullToRefreshWebView.getRefreshableView();
		WebConfig.webViewConfig(webView);

		pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				// Pulling the web page only ends the indicator; the page is reloaded through
				// onArt.
				pullToRefreshWebView.onRefreshComplete();
			}
		});
		webView.loadUrl(HttpUtil.getClient().url("https://www.app-portal.example/index.php?m=mood&c=mood_oauth", getSubmitValue()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported in onResume and onPause under the class name, so each
		// start is paired with an end.
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
