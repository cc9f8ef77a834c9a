/*
 * Tests inviting and sharing. Contacts come from a provider that the test registers, and a tapped
 * contact is sent an SMS carrying the register link. The QQ and WeChat taps are checked through
 * what Tencent.shared and WXAPIFactory.made hold afterwards, including a logo 256 pixels across.
 * Every link that is sent ends with the REGISTER path.
 */
package com.ld.smb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ld.smb.R;
import com.ld.smb.activity.share.ShareActivity;
import com.ld.smb.activity.share.contracts.ContractsActivity;
import com.ld.smb.common.utils.ProjectUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareActivityTest extends AccountTest {

	private static final String REGISTER = "/index.php?m=member&c=index&a=register&siteid=1";

	/** The phone's contacts: two people with their numbers. */
	public static class Contacts extends Provider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
			cursor.addRow(new Object[] {"张三", "13612345678"});
			cursor.addRow(new Object[] {"李四", "18698765432"});
			return cursor;
		}
	}

	@Test
	public void invitesAContactBySms() {
		// Registered under the contacts authority before the share screen starts, so the contacts
		// screen's query reaches this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ShareActivity share = start(new Intent(app(), ShareActivity.class));
		click(share, R.id.lay_contacts);
		ContractsActivity contacts = next(share);
		// Numbers are shown with only their first three digits.
		shows(contacts, "张三", "136 · · · · · · · ·", "李四", "186 · · · · · · · ·");

		ListView list = ((PullToRefreshListView) contacts.findViewById(R.id.lst_view)).getRefreshableView();
		// Position 2 is the second contact, since row 0 of the pull-to-refresh list is its header.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		// The SMS is addressed with smsto: to the tapped contact's number, and its body ends with
		// the register path.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:18698765432", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith(REGISTER));
	}

	@Test
	public void sharesToQqAndWeChatWithTheLogo() {
		ShareActivity share = start(new Intent(app(), ShareActivity.class));
		click(share, R.id.lay_qq);
		Bundle qq = Tencent.shared;
		assertEquals("晒墨宝·文化寻宝", qq.getString("title"));
		assertTrue(qq.getString("targetUrl").endsWith(REGISTER));
		// The logo is written to the cache as a JPEG, and that file is decoded to check its width
		// of 256.
		assertEquals(ProjectUtils.CACHE_PATH + "logo_256.jpg", qq.getString("imageUrl"));
		Bitmap logo = BitmapFactory.decodeFile(qq.getString("imageUrl"));
		assertEquals(256, logo.getWidth());

		click(share, R.id.lay_weixin);
		SendMessageToWX.Req req = WXAPIFactory.made.lastReq;
		// WXSceneSession sends to a chat rather than to the timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.mediaObject.webpageUrl.endsWith(REGISTER));
		assertEquals("晒墨宝·文化寻宝", req.message.title);
		// The thumbnail bytes must decode to an image 256 pixels high.
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		assertEquals(256, thumb.getHeight());
	}
}
