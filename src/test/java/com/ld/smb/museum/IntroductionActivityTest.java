/*
 * Tests the museum introduction screen. It is fetched from the fake server, stored per language
 * with its artworks and pictures, and read back from the database on later visits. The tests also
 * cover the phone, SOS and address rows, the language switch from the title button, and the login
 * gate on the collection. The static Constants.language is reset by the fixture around each test.
 */
package com.ld.smb.museum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ld.smb.R;
import com.ld.smb.SMBApplication;
import com.ld.smb.activity.book.IntroductionActivity;
import com.ld.smb.activity.book.hthmsg.WaterfallActivity;
import com.ld.smb.activity.common.map.MapActivity;
import com.ld.smb.activity.common.picture.PictureDetailActivity;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.bean.PictureBean;
import com.ld.smb.common.constant.base.Constants;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class IntroductionActivityTest extends MuseumFixture {

	/**
	 * Rows are keyed by museum id and language code; each language has its own row.
	 */
	private static MuseumBean stored(String id, int language) throws Exception {
		return db().findFirst(Selector.from(MuseumBean.class).where(WhereBuilder.b("museum_id", "=", id).and("language", "=", language)));
	}

	private IntroductionActivity open(MuseumBean museum, String name) {
		IntroductionActivity intro = start(intent(IntroductionActivity.class).putExtra("museum", museum));
		// The content arrives asynchronously, so the screen is ready only once the museum's name
		// is shown.
		waitFor(() -> texts(intro).contains(name));
		return intro;
	}

	/** the introduction is fetched, kept with its artworks and pictures, and read from the database next time. */
	@Test
	public void theIntroductionIsFetchedKeptAndReadBackNextTime() throws Exception {
		MuseumBean museum = museum();
		// Deleting the stored rows forces this run to fetch them from the server.
		delete(MuseumBean.class, WhereBuilder.b("museum_id", "=", MUSEUM).and("language", "=", 4301));
		delete(ArtBean.class, WhereBuilder.b("museum_id", "=", MUSEUM));
		IntroductionActivity intro = open(museum, "示例美术馆");

		assertTrue(texts(intro).containsAll(Arrays.asList("博物馆简介", "09:00", "17:00", "每周一闭馆", "上海市嘉定区博乐路70号",
				"客服电话：021-00000001", "预约电话：021-00000002", "紧急电话：021-00000110", "以书画篆刻收藏为主的美术馆。", "请勿使用闪光灯拍照。")));
		assertEquals("上海市嘉定区博乐路70号", stored(MUSEUM, 4301).getAddress());
		// Only the current language's row is saved; no row exists for language 0.
		assertNull(stored(MUSEUM, 0));
		List<ArtBean> arts = db().findAll(Selector.from(ArtBean.class).where("museum_id", "=", MUSEUM).and("language", "=", 4301));
		// The fetch also stores the museum's six artworks in this language.
		assertEquals(6, arts.size());
		assertFalse(db().findAll(Selector.from(PictureBean.class).where("tar_id", "=", "A00020000091")).isEmpty());

		// the thumbnail opens the museum's pictures
		intro.findViewById(R.id.img_game_thumb).performClick();
		// get rather than peek takes the intent off the queue, so later checks see only what
		// starts after it.
		Intent pictures = shadowOf(intro).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), pictures.getComponent().getClassName());
		List<PictureBean> pics = pictures.getParcelableArrayListExtra("pics");
		// Picture URLs are stored as paths relative to the server.
		assertEquals("/media/pic/MU0002_1.jpg", pics.get(0).getUrl());
		assertEquals(2, pics.size());

		// the next time the stored row is shown, not what the server holds now
		JSONObject cn = server.museums.stream().filter(m -> MUSEUM.equals(m.optString("museum_id"))).findFirst().get()
				.getJSONObject("texts").getJSONObject("cn");
		// Keeps the server's notice so it can be restored; the fake server's data is shared by
		// every test.
		String notice = cn.getString("notice");
		cn.put("notice", "今日临时闭馆。");
		// The finally block restores the notice even if the assertion fails, so later tests get
		// the original data.
		try {
			IntroductionActivity again = start(intent(IntroductionActivity.class).putExtra("museum", museum));
			// The old notice is still shown, which proves this screen read the stored row and
			// ignored the changed server.
			assertTrue(texts(again).contains("请勿使用闪光灯拍照。"));
		} finally {
			cn.put("notice", notice);
		}
	}

	/** the phone rows open the phone dialogs, whose buttons dial; empty SOS numbers are left out. */
	@Test
	public void thePhoneRowsDial() throws Exception {
		IntroductionActivity intro = open(museum(), "示例美术馆");

		intro.findViewById(R.id.lay_reservation_phone).performClick();
		Dialog phone = dialog();
		assertEquals("021-00000002", text(phone, R.id.btn_1));
		phone.findViewById(R.id.btn_1).performClick();
		Intent dial = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The button dials its own label's number through ACTION_DIAL with a tel: URI.
		assertEquals("tel:021-00000002", dial.getDataString());

		intro.findViewById(R.id.lay_sos_phone).performClick();
		Dialog sos = dialog();
		// SOS buttons are labelled with a service name before the number.
		assertEquals("急救：021-00000110", text(sos, R.id.btn_1));
		assertEquals(View.VISIBLE, sos.findViewById(R.id.btn_2).getVisibility());
		// The third SOS number is empty in the test data, so its button is hidden.
		assertEquals(View.GONE, sos.findViewById(R.id.btn_3).getVisibility());
		sos.findViewById(R.id.btn_2).performClick();
		// The second SOS button dials its own number, not the first one's.
		assertEquals("tel:021-00000120", shadowOf(intro).getNextStartedActivity().getDataString());
	}

	/** a museum without SOS numbers and notice hides those rows. */
	@Test
	public void emptySosAndNoticeAreHidden() throws Exception {
		IntroductionActivity intro = open(museum("MU0001"), "城市博物馆");
		assertEquals(View.GONE, intro.findViewById(R.id.lay_sos_phone).getVisibility());
		assertEquals(View.GONE, intro.findViewById(R.id.linlay_notice).getVisibility());
		// The reservation row's label stays even for a museum whose SOS and notice rows are
		// hidden.
		assertTrue(texts(intro).contains("预约电话："));
	}

	/** a museum read back from the database shows its own pictures. */
	@Test
	public void aStoredMuseumShowsItsOwnPictures() throws Exception {
		MuseumBean museum = museum("MU0001");
		open(museum, "城市博物馆");
		// The first open fetched and stored MU0001; the second is read from the database.
		IntroductionActivity again = open(museum, "城市博物馆");
		again.findViewById(R.id.img_game_thumb).performClick();
		List<PictureBean> pics = shadowOf(again).getNextStartedActivity().getParcelableArrayListExtra("pics");
		// Only MU0001's own single picture is shown, not MU0002's two.
		assertEquals(1, pics.size());
		assertEquals("/media/pic/MU0001_1.jpg", pics.get(0).getUrl());
	}

	/** the title button switches the guide language; a new language is fetched, a stored one read back with the pictures. */
	@Test
	public void theLanguageIsSwitchedFromTheTitleButton() throws Exception {
		// The Japanese row is removed so switching to Japanese has to fetch it.
		delete(MuseumBean.class, WhereBuilder.b("museum_id", "=", MUSEUM).and("language", "=", 4303));
		IntroductionActivity intro = open(museum(), "示例美术馆");
		assertEquals("中文", text(intro, R.id.btn_right));

		intro.findViewById(R.id.btn_right).performClick();
		ListView languages = (ListView) dialog().findViewById(R.id.lst_muti_lang);
		assertEquals(3, languages.getAdapter().getCount());
		// The third entry sets the static language to 4303 and relabels the title button.
		languages.performItemClick(null, 2, 2);
		assertEquals(4303, Constants.language);
		assertEquals("日本語", text(intro, R.id.btn_right));
		waitFor(() -> texts(intro).contains("サンプル美術館"));
		assertTrue(texts(intro).containsAll(Arrays.asList("博物館紹介", "毎週月曜休館", "電話：021-00000001", "所蔵品")));
		// The fetched Japanese row is stored under 4303.
		assertEquals("上海市嘉定区博楽路70号", stored(MUSEUM, 4303).getAddress());

		intro.findViewById(R.id.btn_right).performClick();
		((ListView) dialog().findViewById(R.id.lst_muti_lang)).performItemClick(null, 0, 0);
		// Back to Chinese, whose row was stored when the screen opened.
		assertEquals(4301, Constants.language);
		// the stored Chinese row is shown at once, without a request
		assertTrue(texts(intro).contains("示例美术馆"));
		// and the thumbnail still opens the museum's pictures
		intro.findViewById(R.id.img_game_thumb).performClick();
		List<PictureBean> pics = shadowOf(intro).getNextStartedActivity().getParcelableArrayListExtra("pics");
		// The stored Chinese museum keeps both of its pictures after the switch.
		assertEquals(2, pics.size());
	}

	/** the address row opens the map on the museum's place. */
	@Test
	public void theAddressOpensTheMap() throws Exception {
		IntroductionActivity intro = open(museum(), "示例美术馆");
		intro.findViewById(R.id.lay_address).performClick();
		Intent map = shadowOf(intro).peekNextStartedActivity();
		// The coordinates are passed to the map as strings.
		assertEquals("121.2654", map.getStringExtra("longitude"));
		assertEquals("31.3752", map.getStringExtra("latitude"));
		MapActivity screen = next(intro);
		List<String> texts = texts(screen);
		// The map screen shows the museum's name twice.
		assertEquals(2, texts.stream().filter("示例美术馆"::equals).count());
		assertTrue(texts.contains("上海市嘉定区博乐路70号"));
	}

	/** The collection's way in: a guest is sent to log in; once logged in, the collection opens. */
	@Test
	public void theCollectionNeedsALogin() throws Exception {
		IntroductionActivity intro = open(museum(), "示例美术馆");
		SMBApplication app = (SMBApplication) intro.getApplication();
		// The test forces the app into the guest state, whatever earlier tests left.
		app.setLogin(false);

		intro.findViewById(R.id.lay_gifts_collection).performClick();
		assertEquals("您还没有登录, 即将返回至登录画面", toast());
		assertStarted(intro, LoginActivity.class);
		// Logs in on the login screen that the tap started.
		login(next(intro), "13800000000", "123456");
		assertTrue(app.isLogin());
		assertNotNull(app.getUserBean());

		intro.findViewById(R.id.lay_gifts_collection).performClick();
		assertStarted(intro, WaterfallActivity.class);
		WaterfallActivity waterfall = next(intro);
		// Logged in, the tap opens the waterfall, which shows the museum's four works.
		waitFor(() -> list(waterfall).getCount() == 4);
	}
}
