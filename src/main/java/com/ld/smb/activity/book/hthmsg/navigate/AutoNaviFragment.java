/*
 * Shows a waterfall list of artworks inside a NavigateActivity, which it casts its host to, so any
 * other host fails with ClassCastException. The host pushes lists in through showNaivgateArtwork,
 * each one replacing the adapter's contents. Tapping an item opens ArtDetailByNaviActivity,
 * carrying the host's museum and lastAddress along. The fragment also sends message codes to the
 * host's scanHandler as it appears or hides.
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
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.fragment.base.BaseFragment;
import com.ld.smb.view.Loading;
import com.ld.smb.waterfall.lib.internal.PLA_AdapterView;
import com.ld.smb.waterfall.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AutoNaviFragment extends BaseFragment {
	@ViewInject(R.id.waterfall_list)
	private XListView waterfallView = null;
	@ViewInject(R.id.searchview)
	private SearchView searchview = null;
	private WaterfallArtAdapter<ArtBean> artAdapter = null;
	private NavigateActivity mActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView(inflater.inflate(R.layout.activity_hthmsg, container, false));
		ViewUtils.inject(this, getView());
		// Stored here because init's click listener and onHiddenChanged both read this host later.
		mActivity = (NavigateActivity) getActivity();
		return getView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init must run before the first list arrives, since showNaivgateArtwork uses artAdapter.
		init();
		// start scanning
		mActivity.scanHandler.sendEmptyMessage(11337729);
	}

	private void init() {
		searchview.setVisibility(View.GONE);
		waterfallView.setPullLoadEnable(true);
		waterfallView.setPullRefreshEnable(false);
		waterfallView.setPullLoadEnable(false);
		artAdapter = new WaterfallArtAdapter<ArtBean>(getActivity(), R.layout.item_waterfall, ImageLoaderUtils.buildImageOptions());
		waterfallView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Positions are offset by one against the adapter's data, so position 1 reads
				// index 0.
				ArtBean artwork = artAdapter.getDatas().get(position - 1);
				Intent intent = new Intent(getActivity(), ArtDetailByNaviActivity.class);
				intent.putExtra("artwork", artwork);
				intent.putExtra("museum", mActivity.museum);
				intent.putExtra("lastAddress", mActivity.lastAddress);
				ActivityManage.intentMigration(getActivity(), intent, false);
			}
		});
	}

	/*** 显示当前展馆下 界面 */
	protected void showNaivgateArtwork(long startTime, List<ArtBean> artlist) {
		Loading.close();
		artAdapter.clear();
		// A null list becomes empty, so the view is cleared instead of setDatas receiving null.
		if (artlist == null) {
			artlist = new ArrayList<ArtBean>();
		}
		artAdapter.setDatas(artlist);
		artAdapter.notifyDataSetChanged();
	}

	/** 显示 跳转后作品列表 */
	protected void showNaivgateArtwork(List<ArtBean> artlist) {
		Loading.close();
		artAdapter.clear();
		if (artlist == null) {
			artlist = new ArrayList<ArtBean>();
		}
		artAdapter.setDatas(artlist);
		artAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the adapter built in init is bound again each time the page
		// returns.
		waterfallView.setAdapter(artAdapter);
		MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName()); // 保证 onResume 和 onPause 成对调用，否则统计时常会不准确。
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// scan while visible, stop while hidden
		if (!hidden) {
			mActivity.scanHandler.sendEmptyMessage(11337729);
		}else{
			mActivity.scanHandler.sendEmptyMessage(11337730);
		}
	}
}
