/*
 * The launcher activity is looked up from the package manager instead of being named, so the run
 * follows the manifest. Ten seconds of simulated time give the splash its delay; the intent it
 * then starts is handed to Prefs unchanged, and the screen's title and its preference tree are
 * printed, each nested group indented two more spaces.
 */
package com.jalneRo.ASA;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric stands in for the Android device. Starts the manifest's launcher
 * activity as Android does, lets the splash run, opens the screen it starts and prints it.
 * Named so that a plain "mvn test" does not run it: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class is loaded by name, so the cast to an Activity class is unchecked.
		Activity splash = Robolectric.buildActivity((Class<? extends Activity>)
				Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		// idleFor moves the simulated clock, so the 10 seconds pass without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Prefs prefs = Robolectric.buildActivity(Prefs.class, next).setup().get();
		System.out.println("== " + prefs.getTitle() + " ==");
		print(prefs.getPreferenceScreen(), "");
	}

	private void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			// A null summary prints nothing after the title.
			System.out.println(indent + p.getTitle() + (p.getSummary() == null ? "" : ": " + p.getSummary()));
			if (p instanceof PreferenceGroup) print((PreferenceGroup) p, indent + "  ");
		}
	}
}
