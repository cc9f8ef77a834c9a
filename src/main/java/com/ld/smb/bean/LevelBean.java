/*
 * A level of a competition, filled from JSON by resolve, stored in the level table and parceled
 * with its tasks. resolve reads only the level's own fields; the caller attaches the tasks through
 * setTasks and the game through setGame. The parcel holds the id, title, sequence, remark and then
 * the tasks, but not the game.
 */
package com.ld.smb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A level of a competition. The primary key is the server's id (BaseBean); game is stored as the
 * GameID column referring to the game table's id. tasks is not a column: the tasks are stored in
 * their own table with a levelID column.
 */
@Table(name = "level")
public class LevelBean extends BaseBean implements Parcelable {

	public static final Parcelable.Creator<LevelBean> CREATOR = new Parcelable.Creator<LevelBean>() {

		@Override
		public LevelBean[] newArray(int size) {
			return new LevelBean[size];
		}

		@Override
		public LevelBean createFromParcel(Parcel source) {
			return new LevelBean(source);
		}
	};
	@Column(column = "title")
	private String title;
	/**
	 * Order of the level in its game, ascending.
	 */
	@Column(column = "sequence")
	private int sequence;
	/**
	 * Description shown in the level dialog.
	 */
	@Column(column = "remark")
	private String remark;
	/**
	 * Stored as the GameID column; neither resolve nor the parcel code sets it, only setGame does.
	 */
	@Foreign(column = "GameID", foreign = "id")
	private GameBean game;
	private List<TaskBean> tasks = new ArrayList<TaskBean>();

	public LevelBean() {

	}

	/**
	 * Reads in the order writeToParcel writes, after the parent's id. game is not in the parcel,
	 * so a recreated bean has a null game.
	 */
	public LevelBean(Parcel source) {
		super(source);
		title = source.readString();
		sequence = source.readInt();
		remark = source.readString();
		// The tasks are rebuilt through TaskBean.CREATOR, matching writeTypedList in
		// writeToParcel.
		tasks = source.createTypedArrayList(TaskBean.CREATOR);
	}

	/**
	 * Reads the level itself; the "tasks" array is resolved by the caller. Missing strings become
	 * "" and missing ints 0.
	 */
	public LevelBean resolve(JSONObject response) {
		// Takes the server id. tasks and game are not touched, so resolving an existing bean again
		// keeps its tasks.
		setId(response.optInt("id"));
		setTitle(response.optString("title"));
		setSequence(response.optInt("sequence"));
		setRemark(response.optString("remark"));
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(title);
		dest.writeInt(sequence);
		dest.writeString(remark);
		// The tasks go last, after the remark, as a typed list.
		dest.writeTypedList(tasks);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public GameBean getGame() {
		return game;
	}

	public void setGame(GameBean game) {
		this.game = game;
	}

	public List<TaskBean> getTasks() {
		return tasks;
	}

	/**
	 * Keeps the caller's list by reference. LevelAdapter reads this list through getTasks to build
	 * the level's task grid.
	 */
	public void setTasks(List<TaskBean> tasks) {
		this.tasks = tasks;
	}
}
