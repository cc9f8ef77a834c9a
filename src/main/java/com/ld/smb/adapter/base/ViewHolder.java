/*
 * Inflates a list row layout once and keeps itself as the row view's tag, so an adapter that is
 * handed a recycled row gets the same holder back from get and only updates its position. Child
 * views are looked up by id once and cached, so later lookups skip findViewById. Each setter
 * returns the holder so calls can be chained on one row. The parameterless setImageView acts only
 * after setOptions has given the holder a non-null options value.
 */
package com.ld.smb.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ld.smb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class ViewHolder {

	/**
	 * Cache of child views keyed by view id, filled lazily by getView.
	 */
	private final SparseArray<View> views;
	private View convertView;
	private int position;
	private Context mContext = null;
	private DisplayImageOptions options = null;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.position = position;
		this.mContext = context;
		this.views = new SparseArray<View>();
		// attachToRoot is false, so the parent supplies layout params but the adapter itself
		// attaches the returned row.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// setTag
		convertView.setTag(this);
	}
	
	/**
	 * 获取当前ViewHolder的位置
	 */
	public int getPosition() {
		return position;
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		} else {
			// Precondition: a non-null convertView must be a row built by this class, because the
			// tag is cast straight to ViewHolder.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.position = position;// a recycled row now stands at this position
			return holder;
		}
	}

	public View getConvertView() {
		return convertView;
	}

	/**
	 * 通过viewId获取控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// The first call for an id searches the row; later calls for the same id return the stored
		// view without searching.
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// at the caller's assignment, not here.
		return (T) view;
	}

	/**
	 * 为TextView设置字符串
	 */
	public ViewHolder setText(int viewId, String text) {
		TextView v = getView(viewId);
		v.setText(text);
		return this;
	}

	/**
	 * 为TextView设置背景资源
	 */
	public ViewHolder setBackground(int viewId, int drawableId) {
		TextView v = getView(viewId);
		v.setBackgroundResource(drawableId);
		return this;
	}

	public ViewHolder setLayoutBg(int viewId, int drawableId) {
		RelativeLayout ll = getView(viewId);
		ll.setBackgroundResource(drawableId);
		return this;
	}

	/**
	 * imageloader通过网络设置ImageView控件上的图片
	 */
	public ViewHolder setImageView(int viewId, String url, DisplayImageOptions options) {
		ImageView imageView = getView(viewId);
		// With null options no image request is made and the view keeps whatever it already shows.
		if (options != null) {
			ImageLoader.getInstance().displayImage(url, imageView, options);
		}
		return this;
	}
	
	/**
	 * 为ImageView设置本地默认图片
	 */
	public ViewHolder setImageView(int viewId) {
		ImageView imageView = getView(viewId);
		// This checks the holder's own options field from setOptions, not a parameter; while it is
		// null the call does nothing.
		if (options != null) {
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signin_local_gallry));
		}
		return this;
	}
	
	public DisplayImageOptions getOptions() {
		return options;
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}
}
