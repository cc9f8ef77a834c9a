/*
 * Shows the signed-in user's profile and lets them change the avatar, gender, birth date and area.
 * Each edit starts from a dialog or another screen. The chosen value is parked in the matching
 * TextView's tag. getSubmitValue builds the POST form from that tag, and HttpUtil posts it with
 * the tapped view's id as the request code. UserCallBack receives that same code, copies the
 * tagged value into the shared UserBean on success, redraws through initUser and persists the bean
 * with DBUtils. Avatar images always pass through the temp file before upload and are copied to
 * the per-user avatar file after success.
 */
package com.ld.smb.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.BitmapUtils;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.FileUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.ProjectUtils;
import com.ld.smb.common.utils.StringUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.Utils;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.AreaListener;
import com.ld.smb.imp.BirthListener;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.imp.OnClickDialogItemListener;
import com.ld.smb.imp.SexListener;
import com.ld.smb.view.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserActivity extends BaseActivity {

	@ViewInject(R.id.img_head)
	private RoundImageView imgHead = null;
	@ViewInject(R.id.lay_name)
	private LinearLayout layName = null;
	@ViewInject(R.id.lay_signature)
	private LinearLayout laySignature = null;
	@ViewInject(R.id.lay_gender)
	private LinearLayout layGender = null;
	@ViewInject(R.id.lay_birth)
	private LinearLayout layBirth = null;
	@ViewInject(R.id.lay_area)
	private LinearLayout layArea = null;

	@ViewInject(R.id.txv_signature)
	private TextView txvSignature = null;
	@ViewInject(R.id.txv_name)
	private TextView txvName = null;
	@ViewInject(R.id.txv_gender)
	private TextView txvGender = null;
	@ViewInject(R.id.txv_birth)
	private TextView txvBirth = null;
	@ViewInject(R.id.txv_area)
	private TextView txvArea = null;

	/**
	 * Per-user avatar file path, set in initUser from the user id; UserCallBack writes the
	 * uploaded image here, so initUser must have run before any upload finishes.
	 */
	private String userAvatar;
	/**
	 * Scratch image shared by both avatar paths: the camera writes it, gallery picks are re-saved
	 * into it, and the upload Base64-encodes it.
	 */
	private String temp = ProjectUtils.CACHE_PATH + "temp.jpg";

	/**
	 * Bean taken from the application; UserCallBack changes it and hands it back to the
	 * application and the database.
	 */
	private UserBean user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContentView();
		// Injection needs the layout that initContentView just set; without it the annotated view
		// fields stay null.
		ViewUtils.inject(this);
		// Assigned before init so every listener below posts with this callback.
		responseCallBack = new UserCallBack(this);

		init();
	}

	/**
	 * Runs on every onResume and after every server response, so edits made on other screens or
	 * confirmed by the server are redrawn. It does nothing while the application holds no user.
	 */
	private void initUser() {
		user = application.getUserBean();

		if (user != null) {
			// For example, user id 42 gives CACHE_PATH + "user_avatar_42.jpg".
			userAvatar = ProjectUtils.CACHE_PATH + "user_avatar_"
					+ user.getId() + ".jpg";
			File fileAvatar = new File(userAvatar);
			// A local avatar file wins; the remote URL is loaded only when no file exists for this
			// id and the URL is non-empty.
			if (fileAvatar.exists()) {
				setAvatar(userAvatar);
			} else if (CheckUtils.isNotEmpty(user.getAvatar())) {
				ImageLoader.getInstance().displayImage(user.getAvatar(),
						imgHead, ImageLoaderUtils.buildImageOptions());
			}

			txvSignature.setText(user.getSignature());
			txvName.setText(user.getNickname());
			// Empty fields show placeholder text in light blue, filled ones show the value in
			// gray; birth and area follow the same pattern.
			if (CheckUtils.isNotEmpty(user.getGender())) {
				txvGender.setText(user.getGender());
				txvGender.setTextColor(getResources().getColor(R.color.gray_pure));
			} else {
				txvGender.setText("未填写");
				txvGender.setTextColor(getResources().getColor(R.color.blue_light));
			}
			if (CheckUtils.isNotEmpty(user.getBirth())) {
				txvBirth.setText(user.getBirth());
				txvBirth.setTextColor(getResources().getColor(R.color.gray_pure));
			} else {
				txvBirth.setText("未填写");
				txvBirth.setTextColor(getResources().getColor(R.color.blue_light));
			}
			if (CheckUtils.isNotEmpty(user.getArea())) {
				txvArea.setText(user.getArea());
				txvArea.setTextColor(getResources().getColor(R.color.gray_pure));
			} else {
				txvArea.setText("未填写");
				txvArea.setTextColor(getResources().getColor(R.color.blue_light));
			}
		}
	}

	private void init() {
		// One listener serves all six views and branches on the clicked view's id.
		View.OnClickListener click = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.img_head:
					DialogUtils.getInstance(UserActivity.this,
							R.style.dialogCommon).dialogPhotograph(
							new OnClickDialogItemListener() {
								@Override
								public void onClick(int flag) {
									switch (flag) {
									// Flag 0 launches the camera writing to temp, flag 1 opens the
									// gallery; both results arrive in onActivityResult.
									case 0:
										Utils.openCamera(UserActivity.this,
												temp);
										break;
									case 1:
										Utils.openLocal(UserActivity.this);
										break;
									default:
										break;
									}
								}
							});
					break;
				case R.id.lay_signature:
					// Signature and name are edited on their own screens; the change shows up when
					// onResume calls initUser again.
					ActivityManage.intentMigration(UserActivity.this,
							SignatureActivity.class, false);
					break;
				case R.id.lay_name:
					ActivityManage.intentMigration(UserActivity.this,
							NameActivity.class, false);
					break;
				case R.id.lay_gender:
					DialogUtils.getInstance(UserActivity.this,
							R.style.dialogCommon).dialogSex(
							new SexListener() {
								@Override
								public void sex(String gender) {
									// The tag holds the pending value while the request runs; the
									// visible text changes only after the response triggers
									// initUser.
									txvGender.setTag(gender);
									HttpUtil
											.getClient()
											.post(UserActivity.this,
													"https://app.sample-host.example/index.php?m=member&c=api&a=do_update_info",
													getSubmitValue(R.id.lay_gender),
													responseCallBack,
													R.id.lay_gender, true);
								}
							});
					break;
				case R.id.lay_birth:
					DialogUtils.getInstance(UserActivity.this,
							R.style.dialogCommon).dialogBirth(
							new BirthListener() {
								@Override
								public void birth(String year, String month,
										String day) {
									// Parts are joined as given, e.g. "1990", "5", "3" becomes
									// "1990-5-3", with no zero padding.
									txvBirth.setTag(year + "-" + month + "-"
											+ day);
									HttpUtil
											.getClient()
											.post(UserActivity.this,
													"https://app.sample-host.example/index.php?m=member&c=api&a=do_update_info",
													getSubmitValue(R.id.lay_birth),
													responseCallBack,
													R.id.lay_birth, true);
								}
							});
					break;
				case R.id.lay_area:
					DialogUtils.getInstance(UserActivity.this,
							R.style.dialogCommon).dialogArea(
							new AreaListener() {
								@Override
								public void area(String currentProviceName,
										String currentCityName,
										String currentDistrictName,
										String currentZipCode) {
									// Province, city and district are joined with " - "; the zip
									// code is dropped.
									txvArea.setTag(currentProviceName + " - "
											+ currentCityName + " - "
											+ currentDistrictName);
									HttpUtil
											.getClient()
											.post(UserActivity.this,
													"https://app.sample-host.example/index.php?m=member&c=api&a=do_update_info",
													getSubmitValue(R.id.lay_area),
													responseCallBack,
													R.id.lay_area, true);
								}
							});
					break;
				default:
					break;
				}
			}
		};
		imgHead.setOnClickListener(click);
		laySignature.setOnClickListener(click);
		layName.setOnClickListener(click);
		layGender.setOnClickListener(click);
		layBirth.setOnClickListener(click);
		layArea.setOnClickListener(click);
	}

	/**
	 * Every request carries the stored access_token, or an empty string when none is stored; the
	 * extra field depends on code, and any other code sends the token alone. Callers must set the
	 * tag or write temp before calling, because the value is read at call time.
	 */
	private List<NameValuePair> getSubmitValue(int code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", PreferencesUtils
				.getString(this, "access_token", "")));

		switch (code) {
		case R.id.img_head:
			// Reads temp at call time, so the image must already be written there.
			params.add(new BasicNameValuePair("avatar", FileUtils
					.getPictureBase64(temp)));
			break;
		case R.id.lay_gender:
			params.add(new BasicNameValuePair("gender",
					txvGender.getTag().toString().trim()));
			break;
		case R.id.lay_birth:
			params.add(new BasicNameValuePair("birth",
					txvBirth.getTag().toString().trim()));
			break;
		case R.id.lay_area:
			params.add(new BasicNameValuePair("area",
					txvArea.getTag().toString().trim()));
			break;
		default:
			break;
		}

		return params;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled camera or gallery result is ignored entirely.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case Utils.REQUEST_LOCAL:// 用户自选相片
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						try {
							// The picked image is decoded and re-saved into temp so both paths
							// upload the same file; a failure in decoding, saving or posting shows
							// the failure toast.
							Bitmap photo = MediaStore.Images.Media.getBitmap(
									getContentResolver(), uri);

							if (photo != null) {
								FileUtils.saveBitmapToFile(photo, temp);

								HttpUtil
										.getClient()
										.post(UserActivity.this,
												"https://app.sample-host.example/index.php?m=member&c=api&a=do_upload_logo",
												getSubmitValue(R.id.img_head),
												responseCallBack,
												R.id.img_head, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							T.toast(UserActivity.this, "更新头像失败");
						}
					}
				}
				break;
			case Utils.REQUEST_CAMERA:// 相机拍照
				// The camera writes temp itself, so the upload runs only if that file exists.
				File photo = new File(temp);
				if (photo.exists()) {
					HttpUtil.getClient().post(
							UserActivity.this,
							"https://app.sample-host.example/index.php?m=member&c=api&a=do_upload_logo",
							getSubmitValue(R.id.img_head), responseCallBack,
							R.id.img_head, true);
				}
				break;
			default:
				break;
			}
		}
	}

	private void setAvatar(String url) {
		// Decodes the file at the given path and shows it in the round head image.
		imgHead.setImageBitmap(BitmapUtils.getLoacalBitmap(url));
	}

	private void initContentView() {
		// The title-bar back button reuses onKeyDown, so it and the hardware back key take the
		// same exit path.
		initContentView(R.layout.activity_user)
				.title(getResString(R.string.personal_information))
				.left(R.drawable.common_button_back,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onKeyDown(KeyEvent.KEYCODE_BACK,
										new KeyEvent(KeyEvent.ACTION_DOWN,
												KeyEvent.KEYCODE_BACK));
							}
						});
	}

	@Override
	protected void onResume() {
		// Refreshed before super so returning from the name or signature screen shows the updated
		// bean.
		initUser();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Finishes on back, yet the key is still passed on to the superclass.
			finish();
			break;
		default:    
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles responses to every post made here; the int code passed to post comes back to
	 * onSuccess and selects the branch.
	 */
	private class UserCallBack extends ResponseCallBack {

		public UserCallBack(Context context) {
			super(context);
		}

		@Override
		public void onStart(boolean isLoading) {
			super.onStart(isLoading);
		}

		@Override
		public void onSuccess(int statusCode, String response, int code) {
			// A result code of 1 from the parsed response means success in every branch.
			JSONBean jsonBean = super.onResolve(response);

			switch (code) {
			case R.id.img_head:
				if (jsonBean.getCode() == 1) {
					T.toast(UserActivity.this, "更新头像成功");
					ImageLoader.getInstance().clearDiskCache();
					ImageLoader.getInstance().clearMemoryCache();

					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
							"file://" + ProjectUtils.CACHE_PATH
									+ StringUtils.getURLName(temp),
							ImageLoaderUtils.buildImageOptions());

					// Saving under userAvatar makes initUser prefer this local file over the
					// remote URL from now on.
					FileUtils.saveBitmapToFile(bitmap, userAvatar);
					setAvatar(userAvatar);
				} else {
					T.toast(UserActivity.this, "更新头像失败");
				}
				break;
			case R.id.lay_gender:
				if (jsonBean.getCode() == 1) {
					T.toast(UserActivity.this, "更新成功");
					// On success the tagged value becomes the bean's value and the updated bean
					// goes back to the application.
					user.setGender(txvGender.getTag().toString().trim());
					application.setUser(user);
				} else {
					T.toast(UserActivity.this, "更新失败");
				}
				break;
			case R.id.lay_birth:
				if (jsonBean.getCode() == 1) {
					T.toast(UserActivity.this, "更新成功");
					user.setBirth(txvBirth.getTag().toString().trim());
					application.setUser(user);
				} else {
					T.toast(UserActivity.this, "更新失败");
				}
				break;
			case R.id.lay_area:
				if (jsonBean.getCode() == 1) {
					T.toast(UserActivity.this, "更新成功");
					user.setArea(txvArea.getTag().toString().trim());
					application.setUser(user);
				} else {
					T.toast(UserActivity.this, "更新失败");
				}
				break;
			default:
				break;
			}
			// Runs after every response, failures included, so the screen always redraws from the
			// bean. The bean is then saved to the database, and a DbException is only printed.
			initUser();
			try {
				DBUtils.getInstance(UserActivity.this)
						.saveOrUpdate(user);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
}
