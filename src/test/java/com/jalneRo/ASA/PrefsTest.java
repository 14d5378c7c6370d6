/*
 * Robolectric tests of the Prefs settings screen, driven through Preference clicks and the alert
 * dialogs they open. They cover the language choice relabelling the screen and persisting, the
 * alarm switch locking the other settings and counting down before starting Gservice, stopping it
 * with or without a password, and setting or changing that password. Every helper idles the main
 * looper after a click so dialog and click handlers run, and idle(ms) moves Robolectric's clock
 * forward so delayed countdown steps run in simulated time. Reopening the activity shows what
 * persisted in the default preferences file.
 */
package com.jalneRo.ASA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = app.getSharedPreferences("com.jalneRo.ASA_preferences", Context.MODE_PRIVATE);

	private Prefs open() {
		return Robolectric.buildActivity(Prefs.class).setup().get();
	}

	private void click(Prefs prefs, Preference preference) {
		// Preference.performClick takes the PreferenceScreen that holds the preference.
		preference.performClick(prefs.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void chooseLanguage(Prefs prefs, int item) {
		click(prefs, prefs.L01);
		// Item 0 is English and item 1 is Chinese, the latter saving Language as "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Types into the latest dialog's field and presses OK. */
	private void enter(EditText field, String text) {
		field.setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void enterPassword(String password) {
		// The password dialog's view is the EditText itself; the cast fails if it is wrapped in a
		// layout.
		enter((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), password);
	}

	private void assertLocked(Prefs prefs, boolean locked) {
		for (Preference p : new Preference[] {prefs.L01, prefs.L02, prefs.L03, prefs.L04, prefs.C01, prefs.SwitchPW}) {
			assertEquals(p.getKey(), !locked, p.isEnabled());
		}
		// ChangePW is checked only when locked, because when unlocked it follows the Password
		// setting instead.
		if (locked) assertFalse(prefs.ChangePW.isEnabled());
	}

	private int color(CharSequence title) {
		// Reads the first foreground colour span; a title without one throws rather than returning
		// a colour.
		return ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	private void assertChinese(Prefs prefs, boolean chinese) {
		assertEquals(chinese ? "防盜警報器" : "Anti-Steal Alarm", prefs.getTitle().toString());
		assertEquals(chinese ? "警報" : "Alarm", prefs.P04.getTitle().toString());
		assertEquals(chinese ? "密碼保護" : "Password protection", prefs.SwitchPW.getTitle().toString());
		assertEquals(chinese ? "關閉警報前須輸入密碼" : "Ask for the password to turn the alarm off",
				prefs.SwitchPW.getSummary().toString());
		assertEquals(chinese ? "輸入新密碼" : "Enter a new password", prefs.ChangePW.getDialogTitle().toString());
		assertEquals(chinese ? "警笛" : "Siren", prefs.L02.getEntries()[0].toString());
		assertEquals(chinese ? "5 秒" : "5 seconds", prefs.L04.getEntries()[0].toString());
	}

	@Test
	public void languageRelabelsTheScreenAndHolds() {
		Prefs prefs = open();
		assertChinese(prefs, false);
		chooseLanguage(prefs, 1);
		assertEquals("2", settings.getString("Language", null));
		assertChinese(prefs, true);

		// A fresh activity shows Chinese straight away, so the language is stored, not just
		// applied to the first screen.
		prefs = open();
		assertChinese(prefs, true);
		chooseLanguage(prefs, 0);
		assertChinese(prefs, false);
	}

	@Test
	public void startAlarmLocksCountsDownAndStartsService() {
		Prefs prefs = open();
		click(prefs, prefs.SwitchServ);
		assertLocked(prefs, true);
		// With the default countdown the title reads "Alarm - 5" at 1 s and "Alarm - 0" at 6.5 s,
		// yet the service starts only by 8 s, when the title turns green.
		idle(1000);
		assertEquals("Alarm - 5", prefs.SwitchServ.getTitle().toString());
		assertEquals(Color.RED, color(prefs.SwitchServ.getTitle()));
		idle(5500);
		assertEquals("Alarm - 0", prefs.SwitchServ.getTitle().toString());
		assertNull(shadowOf(app).getNextStartedService());

		idle(1500);
		assertEquals("Alarm Started", prefs.SwitchServ.getTitle().toString());
		assertEquals(Color.GREEN, color(prefs.SwitchServ.getTitle()));
		assertEquals(Gservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// A reopened screen shows the started, checked and locked state without rerunning the
		// countdown.
		prefs = open();
		assertEquals("Alarm Started", prefs.SwitchServ.getTitle().toString());
		assertTrue(prefs.SwitchServ.isChecked());
		assertLocked(prefs, true);
	}

	@Test
	public void stopAlarmWithoutPasswordDuringAndAfterCountdown() {
		// Countdown "2" makes the title read "Alarm - 10" after 1 s, instead of 5 by default.
		settings.edit().putString("Countdown", "2").commit();
		Prefs prefs = open();
		click(prefs, prefs.SwitchServ);
		idle(1000);
		assertEquals("Alarm - 10", prefs.SwitchServ.getTitle().toString());
		// Clicking during the countdown stops the service and unlocks; the 15 s idle shows the
		// pending start was cancelled.
		click(prefs, prefs.SwitchServ);
		assertEquals(Gservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("Alarm switch", prefs.SwitchServ.getTitle().toString());
		assertLocked(prefs, false);
		idle(15000);
		assertNull(shadowOf(app).getNextStartedService());

		click(prefs, prefs.SwitchServ);
		// 13 s covers the full 10 s count plus the step that starts the service.
		idle(13000);
		assertEquals(Gservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		click(prefs, prefs.SwitchServ);
		assertFalse(prefs.SwitchServ.isChecked());
		assertEquals(Gservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertLocked(prefs, false);
	}

	@Test
	public void stopAlarmBehindPasswordInEachLanguage() {
		// Each row holds the Language value, the wrong password toast and the switch's reset
		// title.
		String[][] languages = {{"1", "Wrong password", "Alarm switch"}, {"2", "密碼錯誤", "警報開關"}};
		for (String[] language : languages) {
			// StartService true makes the screen open already started and locked, without a
			// countdown.
			settings.edit().putString("Language", language[0]).putBoolean("Password", true)
					.putBoolean("StartService", true).commit();
			Prefs prefs = open();
			assertLocked(prefs, true);
			click(prefs, prefs.SwitchServ);
			assertTrue(prefs.SwitchServ.isChecked());
			// A wrong password leaves the switch checked, the settings locked and the service
			// running.
			enterPassword("654321");
			assertEquals(language[1], ShadowToast.getTextOfLatestToast());
			assertTrue(prefs.SwitchServ.isChecked());
			assertLocked(prefs, true);
			assertNull(shadowOf(app).getNextStoppedService());

			click(prefs, prefs.SwitchServ);
			// "123456" is the stored Password2 until changed, as
			// changePasswordAsksForTheCurrentOne shows.
			enterPassword("123456");
			assertFalse(prefs.SwitchServ.isChecked());
			assertFalse(settings.getBoolean("StartService", true));
			assertEquals(language[2], prefs.SwitchServ.getTitle().toString());
			assertLocked(prefs, false);
			assertTrue(prefs.ChangePW.isEnabled());
			assertEquals(Gservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		}
	}

	@Test
	public void passwordProtectionOnThenOffBehindPassword() {
		Prefs prefs = open();
		assertFalse(prefs.ChangePW.isEnabled());
		// Turning protection on asks for no password and is saved at once; ChangePW becomes
		// enabled on the reopened screen.
		click(prefs, prefs.SwitchPW);
		assertTrue(settings.getBoolean("Password", false));
		prefs = open();
		assertTrue(prefs.ChangePW.isEnabled());

		// Turning protection off asks for the password first.
		click(prefs, prefs.SwitchPW);
		enterPassword("000000");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.SwitchPW.isChecked());
		assertTrue(settings.getBoolean("Password", false));
		click(prefs, prefs.SwitchPW);
		enterPassword("123456");
		assertFalse(prefs.SwitchPW.isChecked());
		assertFalse(settings.getBoolean("Password", true));
	}

	@Test
	public void changePasswordAsksForTheCurrentOne() {
		settings.edit().putBoolean("Password", true).commit();
		Prefs prefs = open();
		click(prefs, prefs.ChangePW);
		// The new password is typed first, then the current one is asked for; a wrong one keeps
		// "123456".
		enter(prefs.ChangePW.getEditText(), "4321");
		enterPassword("000000");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", settings.getString("Password2", null));

		click(prefs, prefs.ChangePW);
		enter(prefs.ChangePW.getEditText(), "4321");
		enterPassword("123456");
		assertEquals("4321", settings.getString("Password2", null));

		// After the change the old password is refused and the new one accepted.
		click(prefs, prefs.SwitchPW);
		enterPassword("123456");
		assertTrue(prefs.SwitchPW.isChecked());
		click(prefs, prefs.SwitchPW);
		enterPassword("4321");
		assertFalse(prefs.SwitchPW.isChecked());
	}
}
