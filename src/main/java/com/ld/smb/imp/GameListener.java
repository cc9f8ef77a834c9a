package com.ld.smb.imp;

import com.ld.smb.bean.LevelBean;

/**
 * 描述：关卡列表的点击回调
 */
public interface GameListener {

	/**
	 * 点击任务
	 * 
	 * @param groupPosition
	 *            关卡位置
	 * @param position
	 *            任务位置
	 */
	void game(int groupPosition, int position);

	/**
	 * 点击关卡标题
	 * 
	 * @param level
	 *            关卡
	 */
	void onItemClickTitle(LevelBean level);
}
