/*
 * Builds and shows the app's modal dialogs, from confirm prompts and pickers to download,
 * recording and review windows. getInstance creates a themed DialogUtils and stores it in a shared
 * static field. Each dialogX method then sets a layout on this instance, sizes and animates its
 * window through initWindow, wires handlers and calls show() on that shared field. Handlers and
 * show() read the static field at the moment they run, so each dialogX method is to be called on
 * the instance getInstance just returned, before any further getInstance call. Most handlers
 * dismiss first and then pass the caller's listener a small integer code for the button pressed.
 * The pickers keep their selections in shared fields that wheel callbacks write and the confirm
 * button reads.
 */
package com.ld.smb.common.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.bean.TaskBean;
import com.ld.smb.common.recorder.Recorder;
import com.ld.smb.common.utils.AnimUtils;
import com.ld.smb.common.utils.BitmapUtils;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.ProjectUtils;
import com.ld.smb.common.utils.StringUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.TimeUtils;
import com.ld.smb.common.utils.Utils;
import com.ld.smb.common.utils.dialog.base.BaseDialog;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.imp.AnswerListener;
import com.ld.smb.imp.AreaListener;
import com.ld.smb.imp.BirthListener;
import com.ld.smb.imp.DownloadListener;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.imp.OnClickDialogItemListener;
import com.ld.smb.imp.OnLanguageSelectedListener;
import com.ld.smb.imp.RecorderListener;
import com.ld.smb.imp.ReviewListener;
import com.ld.smb.imp.SexListener;
import com.ld.smb.view.ImageViewZoom;
import com.ld.smb.view.RadarView;
import com.ld.smb.view.wheel.OnWheelChangedListener;
import com.ld.smb.view.wheel.WheelView;
import com.ld.smb.view.wheel.adapters.ArrayWheelAdapter;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p/>
 * Title: DialogUtils.java
 * <p/>
 * Description: 实现对话框参数选择，状态的更新，以及动画效果
 * <p/>
 * 
 */
public class DialogUtils extends BaseDialog {

	/**
	 * Every constructor records the context that later getDialogContext() calls return and caches
	 * a LayoutInflater built from it.
	 */
	public DialogUtils(Context context) {
		super(context);

		setDialogContext(context);
		inflater = LayoutInflater.from(context);
	}

	public DialogUtils(Context context, int theme) {
		super(context, theme);

		setDialogContext(context);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Passes cancelable and the cancel listener to the superclass. Being protected, it can only be
	 * used from subclasses or this package.
	 */
	@SuppressWarnings("deprecation")
	protected DialogUtils(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		setDialogContext(context);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 获取到当前对话框对象
	 * 
	 * @param context
	 *            上下文
	 * @param style
	 *            动画样式
	 * @return DialogUtils
	 */
	public static DialogUtils getInstance(Context context, int style) {

		// Each call replaces the shared static dialog, so getDialog() and every handler that runs
		// afterwards act on this newest instance. An older instance still on screen can no longer
		// be reached through the field.
		dialog = new DialogUtils(context, style);

		return dialog;
	}

	/**
	 * 当前对话框
	 * 
	 * @return DialogUtils
	 */
	public static DialogUtils getDialog() {

		// Returns the instance stored by the most recent getInstance call.
		return dialog;
	}

	/**
	 * 确定或取消 对话框
	 * 
	 * @param onListener
	 *            回调参数
	 * @param message
	 *            消息值
	 */
	public void dialogSuerOrCancel(String message, final OnClickDialogItemListener onListener) {
		super.setContentView(R.layout.dialog_suer_or_cancel);
		// A centred, content-sized window with the fade animation. The other dialogs change only
		// these four arguments.
		super.initWindow(Gravity.CENTER, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, R.style.animation_fade);

		TextView txvMessage = (TextView) getView().findViewById(R.id.txv_message);
		txvMessage.setText(message);

		Button btnSuer = (Button) getView().findViewById(R.id.btn_suer);
		Button btnCancel = (Button) getView().findViewById(R.id.btn_cancel);

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				// Dismisses before reporting, so a listener that opens another dialog from onClick
				// does so after this one has been closed. Sure reports 0 and cancel reports 1.
				dialog.dismiss();

				switch (v.getId()) {
					case R.id.btn_cancel:
						if (null != onListener) {
							onListener.onClick(1);
						}
						break;
					case R.id.btn_suer:
						if (null != onListener) {
							onListener.onClick(0);
						}
						break;
				}
			}
		};

		btnSuer.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);

