/*
 * Robolectric tests of the Flicker activity: one checks that it opens fullscreen with no
 * brightness override and then swings the window brightness between 0.01 and 1.0 and back, the
 * other that its background thread ends once the activity is destroyed. Robolectric's paused main
 * looper runs queued work only when idled, so brightnessReaches idles it on every poll.
 */
package com.jalneRo.ASA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlickerTest {
	private Flicker flicker;

	@After
	public void stopThread() {
		// Runs after each test, so each test must set flicker first; the interrupt keeps a thread
		// left running from outliving its test.
		flicker.thread.interrupt();
	}

	/** Runs the main looper until the window's brightness is the given one; false after 5 s. */
	private boolean brightnessReaches(float brightness) throws InterruptedException {
		// 500 polls with a 10 ms sleep each give the 5 s limit, plus whatever the idles take.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Exact float comparison works because the expected values are the same literals the
			// window is given.
			if (flicker.getWindow().getAttributes().screenBrightness == brightness) return true;
			Thread.sleep(10);
		}
		return false;
	}

	@Test
	public void screenGoesDimThenBrightAgain() throws InterruptedException {
		flicker = Robolectric.buildActivity(Flicker.class).setup().get();
		WindowManager.LayoutParams lp = flicker.getWindow().getAttributes();
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, lp.screenBrightness, 0);

		// Each call waits for the next phase; the third shows the cycle repeats rather than
		// stopping at bright.
		assertTrue(brightnessReaches(0.01f));
		assertTrue(brightnessReaches(1.0f));
		assertTrue(brightnessReaches(0.01f));
	}

	@Test
	public void flickeringEndsWhenTheScreenIsDestroyed() throws InterruptedException {
		ActivityController<Flicker> controller = Robolectric.buildActivity(Flicker.class).setup();
		flicker = controller.get();
		controller.pause().stop().destroy();
		// Waits at most 2 s for the thread to finish after the full pause, stop, destroy teardown.
		flicker.thread.join(2000);
		assertFalse(flicker.thread.isAlive());
	}
}
