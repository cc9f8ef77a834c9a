/*
 * Shows one museum's detail screen: its name, hours, address, phone numbers, introduction, notice
 * and first picture, plus two shortcut buttons. onCreate takes the museum passed in the intent and
 * looks for a cached row in the local database by museum id and the shared Constants.language. A
 * cached row with an address is shown at once; otherwise a detail request is posted, and
 * MuseumCallBack parses the reply, stores it and shows it. The header's right button opens a
 * language picker that changes Constants.language and repeats the cache-or-request step. init must
 * run only after museum is filled, because initDetails and initPicture read it.
 */
package com.ld.smb.activity.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.book.hm.NavigateHMActivity;
import com.ld.smb.activity.book.hthmsg.WaterfallActivity;
import com.ld.smb.activity.common.map.MapActivity;
import com.ld.smb.activity.common.picture.PictureDetailActivity;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.bean.PictureBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.StringUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.Utils;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.imp.OnClickDialogItemListener;
import com.ld.smb.imp.OnLanguageSelectedListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class IntroductionActivity extends BaseActivity {
	@ViewInject(R.id.lay_gifts_collection)
	private LinearLayout btnGifts;
	@ViewInject(R.id.lay_location_navigation)
	private LinearLayout btnLocation;
	@ViewInject(R.id.txv_gifts_collection)
	private TextView txvGifts;
	@ViewInject(R.id.txv_location_navigation)
	private TextView txvLocation;
	@ViewInject(R.id.img_game_thumb)
	private ImageView imgGameThumb = null; // 缩略图
	@ViewInject(R.id.txv_museum_title)
	private TextView txvTitle = null; // 博物馆名称
	@ViewInject(R.id.txv_startTime)
	private TextView txvStartTime = null; // 营业开始
	@ViewInject(R.id.txv_endTime)
	private TextView txvEndTime = null; // 营业结束
	@ViewInject(R.id.txv_closeTime)
	private TextView txvCloseTime = null; // 闭馆
	@ViewInject(R.id.lay_address)
	private LinearLayout layAddress = null; // 地址布局
	@ViewInject(R.id.txv_address)
	private TextView txvAddress = null; // 博物馆地址
	@ViewInject(R.id.lay_phone)
	private LinearLayout layPhone = null; // 客服热线
	@ViewInject(R.id.txv_phone)
	private TextView txvPhone = null; // 热线电话
	@ViewInject(R.id.lay_reservation_phone)
	private LinearLayout layReservation = null; // 预约电话
	@ViewInject(R.id.txv_reservation_phone)
	private TextView txvReservation = null; // 预约热线
	@ViewInject(R.id.lay_sos_phone)
	private LinearLayout laySos = null; // 紧急电话
	@ViewInject(R.id.txv_sos_phone)
	private TextView txvSos = null; // 紧急呼叫
	@ViewInject(R.id.line_sos_start)
	private View line_sos_start = null; // 线
	@ViewInject(R.id.line_sos_end)
	private View line_sos_end = null; // 线
	@ViewInject(R.id.txv_introduction)
	private TextView txvIntroduction = null; // 介绍
	@ViewInject(R.id.txv_intro)
	private TextView txvIntro = null; // 介绍标题
	@ViewInject(R.id.txv_notice)
	private TextView txvNotice = null; // 公告
	@ViewInject(R.id.line_intro_end)
	private View line_intro_end = null; // 线
	@ViewInject(R.id.line_notice_start)
	private View line_notice_start = null; // 线
	@ViewInject(R.id.linlay_notice)
	private LinearLayout linlay_notice = null; // notice

	/**
	 * The museum being shown. It is replaced by the cached row, the server reply or a language
	 * switch, and several click listeners read it only when tapped, so they see the latest value.
	 */
	private MuseumBean museum = null;

	/**
	 * Picker labels in the order Chinese, English, Japanese. They are filled at the end of
	 * onCreate and read only when the language picker opens.
	 */
	private final List<String> langList = new LinkedList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);

		if (getIntent() != null) {
			museum = (MuseumBean) getIntent().getParcelableExtra(
					"museum");
		}

		// Created before the lookup so the request branch, and later the language picker, can both
		// post with the same callback.
		responseCallBack = new MuseumCallBack(this);

		// Cache lookup keyed by museum id plus the current language code, so each language has its
		// own row.
		try {
			MuseumBean oldbean = DBUtils
					.getInstance(this)
					.findFirst(
							Selector.from(MuseumBean.class)
									.where(WhereBuilder.b("museum_id", "=",
											museum.getMuseum_id())
											.and("language", "=",
													Constants.language)));
			// A row without an address counts as a miss and falls through to the network request.
			if (oldbean != null && oldbean.getAddress() != null) {
				museum = oldbean;
				// Pictures sit in their own table with tar_id equal to the museum id. They are
				// attached before init so initPicture has them.
				List<PictureBean> list = DBUtils.getInstance(this).findAll(
						Selector.from(PictureBean.class).where(
								WhereBuilder.b("tar_id", "=", museum.getMuseum_id())));
				museum.setPictures(new ArrayList<>(list));
				init();
			} else {
				// Sends museumId and language; MuseumCallBack.onSuccess handles the reply and
				// calls init.
				HttpUtil.getClient().post(
						this,
						"http://www.museum-guide.example/app/handset/guide/museum_detail",
						getSubmitValue(),
						responseCallBack, 0, true);
			}
		} catch (DbException e) {
			// A database error here skips both init and the request, so the screen stays empty.
			e.printStackTrace();
		}

		// Runs after the lookup, but the list is only read when the picker opens.
		langList.add(getString(R.string.cn));
		langList.add(getString(R.string.en));
		langList.add(getString(R.string.jp));

	}

	/**
	 * Fills texts first, then the picture, then the button listeners. It runs again after each
	 * successful detail reply, replacing earlier listeners.
	 */
	private void init() {

		initDetails();

		initPicture();

		initButtons();
	}

	/**
	 * Both shortcuts share one listener that switches on the view id. Each needs a logged-in user;
	 * otherwise it shows a toast and opens the login screen.
	 */
	private void initButtons() {

		View.OnClickListener listener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.lay_gifts_collection:
					if (application.isLogin()) {
						Intent intent = new Intent(
								IntroductionActivity.this,
								WaterfallActivity.class);
						// Passes whichever museum the field holds at tap time.
						intent.putExtra("museum", museum);
						ActivityManage.intentMigration(IntroductionActivity.this,
								intent, false);
					} else {
						T.toast(IntroductionActivity.this,
								"您还没有登录, 即将返回至登录画面");
						ActivityManage.intentMigration(IntroductionActivity.this,
								LoginActivity.class, false);
					}
					break;
				case R.id.lay_location_navigation:
					if (application.isLogin()) {
						Intent intent = new Intent(
								IntroductionActivity.this,
								NavigateHMActivity.class);
						intent.putExtra("museum", museum);
						ActivityManage.intentMigration(IntroductionActivity.this,
								intent, false);
					} else {
						T.toast(IntroductionActivity.this,
								"您还没有登录, 即将返回至登录画面");
						ActivityManage.intentMigration(IntroductionActivity.this,
								LoginActivity.class, false);
					}
					break;
				}
			}
		};
		btnGifts.setOnClickListener(listener);
		btnLocation.setOnClickListener(listener);
	}

	/**
	 * Only the first picture is loaded, with its relative URL appended to the site prefix. Tapping
	 * the thumbnail opens the full picture list.
	 */
	private void initPicture() {
		// With no pictures, the thumbnail is left as the layout sets it and gets no tap listener.
		if (museum != null && museum.getPictures().size() != 0) {
			ImageLoader.getInstance().displayImage(
					"http://www.museum-guide.example/app" + museum.getPictures().get(0).getUrl(),
					imgGameThumb, ImageLoaderUtils.buildImageOptions());
			imgGameThumb.setOnClickListener(new MyOnClickListener() {
				@Override
				public void doClick(View view) {
					Intent intent = new Intent(IntroductionActivity.this,
							PictureDetailActivity.class);
					intent.putParcelableArrayListExtra("pics",
							museum.getPictures());
					ActivityManage.intentMigration(IntroductionActivity.this,
							intent, false);
				}
			});
		}

	}

	/**
	 * Picks label strings for the current language code, then fills every text field and wires the
	 * address and phone rows. It does nothing while museum is null.
	 */
	private void initDetails() {
		if (museum != null) {
			String titleTxt;
			String titleGifts;
			String titleLocation;
			String titleRes;
			String titleSos;
			String titlePhone;
			String titleIntro;
			// 4301, 4302 and 4303 match the codes set by the picker for Chinese, English and
			// Japanese. The default branch repeats the 4301 strings, so any other code shows those
			// labels.
			switch (Constants.language) {
			case 4301:
				titleTxt = this.getString(R.string.txt_intro);
				titleGifts = this.getString(R.string.gifts_collection);
				titleLocation = this.getString(R.string.location_navigation);
				titleRes = this.getString(R.string.title_reservation);
				titleSos = this.getString(R.string.title_sos);
				titlePhone = this.getString(R.string.title_phone);
				titleIntro = this.getString(R.string.txt_intro);
				break;
			case 4302:
				titleTxt = this.getString(R.string.txt_intro_en);
				titleGifts = this.getString(R.string.gifts_collection_en);
				titleLocation = this.getString(R.string.location_navigation_en);
				titleRes = this.getString(R.string.title_reservation_en);
				titleSos = this.getString(R.string.title_sos_en);
				titlePhone = this.getString(R.string.title_phone_en);
				titleIntro = this.getString(R.string.txt_intro_en);
				break;
			case 4303:
				titleTxt = this.getString(R.string.txt_intro_jp);
				titleGifts = this.getString(R.string.gifts_collection_jp);
				titleLocation = this.getString(R.string.location_navigation_jp);
				titleRes = this.getString(R.string.title_reservation_jp);
				titleSos = this.getString(R.string.title_sos_jp);
				titlePhone = this.getString(R.string.title_phone_jp);
				titleIntro = this.getString(R.string.txt_intro_jp);
				break;
			default:
				titleTxt = this.getString(R.string.txt_intro);
				titleGifts = this.getString(R.string.gifts_collection);
				titleLocation = this.getString(R.string.location_navigation);
				titleRes = this.getString(R.string.title_reservation);
				titleSos = this.getString(R.string.title_sos);
				titlePhone = this.getString(R.string.title_phone);
				titleIntro = this.getString(R.string.txt_intro);
				break;
			}
			this.title(titleTxt);
			this.txvTitle.setText(StringUtils.getStr(museum.getName()));
			this.txvStartTime.setText(StringUtils
					.getStr(museum.getStartTime()));
			this.txvEndTime.setText(StringUtils.getStr(museum.getEndTime()));
			this.txvCloseTime.setText(StringUtils.getStr(museum.getClose()));
			// Tapping the address opens the map with the museum name as both title and
			// destination. The coordinates are turned into strings by appending an empty string.
			this.layAddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IntroductionActivity.this,
							MapActivity.class);
					intent.putExtra("title", museum.getName());
					intent.putExtra("destination", museum.getName());
					intent.putExtra("destinationAddress",
							museum.getAddress());
					intent.putExtra("longitude", museum.getLongitude()
							+ "");
					intent.putExtra("latitude", museum.getLatitude() + "");
					ActivityManage.intentMigration(IntroductionActivity.this,
							intent, false);
				}
			});
			this.txvAddress.setText(StringUtils.getStr(museum.getAddress()));
			this.txvIntro.setText(titleIntro);
			// The number is captured now, so the dialog keeps this value until initDetails runs
			// again and sets a new listener.
			final String phoneNum = museum.getCustomerPhone();
			this.layPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtils utils = DialogUtils.getInstance(
							IntroductionActivity.this, R.style.dialogCommon);
					utils.dialogPhone(phoneNum, new OnClickDialogItemListener() {

						@Override
						public void onClick(int flag) {
							// Only flag 0 dials; any other flag from the dialog does nothing.
							switch (flag) {
							case 0:
								Utils.call(IntroductionActivity.this, phoneNum);
								break;
							}
						}
					});
				}
			});
			this.txvPhone.setText(titlePhone + StringUtils.getStr(phoneNum));
			final String appointment = museum.getAppointment();
			this.layReservation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtils utils = DialogUtils.getInstance(
							IntroductionActivity.this, R.style.dialogCommon);
					utils.dialogPhone(appointment, new OnClickDialogItemListener() {

						@Override
						public void onClick(int flag) {
							switch (flag) {
							case 0:
								Utils.call(IntroductionActivity.this,
										appointment);
								break;
							}
						}
					});
				}
			});
			this.txvReservation.setText(titleRes + StringUtils.getStr(appointment));
			// Shows the first non-empty emergency number. For example, if number 1 is empty and
			// number 2 is set, number 2 is shown and number 3 is not checked.
			String sosPhone = museum.getSosphone1();
			if (!CheckUtils.isNotEmpty(sosPhone)) {
				sosPhone = museum.getSosphone2();
				if (!CheckUtils.isNotEmpty(sosPhone)) {
					sosPhone = museum.getSosphone3();
				}
			}
			// When all three are empty, the row and both separator lines are hidden.
			if (!CheckUtils.isNotEmpty(sosPhone)) {
				this.line_sos_start.setVisibility(View.GONE);
				this.line_sos_end.setVisibility(View.GONE);
				this.laySos.setVisibility(View.GONE);
			} else {
				this.laySos.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtils utils = DialogUtils.getInstance(
								IntroductionActivity.this, R.style.dialogCommon);
						// The dialog gets the whole museum. Flags 0, 1 and 2 dial emergency
						// numbers 1, 2 and 3, read from the field at tap time.
						utils.dialogSosPhone(museum,
								new OnClickDialogItemListener() {

									@Override
									public void onClick(int flag) {
										switch (flag) {
										case 0:
											Utils.call(IntroductionActivity.this,
													museum.getSosphone1());
											break;
										case 1:
											Utils.call(IntroductionActivity.this,
													museum.getSosphone2());
											break;
										case 2:
											Utils.call(IntroductionActivity.this,
													museum.getSosphone3());
											break;
										}
									}
								});
					}
				});
				this.txvSos.setText(titleSos + StringUtils.getStr(sosPhone));
			}
			this.txvIntroduction.setText(StringUtils.getStr(museum
					.getIntroduction()));
			// The notice is passed through getStr before the emptiness check, and that result is
			// what gets displayed.
			final String notice = StringUtils.getStr(museum.getNotice());
			// With no notice, the notice block and the two lines around it are hidden.
			if (!CheckUtils.isNotEmpty(notice)) {
				this.line_intro_end.setVisibility(View.GONE);
				this.line_notice_start.setVisibility(View.GONE);
				this.linlay_notice.setVisibility(View.GONE);
			} else {
				this.txvNotice.setText(notice);
			}
			this.txvGifts.setText(titleGifts);
			this.txvLocation.setText(titleLocation);
		}

	}

	/**
	 * Sets the layout, the default title and a back arrow routed through onKeyDown, so the arrow
	 * and the hardware back key both finish the screen. The right text opens the language picker.
	 */
	private void initContentView() {
		this.initContentView(R.layout.activity_introduction)
				.title(this.getResString(R.string.introduction_museum))
				.left(R.drawable.common_button_back,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								IntroductionActivity.this
										.onKeyDown(KeyEvent.KEYCODE_BACK,
												new KeyEvent(KeyEvent.ACTION_DOWN,
														KeyEvent.KEYCODE_BACK));
							}
						}).rightText(new MyOnClickListener() {

					@Override
					public void doClick(View v) {
						final DialogUtils utils = DialogUtils.getInstance(
								IntroductionActivity.this, R.style.dialogCommon);
						utils.dialogMutiLanguage(langList,
								new OnLanguageSelectedListener() {

									@Override
									public void getLanguage(String language) {
										// Turns the chosen label back into a language code; a
										// label matching none of the three falls back to 4301.
										int reqLanguage;
										if (language
												.equals(getString(R.string.cn)))
											reqLanguage = 4301;
										else if (language
												.equals(getString(R.string.jp)))
											reqLanguage = 4303;
										else if (language
												.equals(getString(R.string.en)))
											reqLanguage = 4302;
										else
											reqLanguage = 4301;
										// Set before the lookup so both the cache query and
										// getSubmitValue use the new code. Being shared, it also
										// changes the language used elsewhere.
										Constants.language = reqLanguage;
										try {
											MuseumBean oldbean = DBUtils
													.getInstance(
															IntroductionActivity.this)
													.findFirst(
															Selector.from(
																	MuseumBean.class)
																	.where(WhereBuilder
																			.b("museum_id",
																					"=",
																					museum.getMuseum_id())
																			.and("language",
																					"=",
																					Constants.language)));
											if (oldbean != null
													&& oldbean.getAddress() != null) {
												// The cached row holds no pictures, so the shown
												// museum's are kept for the thumbnail's listener.
												oldbean.setPictures(museum.getPictures());
												museum = oldbean;
												// Only the texts are refreshed here; the thumbnail
												// and shortcut listeners stay as they were.
												initDetails();
											} else {
												HttpUtil.getClient()
														.post(IntroductionActivity.this,
																"http://www.museum-guide.example/app/handset/guide/museum_detail",
																getSubmitValue(),
																responseCallBack,
																0, true);
											}
										} catch (DbException e) {
											e.printStackTrace();
										}
										// The header's right text shows the chosen label in every
										// branch, even if the lookup failed.
										setRightText(language);
									}
								});
					}
				});
	}

	/**
	 * Reads the museum id and Constants.language when called, so a request after a language switch
	 * asks for the new language.
	 */
	private List<NameValuePair> getSubmitValue() {
		List<NameValuePair> values = new ArrayList<>();
		values.add(new BasicNameValuePair("museumId", museum.getMuseum_id()));
		values.add(new BasicNameValuePair("language", Constants.language + ""));
		return values;
	}

	/**
	 * Handles the detail reply. It replaces museum, writes it and its artworks to the database,
	 * then calls init.
	 */
	private class MuseumCallBack extends ResponseCallBack {

		public MuseumCallBack(Context _context) {
			super(_context);
		}

		@Override
		public void onSuccess(int statusCode, String content, int flag) {
			JSONBean resolve = super.onResolve(content);
			// Only code 1 replaces museum. Any other code leaves the current bean, and init shows
			// that one.
			if (resolve.getCode() == 1) {
				JSONObject datas = resolve.getJson();
				// The bean's constructor takes a Parcel; an empty one is obtained and recycled
				// after resolve has filled the bean from the JSON.
				Parcel p = Parcel.obtain();
				museum = new MuseumBean(p).resolve(datas);
				// Tagged with the current language so later lookups by museum id and language find
				// this row.
				museum.setLanguage(Constants.language);
				p.recycle();
				try {
					// A row for the same museum stored with language 0 is removed before the new
					// row is saved.
					MuseumBean oldM = DBUtils.getInstance(IntroductionActivity.this).findFirst(Selector.from(MuseumBean.class)
							.where(WhereBuilder.b("museum_id", "=", museum.getMuseum_id()).and("language", "=", 0)));
					if(oldM != null){
						DBUtils.getInstance(IntroductionActivity.this).delete(oldM);
					}
					DBUtils.getInstance(IntroductionActivity.this).saveOrUpdate(museum);
					List<ArtBean> artList = DBUtils.getInstance(IntroductionActivity.this).findAll(Selector.from(ArtBean.class).where(WhereBuilder.b("museum_id", "=", museum.getMuseum_id())));
					// Artworks and their pictures are saved only when none are stored yet for this
					// museum, so replies for other languages don't add them again.
					if(artList == null || artList.size() == 0) {
						DBUtils.getInstance(IntroductionActivity.this).saveOrUpdateAll(museum.getArtworks());
						List<PictureBean> pics = new ArrayList<>();
						for (ArtBean art : museum.getArtworks()) {
							pics.addAll(art.getPictures());
						}
						DBUtils.getInstance(IntroductionActivity.this).saveOrUpdateAll(pics);
					}
				} catch (DbException e) {
					// A database error shows a toast; the museum is still shown below.
					T.toast(IntroductionActivity.this, e.getLocalizedMessage());
				}

			}
			// Artworks are dropped from the in-memory bean after saving. This runs in both
			// branches, just before the screen is filled.
			museum.setArtworks(null);
			init();
		}
	}

	/**
	 * Back finishes the activity and still hands the event to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
