/*
 * A game task record stored in the "task" table by the xUtils database layer and linked to a game
 * and a level through the gameID and levelID columns. Server data enters through resolve, which
 * also resets part of the local play state held in rest and isUnlocked. The bean moves between
 * components as a Parcelable that carries the task content, rest and userAnswer, but not the links
 * or the two flags. Code that sends a task and needs its game, level or flags afterward must set
 * them again on the receiving side.
 */
package com.ld.smb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONObject;

@Table(name = "task")
public class TaskBean extends BaseBean implements Parcelable {

	public static final Parcelable.Creator<TaskBean> CREATOR = new Parcelable.Creator<TaskBean>() {

		@Override
		public TaskBean[] newArray(int size) {
			return new TaskBean[size];
		}

		@Override
		public TaskBean createFromParcel(Parcel source) {
			return new TaskBean(source);
		}
	};
	/**
	 * Filled by resolve from the JSON "score" key, not a key named "number".
	 */
	@Column(column = "number")
	private int number;
	@Column(column = "mac")
	private String mac;
	@Column(column = "title")
	private String title;
	@Column(column = "introduction")
	private String introduction;
	@Column(column = "problemType")
	private int problemType;
	@Column(column = "character")
	private String character;
	@Column(column = "picture")
	private String picture;
	@Column(column = "audio")
	private String audio;
	@Column(column = "video")
	private String video;
	@Column(column = "html")
	private String html;
	@Column(column = "answerType")
	private int answerType;
	@Column(column = "answer")
	private String answer;
	@Column(column = "keyword")
	private String keyword;
	@Column(column = "remark")
	private String remark;
	/**
	 * Stored as the gameID column, which refers to the id of the linked game.
	 */
	@Foreign(column = "gameID", foreign = "id")
	private GameBean game;
	/**
	 * Stored as the levelID column, which refers to the id of the linked level.
	 */
	@Foreign(column = "levelID", foreign = "id")
	private LevelBean level;
	@Column(column = "isReply")
	private boolean isReply = false;
	@Column(column = "rest")
	private int rest = 0;
	@Column(column = "userAnswer")
	private String userAnswer;
	/**
	 * Kept in the column named "isLock" although true here means unlocked.
	 */
	@Column(column = "isLock")
	private boolean isUnlocked = false;

	public TaskBean() {

	}

	/**
	 * Reads in the order writeToParcel writes, after the parent's fields. game, level, isReply and
	 * isUnlocked are not in the parcel, so a recreated bean has null game and level and both flags
	 * false.
	 */
	public TaskBean(Parcel source) {
		// The parent reads first because writeToParcel writes the parent's fields before these.
		super(source);
		number = source.readInt();
		mac = source.readString();
		title = source.readString();
		introduction = source.readString();
		problemType = source.readInt();
		character = source.readString();
		picture = source.readString();
		audio = source.readString();
		video = source.readString();
		html = source.readString();
		answerType = source.readInt();
		answer = source.readString();
		keyword = source.readString();
		remark = source.readString();
		rest = source.readInt();
		userAnswer = source.readString();
	}

	/**
	 * Builds the task from a server object. Local progress is partly reset: rest goes back to 3
	 * and the task is locked again, while isReply and userAnswer keep their values. Missing strings
	 * become "" and missing ints 0.
	 */
	public TaskBean resolve(JSONObject response) {

		// id goes to the parent through setId; a missing id becomes 0.
		setId(response.optInt("id"));
		// The explicit default 0 gives the same result as optInt without one.
		setNumber(response.optInt("score", 0));
		setMac(response.optString("mac"));
		setTitle(response.optString("title"));
		setIntroduction(response.optString("introduction"));
		setProblemType(response.optInt("problemType"));
		setCharacter(response.optString("character"));
		setPicture(response.optString("picture"));
		setAudio(response.optString("audio"));
		setVideo(response.optString("video"));
		// The server fragment is wrapped in a minimal HTML document. Example: "<p>Hi</p>" becomes
		// the body "<div><p>Hi</p></div>"; a missing "html" key leaves an empty div.
		setHtml("<!DOCTYPE html><html><head><title></title></head><body><div>" + response.optString("html")
				+ "</div></body></html>");
		setAnswerType(response.optInt("answerType"));
		setAnswer(response.optString("answer"));
		setKeyword(response.optString("keyword"));
		setRemark(response.optString("remark"));
		setRest(3);
		setUnlocked(false);

		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor field for field; a new field has to be
		// added at the same position in both methods.
		super.writeToParcel(dest, flags);
		dest.writeInt(number);
		dest.writeString(mac);
		dest.writeString(title);
		dest.writeString(introduction);
		dest.writeInt(problemType);
		dest.writeString(character);
		dest.writeString(picture);
		dest.writeString(audio);
		dest.writeString(video);
		dest.writeString(html);
		dest.writeInt(answerType);
		dest.writeString(answer);
		dest.writeString(keyword);
		dest.writeString(remark);
		dest.writeInt(rest);
		dest.writeString(userAnswer);
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getProblemType() {
		return problemType;
	}

	public void setProblemType(int problemType) {
		this.problemType = problemType;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public int getAnswerType() {
		return answerType;
	}

	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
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

	public LevelBean getLevel() {
		return level;
	}

	public void setLevel(LevelBean level) {
		this.level = level;
	}

	public boolean isReply() {
		return isReply;
	}

	public void setReply(boolean isReply) {
		this.isReply = isReply;
	}

	public int getRest() {
		return rest;
	}

	public void setRest(int rest) {
		this.rest = rest;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public boolean isUnlocked() {
		return isUnlocked;
	}

	public void setUnlocked(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
	}
}
