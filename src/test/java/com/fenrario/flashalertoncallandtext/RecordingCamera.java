package com.fenrario.flashalertoncallandtext;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, which also records each flash mode set on it and its first release. Like a
 * device's camera, it rejects the torch when the device has no camera flash.
 */
@Implements(Camera.class)
public class RecordingCamera extends ShadowCamera {

	/**
	 * Flash threads write it while tests read it, hence synchronized.
	 */
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	@Override
	protected void setParameters(Camera.Parameters parameters) {
		// Recorded before the check, so a rejected torch still shows as an event.
		EVENTS.add(parameters.getFlashMode());
		if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode()) && !RuntimeEnvironment
				.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			throw new RuntimeException("setParameters failed");
		}
		super.setParameters(parameters);
	}

	@Implementation
	@Override
	protected void release() {
		// a camera's finalizer releases it once more
		if (!isReleased()) {
			EVENTS.add("released");
		}
		super.release();
	}

	public static int count(String event) {
		// Counts on a copy, since iterating the synchronized list itself needs its lock.
		return Collections.frequency(new ArrayList<String>(EVENTS), event);
	}

	/** Waits, at most 5 s, until the event is recorded. */
	public static void await(String event) throws InterruptedException {
		// 500 tries of 10 ms each. On timeout it returns quietly and the caller's assertion fails.
		for (int i = 0; i < 500 && !EVENTS.contains(event); i++) {
			Thread.sleep(10);
		}
	}
}
