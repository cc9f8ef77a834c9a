/*
 * Walks an artwork's video from the detail screen's player button through playback, pause, a
 * surface loss and close. A fake duration is registered first so the player can prepare, and a
 * create listener records every MediaPlayer the video screen builds, in creation order. The
 * surface callbacks are fired by hand on the fake holder, because the surface's creation and loss
 * are what start and end a player here. The play button's state is read from which drawable its
 * background was created from.
 */
package com.ld.smb.museum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ld.smb.R;
import com.ld.smb.activity.book.hthmsg.ArtDetailActivity;
import com.ld.smb.activity.book.hthmsg.VideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class VideoActivityTest extends MuseumFixture {

	/**
	 * Returns the resource id the background drawable was created from, so a toggle can be checked
	 * by comparing drawable ids.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** the detail screen's video button opens the work's video, which plays on its surface, pauses, resumes and closes. */
	@Test
	public void theVideoPlaysPausesAndCloses() throws Exception {
		// 120000 ms is what the end-time label must show as 02:00 (120 s = 2 min). It has to be
		// registered before any player sets this data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://wx.guide.example/museum/media/video/A00020000323.mp4"),
				new MediaInfo(120000, 0));
		ArtDetailActivity art = open(ArtDetailActivity.class, artwork("102"));
		art.findViewById(R.id.btn_art_player).performClick();
		Intent intent = shadowOf(art).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries only the path, while the media info above is registered under the
		// full address.
		assertEquals("/media/video/A00020000323.mp4", intent.getStringExtra("videourl"));

		List<MediaPlayer> players = new ArrayList<>();
		// Set before the activity opens, so the first surface's player is players.get(0) and the
		// one built after recreation is players.get(1).
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		VideoActivity video = open(VideoActivity.class, intent);
		FakeSurfaceHolder holder = shadowOf((SurfaceView) video.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
		// Iterating over a copy keeps the loop valid if a callback adds or removes callbacks while
		// it runs.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The end time is filled in only after the player has prepared, so the test polls for it
		// instead of asserting at once.
		waitFor(() -> "02:00".equals(text(video, R.id.txt_endTime)));
		View play = video.findViewById(R.id.btn_play);
		assertEquals(R.drawable.btn_player_broadcast, background(play));

		// Each click flips the icon, from broadcast to pause and back again.
		play.performClick();
		assertEquals(R.drawable.btn_player_pause, background(play));
		play.performClick();
		assertEquals(R.drawable.btn_player_broadcast, background(play));

		// leaving by the home key takes the surface and the player with it; coming back plays on the new surface
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
		// Losing the surface must release the first player (END), not just pause it.
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// A second surface builds a new player instead of reusing the released one.
		assertEquals(2, players.size());
		waitFor(() -> shadowOf(players.get(1)).getState() == State.STARTED);

		video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(video.isFinishing());
	}
}
