/*
 * Checks that the splash screen, with no ad to show, opens MainActivity and finishes itself only
 * after the clock advances 3 s.
 */
package com.fenrario.flashalertoncallandtext.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void withNoAdItOpensTheMainScreen() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// `idle` runs only the messages due now, without moving the clock, so the posted load
		// failure runs here.
		shadowOf(Looper.getMainLooper()).idle();
		// the failed load waits on the clock, not on the main thread
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Advancing the clock by 3 s runs the delayed step that starts the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
