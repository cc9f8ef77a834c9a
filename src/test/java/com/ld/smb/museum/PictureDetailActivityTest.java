/*
 * Tests the zoomable picture viewer: a work's picture, opened from its detail screen, is
 * downloaded and shown with a "1/1" counter, and an empty picture list gives a toast and no image
 * view.
 */
package com.ld.smb.museum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ld.smb.R;
import com.ld.smb.activity.book.hthmsg.ArtDetailActivity;
import com.ld.smb.activity.common.picture.PictureDetailActivity;
import com.ld.smb.bean.PictureBean;

import org.junit.Test;

import java.util.ArrayList;

public class PictureDetailActivityTest extends MuseumFixture {

	/** a work's picture is downloaded and shown in the zoomable view. */
	@Test
	public void thePictureIsDownloadedAndShown() throws Exception {
		ArtDetailActivity art = open(ArtDetailActivity.class, artwork("101"));
		art.findViewById(R.id.img_art_detail).performClick();
		PictureDetailActivity photos = next(art);
		ImageView image = (ImageView) photos.findViewById(R.id.img_gesture);
		// Waits for the downloaded 64-pixel-wide bitmap rather than for any drawable, which could
		// be a placeholder.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
		assertTrue(texts(photos).contains("图片浏览"));
		// The counter reads "1/1" for a work with one picture.
		assertTrue(texts(photos).contains("1/1"));
	}

	/** without pictures the screen says so. */
	@Test
	public void withoutPicturesItSaysSo() {
		// Started with an empty picture list.
		PictureDetailActivity photos = start(intent(PictureDetailActivity.class).putParcelableArrayListExtra("pics", new ArrayList<PictureBean>()));
		assertEquals("没有添加图集哦！", toast());
		// With no pictures, the image view is never inflated.
		assertNull(photos.findViewById(R.id.img_gesture));
	}
}
