/*
 * Creates MyService under Robolectric so that its call-state listener and SMS receiver are
 * registered. The tests then drive it by setting the shadow TelephonyManager's call state or by
 * broadcasting SMS_RECEIVED. Blinking runs on the service's own thread, so the tests poll with
 * `RecordingCamera.await` instead of idling the looper, and they count "torch" entries to get the
 * number of blinks. Numbers go into preferences as strings because `readNumber` parses string
 * preferences with `Integer.valueOf`.
 */
package com.fenrario.flashalertoncallandtext.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.fenrario.flashalertoncallandtext.RecordingCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class MyServiceTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		RecordingCamera.EVENTS.clear();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Only `create` runs, which registers the listener and the receiver; no test destroys the
		// service.
		Robolectric.buildService(MyService.class).create();
	}

	private void set(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).apply();
	}

	private void setCallState(int state) {
		// The new state reaches the service's registered PhoneStateListener.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5550100");
	}

	@Test
	public void ringingCallInModeZeroFlashesUntilTheCallEnds() throws Exception {
		set("mode_zero_call", "20");
		// The call mode is left at its default "0", so the blinking is endless at 20 ms on and 20
		// ms off until the ringing stops.
		setCallState(TelephonyManager.CALL_STATE_RINGING);
		RecordingCamera.await("torch");
		assertTrue(RecordingCamera.EVENTS.contains("torch"));

		// Idle clears `ringing`, so the loop ends after the current blink, and the `finally`
		// writes "off" and then releases the camera.
		setCallState(TelephonyManager.CALL_STATE_IDLE);
		RecordingCamera.await("released");
		int size = RecordingCamera.EVENTS.size();
		assertEquals("off", RecordingCamera.EVENTS.get(size - 2));
		assertEquals("released", RecordingCamera.EVENTS.get(size - 1));
	}

	@Test
	public void callInModeTwoBlinksTheSetNumberOfTimes() throws Exception {
		set("incomming_call_key_mode", "2");
		set("mode_two_call", "3");
		setCallState(TelephonyManager.CALL_STATE_RINGING);
		RecordingCamera.await("released");
		// Three blinks at 200 ms on and off take about 1.2 s, inside await's 5 s. The closing
		// "off" adds no "torch", so the count is 3.
		assertEquals(3, RecordingCamera.count("torch"));
	}

	@Test
	public void smsInModeZeroBlinksTheSetNumberOfTimes() throws Exception {
		set("mode_zero_sms_one", "2");
		set("mode_zero_sms_two", "10");
		app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		// The receiver runs on the main looper, so `idle` is needed before the flashing thread
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
		RecordingCamera.await("released");
		// The SMS mode defaults to "0": two blinks of 10 ms each.
		assertEquals(2, RecordingCamera.count("torch"));
	}

	@Test
	public void nothingFlashesWhenFlashAlertsOrCallAlertsAreOff() throws Exception {
		// With the main switch off, `alertIsOn` is false and ringing starts nothing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("flash_alert", false).apply();
		setCallState(TelephonyManager.CALL_STATE_RINGING);
		setCallState(TelephonyManager.CALL_STATE_IDLE);

		// With the main switch on but call alerts off, ringing again starts nothing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("flash_alert", true)
				.putBoolean("incomming_call_key", false).apply();
		setCallState(TelephonyManager.CALL_STATE_RINGING);
		// The pause gives any flashing thread time to record an event before the list is checked
		// for emptiness.
		Thread.sleep(200);
		assertEquals(0, RecordingCamera.EVENTS.size());
	}

	@Test
	public void aCameraThatRejectsTheTorchIsReleasedAndCrashesNothing() throws Exception {
		// Without flash, RecordingCamera records "torch" and then throws, which the service's
		// thread catches.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				crashes.add(e);
			}
		});
		try {
			set("incomming_call_key_mode", "2");
			setCallState(TelephonyManager.CALL_STATE_RINGING);
			RecordingCamera.await("released");
			// The extra wait lets a late failure on the flashing thread reach the handler.
			Thread.sleep(200);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// After the rejected torch, only the `finally`'s "off" and the release follow.
		assertEquals(Arrays.asList("torch", "off", "released"), RecordingCamera.EVENTS);
		assertEquals(0, crashes.size());
	}
}
