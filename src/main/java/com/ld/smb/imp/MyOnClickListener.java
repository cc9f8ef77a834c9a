/*
 * Forwards every View click straight to the subclass's doClick and passes the clicked View
 * unchanged.
 */
package com.ld.smb.imp;

import android.view.View;

/**
 * 描述：点击事件，子类实现 doClick
 */
public abstract class MyOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		doClick(v);
	}

	/**
	 * 点击
	 * 
	 * @param v
	 *            被点击的控件
	 */
	public abstract void doClick(View v);
}
