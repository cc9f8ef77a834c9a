/*
 * Tests the profile screen. The avatar, taken by camera or picked from the gallery, is uploaded;
 * gender, birthday and area are chosen on wheel dialogs; nickname and signature are edited on
 * their own screens. Each change is checked on the server, on the user the app holds, and where it
 * is kept: the database row and the screen. photo writes the image a camera or gallery would
 * produce into the file that Media maps the uri to, before the result is handed back.
 */
package com.ld.smb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.user.NameActivity;
import com.ld.smb.activity.user.SignatureActivity;
import com.ld.smb.activity.user.UserActivity;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.utils.ProjectUtils;
import com.ld.smb.db.DBUtils;
import com.ld.smb.view.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UserActivityTest extends AccountTest {

	/** A photo of the given width, written (as the camera or the gallery does) to the file the media store has for the uri. */
	private static void photo(Uri uri, int width) throws IOException {
		// The height is fixed at 30 pixels; the width is what tells the camera photo and the
		// gallery photo apart.
		Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
		// The file is written before the activity result is delivered, so the app finds it when it
		// reads the uri.
		try (OutputStream out = new FileOutputStream(Media.FILES.get(uri.toString()))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	private static void wheel(Dialog dialog, int id, int item) {
		((WheelView) dialog.findViewById(id)).setCurrentItem(item);
	}

	private static UserActivity profile() {
		return start(new Intent(app(), UserActivity.class));
	}

	/** The avatar the server now holds (decoded), once the app has said so; the head shows the cached copy. */
	private Bitmap uploaded(UserActivity profile, String before) {
		// Waits for the success toast, so a second call must reset toasts first.
		waitFor(() -> "更新头像成功".equals(toast()));
		String avatar = server.userByMobile(app().getUserBean().getMobile()).optString("avatar");
		// The avatar URL must differ from the one read before the result.
		assertNotEquals(before, avatar);
		// Removing the media prefix from the URL gives the key under which server.uploads holds
		// the uploaded bytes.
		byte[] upload = server.uploads.get(avatar.replace("http://media.example/pictures", ""));
		File cached = new File(ProjectUtils.CACHE_PATH + "user_avatar_" + app().getUserBean().getId() + ".jpg");
		Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.img_head)).getDrawable()).getBitmap();
		// The head shows the cached file, so their widths must agree.
		assertEquals(BitmapFactory.decodeFile(cached.getPath()).getWidth(), shown.getWidth());
		return BitmapFactory.decodeByteArray(upload, 0, upload.length);
	}

	@Test
	public void theAvatarComesFromTheCameraOrTheGalleryAndIsUploaded() throws Exception {
		String mobile = newUser();
		UserActivity profile = profile();
		// The media provider is set up after the profile screen starts and before the camera tap,
		// since the capture intent's output uri must be one that Media maps to a file.
		Robolectric.setupContentProvider(Media.class, "media");
		click(profile, R.id.img_head);
		click(dialog(), R.id.btn_photograph);
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(output, 40);
		String before = server.userByMobile(mobile).optString("avatar");
		// The result carries no data; the app reads the photo from the output uri it chose.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The width goes in at 40 and comes out at 40, so the photo is uploaded at its own width.
		assertEquals(40, uploaded(profile, before).getWidth());

		before = server.userByMobile(mobile).optString("avatar");
		// Clears the first success toast so that the second wait only ends on a new one.
		ShadowToast.reset();
		click(profile, R.id.img_head);
		click(dialog(), R.id.btn_choose);
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Media.add registers a temporary file and returns its uri; the gallery result hands that
		// uri back as its data.
		Uri picture = Media.add(File.createTempFile("gallery", ".jpg"));
		photo(picture, 80);
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		// Only the change of avatar and the shown copy are checked here, not the width.
		uploaded(profile, before);
	}

	@Test
	public void genderBirthdayAndAreaComeFromTheWheelsAndAreKept() throws Exception {
		String mobile = newUser();
		UserActivity profile = profile();
		assertEquals("未填写", ((TextView) profile.findViewById(R.id.txv_gender)).getText().toString());

		click(profile, R.id.lay_gender);
		// Item 1 of the sex wheel is the female entry that both the server and the in-memory user
		// must then hold.
		wheel(dialog(), R.id.whl_sex, 1);
		click(dialog(), R.id.btn_sure);
		waitFor(() -> "女".equals(server.userByMobile(mobile).optString("gender")) && "女".equals(app().getUserBean().getGender()));
		assertEquals("更新成功", toast());

		click(profile, R.id.lay_birth);
		// Items count from zero: month 1 is February and day 27 is the 28th. With year item 40,
		// the date must come out as 1990-2-28, with month and day not zero-padded.
		wheel(dialog(), R.id.whl_year, 40);
		wheel(dialog(), R.id.whl_month, 1);
		wheel(dialog(), R.id.whl_day, 27);
		click(dialog(), R.id.btn_sure);
		waitFor(() -> "1990-2-28".equals(app().getUserBean().getBirth()));

		click(profile, R.id.lay_area);
		// Province 2 and city 1, with the district left on its first entry, must give the expected
		// area string.
		wheel(dialog(), R.id.whl_province, 2);
		wheel(dialog(), R.id.whl_city, 1); // the district wheel stays on the city's first district
		click(dialog(), R.id.btn_sure);
		waitFor(() -> "广东省 - 深圳市 - 罗湖区".equals(app().getUserBean().getArea()));

		JSONObject onServer = server.userByMobile(mobile);
		assertEquals("1990-2-28", onServer.getString("birth"));
		assertEquals("广东省 - 深圳市 - 罗湖区", onServer.getString("area"));
		shows(profile, "女", "1990-2-28", "广东省 - 深圳市 - 罗湖区");
		// The database row must hold the same three values, not only the server and memory.
		UserBean row = DBUtils.getInstance(app()).findById(UserBean.class, app().getUserBean().getId());
		assertEquals("女", row.getGender());
		assertEquals("1990-2-28", row.getBirth());
		assertEquals("广东省 - 深圳市 - 罗湖区", row.getArea());
	}

	@Test
	public void theNicknameAndTheSignatureAreChanged() {
		String mobile = newUser();
		// Built through a controller so that pausing and resuming can refresh the profile after
		// both edits.
		ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class, new Intent(app(), UserActivity.class)).setup();
		UserActivity profile = controller.get();
		click(profile, R.id.lay_name);
		NameActivity name = next(profile);
		// A new user's name field starts out holding the mobile.
		assertEquals(mobile, ((EditText) name.findViewById(R.id.edu_name)).getText().toString());
		type(name, R.id.edu_name, "墨客");
		click(name, R.id.btn_save);
		waitFor(name::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("墨客", server.userByMobile(mobile).optString("nickname"));

		click(profile, R.id.lay_signature);
		SignatureActivity signature = next(profile);
		type(signature, R.id.edu_signature, "书画同源");
		click(signature, R.id.btn_save);
		waitFor(signature::isFinishing);
		assertEquals("书画同源", server.userByMobile(mobile).optString("signature"));

		// The profile is only expected to show the new nickname and signature once it has been
		// paused and resumed.
		controller.pause().resume();
		shows(profile, "墨客", "书画同源");
	}
}
