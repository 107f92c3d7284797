/*
 * Runs MainActivity under Robolectric with RecordingCamera in place of the camera, so each flash
 * mode set and each first release lands in `RecordingCamera.EVENTS`. Battery levels arrive as
 * ACTION_BATTERY_CHANGED broadcasts, and started and stopped services are read from the shadow
 * application's queues. `setServiceRunning` makes the activity manager list MyService as running
 * without creating it. Every helper that triggers work ends in `settle`, because choreographer
 * frames are paused and only advancing the clock runs them.
 */
package com.fenrario.flashalertoncallandtext.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import com.fenrario.flashalertoncallandtext.R;
import com.fenrario.flashalertoncallandtext.RecordingCamera;
import com.fenrario.flashalertoncallandtext.customviews.DrawTextBounds;
import com.fenrario.flashalertoncallandtext.services.MyService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class MainActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The list is static and filled from other threads, so each test starts it empty.
		RecordingCamera.EVENTS.clear();
		// frames wait for the clock to move, so the test button's endless blinking holds no test
		ShadowChoreographer.setPaused(true);
		// Flash is present by default; the first test switches it off before it launches anything.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
	}

	private ActivityController<MainActivity> launch() {
		// `setup` carries the activity through create, start and resume. The controller is
		// returned so that a test can pause and resume it later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller;
	}

	/** Runs the due frames too: a pending layout holds the main looper's other messages. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void sendBatteryLevel(int level) {
		// This is an ordinary broadcast, not a sticky one, so only receivers already registered by
		// the launched activity get the level.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
		settle();
	}

	private void setServiceRunning() {
		// Only the component is filled in, which is enough for `getRunningServices` on this
		// manager to list MyService.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, MyService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
	}

	private void assertServiceStopped() {
		// `getNextStoppedService` takes the oldest stop request. If there is none it returns null,
		// and the test then fails with a NullPointerException.
		assertEquals(MyService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	private void clickDialogButton(int which) {
		// The latest dialog is the one from the most recent launch, which matters when one test
		// launches twice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		settle();
	}

	@Test
	public void withoutFlashAnAlertOffersQuitOrProceed() {
		// Without a camera flash, each launch shows an alert whose positive button finishes the
		// activity and whose negative button keeps it open.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);

		MainActivity quitting = launch().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(quitting.isFinishing());

		MainActivity proceeding = launch().get();
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(proceeding.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// the flash test on a camera that rejects the torch
		proceeding.findViewById(R.id.testone_imageview).performClick();
		// The torch request is recorded, rejected, and followed only by the release, with no "off"
		// in between.
		assertEquals(Arrays.asList("torch", "released"), RecordingCamera.EVENTS);
	}

	@Test
	public void firstRunTestLightsTheTorchAndProceedHidesItOnLaterLaunches() {
		MainActivity activity = launch().get();
		View testButton = activity.findViewById(R.id.testone_imageview);
		assertEquals(View.VISIBLE, testButton.getVisibility());

		testButton.performClick();
		assertEquals(Arrays.asList("torch", "released"), RecordingCamera.EVENTS);
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		// The default "1" means a missing key would fail the check, so the negative button must
		// have stored "0".
		assertEquals("0", MainActivity.ReadFromPreferences(app, "first_time_key", "1"));

		MainActivity later = launch().get();
		// Once the first run is done, both test buttons stay hidden on later launches.
		assertEquals(View.GONE, later.findViewById(R.id.testone_imageview).getVisibility());
		assertEquals(View.GONE, later.findViewById(R.id.testtwo_imageview).getVisibility());
	}

	@Test
	public void batteryBroadcastDrawsItsBandAndPercentageAndALowLevelStopsTheService() {
		MainActivity activity = launch().get();
		RelativeLayout gauge = (RelativeLayout) activity.findViewById(R.id.layout_1);

		int[] levels = { 80, 50, 20, 0 };
		// Levels 80, 50, 20 and 0 are expected to pick the four gauge images in order. Each
		// broadcast leaves exactly two children: the image and the percentage text.
		int[] images = { R.drawable.battery, R.drawable.battery2, R.drawable.battery3, R.drawable.battery4 };
		for (int i = 0; i < levels.length; i++) {
			sendBatteryLevel(levels[i]);
			assertEquals(2, gauge.getChildCount());
			assertEquals(images[i], shadowOf(gauge.getChildAt(0).getBackground()).getCreatedFromResId());
		}
		Canvas canvas = new Canvas();
		((DrawTextBounds) gauge.getChildAt(1)).draw(canvas);
		assertEquals("0 %", shadowOf(canvas).getDrawnTextEvent(0).text);
		// With no service listed as running, even level 0 asks for no stop.
		assertNull(shadowOf(app).getNextStoppedService());

		setServiceRunning();
		// With the service listed, level 10 stops it and brings the start button back.
		sendBatteryLevel(10);
		assertServiceStopped();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.start_imageview).getVisibility());
	}

	@Test
	public void startAndStopButtonsRunTheServiceUnlessTheBatteryIsLow() {
		MainActivity activity = launch().get();
		View start = activity.findViewById(R.id.start_imageview);
		View stop = activity.findViewById(R.id.stop_imageview);

		start.performClick();
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, stop.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.caution_textview).getVisibility());
		assertEquals(View.GONE, start.getVisibility());

		stop.performClick();
		assertServiceStopped();
		assertEquals(View.VISIBLE, start.getVisibility());
		assertEquals(View.GONE, stop.getVisibility());

		// At level 10 the start button starts nothing and shows a toast instead.
		sendBatteryLevel(10);
		start.performClick();
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The Battery Level is less than 10"));
		assertEquals(View.VISIBLE, start.getVisibility());
	}

	@Test
	public void resumingWithTheBatteryAtTheTurnOffLevelStopsARunningService() {
		ActivityController<MainActivity> controller = launch();
		sendBatteryLevel(40);
		setServiceRunning();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("turn_off_percentage", "40").apply();

		controller.pause().resume();
		assertServiceStopped();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("The application has been stoped"));
	}

	@Test
	public void modeImageOpensTheSettings() {
		MainActivity activity = launch().get();
		((RelativeLayout) activity.findViewById(R.id.layout_3)).getChildAt(0).performClick();
		assertEquals(AppPreferences.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
