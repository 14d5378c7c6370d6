/*
 * Robolectric tests of the Gservice alarm service: starting it posts an ongoing notification and
 * registers one listener for the accelerometer and orientation sensors, the first four readings
 * only count down, and a later reading that passes the chosen sensitivity plays a looping sound at
 * full volume, shows a toast, drops the listeners and may open Flicker. Settings are written to
 * the default preferences file before each start, and sensor readings are pushed straight to the
 * registered listeners. Destroying the service must undo the volume, listeners, notification and
 * player, and clear the StartService flag.
 */
package com.jalneRo.ASA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GserviceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Default SharedPreferences are named after the package plus "_preferences", so values written
	 * here are the ones the service and Prefs read.
	 */
	private final SharedPreferences settings = app.getSharedPreferences("com.jalneRo.ASA_preferences", Context.MODE_PRIVATE);
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void device() {
		// The shadow SensorManager starts with no sensors; without these, getDefaultSensor returns
		// null and there is nothing to listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		// ShadowMediaPlayer needs media info for a data source before it can be loaded; this hands
		// default info to any source the service sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Volume 4 is the baseline that the stop test expects back after the alarm has raised it
		// to the maximum.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
	}

	/** Saves the settings as Prefs does, then starts the service as startService does. */
	private ServiceController<Gservice> start(String... keysAndValues) {
		SharedPreferences.Editor editor = settings.edit();
		// Arguments come in key, value pairs; commit is synchronous, so the service sees the
		// values when it is created.
		for (int i = 0; i < keysAndValues.length; i += 2) editor.putString(keysAndValues[i], keysAndValues[i + 1]);
		editor.commit();
		return Robolectric.buildService(Gservice.class, new Intent(app, Gservice.class)).create().startCommand(0, 1);
	}

	/** One reading of the device's sensor; the legacy API hands accelerometer values on negated. */
	private void reading(int type, float x, float y, float z) {
		Sensor sensor = sensors.getDefaultSensor(type);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensor, new float[] {-x, -y, -z}).setTimestamp(1).build(), sensor);
	}

	@Test
	public void startPostsNotificationAndListens() {
		start("Language", "1");
		Notification notice = shadowOf(manager).getNotification(0);
		assertEquals(R.drawable.g, notice.icon);
		assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("Anti-Steal Alarm", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Alarm is starting", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("※Warning※Alarm switch is turning", notice.tickerText);
		assertEquals(Prefs.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// One listener is expected to serve both sensors, so the first registered one is checked
		// against each.
		SensorEventListener listener = shadowOf(sensors).getListeners().get(0);
		assertTrue(shadowOf(sensors).hasListener(listener, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
		assertTrue(shadowOf(sensors).hasListener(listener, sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)));

		// A second start with Language "2" reposts notification id 0, now with the Chinese ticker.
		start("Language", "2");
		assertEquals("※注意※掃瞄警報器已開啟", shadowOf(manager).getNotification(0).tickerText);
	}

	@Test
	public void movementFiresAlarmAfterFourReadings() {
		Gservice service = start("Language", "1", "Sensitivity", "2", "ringtypeKey", "2").get();
		// Four readings are spent on the countdown even though each is a large movement; only the
		// fifth is checked.
		for (int i = 0; i < 4; i++) reading(Sensor.TYPE_ACCELEROMETER, 8, 0, -8);
		assertFalse(service.mPlayer.isPlaying());

		reading(Sensor.TYPE_ACCELEROMETER, 8, 0, -8);
		assertTrue(service.mPlayer.isPlaying());
		assertTrue(service.mPlayer.isLooping());
		assertEquals(R.raw.horse01, shadowOf(service.mPlayer).getSourceResId());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Alarm! The phone was moved!", ShadowToast.getTextOfLatestToast());
		// Listeners are removed once the alarm fires, so further movement cannot retrigger it.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// Flicker is not set here, yet the activity still starts.
		assertEquals(Flicker.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Four orientation readings use up the countdown, then one accelerometer reading is checked. */
	private boolean fires(String sensitivity, float x, float y, float z) {
		Gservice service = start("Sensitivity", sensitivity).get();
		for (int i = 0; i < 4; i++) reading(Sensor.TYPE_ORIENTATION, 0, 0, 0);
		reading(Sensor.TYPE_ACCELEROMETER, x, y, z);
		// Only the newly started service's player is checked, not those from earlier calls in the
		// same test.
		return service.mPlayer.isPlaying();
	}

	@Test
	public void sensitivityLimits() {
		// At sensitivity 1 a reading of (3, 0, -8) fires but (2, -2, -8) does not; at 2, (3, 0,
		// -8) no longer fires while (0, 0, -5) and (0, -8, -8) do; at 3 an all-zero reading fires
		// but (9, 9, -5) does not.
		assertTrue(fires("1", 3, 0, -8));
		assertFalse(fires("1", 2, -2, -8));
		assertTrue(fires("2", 0, 0, -5));
		assertTrue(fires("2", 0, -8, -8));
		assertFalse(fires("2", 3, 0, -8));
		assertTrue(fires("3", 0, 0, 0));
		assertFalse(fires("3", 9, 9, -5));
	}

	@Test
	public void alarmInChineseWithoutFlicker() {
		// Written before fires adds Sensitivity, so the commit there keeps these two values.
		settings.edit().putString("Language", "2").putBoolean("Flicker", false).commit();
		assertTrue(fires("2", 8, 0, -8));
		assertEquals("警報！手機被移動了！", ShadowToast.getTextOfLatestToast());
		// With Flicker false no activity is started, though the alarm still sounds.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void stopRestoresVolumeAndClearsStartServiceFlag() {
		// Set beforehand so the final assertion shows destroy clears it rather than never setting
		// it.
		settings.edit().putBoolean("StartService", true).commit();
		ServiceController<Gservice> controller = start("Sensitivity", "1");
		ShadowMediaPlayer player = shadowOf(controller.get().mPlayer);
		// Five readings at sensitivity 1: four spend the countdown and the fifth, (9, 0, 0),
		// fires.
		for (int i = 0; i < 5; i++) reading(Sensor.TYPE_ACCELEROMETER, 9, 0, 0);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		controller.destroy();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		assertEquals(0, shadowOf(manager).size());
		// END is the state a ShadowMediaPlayer reaches after release.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertFalse(settings.getBoolean("StartService", true));
	}
}
