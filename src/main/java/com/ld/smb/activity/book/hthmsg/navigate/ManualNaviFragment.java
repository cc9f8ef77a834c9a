/*
 * Lets the user type an artwork number into a search box, posts it to the guide collection
 * service, and shows the returned artworks in a waterfall list whose items open a detail screen.
 * The query hint follows Constants.language. getSubmitValue builds the request body from the host
 * NavigateActivity's museum and the stored guideId. The reply goes to the activity's
 * responseCallBack, and results are shown through either showNaivgateArtwork overload; the map
 * form picks the list for the current language. Becoming visible or hidden posts message codes to
 * the activity's scanHandler, and hiding also empties the list.
 */
package com.ld.smb.activity.book.hthmsg.navigate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.ld.smb.R;
import com.ld.smb.adapter.WaterfallArtAdapter;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.fragment.base.BaseFragment;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.view.Loading;
import com.ld.smb.waterfall.lib.internal.PLA_AdapterView;
import com.ld.smb.waterfall.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展品导航
 */
public class ManualNaviFragment extends BaseFragment {

	@ViewInject(R.id.waterfall_list)
	private XListView waterfallView = null;
	@ViewInject(R.id.searchview)
	private SearchView searchview = null;
	private WaterfallArtAdapter<ArtBean> artAdapter = null;
	private NavigateActivity mActivity = null;
	/**
	 * Holds the last submitted search text, stored just before getSubmitValue reads it as the
	 * request's number.
	 */
	private String guideId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 setView(inflater.inflate(R.layout.activity_hthmsg, container, false));
		 ViewUtils.inject(this, getView());
		 // The cast throws ClassCastException unless the host is a NavigateActivity, whose museum,
		 // lastAddress, scanHandler and responseCallBack are used later.
		 mActivity = (NavigateActivity) getActivity();
		 return getView();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
		//开始动画，结束扫描
		mActivity.scanHandler.sendEmptyMessage(11337730);
	}
	
	private void init() {
		
		// The same three language codes choose the cn, en or jp list in the map overload of
		// showNaivgateArtwork; any other value keeps the layout's own hint.
		switch (Constants.language) {
		case 4301:
			searchview.setQueryHint(getString(R.string.txt_input_info));
			break;
		case 4302:
			searchview.setQueryHint(getString(R.string.txt_input_info_en));
			break;
		case 4303:
			searchview.setQueryHint(getString(R.string.txt_input_info_jp));
			break;
		default:
			break;
		}
		waterfallView.setPullLoadEnable(false);
		waterfallView.setPullRefreshEnable(false);
		waterfallView.setPullLoadEnable(false);
		artAdapter = new WaterfallArtAdapter<ArtBean>(getActivity(), R.layout.item_waterfall, ImageLoaderUtils.buildImageOptions());
		waterfallView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Positions are one ahead of adapter indexes, so position 2 opens item 1.
				ArtBean artwork = artAdapter.getDatas().get(position - 1);
				Intent intent = new Intent(getActivity(), ArtDetailByNaviActivity.class);
				intent.putExtra("artwork", artwork);
				intent.putExtra("museum", mActivity.museum);
				intent.putExtra("lastAddress", mActivity.lastAddress);
				ActivityManage.intentMigration(getActivity(), intent, false);
			}
		});
		searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// This must come before the post, because getSubmitValue reads the field rather
				// than taking the query as an argument.
				guideId = query;
				// TYPE_GUIDE is both the case in getSubmitValue that fills the JSON and the request
				// type handed to the callback, so the two must stay equal.
				HttpUtil.getClient().post(mActivity, "http://wx.museum-app.example/LongMuseum/handset/guide/collection", getSubmitValue(NavigateActivity.TYPE_GUIDE), 
						mActivity.responseCallBack, NavigateActivity.TYPE_GUIDE, true);
				// Old results are cleared at once, so the list stays empty until a reply is shown.
				artAdapter.clear();
				artAdapter.notifyDataSetChanged();
				// Returning true marks the submit as handled, so SearchView does not run its own
				// search action.
				return true;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});
		searchview.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Returning true keeps SearchView from clearing its text and collapsing when
				// closed.
				return true;
			}
		});
	}
	
	/**
	 * Wraps one JSON object in a single form field named rqdata. For TYPE_GUIDE and a query of 12,
	 * the object holds the museum id, number "12", the current language code and page 0. Any other
	 * type sends an empty object, "{}". A JSONException is only printed, and fields put before it
	 * stay in the object.
	 */
	private List<NameValuePair> getSubmitValue(int reqType){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		switch (reqType) {
		case NavigateActivity.TYPE_GUIDE:
			try {
				jsonObject.put("museum", mActivity.museum.getMuseum_id());
				jsonObject.put("number", guideId);
				jsonObject.put("language", Constants.language);
				jsonObject.put("page", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		params.add(new BasicNameValuePair("rqdata", jsonObject.toString()));
		return params;
	}
	
	/**
	 * Closes the loading indicator, clears old contents and swaps a null list for an empty one, so
	 * the adapter never receives null.
	 */
	protected void showNaivgateArtwork(List<ArtBean> artlist) {
		Loading.close();
		artAdapter.clear();
		if(artlist == null){
			artlist = new ArrayList<ArtBean>();
		}
		artAdapter.setDatas(artlist);
		artAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Unlike the list overload, this also drops search box focus and ends the list's load-more and
	 * refresh states. It changes the caller's map in place by adding empty lists for any missing
	 * language key.
	 */
	protected void showNaivgateArtwork(Map<String, List<ArtBean>> artsMap) {
		Loading.close();
		searchview.clearFocus();
		waterfallView.stopLoadMore();
		waterfallView.stopRefresh();
		artAdapter.clear();
		// A language the results lack shows an empty list.
		for (String language : new String[] { "cn", "en", "jp" }) {
			if (artsMap.get(language) == null)
				artsMap.put(language, new ArrayList<ArtBean>());
		}
		// 4301 selects "cn", 4302 "en" and 4303 "jp"; any other value falls back to "cn".
		switch (Constants.language) {
		case 4301:
			artAdapter.setDatas(artsMap.get("cn"));
			break;
		case 4302:
			artAdapter.setDatas(artsMap.get("en"));
			break;
		case 4303:
			artAdapter.setDatas(artsMap.get("jp"));
			break;
		default:
			artAdapter.setDatas(artsMap.get("cn"));
			break;
		}
		artAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		waterfallView.setAdapter(artAdapter);
		MobclickAgent.onPageStart(this.getClass().getName());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			//开始动画，开始扫描
			mActivity.scanHandler.sendEmptyMessage(11337729);
		}else{
			// Hiding empties the list, so earlier results are gone when the fragment is shown
			// again.
			artAdapter.clear();
			artAdapter.notifyDataSetChanged();
			//开始动画，结束扫描
			mActivity.scanHandler.sendEmptyMessage(11337730);
		}
	}
}
