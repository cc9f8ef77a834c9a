/*
 * Launches the app through its package's launch intent, as a home screen would, and prints every
 * text on each screen: first the welcome screen, then the screen it leads to once it has finished
 * itself.
 */
package com.ld.smb;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): plays the host's part and launches the app as Android's launcher does, then prints what
 * the screen shows. Run with: mvn -B -q test -Dtest=Start
 */
public class Start extends AppTest {

	@Test
	public void launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ld.smb");
		Activity welcome = start(launch);
		print(welcome);
		// The next screen is only read once the welcome screen is finishing.
		waitFor(() -> welcome.isFinishing());
		print(next(welcome));
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		for (String text : texts(activity)) {
			System.out.println("   " + text);
		}
	}
}