		// Not cancelable, so the back key cannot close it and the two buttons are the only way
		// out.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 拍照或照片 对话框
	 * 
	 * @param onListener
	 *            回调参数
	 */
	public void dialogPhotograph(final OnClickDialogItemListener onListener) {
		super.setContentView(R.layout.dialog_photograph);
		// Pinned to the bottom at full width and sliding up. Photograph reports 0, choose reports
		// 1 and cancel reports 2.
		super.initWindow(Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, R.style.animation_bottom_to_top);

		Button btnPhotograph = (Button) getView().findViewById(R.id.btn_photograph);
		Button btnChoose = (Button) getView().findViewById(R.id.btn_choose);
		Button btnCancel = (Button) getView().findViewById(R.id.btn_cancel);

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				dialog.dismiss();

				switch (v.getId()) {
					case R.id.btn_cancel:
						if (null != onListener) {
							onListener.onClick(2);
						}
						break;
					case R.id.btn_photograph:
						if (null != onListener) {
							onListener.onClick(0);
						}
						break;
					case R.id.btn_choose:
						if (null != onListener) {
							onListener.onClick(1);
						}
						break;
				}
			}
		};

		btnPhotograph.setOnClickListener(onClickListener);
		btnChoose.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);

		// Cancelable, so the back key can close it without any listener call. Callers cannot count
		// on receiving code 2 when the dialog goes away.
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 答题结果对话框
	 * 
	 * @param taskBean
	 * @param isCorrect
	 * @param onListener
	 */
	public void dialogResult(final TaskBean taskBean, boolean isCorrect, final OnClickDialogItemListener onListener) {
		super.setContentView(R.layout.dialog_result);
		// A full-screen overlay.
		super.initWindow(Gravity.CENTER, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, R.style.animation_fade);

		final ImageView imgPoint = (ImageView) getView().findViewById(R.id.img_answer_point);
		final ImageView imgRadiance = (ImageView) getView().findViewById(R.id.img_radiance);
		ImageView imgResult = (ImageView) getView().findViewById(R.id.img_answer_result);

		Button btnList = (Button) getView().findViewById(R.id.btn_game_list);
		Button btnClose = (Button) getView().findViewById(R.id.btn_game_close);

		final TextView txvSurplus = (TextView) getView().findViewById(R.id.txv_surplus);

		// Animations, result image and timers run only for answer type 1. Any other type shows
		// just the two buttons.
		switch (taskBean.getAnswerType()) {
			case 1:
				// 答题结果动画
				AnimUtils.getInstance(getDialogContext()).start(imgPoint, false, taskBean, isCorrect);
				// 开启赋光动画
				AnimUtils.getInstance(getDialogContext()).start(imgRadiance, R.anim.center_rotate);

				// Correct answer: after a 2000 ms pause on a new thread, the listener gets 0. That
				// callback runs on the background thread, so any view work it does has to be
				// posted to the main thread.
				if (isCorrect) {
					// 正确
					imgResult.setImageResource(R.drawable.answer_right);

					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// An interrupt is only printed, so it shortens the pause but the
								// callback still fires.
								Thread.sleep(2000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							if (null != onListener) {
								onListener.onClick(0);
							}
						}
					}).start();
				} else {
					// 错误
					txvSurplus.setVisibility(View.VISIBLE);
					imgResult.setImageResource(R.drawable.answer_wrong);

					try {
						// The remaining tries are read back from the database by id rather than
						// from the passed bean, so the text shows the stored count. For example, a
						// stored rest of 2 displays 2 in the message.
						TaskBean dbTaskBean = DBUtils.getInstance(getDialogContext()).findById(TaskBean.class, taskBean.getId());

						txvSurplus.setText("你还有" + dbTaskBean.getRest() + "次机会");

						// With no tries left the dialog stays up and the listener gets 0 after
						// 2000 ms. The break leaves the switch, so the dismiss-only thread below
						// is not started.
						if (0 == dbTaskBean.getRest()) {
							// 机会用完，延时后回调
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(2000L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									if (null != onListener) {
										onListener.onClick(0);
									}
								}
							}).start();
							break;
						}

						// 还有机会，延时后关闭对话框
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// With tries left no callback fires; the dialog just closes
									// itself once the 2000 ms pause ends.
									Thread.sleep(2000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								// This result dialog, not the shared field, which a newer dialog may hold by now.
								DialogUtils.this.dismiss();
							}
						}).start();
					} catch (DbException e) {
						// A database failure is printed and skipped. The remaining-tries text
						// keeps its layout default, no timer starts, and the buttons below are
						// still wired so the user can close the dialog.
						e.printStackTrace();
					}
				}

				break;
			default:
				break;
		}

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				// Both buttons dismiss, but only the list button reports 0. Close reports nothing.
				dialog.dismiss();

				switch (v.getId()) {
					case R.id.btn_game_list:
						if (null != onListener) {
							onListener.onClick(0);
						}
						break;
					default:
						break;
				}
			}
		};

		btnList.setOnClickListener(onClickListener);
		btnClose.setOnClickListener(onClickListener);

		// Not cancelable, so it closes only through the buttons or, when tries remain, through the
		// dismiss timer.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 电话对话框
	 * 
	 * @param onListener
	 */
	public void dialogPhone(String number, final OnClickDialogItemListener onListener) {
		// Reuses the phone layout with only the first button filled.
		super.setContentView(R.layout.dialog_phone);
		super.initWindow(Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, R.style.animation_bottom_to_top);

		Button btn1 = (Button) getView().findViewById(R.id.btn_1);
		// String concatenation turns a null number into the text null instead of throwing.
		btn1.setText("" + number);

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				// Tapping the number dismisses and reports 0. The back key closes the dialog
				// without a call.
				dialog.dismiss();

				switch (v.getId()) {
					case R.id.btn_1:
						if (null != onListener) {
							onListener.onClick(0);
						}
						break;
					default:
						break;
				}
			}
		};

		btn1.setOnClickListener(onClickListener);

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 电话对话框
	 * 
	 * @param onListener
	 */
	public void dialogSosPhone(MuseumBean museumBean, final OnClickDialogItemListener onListener) {
		super.setContentView(R.layout.dialog_phone);
		super.initWindow(Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, R.style.animation_bottom_to_top);

		// Each SOS number fills its own button behind a fixed label. Codes 0, 1 and 2 map to
		// buttons 1, 2 and 3.
		String sosPhone1 = museumBean.getSosphone1();

		Button btn1 = (Button) getView().findViewById(R.id.btn_1);
		btn1.setText("急救：" + sosPhone1);

		// Button 1 is hidden when its number is empty. Buttons 2 and 3 are only switched to
		// visible when their numbers are present, so their hidden-or-shown starting state comes
		// from the layout.
		if (!CheckUtils.isNotEmpty(sosPhone1)) {
			btn1.setVisibility(View.GONE);
		}

		String sosPhone2 = museumBean.getSosphone2();

		Button btn2 = (Button) getView().findViewById(R.id.btn_2);
		btn2.setText("事故：" + sosPhone2);

		if (CheckUtils.isNotEmpty(sosPhone2)) {
			btn2.setVisibility(View.VISIBLE);
		}

		String sosPhone3 = museumBean.getSosphone3();

		Button btn3 = (Button) getView().findViewById(R.id.btn_3);
		btn3.setText("寻人：" + sosPhone3);

		if (CheckUtils.isNotEmpty(sosPhone3)) {
			btn3.setVisibility(View.VISIBLE);
		}

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				dialog.dismiss();

				switch (v.getId()) {
					case R.id.btn_1:
						if (null != onListener) {
							onListener.onClick(0);
						}
						break;
					case R.id.btn_2:
						if (null != onListener) {
							onListener.onClick(1);
						}
						break;
					case R.id.btn_3:
						if (null != onListener) {
							onListener.onClick(2);
						}
						break;
					default:
						break;
				}
			}
		};

		btn1.setOnClickListener(onClickListener);
		btn2.setOnClickListener(onClickListener);
		btn3.setOnClickListener(onClickListener);

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 对话框：任务帮助
	 * 
	 * @param number
	 *            编号
	 * @param onListener
	 *            事件
	 */
	public void dialogTaskHelp(String number, final OnClickDialogItemListener onListener) {
		super.setContentView(R.layout.dialog_task_help);
		super.initWindow(Gravity.CENTER, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, R.style.animation_fade);

		TextView txvNumber = (TextView) getView().findViewById(R.id.txv_number);
		txvNumber.setText(number);

		LinearLayout layTaskHelp = (LinearLayout) getView().findViewById(R.id.lay_task_help);
		// The panel is sized from the screen width. On a 1080 px wide screen, 1080 / 1.5 gives a
		// 720 px wide panel that is 1080 px tall.
		layTaskHelp.getLayoutParams().width = (int) (Utils.getScreenWidth(getDialogContext()) / 1.5);
		layTaskHelp.getLayoutParams().height = Utils.getScreenWidth(getDialogContext());

		Button btnClose = (Button) getView().findViewById(R.id.btn_close);

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				// Close only dismisses the dialog.
				dialog.dismiss();
			}
		};

		btnClose.setOnClickListener(onClickListener);

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 对话框：显示大图
	 * 
	 * @param isLocal
	 *            是否为本地图片
	 * @param picture
	 *            图片地址
	 * @param onListener
	 *            事件
	 */
	public void dialogPicture(boolean isLocal, String picture, final OnClickDialogItemListener onListener) {
		super.setContentView(R.layout.dialog_picture);
		super.initWindow(Gravity.CENTER, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, R.style.animation_fade);

		ImageViewZoom imgPicture = (ImageViewZoom) getView().findViewById(R.id.img_hd_picture);

		// isLocal chooses between decoding a file path and a network load.
		if (isLocal) {
			imgPicture.setImageRotateBitmapResetBase(BitmapUtils.getLoacalBitmap(picture), true, true);
		} else {
			// loadImageSync blocks the calling thread until the image arrives, so a remote picture
			// delays show() until it has loaded.
			imgPicture.setImageRotateBitmapResetBase(ImageLoader.getInstance().loadImageSync(picture, ImageLoaderUtils.buildImageOptions()),
					true,
					true);
		}

		Button btnClose = (Button) getView().findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 对话框：输入触发字符
	 * 
	 * @param answerListener
	 *            回调事件
	 */
	public void dialogAnswerCharacter(final AnswerListener answerListener) {
		super.setContentView(R.layout.dialog_answer_character);
		super.initWindow(Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, R.style.animation_fade);

		LinearLayout layAnswerCharacter = (LinearLayout) getView().findViewById(R.id.lay_answer_character);
		// The panel is two thirds by one third of the screen width, for example 720 by 360 on a
		// 1080 px screen.
		layAnswerCharacter.getLayoutParams().width = (int) (Utils.getScreenWidth(getDialogContext()) / 1.5);
		layAnswerCharacter.getLayoutParams().height = Utils.getScreenWidth(getDialogContext()) / 3;

		final EditText eduCharacter = (EditText) getView().findViewById(R.id.edu_character);

		Button btnAnswer = (Button) getView().findViewById(R.id.btn_answer);
		btnAnswer.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				// The trimmed text must be non-empty. Otherwise a toast asks for an answer and the
				// dialog stays open with the keyboard state unchanged.
				if (CheckUtils.isNotEmpty(eduCharacter.getText().toString().trim())) {
					// 收起键盘
					if (null != getCurrentFocus()) {
						InputMethodManager inputMethodManager = (InputMethodManager) getDialogContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}

					// 关闭Dialog
					dialog.dismiss();

					// 回调
					answerListener.answer(eduCharacter.getText().toString().trim());
				} else {
					T.toast(getDialogContext(), "请输入你的答案");
				}
			}
		});

		Utils.openKeyboard(eduCharacter);

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 对话框：选择地区
	 * 
	 * @param areaListener
	 *            回调事件
	 */
	public void dialogArea(final AreaListener areaListener) {
		super.setContentView(R.layout.dialog_area);
		super.initWindow(Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, R.style.animation_fade);

		final WheelView whlProvince = (WheelView) getView().findViewById(R.id.whl_province);
		final WheelView whlCity = (WheelView) getView().findViewById(R.id.whl_city);
		final WheelView whlDistrict = (WheelView) getView().findViewById(R.id.whl_district);

		OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A province change goes to updateCities, which is also handed the district wheel.
				// A city change rebuilds only the districts. A district change just records its
				// name and zip code.
				if (wheel == whlProvince) {
					updateCities(getDialogContext(), whlProvince, whlCity, whlDistrict);
				} else if (wheel == whlCity) {
					updateAreas(getDialogContext(), whlCity, whlDistrict);
				} else if (wheel == whlDistrict) {
					// The district name is looked up in the array for currentCityName at the new
					// index, then used as the key for the zip code. Both lookups rely on
					// currentCityName already naming the city the wheel shows.
					currentDistrictName = districtDatasMap.get(currentCityName)[newValue];
					currentZipCode = zipcodeDatasMap.get(currentDistrictName);
				}
			}
		};

		// Fills the shared province data before any wheel is bound to provinceDatas.
		initProvinceDatas(getDialogContext());

		whlProvince.setViewAdapter(new ArrayWheelAdapter<String>(getDialogContext(), provinceDatas));
		whlProvince.setVisibleItems(7);
		whlCity.setVisibleItems(7);
		whlDistrict.setVisibleItems(7);

		// The city and district wheels are filled for the initial province before the listeners
		// are attached, so this set-up triggers none of the callbacks above.
		updateCities(getDialogContext(), whlProvince, whlCity, whlDistrict);

		updateAreas(getDialogContext(), whlCity, whlDistrict);

		whlProvince.addChangingListener(onWheelChangedListener);
		whlCity.addChangingListener(onWheelChangedListener);
		whlDistrict.addChangingListener(onWheelChangedListener);

		Button btnSure = (Button) getView().findViewById(R.id.btn_sure);
		Button btnCancel = (Button) getView().findViewById(R.id.btn_cancel);

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				// Sure reports the four current selection fields. Cancel and the back key only
				// close the dialog.
				dialog.dismiss();

				switch (v.getId()) {
					case R.id.btn_sure:
						if (null != areaListener) {
							areaListener.area(currentProviceName, currentCityName, currentDistrictName, currentZipCode);
						}
						break;
					default:
						break;
				}
			}
		};

		btnSure.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 对话框：选择性别
	 * 
	 * @param sexListener
	 *            回调事件
	 */
	public void dialogSex(final SexListener sexListener) {
		super.setContentView(R.layout.dialog_sex);
		super.initWindow(Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, R.style.animation_fade);

		WheelView whlSex = (WheelView) getView().findViewById(R.id.whl_sex);

		OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// currentSex changes only when the wheel moves. Confirming without scrolling
				// therefore reports whatever the field already held.
				currentSex = sex[newValue];
			}
		};

		whlSex.setViewAdapter(new ArrayWheelAdapter<String>(getDialogContext(), sex));
		whlSex.setVisibleItems(7);

		whlSex.addChangingListener(onWheelChangedListener);

		Button btnSure = (Button) getView().findViewById(R.id.btn_sure);
		Button btnCancel = (Button) getView().findViewById(R.id.btn_cancel);

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				dialog.dismiss();

				switch (v.getId()) {
					case R.id.btn_sure:
						if (null != sexListener) {
							sexListener.sex(currentSex);
						}
						break;
					default:
						break;
				}
			}
		};

		btnSure.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 对话框：选择生日
	 * 
	 * @param birthListener
	 *            回调事件
	 */
	public void dialogBirth(final BirthListener birthListener) {
		super.setContentView(R.layout.dialog_birth);
		super.initWindow(Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, R.style.animation_fade);

		final WheelView whlYear = (WheelView) getView().findViewById(R.id.whl_year);
		final WheelView whlMonth = (WheelView) getView().findViewById(R.id.whl_month);
		final WheelView whlDay = (WheelView) getView().findViewById(R.id.whl_day);

		OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel == whlYear) {
					// A year or month change recomputes the day list from that month's day count
					// and resets the day wheel to index 0. This way a wheel sitting on day 31
					// cannot point past a 30-entry list.
					currentYear = year[newValue];

					day = StringUtils.formatArray(1, TimeUtils.getMonthOfDayCount(currentYear, currentMonth));
					whlDay.setViewAdapter(new ArrayWheelAdapter<String>(getDialogContext(), day));
					whlDay.setCurrentItem(0);
				} else if (wheel == whlMonth) {
					currentMonth = month[newValue];

					day = StringUtils.formatArray(1, TimeUtils.getMonthOfDayCount(currentYear, currentMonth));
					whlDay.setViewAdapter(new ArrayWheelAdapter<String>(getDialogContext(), day));
					whlDay.setCurrentItem(0);
				} else if (wheel == whlDay) {
					currentDay = day[newValue];
				}
			}
		};

		// Runs the same data set-up as the area picker before the year and month arrays are bound.
		initProvinceDatas(getDialogContext());

		whlYear.setViewAdapter(new ArrayWheelAdapter<String>(getDialogContext(), year));
		whlMonth.setViewAdapter(new ArrayWheelAdapter<String>(getDialogContext(), month));

		// The first day list comes from the current year and month. currentDay starts at its first
		// entry so that confirming at once reports a day from the list.
		day = StringUtils.formatArray(1, TimeUtils.getMonthOfDayCount(currentYear, currentMonth));
		whlDay.setViewAdapter(new ArrayWheelAdapter<String>(getDialogContext(), day));
		currentDay = day[0];

		whlYear.setVisibleItems(7);
		whlMonth.setVisibleItems(7);
		whlDay.setVisibleItems(7);

		whlYear.addChangingListener(onWheelChangedListener);
		whlMonth.addChangingListener(onWheelChangedListener);
		whlDay.addChangingListener(onWheelChangedListener);

		Button btnSure = (Button) getView().findViewById(R.id.btn_sure);
		Button btnCancel = (Button) getView().findViewById(R.id.btn_cancel);

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				dialog.dismiss();

				switch (v.getId()) {
					case R.id.btn_sure:
						if (null != birthListener) {
							// Sure reports year, month and day as they stand in the shared fields.
							birthListener.birth(currentYear, currentMonth, currentDay);
						}
						break;
					default:
						break;
				}
			}
		};

		btnSure.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 对话框：下载文件
	 * 
	 * @param url
	 *            文件地址
	 * @param downloadListener
	 *            回调事件
	 */
	public void dialogDownloadFile(final String url, final DownloadListener downloadListener) {
		super.setContentView(R.layout.dialog_download_file);
		// The window width is two thirds of the screen, for example 720 px on a 1080 px screen.
		super.initWindow(Gravity.CENTER, (int) (Utils.getScreenWidth(getDialogContext()) / 1.5), LayoutParams.WRAP_CONTENT,
				R.style.animation_fade);

		// 进度管理
		final SeekBar sbrProgress = (SeekBar) getView().findViewById(R.id.sbr_progress);

		// The download starts before the dialog is shown. It saves under DOWNLOAD_PATH with the
		// file name taken from the URL, and progress and results come back through this callback.
		HttpUtil.getClient().download(url, ProjectUtils.DOWNLOAD_PATH + StringUtils.getURLName(url), true, true, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();

				if (null != downloadListener) {
					downloadListener.onStart();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);

				// Progress is a whole percentage: 300 of 1200 bytes gives 0.25 * 100 = 25. Because
				// the division is in float, a zero total yields NaN or infinity before the int
				// cast instead of throwing.
				sbrProgress.setProgress((int) (((float) current / total) * 100));

				if (null != downloadListener) {
					downloadListener.onLoading(total, current, isUploading);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				if (null != downloadListener) {
					// Success hands over the saved file's path as text, then onFinish receives the
					// shared dialog. The dialog never dismisses itself here, so closing it on
					// success or failure is left to the listener.
					downloadListener.onSuccess(arg0.result.toString());
				}

				if (null != downloadListener) {
					downloadListener.onFinish(dialog);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (null != downloadListener) {
					// Failure reports the requested URL rather than the error, followed by the
					// same onFinish hand-off.
					downloadListener.onFailure(url);
				}

				if (null != downloadListener) {
					downloadListener.onFinish(dialog);
				}
			}
		});

		// Cancelable: the back key closes the window, but nothing here stops the running download.
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 对话框：录音
	 * 
	 * @param localUrl
	 *            本地录音地址
	 * @param listener
	 *            回调事件
	 */
	public void dialogRecording(final String localUrl, final RecorderListener listener) {
		super.setContentView(R.layout.dialog_recording);
		super.initWindow(Gravity.CENTER, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, R.style.animation_fade);

		final Recorder recorder = Recorder.getInstance();
		// The recorder gets a wrapper that forwards each event to the caller's listener, adding a
		// dismiss on stop.
		recorder.setListener(new RecorderListener() {

			@Override
			public void onStop(String localUrl) {
				if (null != listener) {
					listener.onStop(localUrl);
				}

				// The dialog closes only after the caller has been given the recorded file's path.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				if (null != listener) {
					listener.onStart();
				}
			}
		});

		Button btnRecording = (Button) getView().findViewById(R.id.btn_recording);
		btnRecording.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Press starts recording and release (or a cancelled touch) stops it.
						// Returning false lets the button still handle the touch itself.
						recorder.start(localUrl);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						recorder.stop();
						break;
					default:
						break;
				}

				return false;
			}
		});

		// Not cancelable, so the dialog ends through the recording button's release rather than
		// the back key.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 游戏结束，对话框
	 * 
	 * @param listener
	 *            事件
	 */
	@SuppressWarnings("deprecation")
	public void dialogGameComplete(int score, final OnClickDialogItemListener listener) {
		super.setContentView(R.layout.dialog_game_complete);
		super.initWindow(Gravity.CENTER, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, R.style.animation_fade);

		TextView txvScore = (TextView) getView().findViewById(R.id.txv_score);
		// The score is shown inside a fixed sentence.
		txvScore.setText("总得分 " + score + " 分");

		Button btnGameBackBig = (Button) getView().findViewById(R.id.btn_game_back_big);

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				dialog.dismiss();

				switch (v.getId()) {
					case R.id.btn_game_back_big:
						if (null != listener) {
							listener.onClick(0);
						}
						break;
					default:
						break;
				}
			}
		};

		btnGameBackBig.setOnClickListener(onClickListener);

		// Not cancelable, so the back button, which dismisses and reports 0, is the only way out.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 环顾四周，对话框
	 * 
	 * @param onRadarListener
	 *            事件
	 */
	public void dialogScanning(final RadarView.OnRadarListener onRadarListener) {
		super.setContentView(R.layout.dialog_scanning);
		super.initWindow(Gravity.CENTER, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, R.style.animation_fade);

		// The caller's onStart fires before the radar view starts and before the dialog is shown.
		if (null != onRadarListener) {
			onRadarListener.onStart();
		}

		RadarView radarView = (RadarView) getView().findViewById(R.id.radar_view);
		radarView.onStart();

		Button btnScanningAroundDown = (Button) getView().findViewById(R.id.btn_scanning_around_down);

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				// Closing reports onStop after dismiss. With the dialog not cancelable, this
				// button is the only path that ends the scan.
				dialog.dismiss();

				if (null != onRadarListener) {
					onRadarListener.onStop();
				}
			}
		};

		btnScanningAroundDown.setOnClickListener(onClickListener);

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 对话框：评论
	 * 
	 * @param reviewListener
	 *            事件
	 */
	public void dialogReview(final ReviewListener reviewListener) {
		super.setContentView(R.layout.dialog_review);
		super.initWindow(Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, R.style.animation_fade);

		final EditText eduReview = (EditText) getView().findViewById(R.id.edu_review);

		Button btnSure = (Button) getView().findViewById(R.id.btn_sure);
		Button btnCancel = (Button) getView().findViewById(R.id.btn_cancel);

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				switch (v.getId()) {
					case R.id.btn_sure:
						// Sure does nothing when reviewListener is null, and the dialog then stays
						// open until cancel is pressed.
						if (null != reviewListener) {
							// 收起键盘
							if (null != getCurrentFocus()) {
								// The keyboard is hidden before validation, so it is down even
								// when a toast then rejects the text.
								InputMethodManager inputMethodManager = (InputMethodManager) getDialogContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							}

							String strComment = eduReview.getText().toString().trim();

							// Checks run in order: empty after trim, longer than 500 characters,
							// then the character rule. Each failure shows its own toast.
							if (!CheckUtils.isNotEmpty(strComment)) {
								T.toast(getDialogContext(), "请先输入评论内容");
							} else if (strComment.length() > 500) {
								T.toast(getDialogContext(), "您输入的内容过多，请分段发送");
							} else {
								// 验证输入范围
								String ruleStr = "[\u4e00-\u9fa5\0-9a-zA-Z\u3000-\u301e\ufe10-\ufe19\ufe30-\ufe44\ufe50-\ufe6b\uff01-\uffee\\~\\`\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\-\\=\\[\\]\\\\\\{\\}\\|\\;\\'\\/\\.\\,\\<\\>\\?\\:\\\"]+?";

								// matches() needs the whole comment to fit the pattern. Since the
								// pattern is one character class repeated, every character of the
								// text must be in the set, and a single character outside it fails
								// the check.
								Pattern pattern = Pattern.compile(ruleStr);

								Matcher matcher = pattern.matcher(strComment);

								// The dialog closes only on a valid comment; otherwise it stays with
								// the text for the user to fix.
								if (matcher.matches()) {
									dialog.dismiss();
									reviewListener.onSuer(strComment);
								} else {
									T.toast(getDialogContext(), "请不要输入表情");
								}
							}
						}
						break;
					default:
						// Cancel closes without a callback.
						dialog.dismiss();
						break;
				}
			}
		};

		btnSure.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);

		Utils.openKeyboard(eduReview);

		// Not cancelable, so only the two buttons close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 对话框：等级提示消息
	 * 
	 * @param message
	 *            消息值
	 */
	public void dialogLevelMessage(String message) {
		super.setContentView(R.layout.dialog_level_message);
		super.initWindow(Gravity.CENTER, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, R.style.animation_fade);

		TextView txvMessage = (TextView) getView().findViewById(R.id.txv_message);
		txvMessage.setText(message);

		Button btnCancel = (Button) getView().findViewById(R.id.btn_cancel);

		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				// The single button only closes the dialog; no callback exists for this dialog.
				dialog.dismiss();
			}
		};

		btnCancel.setOnClickListener(onClickListener);

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 多语言切换对话框
	 * 
	 * @param langList
	 * @param onLanguageSelectedListener
	 */
	public void dialogMutiLanguage(final List<String> langList, final OnLanguageSelectedListener onLanguageSelectedListener) {
		super.setContentView(R.layout.dialog_mutilanguage);
		super.initWindow(Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, R.style.animation_fade);

		ListView listView = (ListView) getView().findViewById(R.id.lst_muti_lang);
		// The adapter is built on langList itself, so a clicked position indexes the same list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getDialogContext(), android.R.layout.simple_list_item_1, langList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String language = langList.get(position);
				if (onLanguageSelectedListener != null) {
					// Here the listener is told before the dialog is dismissed.
					onLanguageSelectedListener.getLanguage(language);
				}
				dialog.dismiss();
			}
		});

		dialog.setCancelable(true);
		dialog.setTitle("请选择需要切换的语音：");
		dialog.show();
	}

	/**
	 * 对话框显示艺术品的详细内容：
	 * 
	 * @param art
	 *            艺术品
	 */
	public void dialogArtDetail(ArtBean art) {
		super.setContentView(R.layout.dialog_art_detail);
		super.initWindow(Gravity.CENTER, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, R.style.animation_fade);

		TextView txvIntroduction = (TextView) getView().findViewById(R.id.txv_art_introduction);
		TextView txvAuthor = (TextView) getView().findViewById(R.id.txv_art_author);
		TextView txvSize = (TextView) getView().findViewById(R.id.txv_art_size);
		TextView txvMaterial = (TextView) getView().findViewById(R.id.txv_art_material);
		TextView txvCreationTime = (TextView) getView().findViewById(R.id.txv_art_creationtime);

		// Only the introduction is parsed as HTML. The other fields pass through
		// StringUtils.getStr and are shown as plain text.
		txvIntroduction.setText(Html.fromHtml(StringUtils.getStr(art.getIntroduction())));
		txvAuthor.setText(StringUtils.getStr(art.getAuthor()));
		txvSize.setText(StringUtils.getStr(art.getSize()));
		txvMaterial.setText(StringUtils.getStr(art.getMaterial()));
		txvCreationTime.setText(StringUtils.getStr(art.getDecade()));

		RelativeLayout layArtDetail = (RelativeLayout) getView().findViewById(R.id.lay_art_detail);
		// Tapping anywhere on the root layout closes the detail view.
		layArtDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 对话框显示艺术品的详细内容：
	 * 
	 * @param art
	 *            艺术品
	 */
	public void dialogArtDetail(String art) {
		super.setContentView(R.layout.dialog_art_detail);
		super.initWindow(Gravity.CENTER, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, R.style.animation_fade);

		TextView txvIntroduction = (TextView) getView().findViewById(R.id.txv_art_introduction);
		// This variant sets the text as given, without HTML parsing. The author, size, material
		// and time fields keep their layout contents.
		txvIntroduction.setText(art);
		RelativeLayout layArtDetail = (RelativeLayout) getView().findViewById(R.id.lay_art_detail);
		layArtDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 主菜单对话框
	 * 
	 * @param listener
	 *            事件
	 */
	public void dialogMainMenu(final OnClickDialogItemListener listener) {
		super.setContentView(R.layout.dialog_main_menu);
		super.initWindow(Gravity.CENTER, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, R.style.animation_fade);

		Button btnMainTemp1 = (Button) getView().findViewById(R.id.btn_main_temp_1);
		Button btnMainTemp2 = (Button) getView().findViewById(R.id.btn_main_temp_2);
		Button btnMainTemp3 = (Button) getView().findViewById(R.id.btn_main_temp_3);
		Button btnMainTemp4 = (Button) getView().findViewById(R.id.btn_main_temp_4);
		LinearLayout layMainMenu = (LinearLayout) getView().findViewById(R.id.lay_main_menu);

		MyOnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				dialog.dismiss();

				// The buttons report 1 to 4. A tap on the menu background layout reaches the
				// default case and only closes the dialog.
				switch (v.getId()) {
					case R.id.btn_main_temp_1:
						if (null != listener) {
							listener.onClick(1);
						}
						break;
					case R.id.btn_main_temp_2:
						if (null != listener) {
							listener.onClick(2);
						}
						break;
					case R.id.btn_main_temp_3:
						if (null != listener) {
							listener.onClick(3);
						}
						break;
					case R.id.btn_main_temp_4:
						if (null != listener) {
							listener.onClick(4);
						}
						break;
					default:
						break;
				}
			}
		};

		btnMainTemp1.setOnClickListener(onClickListener);
		btnMainTemp2.setOnClickListener(onClickListener);
		btnMainTemp3.setOnClickListener(onClickListener);
		btnMainTemp4.setOnClickListener(onClickListener);
		layMainMenu.setOnClickListener(onClickListener);

		// Cancelable, so the back key also closes the menu without a code.
		dialog.setCancelable(true);
		dialog.show();
	}
}
