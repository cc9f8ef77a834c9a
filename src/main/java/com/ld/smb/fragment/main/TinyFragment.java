/*
 * Inflates fragment_tiny without attaching it to the container, and reports the page's visible
 * time to MobclickAgent.
 */
package com.ld.smb.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ld.smb.R;
import com.ld.smb.fragment.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * MainActivity's first tab (@string/tiny): shows the fragment_tiny page.
 */
public class TinyFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView(inflater.inflate(R.layout.fragment_tiny, container, false));
		return getView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd must be paired, and onResume and onPause pair them; the class
		// name serves as the page name in both.
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}
}
