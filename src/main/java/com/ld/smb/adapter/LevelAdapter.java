/*
 * Drives an expandable list of a game's levels. Each child view is rebuilt on every bind: stale
 * cells are cleared, and a fresh TaskAdapter turns the level's tasks into grid cells. Each title
 * row and each cell carries a listener that forwards the tap, with its positions, to the
 * GameListener. The adapter holds the caller's list and never refreshes itself.
 */
package com.ld.smb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.bean.LevelBean;
import com.ld.smb.bean.TaskBean;
import com.ld.smb.imp.GameListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 关卡适配器. Each level is a group (item_level, its title); its only child (item_task) is
 * a grid of the level's tasks, one status cell per task (item_task_child, filled by TaskAdapter).
 * A tap on a level title calls onItemClickTitle(level); a tap on a task cell calls
 * game(groupPosition, index of the task in the level).
 */
public class LevelAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private List<LevelBean> levels = new ArrayList<LevelBean>();
	private GameListener gameListener = null;

	public LevelAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Keeps the caller's list by reference and does not notify, so the caller calls
	 * notifyDataSetChanged afterwards.
	 */
	public void setLevels(List<LevelBean> levels) {
		this.levels = levels;
	}

	public void setGameListener(GameListener gameListener) {
		this.gameListener = gameListener;
	}

	@Override
	public int getGroupCount() {
		return levels.size();
	}

	/**
	 * One child per level: the grid holding all its tasks.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public LevelBean getGroup(int groupPosition) {
		return levels.get(groupPosition);
	}

	@Override
	public List<TaskBean> getChild(int groupPosition, int childPosition) {
		return levels.get(groupPosition).getTasks();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout; the title and the listener are set again on
		// every bind, so taps always report the level now shown.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_level, parent, false);
		}
		final LevelBean level = getGroup(groupPosition);
		TextView txvTitle = (TextView) convertView.findViewById(R.id.txv_title);
		txvTitle.setText(level.getTitle());
		// The row takes the tap itself, so the group stays expanded and the level's remark is shown.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no null check here, so setGameListener must be called before any row
				// can be tapped; the task cells below rely on it too.
				gameListener.onItemClickTitle(level);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task, parent, false);
		}
		GridLayout taskView = (GridLayout) convertView.findViewById(R.id.task_view);
		// A recycled child can still hold another level's cells, so they are removed before this
		// level's grid is filled.
		taskView.removeAllViews();
		// Uses a new adapter on each bind with no image options; only its data and getView are
		// used, to build the cells.
		TaskAdapter<TaskBean> taskAdapter = new TaskAdapter<TaskBean>(mContext, R.layout.item_task_child, null);
		taskAdapter.setDatas(getChild(groupPosition, childPosition));
		for (int i = 0; i < taskAdapter.getCount(); i++) {
			final int position = i;
			// Passing null makes getView inflate a new cell each time, which is needed because the
			// old cells were removed above.
			View cell = taskAdapter.getView(i, null, taskView);
			cell.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both indexes are captured per cell: the third cell of the second level calls
					// game(1, 2).
					gameListener.game(groupPosition, position);
				}
			});
			taskView.addView(cell);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The child row itself is not selectable, so only the cells' own listeners react to taps.
		return false;
	}
}
