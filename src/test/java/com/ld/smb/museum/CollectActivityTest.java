/*
 * Tests the "my collection" list: a work collected from its detail screen must appear there, and
 * tapping it opens the author's web page with the stored title and url.
 */
package com.ld.smb.museum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ld.smb.R;
import com.ld.smb.activity.book.hthmsg.ArtDetailActivity;
import com.ld.smb.activity.collect.CollectActivity;
import com.ld.smb.activity.common.web.WebTempActivity;
import com.ld.smb.bean.Collect;

import org.junit.Test;

import java.util.Arrays;
import java.util.stream.Collectors;

public class CollectActivityTest extends MuseumFixture {

	/** a collected work is listed in my collection and opens its author's page. */
	@Test
	public void myCollectionListsTheWorkAndOpensIt() throws Exception {
		// Removed first so the tap below collects the work instead of removing it.
		db().deleteById(Collect.class, "A00020000490");
		ArtDetailActivity art = open(ArtDetailActivity.class, artwork("104"));
		art.findViewById(R.id.btn_art_collect).performClick();

		CollectActivity mine = start(intent(CollectActivity.class));
		// List texts are trimmed before comparing because the stored explanation can carry
		// surrounding whitespace.
		assertTrue(texts(mine).stream().map(String::trim).collect(Collectors.toList()).containsAll(Arrays.asList("我的收藏", "韩天衡", "竹石图，作者代表作之一。")));
		ListView list = (ListView) mine.findViewById(R.id.lst_view);
		// Other works collected by earlier tests can share the list, so the row is found by its
		// Collect id rather than assumed to be first.
		int position = 0;
		while (!"A00020000490".equals(((Collect) list.getAdapter().getItem(position)).getId())) {
			position++;
		}
		// The position is passed both as position and id; the list's click listener uses it to
		// pick the Collect.
		list.performItemClick(null, position, position);
		Intent web = shadowOf(mine).peekNextStartedActivity();
		assertEquals(WebTempActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("大数据探索", web.getStringExtra("title"));
		assertEquals("http://wap.museum-app.example/index.php?c=app&a=show_search&catid=229&typeid=63&title=%E9%9F%A9%E5%A4%A9%E8%A1%A1", web.getStringExtra("url"));
	}
}
