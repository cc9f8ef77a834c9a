/*
 * Gives every fragment a stored root view, a settable ResponseCallBack and casting accessors to
 * its host. Subclasses call setView in onCreateView and then return getView().
 */
package com.ld.smb.fragment.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ld.smb.SMBApplication;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.http.ResponseCallBack;

/**
 * Base fragment: keeps the view made in onCreateView (so that getView() already returns it while
 * onCreateView runs, e.g. for ViewUtils.inject), the fragment's request callback, and short
 * accessors to the host activity and the application.
 */
public class BaseFragment extends Fragment {
	private View view = null;
	private ResponseCallBack responseCallBack = null;

	/**
	 * 保存onCreateView中生成的视图
	 */
	public void setView(View view) {
		this.view = view;
	}

	@Override
	public View getView() {
		// Returns only what setView stored, not the Fragment's own view, so it is null until
		// setView is called.
		return view;
	}

	/**
	 * The host activity as a Context; null before onAttach and after onDetach.
	 */
	public Context getContext() {
		return getActivity();
	}

	/**
	 * The host activity must be a BaseActivity.
	 */
	public BaseActivity getBaseActivity() {
		// Throws ClassCastException if the host is any other Activity type.
		return (BaseActivity) getActivity();
	}

	public SMBApplication getApplication() {
		// Needs an attached fragment, because getActivity() is null otherwise and this throws
		// NullPointerException.
		return (SMBApplication) getActivity().getApplication();
	}

	/**
	 * 获取字符串资源
	 */
	public String string(int id) {
		return getResources().getString(id);
	}

	public ResponseCallBack getResponseCallBack() {
		return responseCallBack;
	}

	public void setResponseCallBack(ResponseCallBack responseCallBack) {
		this.responseCallBack = responseCallBack;
	}
}
