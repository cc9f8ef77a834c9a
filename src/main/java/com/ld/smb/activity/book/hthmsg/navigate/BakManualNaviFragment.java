/*
 * Shows artworks in a waterfall list hosted by a NavigateActivity and opens a detail screen for a
 * tapped item. It also has a button that brings up a radar scanning dialog. onCreateView inflates
 * the layout and injects the annotated views, onViewCreated then runs init to build the adapter
 * and handlers, and onResume attaches that adapter to the list. Data comes in through
 * showNaivgateArtwork, which replaces the adapter's contents. The dialog's radar start and stop
 * callbacks post message codes to the host activity's scanHandler.
 */
package com.ld.smb.activity.book.hthmsg.navigate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;

import com.ld.smb.R;
import com.ld.smb.adapter.WaterfallArtAdapter;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.fragment.base.BaseFragment;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.view.Loading;
import com.ld.smb.view.RadarView;
import com.ld.smb.waterfall.lib.internal.PLA_AdapterView;
import com.ld.smb.waterfall.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 展品导航
 */
public class BakManualNaviFragment extends BaseFragment {

	@ViewInject(R.id.waterfall_list)
	private XListView waterfallView = null;
	@ViewInject(R.id.searchview)
	private SearchView searchview = null;
	@ViewInject(R.id.btn_scanning_around_up)
	private Button btnScanning = null; // 扫描 开
	private WaterfallArtAdapter<ArtBean> artAdapter = null;
	private NavigateActivity mActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 setView(inflater.inflate(R.layout.activity_hthmsg, container, false));
		 // ViewUtils.inject fills the @ViewInject fields from the view set just above, which is
		 // why init, which uses those fields, runs only later in onViewCreated.
		 ViewUtils.inject(this, getView());
		 // The cast throws ClassCastException unless the host is a NavigateActivity; its museum,
		 // lastAddress and scanHandler fields are read later from this reference.
		 mActivity = (NavigateActivity) getActivity();
		 return getView();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}
	
	private void init() {
		searchview.setVisibility(View.GONE);
		waterfallView.setPullLoadEnable(true);
		waterfallView.setPullRefreshEnable(false);
		waterfallView.setPullLoadEnable(false);
		// The adapter is created here but attached to the list only in onResume.
		artAdapter = new WaterfallArtAdapter<ArtBean>(getActivity(), R.layout.item_waterfall, ImageLoaderUtils.buildImageOptions());
		waterfallView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter indexes: position 1 opens item 0 and
				// position 3 opens item 2, while position 0 is ignored.
				if(position >= 1){ //点击了ArtBean
					ArtBean artwork = artAdapter.getDatas().get(position - 1);
					Intent intent = new Intent(getActivity(), ArtDetailByNaviActivity.class);
					intent.putExtra("artwork", artwork);
					intent.putExtra("museum", mActivity.museum);
					intent.putExtra("lastAddress", mActivity.lastAddress);
					ActivityManage.intentMigration(getActivity(), intent, false);
				}
			}
		});
		
		initScanning();
	}
	/**
	 * Closes the loading indicator, clears the old contents and swaps a null list for an empty
	 * one, so the adapter is never handed null.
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
	private void initScanning(){
		btnScanning.setOnClickListener(new MyOnClickListener(){
			@Override
			public void doClick(View v) {
				// A new scanning dialog is built on each tap; radar start and stop post the same
				// two codes that ManualNaviFragment sends when it is shown and hidden.
				DialogUtils.getInstance(getActivity(), R.style.dialogCommon).dialogScanning(new RadarView.OnRadarListener() {
					@Override
					public void onStart() {
						mActivity.scanHandler.sendEmptyMessage(11337729);
					}
					@Override
					public void onStop() {
						mActivity.scanHandler.sendEmptyMessage(11337730);
					}
				});
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is set again on every resume rather than once in init.
		waterfallView.setAdapter(artAdapter);
		// onPageStart and onPageEnd are keyed by the same class name, so the analytics page time
		// spans from resume to pause.
		MobclickAgent.onPageStart(this.getClass().getName());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}

}
