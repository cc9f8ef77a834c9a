/*
 * Robolectric tests of the artwork detail screen. Each test reaches a work through the fixture's
 * waterfall search by guide number, then taps the screen's buttons and checks the resulting
 * dialogs, the player bar, the activities started, the comments the fake server received and the
 * local Collect table. Screens opened through open() are destroyed by the fixture after each test,
 * which releases their player and barrage. The last test needs no screen and only round-trips a
 * BarrageBean through a Parcel.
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
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.ld.smb.R;
import com.ld.smb.activity.book.hthmsg.ArtDetailActivity;
import com.ld.smb.activity.common.web.WebTempActivity;
import com.ld.smb.bean.BarrageBean;
import com.ld.smb.bean.Collect;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArtDetailActivityTest extends MuseumFixture {

	/**
	 * Expected twice: as the URL the big-data page loads, and as the url a collected work stores.
	 */
	private static final String BIG_DATA = "http://wap.artguide.example/index.php?c=app&a=show_search&catid=229&typeid=63&title=%E9%9F%A9%E5%A4%A9%E8%A1%A1";

	/**
	 * Goes through the fixture's open(), so the detail screen is kept and closed after the test.
	 */
	private ArtDetailActivity open(String number) throws Exception {
		return open(ArtDetailActivity.class, artwork(number));
	}

	/** Types a comment in the open review dialog and confirms it. */
	private static void review(Dialog review, String text) {
		((EditText) review.findViewById(R.id.edu_review)).setText(text);
		// Only the click is done here; whether the dialog closes is left to the screen, which lets
		// the tests check both outcomes.
		review.findViewById(R.id.btn_sure).performClick();
	}

	/** the work's introduction button opens its dialog (its picture: PictureDetailActivityTest). */
	@Test
	public void theIntroductionOpens() throws Exception {
		ArtDetailActivity art = open("101");
		// Work 101 is the one whose author, audio file and Collect id A00020000091 the other
		// assertions rely on.
		assertTrue(texts(art).containsAll(Arrays.asList("山水图", "评论", "写评论")));

		art.findViewById(R.id.btn_js).performClick();
		Dialog intro = dialog();
		assertEquals("山水图，作者代表作之一。", text(intro, R.id.txv_art_introduction).trim());
		assertEquals("韩天衡", text(intro, R.id.txv_art_author));
		assertEquals("68×136cm", text(intro, R.id.txv_art_size));
		assertEquals("纸本", text(intro, R.id.txv_art_material));
		assertEquals("1988", text(intro, R.id.txv_art_creationtime));
	}

	/** the audio guide plays in the player bar, pauses, seeks; the video button waits while it plays. */
	@Test
	public void theAudioGuidePlaysPausesAndSeeks() throws Exception {
		// Registers the audio URL with a 180000 ms duration, so the shadow player can prepare it;
		// 180000 ms is 3 minutes, which the end-time label shows as "03:00".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://wx.artguide.example/Gallery/media/audio/A00020000091.mp3"),
				new MediaInfo(180000, 0));
		ArtDetailActivity art = open("101");
		View audio = art.findViewById(R.id.btn_art_music);
		View video = art.findViewById(R.id.btn_art_player);

		audio.performClick();
		// Preparing is asynchronous, so the end time is polled rather than read at once.
		waitFor(() -> "03:00".equals(text(art, R.id.txt_endTime)));
		assertEquals(View.VISIBLE, art.findViewById(R.id.inflated_player).getVisibility());
		// While the audio plays, both media buttons are disabled so a second stream cannot be
		// started.
		assertFalse(audio.isEnabled());
		assertFalse(video.isEnabled());

		// The play button now pauses, and the paused state gives the video button back.
		art.findViewById(R.id.btn_play).performClick();
		assertTrue(video.isEnabled());

		SeekBar bar = (SeekBar) art.findViewById(R.id.sbr_progress);
		// Over the 180 s track the test expects 25 to land a quarter in, at 45 s, hence "00:45".
		bar.setProgress(25);
		// setProgress alone does not end a touch, so the listener's stop-tracking callback is
		// called directly to make the screen seek.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		art.findViewById(R.id.btn_play).performClick();
		// Runs the updates posted to the main looper, so the start-time label is current before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:45", text(art, R.id.txt_startTime));
		assertFalse(video.isEnabled());
	}

	/** a work without audio or video shows neither button. */
	@Test
	public void aWorkWithoutMediaHasNoMediaButtons() throws Exception {
		// Work 106 has neither an audio nor a video file in the test data.
		ArtDetailActivity art = open("106");
		assertEquals(View.GONE, art.findViewById(R.id.btn_art_music).getVisibility());
		assertEquals(View.GONE, art.findViewById(R.id.btn_art_player).getVisibility());
	}

	/** "big data" opens the web page about the work's author. */
	@Test
	public void bigDataOpensTheAuthorsPage() throws Exception {
		ArtDetailActivity art = open("101");
		art.findViewById(R.id.btn_dsj).performClick();
		// peek leaves the intent queued, so it is still there when next() starts the page below.
		Intent web = shadowOf(art).peekNextStartedActivity();
		assertEquals(WebTempActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(2, web.getIntExtra("type", 0));
		WebTempActivity page = next(art);
		// The URL is read only after the shared loading dialog closes, once the page has been
		// loaded.
		loaded();
		assertEquals(BIG_DATA, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertTrue(texts(page).contains("大数据与记忆"));
	}

	/** the review dialog checks the comment, sends it, and the comments then run as a barrage. */
	@Test
	public void aCommentIsSentAndTheCommentsRunAsABarrage() throws Exception {
		ArtDetailActivity art = open("102");
		art.findViewById(R.id.btn_art_review).performClick();
		Dialog review = dialog();
		// A comment of only spaces is refused, so the text is evidently trimmed before the empty
		// check.
		review(review, "  ");
		assertEquals("请先输入评论内容", toast());
		// 501 characters are refused as too long.
		char[] long_ = new char[501];
		Arrays.fill(long_, '好');
		review(review, new String(long_));
		assertEquals("您输入的内容过多，请分段发送", toast());
		// The surrogate pair is an emoji, which the dialog refuses.
		review(review, "好看\uD83D\uDE00");
		assertEquals("请不要输入表情", toast());
		// the dialog stays open with the text, to be mended
		assertTrue(review.isShowing());
		assertEquals("好看\uD83D\uDE00", text(review, R.id.edu_review));

		// the barrage's lines are added to its container and leave it when they have crossed the screen
		List<String> barrage = new ArrayList<>();
		((ViewStub) art.findViewById(R.id.stub_barrage)).setOnInflateListener((stub, inflated) ->
				((ViewGroup) inflated.findViewById(R.id.relay_barrage)).setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
					@Override
					public void onChildViewAdded(View parent, View child) {
						// Records every line the barrage adds; removals are ignored because a line
						// leaves once it has crossed the screen.
						barrage.add(((TextView) child).getText().toString());
					}

					@Override
					public void onChildViewRemoved(View parent, View child) {
					}
				}));
		// The fake server keeps comments across tests, so a time-based suffix makes this one
		// distinguishable.
		String comment = "篆书端庄" + System.nanoTime() % 100000;
		review(review, comment);
		assertFalse(review.isShowing());
		// The comment is sent asynchronously, so the server's list is polled until it arrives.
		waitFor(() -> server.comments.stream().anyMatch(c -> comment.equals(c.optString("content"))));
		JSONObject sent = server.comments.stream().filter(c -> comment.equals(c.optString("content"))).findFirst().get();
		// The work's collection id and the museum id are sent along with the text.
		assertEquals("A00020000323", sent.optString("collection"));
		assertEquals(MUSEUM, sent.optString("museum"));

		// The barrage stub is inflated and fed only after the send, so the listener above sees the
		// new comment appear.
		waitFor(() -> barrage.contains(comment));
	}

	/** the collect button saves the work as a local Collect row, the next tap removes it. */
	@Test
	public void aWorkIsCollectedAndUncollected() throws Exception {
		// The Collect table outlives a test, and a row left behind would turn the first tap into
		// an uncollect.
		db().deleteById(Collect.class, "A00020000091");
		ArtDetailActivity art = open("101");
		art.findViewById(R.id.btn_art_collect).performClick();
		// The Collect row's id is the work's collection id.
		Collect collect = db().findById(Collect.class, "A00020000091");
		assertNotNull(collect);
		assertEquals("韩天衡", collect.getAuthor());
		assertEquals(BIG_DATA, collect.getUrl());
		assertEquals("山水图，作者代表作之一。", collect.getExplanation().trim());
		assertEquals("http://wx.artguide.example/Gallery/media/pic/A00020000091_1.jpg", collect.getImage());

		// opened again, the screen knows the work is collected
		ArtDetailActivity again = open(ArtDetailActivity.class, art.getIntent());
		// A reopened screen takes its collected state from the database and shows it as this
		// background.
		assertEquals(R.drawable.btn_art_collect, shadowOf(again.findViewById(R.id.btn_art_collect).getBackground()).getCreatedFromResId());
		again.findViewById(R.id.btn_art_collect).performClick();
		assertNull(db().findById(Collect.class, "A00020000091"));
	}

	/** a barrage comment read back from a parcel keeps its colour, size and range, and what follows it. */
	@Test
	public void aBarrageCommentComesBackFromAParcel() {
		// Reading an empty parcel gives a bean to fill in.
		BarrageBean bean = BarrageBean.CREATOR.createFromParcel(Parcel.obtain());
		bean.setColor(R.color.orange);
		bean.setSize(20);
		bean.setRange(0.8f);
		Parcel parcel = Parcel.obtain();
		bean.writeToParcel(parcel, 0);
		// A string after the bean shows that reading the bean consumes exactly what it wrote, no
		// more and no less.
		parcel.writeString("next");
		// Rewinds the parcel so reading starts at the bean.
		parcel.setDataPosition(0);
		BarrageBean back = BarrageBean.CREATOR.createFromParcel(parcel);
		assertEquals(R.color.orange, back.getColor());
		assertEquals(20, back.getSize());
		assertEquals(0.8f, back.getRange(), 0f);
		assertEquals("next", parcel.readString());
	}
}
