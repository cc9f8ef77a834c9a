/*
 * Shows one task of a game level, lets the player answer it and reports the result. onCreate reads
 * the game, level and task from the intent extras. It inflates one question stub chosen by the
 * task's problem type and one answer stub chosen by its answer type, and each answer initialiser
 * then wires the submit button through submitAnswer. Text answers are checked locally against the
 * stored answer, with the remaining attempts kept in the local database; photo and voice answers
 * are saved as file paths and uploaded as Base64. Server replies arrive in PlayCallBack, which
 * updates the task and closes the screen through onKeyDown, while one singleton Player serves both
 * the question audio and the recorded answer.
 */
package com.ld.smb.activity.whxb;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.bean.GameBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.LevelBean;
import com.ld.smb.bean.TaskBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.BitmapUtils;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.FileUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.ProjectUtils;
import com.ld.smb.common.utils.StringUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.TimeUtils;
import com.ld.smb.common.utils.Utils;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.AnswerListener;
import com.ld.smb.imp.DownloadListener;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.imp.OnClickDialogItemListener;
import com.ld.smb.imp.PlayerListener;
import com.ld.smb.imp.RecorderListener;
import com.ld.smb.view.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PlayActivity extends BaseActivity {

	@ViewInject(R.id.btn_back)
	private Button btnBack = null;// 返回
	@ViewInject(R.id.btn_help)
	private Button btnHelp = null;// 帮助

	// 文字
	@ViewInject(R.id.lay_problem_character)
	private ViewStub layCharacter = null;
	/**
	 * Views inside a ViewStub stay null until onCreate inflates that stub and its init method
	 * looks them up, so only the fields for the problem and answer types in use are ever set.
	 */
	private TextView txvCharacter = null;

	// 图片
	@ViewInject(R.id.lay_problem_picture)
	private ViewStub layPicture = null;
	private RoundImageView imgPicture = null;
	private Button btnPicture = null;

	// 音频
	@ViewInject(R.id.lay_problem_audio)
	private ViewStub layAudio = null;
	private SeekBar sbrProgress = null;
	private TextView txvCurrentTime = null;
	private TextView txvTotalTime = null;
	private CheckBox chkPlayer = null;
	/**
	 * Local path of the question audio, built from the download folder plus the file name taken
	 * from the audio URL; it is rebuilt on each tap of the play box.
	 */
	private String url;// 下载后的网址
	/**
	 * Shared instance from Player.getInstance(); the question audio and the recorded answer both
	 * use it, so only one plays at a time and its listener is swapped before each play.
	 */
	private com.ld.smb.common.player.Player player = null;

	// 网页
	@ViewInject(R.id.lay_problem_html)
	private ViewStub layHtml = null;
	private Button btnHtml = null;

	// 文字
	@ViewInject(R.id.lay_answer_character)
	private ViewStub layAnswerCharacter = null;
	private Button btnCharacter = null;// 输入框

	// 图片
	@ViewInject(R.id.lay_answer_picture)
	private ViewStub layAnswerPicture = null;
	private Button btnGamePhotograph = null;// 拍照
	/**
	 * Fixed file the camera writes to; every shot overwrites it, so onActivityResult copies the
	 * picture to a timestamped file before storing the path.
	 */
	private final String temp = ProjectUtils.CACHE_PATH + "temp.jpg";// 临时文件
	private ImageView imgAnswerPicture = null;// 已经拍摄的图片

	// 音频
	@ViewInject(R.id.lay_answer_audio)
	private ViewStub layAnswerAudio = null;
	private Button btnGameRecording = null;// 录音按钮
	private LinearLayout layAnswerPlayerSmall = null;// 音频布局
	private SeekBar sbrAnswerProgress = null;
	private TextView txvAnswerCurrentTime = null;
	private TextView txvAnswerTotalTime = null;
	private CheckBox chkAnswerPlayer = null;

	private Button btnSuerAnswer = null;

	/**
	 * Read from the intent extras; the ids of game, level and task go into every upload, and task
	 * is also changed in place and written back to the database.
	 */
	private GameBean game = null;
	private LevelBean level = null;
	private TaskBean task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);

		// Created before any answer UI is wired, because every upload in submitAnswer passes this
		// callback.
		responseCallBack = new PlayCallBack(this);

		initTitle();

		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				game = bundle.getParcelable("game");
				level = bundle.getParcelable("level");
				task = bundle.getParcelable("task");
				// Each stub is inflated before its init method runs, since findViewById finds its
				// views only afterwards; a problem type outside the listed cases inflates no
				// question layout.
				switch (task.getProblemType()) {
				case 1:// 文字
					layCharacter.inflate();
					initCharacter(task);
					break;
				case 2:// 图片
					layPicture.inflate();
					initPicture(task);
					break;
				case 3:// 语音
					layAudio.inflate();
					initAudio(task);
					break;
				case 5:// 网页
					layHtml.inflate();
					initHtml(task);
					break;

				default:
					break;
				}
				// Every answer initialiser ends by calling submitAnswer, so the submit button gets
				// a listener only for answer types 1 to 3.
				switch (task.getAnswerType()) {
				case 1:// 文字
					layAnswerCharacter.inflate();
					initAnswerCharacter();
					break;
				case 2:// 图片
					layAnswerPicture.inflate();
					initAnswerPicture();
					break;
				case 3:// 语音
					layAnswerAudio.inflate();
					initAnswerAudio();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 结果反馈
	 * 
	 * @param isCorrect
	 */
	private void showResult(final TaskBean task, boolean isCorrect) {
		// 改变状态
		if (isCorrect) {
			// A correct answer writes only the isReply column and leaves the attempt count as it
			// is.
			try {
				task.setReply(true);
				DBUtils.getInstance(PlayActivity.this).update(task,
						WhereBuilder.b("id", "=", task.getId()), "isReply");
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// A wrong answer spends one attempt: rest drops by one in memory and only the rest
				// column is written, which submitAnswer reads back on the next press.
				task.setRest(task.getRest() - 1);
				DBUtils.getInstance(PlayActivity.this).update(task,
						WhereBuilder.b("id", "=", task.getId()), "rest");
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// The dialog opens even if the database update failed; item flag 0 closes the screen
		// through onKeyDown, and other flags leave it open.
		DialogUtils.getInstance(PlayActivity.this, R.style.dialogCommon)
				.dialogResult(task, isCorrect, new OnClickDialogItemListener() {

					@Override
					public void onClick(int flag) {
						switch (flag) {
						case 0:
							onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
									KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
							break;

						default:
							break;
						}
					}
				});
	}

	/**
	 * 上传用户的答案
	 * 
	 * @param flag
	 * @return
	 */
	private List<NameValuePair> getSubmitValue(int flag) {
		// The common fields are the saved token (an empty string if none is stored) and the game,
		// level and task ids. The flag, which is the answer type, adds exactly one answer field:
		// text sends the trimmed button text, while picture and audio send the file at
		// task.getUserAnswer() as Base64. Any other flag sends no answer field.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", PreferencesUtils
				.getString(this, "access_token", "")));
		params.add(new BasicNameValuePair("competition_id", game.getId() + ""));
		params.add(new BasicNameValuePair("levelID", level.getId() + ""));
		params.add(new BasicNameValuePair("taskID", task.getId() + ""));
		switch (flag) {
		case 1:
			params.add(new BasicNameValuePair("answer", btnCharacter.getText()
					.toString().trim()));
			break;
		case 2:
			params.add(new BasicNameValuePair("picture", FileUtils
					.getPictureBase64(task.getUserAnswer())));
			break;
		case 3:
			params.add(new BasicNameValuePair("audio", FileUtils
					.getAudioBase64(task.getUserAnswer())));
			break;

		default:
			break;
		}
		return params;
	}

	/**
	 * 提交答案
	 * 
	 * @param answerType
	 */
	private void submitAnswer(final int answerType) {
		// The button is looked up only here, after the answer stub was inflated; each call
		// replaces its listener.
		btnSuerAnswer = (Button) findViewById(R.id.btn_suer_answer);
		OnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.btn_suer_answer:
					switch (answerType) {
					case 1:
						try {
							// Reads the task back from the database rather than using the
							// in-memory copy, so the remaining attempts include the wrong answers
							// stored by showResult.
							TaskBean dbTask = DBUtils.getInstance(
									PlayActivity.this).findById(
									TaskBean.class, task.getId());
							// Worked flow starting at rest 3: a wrong answer at rest 3 or 2 is
							// judged locally and lowers rest to 2, then 1. A wrong answer at rest
							// 1 is uploaded, and its reply lowers rest to 0. A press at rest 0
							// shows the used-up message and closes the screen.
							if (dbTask.getRest() > 0) {
								String answer = btnCharacter.getText()
										.toString().trim();
								// Blank input only prompts and spends no attempt. The match
								// against dbTask.getAnswer() is exact and case-sensitive. A match
								// is uploaded, and the answerType passed as the request code
								// routes the reply to case 1 of PlayCallBack.
								if (CheckUtils.isNotEmpty(answer)) {
									// 先检测答案是否正确
									if (answer.equals(dbTask.getAnswer())) {
										// 上传答案
										HttpUtil.getClient().post(
												PlayActivity.this,
												"https://contest.example/index.php?m=citygame&c=api&a=send_user_answer_single",
												getSubmitValue(answerType),
												responseCallBack, answerType,
												true);
									} else {
										// With more than one attempt left a wrong answer makes no
										// request; on the last attempt it is uploaded and the
										// reply spends the attempt.
										if (dbTask.getRest() > 1) {
											showResult(task, false);
										} else {
											// 上传答案
											HttpUtil.getClient()
													.post(PlayActivity.this,
															"https://contest.example/index.php?m=citygame&c=api&a=send_user_answer_single",
															getSubmitValue(answerType),
															responseCallBack,
															answerType, true);
										}
									}
								} else {
									T.toast(PlayActivity.this, "请输入你的答案");
								}
							} else {
								T.toast(PlayActivity.this, "3次回答机会你已经用完了！");
								onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
										KeyEvent.ACTION_DOWN,
										KeyEvent.KEYCODE_BACK));
							}
						} catch (DbException e) {
							// A failed database read is only logged, so the press has no visible
							// effect.
							e.printStackTrace();
						}
						break;
					case 2:
						// Picture and voice answers are never checked locally and have no attempt
						// limit. They upload only when the stored path is non-empty and the file
						// still exists.
						if (CheckUtils.isNotEmpty(task.getUserAnswer())
								&& new File(task.getUserAnswer()).exists()) {
							// 上传答案
							HttpUtil.getClient().post(PlayActivity.this,
									"https://contest.example/index.php?m=citygame&c=api&a=send_user_answer_single",
									getSubmitValue(answerType),
									responseCallBack, answerType, true);
						} else {
							T.toast(PlayActivity.this, "请和任务目标地点合影拍照！");
						}
						break;
					case 3:
						if (CheckUtils.isNotEmpty(task.getUserAnswer())
								&& new File(task.getUserAnswer()).exists()) {
							// 上传答案
							HttpUtil.getClient().post(PlayActivity.this,
									"https://contest.example/index.php?m=citygame&c=api&a=send_user_answer_single",
									getSubmitValue(answerType),
									responseCallBack, answerType, true);
						} else {
							T.toast(PlayActivity.this, "请将你的答案用语音回答");
						}
						break;
					default:
						break;
					}
					break;

				default:
					break;
				}
			}
		};
		btnSuerAnswer.setOnClickListener(onClickListener);
	}

	/**
	 * 加载文字题
	 * 
	 * @param task
	 */
	private void initCharacter(TaskBean task) {
		// Scrolling movement lets long question text scroll inside the TextView. If the text is
		// missing, the screen finishes at once, though onCreate still goes on to build the answer
		// layout.
		if (CheckUtils.isNotEmpty(task.getCharacter())) {
			txvCharacter = (TextView) findViewById(R.id.txv_character);
			txvCharacter.setMovementMethod(ScrollingMovementMethod
					.getInstance());
			txvCharacter.setText(task.getCharacter());
		} else {
			T.toast(PlayActivity.this, "发生错误，没有找到题目！");
			// 返回
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
		}
	}

	/**
	 * 加载图片题
	 * 
	 * @param task
	 */
	private void initPicture(final TaskBean task) {
		if (CheckUtils.isNotEmpty(task.getPicture())) {
			imgPicture = (RoundImageView) findViewById(R.id.img_picture);

			// Loads the question image asynchronously with the shared display options; the button
			// below opens the same URL in a larger dialog.
			ImageLoader.getInstance().displayImage(task.getPicture(),
					imgPicture, ImageLoaderUtils.buildImageOptions());

			btnPicture = (Button) findViewById(R.id.btn_picture);
			btnPicture.setOnClickListener(new MyOnClickListener() {
				@Override
				public void doClick(View v) {
					// 显示大图
					DialogUtils
							.getInstance(PlayActivity.this, R.style.dialogCommon)
							.dialogPicture(false, task.getPicture(),
									new OnClickDialogItemListener() {

										@Override
										public void onClick(int flag) {

										}
									});
				}
			});
		} else {
			T.toast(PlayActivity.this, "发生错误，没有找到题目图片！");
			// 返回
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
		}
	}

	/**
	 * 初始化音频
	 * 
	 * @param task
	 */
	private void initAudio(final TaskBean task) {
		// Missing audio closes the screen, just as a missing text or picture does.
		if (CheckUtils.isNotEmpty(task.getAudio())) {
			player = com.ld.smb.common.player.Player.getInstance();

			// 播放进度条
			sbrProgress = (SeekBar) findViewById(R.id.sbr_progress);
			// The bar width is the screen width divided by 1.8, truncated: 1080 px gives 600 px.
			sbrProgress.getLayoutParams().width = (int) (Utils
					.getScreenWidth(PlayActivity.this) / 1.8);
			sbrProgress
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// The seek happens only when the finger lifts, to the target stored
							// while dragging.
							player.getMediaPlayer().seekTo(player.getSeekTo());
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Stores a target position scaled from progress: duration 120000 ms at
							// progress 50 of max 100 gives 60000 ms. This also runs on progress
							// set in code, but only a finished touch applies it.
							player.setSeekTo((player.getDuration() * progress)
									/ seekBar.getMax());
						}
					});

			// 当前播放时间
			txvCurrentTime = (TextView) findViewById(R.id.txv_currentTime);
			// 总时间
			txvTotalTime = (TextView) findViewById(R.id.txv_totalTime);
			chkPlayer = (CheckBox) findViewById(R.id.chk_player);
			chkPlayer.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// isPressed filters out changes made in code, such as the setChecked(false)
					// from the player listener on stop or completion, so only a user tap starts or
					// pauses playback.
					if (buttonView.isPressed()) {
						// 开始播放前，停止正在播放的音频
						if (isChecked && player.getMediaPlayer().isPlaying()) {
							player.stop();
						}
						// The cache name comes from the audio URL, so a file downloaded once is
						// played from disk on later taps.
						url = ProjectUtils.DOWNLOAD_PATH
								+ StringUtils.getURLName(task.getAudio());
						if (new File(url).exists()) {
							if (isChecked) {
								// The listener is bound to this bar and these labels before
								// playing, because the shared player may still report to the
								// answer player's views.
								setPlayerListener(sbrProgress, txvCurrentTime,
										txvTotalTime, chkPlayer);
								// 设置url
								player.setSource(url);
								// 开始播放
								player.play();
							} else {
								// 暂停播放
								player.pause();
							}
						} else {
							// When the file is not cached, the download dialog fetches it and
							// playback starts from the returned local path on success. A failure
							// starts nothing, and onFinish dismisses the dialog.
							DialogUtils
									.getInstance(PlayActivity.this,
											R.style.dialogCommon)
									.dialogDownloadFile(task.getAudio(),
											new DownloadListener() {

												@Override
												public void onStart() {
												}

												@Override
												public void onLoading(
														long total,
														long current,
														boolean isUploading) {
												}

												@Override
												public void onSuccess(
														String localUrl) {
													setPlayerListener(
															sbrProgress,
															txvCurrentTime,
															txvTotalTime,
															chkPlayer);
													player.setSource(localUrl);
													// 开始播放
													player.play();
												}

												@Override
												public void onFailure(String url) {
												}

												@Override
												public void onFinish(
														Dialog dialog) {
													dialog.dismiss();
												}
											});
						}
					}
				}
			});
		} else {
			T.toast(PlayActivity.this, "发生错误，没有找到题目！");
			// 返回
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
		}
	}

	/**
	 * 加载网页
	 * 
	 * @param task
	 */
	private void initHtml(final TaskBean task) {
		// An empty page URL closes the screen like the other question types.
		if (CheckUtils.isNotEmpty(task.getHtml())) {
			btnHtml = (Button) findViewById(R.id.btn_html);
			btnHtml.setOnClickListener(new MyOnClickListener() {
				@Override
				public void doClick(View v) {
					// The page opens in WebActivity, with the task title and the page URL passed
					// as extras.
					Intent intent = new Intent(PlayActivity.this,
							WebActivity.class);
					intent.putExtra("title", task.getTitle());
					intent.putExtra("url", task.getHtml());
					ActivityManage.intentMigration(PlayActivity.this, intent,
							false);
				}
			});
		} else {
			T.toast(PlayActivity.this, "发生错误，没有找到题目！");
			// 返回
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
		}
	}

	/**
	 * 加载文字答案
	 */
	private void initAnswerCharacter() {
		btnCharacter = (Button) findViewById(R.id.btn_character);
		// Tapping opens an input dialog whose result becomes the button text; submitAnswer checks
		// and uploads that text.
		btnCharacter.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				// 输入答案
				DialogUtils.getInstance(PlayActivity.this, R.style.dialogCommon)
						.dialogAnswerCharacter(new AnswerListener() {
							@Override
							public void answer(String answer) {
								btnCharacter.setText(answer);
							}
						});
			}
		});
		// Prefills an answer stored on an earlier visit.
		if (CheckUtils.isNotEmpty(task.getUserAnswer())) {
			btnCharacter.setText(task.getUserAnswer());
		}

		// Called after btnCharacter is set, because the submit listener reads its text.
		submitAnswer(task.getAnswerType());
	}

	/**
	 * 加载图片答案
	 */
	private void initAnswerPicture() {
		btnGamePhotograph = (Button) findViewById(R.id.btn_game_photograph);
		imgAnswerPicture = (ImageView) findViewById(R.id.img_answer_picture);
		OnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.btn_game_photograph:
					// 显示一个相机，拍照。并保存。
					Utils.openCamera(PlayActivity.this, temp);
					break;
				// Tapping the thumbnail opens a full view only when a saved answer file exists.
				case R.id.img_answer_picture:
					if (CheckUtils.isNotEmpty(task.getUserAnswer())
							&& new File(task.getUserAnswer()).exists()) {
						DialogUtils
								.getInstance(PlayActivity.this, R.style.dialogCommon)
								.dialogPicture(true, task.getUserAnswer(),
										new OnClickDialogItemListener() {

											@Override
											public void onClick(int flag) {
											}
										});
					}
					break;

				default:
					break;
				}
			}
		};
		btnGamePhotograph.setOnClickListener(onClickListener);
		imgAnswerPicture.setOnClickListener(onClickListener);
		// Shows the photo stored on an earlier visit, using the path kept in the task.
		if (CheckUtils.isNotEmpty(task.getUserAnswer())) {
			imgAnswerPicture.setImageBitmap(BitmapUtils
					.getLoacalBitmap(task.getUserAnswer()));
		}
		submitAnswer(task.getAnswerType());
	}

	/**
	 * 加载音频答案
	 */
	private void initAnswerAudio() {
		layAnswerPlayerSmall = (LinearLayout) findViewById(R.id.lay_answer_player_small);
		sbrAnswerProgress = (SeekBar) findViewById(R.id.sbr_answer_progress);
		txvAnswerCurrentTime = (TextView) findViewById(R.id.txv_answer_currentTime);
		txvAnswerTotalTime = (TextView) findViewById(R.id.txv_answer_totalTime);
		chkAnswerPlayer = (CheckBox) findViewById(R.id.chk_answer_player_small);
		// The same instance as the question audio, so starting one stops the other.
		player = com.ld.smb.common.player.Player.getInstance();

		sbrAnswerProgress
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						player.getMediaPlayer().seekTo(player.getSeekTo());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						player.setSeekTo((player.getDuration() * progress)
								/ seekBar.getMax());
					}
				});
		// The small player is shown only for an existing recording; INVISIBLE keeps its space in
		// the layout.
		if (CheckUtils.isNotEmpty(task.getUserAnswer())
				&& new File(task.getUserAnswer()).exists()) {
			layAnswerPlayerSmall.setVisibility(View.VISIBLE);
		} else {
			layAnswerPlayerSmall.setVisibility(View.INVISIBLE);
		}
		chkAnswerPlayer
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The same isPressed guard as the question player, so the listener's
						// setChecked(false) never pauses playback.
						if (buttonView.isPressed()) {
							// 开始播放前，停止正在播放的音频
							if (isChecked && player.getMediaPlayer().isPlaying()) {
								player.stop();
							}
							if (isChecked) {
								setPlayerListener(sbrAnswerProgress,
										txvAnswerCurrentTime,
										txvAnswerTotalTime, chkAnswerPlayer);
								// 设置url
								player.setSource(task.getUserAnswer());
								// 开始播放
								player.play();
							} else {
								// 暂停播放
								player.pause();
							}
						}
					}
				});

		btnGameRecording = (Button) findViewById(R.id.btn_game_recording);
		OnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				// Each recording gets a new timestamped .mp3 name in the download folder; only the
				// newest path is kept as the answer.
				case R.id.btn_game_recording:
					// 弹出提示框，录音
					DialogUtils
							.getInstance(PlayActivity.this, R.style.dialogCommon)
							.dialogRecording(
									ProjectUtils.DOWNLOAD_PATH
											+ TimeUtils.currentTimeMillis()
											+ ".mp3", new RecorderListener() {
										@Override
										public void onStart() {
										}

										@Override
										public void onStop(String localUrl) {
											// After recording, the path becomes the player source,
											// the small player appears, and the path is stored as
											// userAnswer for submit and later visits.
											player.setSource(localUrl);
											layAnswerPlayerSmall
													.setVisibility(View.VISIBLE);
											// 保存用户的答案
											saveUserAnswer(localUrl);
										}
									});
					break;
				default:
					break;
				}
			}
		};
		btnGameRecording.setOnClickListener(onClickListener);
		submitAnswer(task.getAnswerType());
	}

	/**
	 * 设置播放监听
	 */
	private void setPlayerListener(final SeekBar seekBar,
			final TextView txvStartTime, final TextView txvEndTime,
			final CheckBox chkPlayer) {
		// Replaces the player's listener, so progress goes only to the views that started the
		// latest playback.
		player.setListener(new PlayerListener() {
			@Override
			public void onStart(int duration) {
				// 开始播放
				txvEndTime.setText(TimeUtils.formatTimeToPlay(duration));
			}

			@Override
			public void onStop() {
				// 停止播放
				seekBar.setProgress(0);
				// Stop and completion both reset the bar, clear both labels and uncheck the box,
				// which returns the control to its play state.
				txvStartTime.setText("00:00");
				txvEndTime.setText("00:00");
				chkPlayer.setChecked(false);
			}

			@Override
			public void onProgress(int currentPosition) {
				// 播放进度更新
				txvStartTime.setText(TimeUtils
						.formatTimeToPlay(currentPosition));
				// Maps the position onto the bar: with max 100, position 30000 ms of 120000 ms
				// gives 25.
				seekBar.setProgress(seekBar.getMax() * currentPosition
						/ player.getDuration());
			}

			// The percent is passed through unchanged, so it lines up with the bar only when its
			// max is 100.
			@Override
			public void onBufferingUpdate(int percent) {
				// 正在缓冲 ，流媒体
				seekBar.setSecondaryProgress(percent);
			}

			@Override
			public void onFailure(String message) {
			}

			@Override
			public void onCompletion() {
				// 播放完成
				seekBar.setProgress(0);
				txvStartTime.setText("00:00");
				txvEndTime.setText("00:00");
				chkPlayer.setChecked(false);
			}
		});
	}

	/**
	 * 保存用户的答案
	 * 
	 * @param userAnswer
	 */
	private void saveUserAnswer(String userAnswer) {
		try {
			// Writes only the userAnswer column, keeping isReply and rest as stored; a failure is
			// only logged and the in-memory value stays set.
			task.setUserAnswer(userAnswer);
			DBUtils.getInstance(PlayActivity.this).update(task,
					WhereBuilder.b("id", "=", task.getId()), "userAnswer");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 标题
	 */
	private void initTitle() {
		// Like every other close path here, it simulates a back key so that onKeyDown is the one
		// place that finishes.
		btnBack.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});

		// The help dialog shows the task's score value.
		btnHelp.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				// 帮助，分是多少
				DialogUtils.getInstance(PlayActivity.this, R.style.dialogCommon)
						.dialogTaskHelp("分值 " + task.getNumber(),
								new OnClickDialogItemListener() {

									@Override
									public void onClick(int flag) {

									}
								});
			}
		});
	}

	/**
	 * Activity加载界面
	 */
	private void initContentView() {
		// Hides the base title bar; back and help come from the injected buttons instead.
		super.initContentView(R.layout.activity_play).titleVisibility(View.GONE);
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		// Stops the shared player when the screen is destroyed, ending any playback started here.
		if (player != null) {
			player.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than a cancel is handled. The photo is read from the temp file rather
		// than from the returned intent, because openCamera was passed that path.
		if (resultCode != RESULT_CANCELED) {
			Bitmap bitmap = null;
			switch (requestCode) {
			case Utils.REQUEST_CAMERA:// 拍照
				File file = new File(temp);
				if (file.exists()) {
					bitmap = BitmapUtils.getLoacalBitmap(temp);
					if (bitmap != null) {
						// 保存
						String answerPath = FileUtils.saveBitmapToFile(bitmap,
								ProjectUtils.DOWNLOAD_PATH
										+ TimeUtils.currentTimeMillis() + ".jpg");
						// The preview shows the decoded bitmap, while the database stores the path
						// of the copy returned by saveBitmapToFile.
						imgAnswerPicture.setImageBitmap(bitmap);
						saveUserAnswer(answerPath);
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always finishes and super still runs afterwards; other keys go straight to
			// super.
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提交答案的回调
	 */
	private class PlayCallBack extends ResponseCallBack {
		/**
		 * Handles the replies to every upload; the code argument is the answerType passed with the
		 * post request, and it picks the branch below.
		 */
		public PlayCallBack(Context context) {
			super(context);
		}

		@Override
		public void onStart(boolean isDisplayLoading) {
			super.onStart(isDisplayLoading);
		}

		@Override
		public void onSuccess(int statusCode, String object, int code) {
			// onResolve parses the body; a code of 1 on the bean means the server handled the
			// query.
			JSONBean jsonBean = super.onResolve(object);
			JSONObject jsonObject = jsonBean.getJson();
			switch (code) {
			case 1:// 文字
				if (jsonBean.getCode() == 1) {
					// The server decides correctness for text answers, and both outcomes go
					// through showResult, so a wrong reply also spends an attempt.
					if (jsonObject.optBoolean("rightorwrong")) {
						// 回答正确
						showResult(task, true);
					} else {
						// 回答错误
						showResult(task, false);
					}
				} else {
					T.toast(PlayActivity.this, "回答失败，服务器查询错误");
				}
				break;
			case 2:// 图片
				if (jsonBean.getCode() == 1) {
					// A successful picture upload marks the task replied without a result dialog,
					// since the toast says staff check it after the contest.
					if (jsonObject.optBoolean("success")) {
						try {
							task.setReply(true);
							DBUtils.getInstance(PlayActivity.this).update(
									task,
									WhereBuilder.b("id", "=", task.getId()),
									"isReply");
						} catch (DbException e) {
							e.printStackTrace();
						}
						T.toast(PlayActivity.this, "上传成功，比赛结束后等待工作人员审核");
						// Closes the screen 2000 ms later on a separate thread, leaving the toast
						// visible first.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
										KeyEvent.ACTION_DOWN,
										KeyEvent.KEYCODE_BACK));
							}
						}).start();
					} else {
						T.toast(PlayActivity.this, "上传失败，服务器保存错误");
					}
				} else {
					T.toast(PlayActivity.this, "回答失败，服务器查询错误");
					// The return ends the method exactly as break would.
					return;
				}
				break;
			case 3:// 音频
				// Handled the same way as pictures, with the same toasts and delayed close.
				if (jsonBean.getCode() == 1) {
					if (jsonObject.optBoolean("success")) {
						try {
							task.setReply(true);
							DBUtils.getInstance(PlayActivity.this).update(
									task,
									WhereBuilder.b("id", "=", task.getId()),
									"isReply");
						} catch (DbException e) {
							e.printStackTrace();
						}
						T.toast(PlayActivity.this, "上传成功，比赛结束后等待工作人员审核");
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
										KeyEvent.ACTION_DOWN,
										KeyEvent.KEYCODE_BACK));
							}
						}).start();
					} else {
						T.toast(PlayActivity.this, "上传失败，服务器保存错误");
					}
				} else {
					T.toast(PlayActivity.this, "回答失败，服务器查询错误");
					return;
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
}
