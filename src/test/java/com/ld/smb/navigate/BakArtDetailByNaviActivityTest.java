/*
 * Starts the older detail screen directly with its intent, without passing through the guide. The
 * artwork, its pictures and the museum are read from the guide tables, and the start beacon is
 * given as SPOT_1. The test checks the texts, the toast and disabled buttons for an artwork with
 * no video. It then checks that any beacon other than the start beacon raises the notice and is
 * stored in Constants.detailMac.
 */
package com.ld.smb.navigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.book.hthmsg.navigate.BakArtDetailByNaviActivity;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.PictureBean;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.db.DBUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class BakArtDetailByNaviActivityTest extends NaviTest {

	@Test
	public void startedByItsIntentItShowsTheTextsAndNoticesAnyNewBeacon() throws Exception {
		// Language 4301 matches the one set in device(), so this row carries the Chinese texts
		// asserted below.
		ArtBean art = DBUtils.getInstance(app).findFirst(Selector.from(ArtBean.class)
				.where(WhereBuilder.b("art_id", "=", "A00020000502").and("language", "=", 4301)));
		// Pictures are attached by hand, because the screen receives the artwork only through the
		// intent.
		art.setPictures(new ArrayList<PictureBean>(DBUtils.getInstance(app).<PictureBean>findAll(
				Selector.from(PictureBean.class).where("tar_id", "=", "A00020000502"))));
		BakArtDetailByNaviActivity detail = start(new Intent(app, BakArtDetailByNaviActivity.class)
				.putExtra("artwork", art).putExtra("museum", museum()).putExtra("lastAddress", SPOT_1));
		assertTrue(texts(detail).containsAll(Arrays.asList("花鸟册页", "韩天衡", "68×136cm")));
		assertEquals("花鸟册页，作者代表作之一。", ((TextView) detail.findViewById(R.id.txv_art_introduction)).getText().toString().trim());
		// This screen disables the media buttons, while ArtDetailByNaviActivity hides them.
		assertEquals("该藏品没有视频文件。", toast());
		assertFalse(detail.findViewById(R.id.btn_art_music).isEnabled());
		assertFalse(detail.findViewById(R.id.btn_art_player).isEnabled());

		View notice = detail.findViewById(R.id.txv_ble_notice);
		// Hearing the lastAddress beacon again raises nothing, while the unknown address does.
		hear(SPOT_1, -60);
		assertEquals(View.GONE, notice.getVisibility());
		hear("B4:99:4C:70:C5:99", -60);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals("B4:99:4C:70:C5:99", Constants.detailMac);
	}
}
