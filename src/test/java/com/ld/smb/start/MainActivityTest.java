/*
 * Drives the old tabbed home screen, MainActivity, the way a guest reaches it: from the old home's
 * menu, whose entry 4 sets the shared index in Constants to 3 and starts MainActivity. The helpers
 * tab, tap and shown read the four-tab bar and the centre area. The test relies on that shared
 * index being what decides the shown tab. A tap writes the index, and the tab survives a stop and
 * restart and a fresh start of the same intent. Tabs 1 and 2 start other screens and finish this
 * one.
 */
package com.ld.smb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.ld.smb.AppTest;
import com.ld.smb.R;
import com.ld.smb.SMBApplication;
import com.ld.smb.activity.MainActivity;
import com.ld.smb.activity.setting.SettingActivity;
import com.ld.smb.activity.temp.GameTempActivity;
import com.ld.smb.activity.temp.MainTempActivity;
import com.ld.smb.activity.temp.NavigateTempActivity;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.fragment.main.TinyFragment;
import com.ld.smb.fragment.main.UserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The old tabbed main screen, reached from the old home's menu entry 4. */
public class MainActivityTest extends AppTest {

	/**
	 * Returns the checkable label inside the tab at the given position; index 0 is the leftmost of
	 * the four tabs.
	 */
	private static CheckedTextView tab(MainActivity main, int index) {
		LinearLayout bar = main.findViewById(R.id.tab_bar);
		return bar.getChildAt(index).findViewById(R.id.item_name);
	}

	private static void tap(MainActivity main, int index) {
		((LinearLayout) main.findViewById(R.id.tab_bar)).getChildAt(index).performClick();
		// Drains the main looper so that the fragment switch or activity start posted by the click
		// has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fragment added last to the tab area, when it is the only one shown there. */
	private static Fragment shown(MainActivity main) {
		ViewGroup area = main.findViewById(R.id.center_layout);
		// Counts the visible children of the tab area. A switch that left two screens showing
		// gives a count above 1, and then null is returned so the caller's instanceof check fails.
		int visible = 0;
		for (int i = 0; i < area.getChildCount(); i++) {
			visible += area.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		// findFragmentById gives the fragment added to the container most recently, which need not
		// be the visible one; the count and the hidden check guard against that.
		Fragment last = main.getSupportFragmentManager().findFragmentById(R.id.center_layout);
		return visible == 1 && !last.isHidden() ? last : null;
	}

	@Test
	public void theTabsSwitchAndTheSelectedOneIsKeptAcrossResumes() {
		((SMBApplication) RuntimeEnvironment.getApplication()).setLogin(false); // a guest, as the launcher leaves it
		// Resets the shared index so the later check that menu entry 4 set it to 3 cannot pass on
		// a value left by an earlier test.
		Constants.setINDEX(0);
		MainTempActivity home = MainNewActivityTest.open(MainTempActivity.class);
		// Menu entry 1 must start a web screen; only the prefix of its url extra is checked.
		home.findViewById(R.id.btn_main_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_main_temp_1).performClick();
		assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("url").startsWith("https://wap.artsite.example/"));
		// The menu is opened a second time because choosing an entry closes the dialog.
		home.findViewById(R.id.btn_main_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.btn_main_temp_4).performClick();
		assertEquals(3, Constants.getINDEX());
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

		// setup runs create, start, resume and visible, so the tab chosen from index 3 is already
		// applied when the assertions run.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		assertEquals(4, ((LinearLayout) main.findViewById(R.id.tab_bar)).getChildCount());
		assertTrue(shown(main) instanceof UserFragment);
		assertTrue(tab(main, 3).isChecked());
		// On the user tab the title bar shows the "设置" text, and its right button leads to
		// SettingActivity.
		assertTrue(texts(main).contains("设置"));
		main.findViewById(R.id.btn_right).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Tapping the first tab writes 0 back to the shared index and drops the "设置" text from the
		// title bar.
		tap(main, 0);
		assertTrue(shown(main) instanceof TinyFragment);
		assertEquals(0, Constants.getINDEX());
		assertTrue(tab(main, 0).isChecked());
		assertFalse(tab(main, 3).isChecked());
		assertFalse(texts(main).contains("设置"));

		// A full pause-to-resume cycle; tab 0 must still be the one shown and checked afterwards.
		controller.pause().stop().restart().start().resume();
		assertTrue(shown(main) instanceof TinyFragment);
		assertTrue(tab(main, 0).isChecked());

		// Tab 1 switches no fragment: it starts NavigateTempActivity, finishes this screen and
		// leaves the index at 0.
		tap(main, 1);
		assertEquals(NavigateTempActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals(0, Constants.getINDEX());

		// Same intent that first showed the user tab; now TinyFragment must show, because the
		// shared index, 0 after the tap, picks the tab.
		MainActivity again = start(intent);
		assertTrue(shown(again) instanceof TinyFragment);
		tap(again, 2);
		// Tab 2 likewise starts GameTempActivity and finishes the screen.
		assertEquals(GameTempActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
