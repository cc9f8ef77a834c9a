/*
 * Base for list adapters. Rows are kept in mDatas. For each row, getView gets a ViewHolder for
 * mLayoutId, passes it the image options, and lets the subclass fill it in convert. The data
 * methods only change the list; callers refresh the view themselves.
 */
package com.ld.smb.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器: holds the rows' data, builds each row from layoutId through ViewHolder and lets the
 * subclass fill it in convert().
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext = null;
	/**
	 * The list object is never replaced, only changed in place, so getDatas always returns the
	 * very list the adapter shows.
	 */
	protected List<T> mDatas = new ArrayList<T>();
	protected final int mLayoutId;
	protected DisplayImageOptions mOptions = null;

	public CommonAdapter(Context context, int layoutId, DisplayImageOptions options) {
		this.mContext = context;
		this.mLayoutId = layoutId;
		this.mOptions = options;
	}

	/**
	 * Fills one row. options is the DisplayImageOptions given to the constructor.
	 */
	public abstract void convert(int position, ViewHolder helper, T item, DisplayImageOptions options);

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		// ViewHolder.setImageView(int) shows its placeholder only when the holder has options.
		holder.setOptions(mOptions);
		convert(position, holder, getItem(position), mOptions);
		return holder.getConvertView();
	}

	public List<T> getDatas() {
		return mDatas;
	}

	/**
	 * 追加数据到列表末尾; callers clear() first to replace the list, and call notifyDataSetChanged().
	 */
	public void setDatas(List<T> datas) {
		// A null argument makes addAll throw; an empty list changes nothing.
		mDatas.addAll(datas);
	}

	/**
	 * 插入数据到列表顶部
	 */
	public void setItemTop(List<T> datas) {
		// The new rows keep their order ahead of the old ones: [c], then setItemTop([a, b]), gives
		// [a, b, c].
		mDatas.addAll(0, datas);
	}

	public void add(T item) {
		mDatas.add(item);
	}

	public void clear() {
		mDatas.clear();
	}
}
