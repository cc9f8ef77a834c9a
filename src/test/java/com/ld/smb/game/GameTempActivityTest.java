/*
 * Checks the five contest tiles on GameTempActivity. The first tile looks up the featured contest
 * on the server by title and opens its detail for a result; the other tiles only toast that the
 * contest has not started.
 */
package com.ld.smb.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ld.smb.R;
import com.ld.smb.activity.game.GameDetailActivity;
import com.ld.smb.activity.temp.GameTempActivity;
import com.ld.smb.bean.GameBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class GameTempActivityTest extends GameTest {

	private GameTempActivity tiles() {
		return start(new Intent(app(), GameTempActivity.class));
	}

	@Test
	public void theFirstTileOpensTheFeaturedContest() {
		GameTempActivity tiles = tiles();
		tiles.findViewById(R.id.img_game_temp_1).performClick();
		// The title lookup is a network call, so the test waits until a start for result is
		// queued.
		waitFor(() -> shadowOf(tiles).peekNextStartedActivityForResult() != null);

		IntentForResult opened = shadowOf(tiles).getNextStartedActivityForResult();
		assertEquals(1, opened.requestCode);
		assertEquals(GameDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
		GameBean game = opened.intent.getParcelableExtra("item");
		assertEquals(1, game.getId());
		assertEquals("走进韩美·城市寻宝", game.getTitle());
	}

	@Test
	public void theOtherTilesHaveNotStartedAndAMissingContestIsSaid() throws Exception {
		GameTempActivity tiles = tiles();
		for (int id : new int[] {R.id.img_game_temp_2, R.id.img_game_temp_3, R.id.img_game_temp_4, R.id.img_game_temp_5}) {
			tiles.findViewById(id).performClick();
			assertEquals("比赛未开始！", toast());
		}
		assertEquals(null, shadowOf(tiles).peekNextStartedActivity());

		// without a contest titled "走进韩美" on the server, tile 1 opens nothing
		String title = server.games.get(0).optString("title");
		try {
			server.games.get(0).put("title", "城市寻宝");
			tiles.findViewById(R.id.img_game_temp_1).performClick();
			waitFor(() -> "这个赛事不存在！".equals(toast()));
			assertEquals(null, shadowOf(tiles).peekNextStartedActivity());
		} finally {
			server.games.get(0).put("title", title);
		}
	}
}
