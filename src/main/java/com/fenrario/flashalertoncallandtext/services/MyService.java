package com.fenrario.flashalertoncallandtext.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenrario.flashalertoncallandtext.activities.MainActivity;

/**
 * While it runs, flashes the camera light when a call rings or a text message arrives, in the
 * modes set on the settings screen.
 */
@SuppressWarnings("deprecation")
public class MyService extends Service {

	// on and off time in milliseconds of the standard speed
	public static final int STANDARD_SPEED = 200;

	private TelephonyManager telephonyManager;
	/**
	 * The call listener writes it and the flash thread reads it, so it is volatile.
	 */
	private volatile boolean ringing = false;
	private Thread flashThread;

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state != TelephonyManager.CALL_STATE_RINGING) {
				// answered or ended: the flashing loop stops
				ringing = false;
			} else if (!ringing && alertIsOn("incomming_call_key")) {
				// Set before flashing, so repeated ringing reports skip this branch.
				ringing = true;
				String mode = MainActivity.ReadFromSharedPreferencesString(
						MyService.this, "incomming_call_key_mode", "0");
				// Modes 0 and 1 blink until ringing stops, mode 0 at its set speed and mode 1 at
				// standard speed. Mode 2 blinks at most the set number of times. Other modes flash
				// nothing.
				if (mode.equals("0"))
					flash(Integer.MAX_VALUE, readNumber("mode_zero_call", "300"), true);
				else if (mode.equals("1"))
					flash(Integer.MAX_VALUE, STANDARD_SPEED, true);
				else if (mode.equals("2"))
					flash(readNumber("mode_two_call", "10"), STANDARD_SPEED, true);
			}
		}
	};

	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!alertIsOn("incomming_sms_key"))
				return;
			String mode = MainActivity.ReadFromSharedPreferencesString(
					MyService.this, "incomming_sms_key_mode", "0");
			if (mode.equals("0"))
				flash(readNumber("mode_zero_sms_one", "3"), readNumber("mode_zero_sms_two", "300"), false);
			else if (mode.equals("1"))
				flash(readNumber("mode_two_sms", "5"), STANDARD_SPEED, false);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(smsReceiver);
		ringing = false;
		// Wakes the flash thread from its sleep; its finally turns the torch off.
		if (flashThread != null)
			flashThread.interrupt();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Both the main switch and the alert's own switch must be on; a switch not yet stored counts
	 * as on.
	 */
	private boolean alertIsOn(String preferenceName) {
		return MainActivity.ReadFromSharedPreferencesBoolean(this, "flash_alert", true)
				&& MainActivity.ReadFromSharedPreferencesBoolean(this, preferenceName, true);
	}

	private int readNumber(String preferenceName, String defaultValue) {
		// Text that is not a whole number throws NumberFormatException.
		return Integer.valueOf(MainActivity.ReadFromSharedPreferencesString(this,
				preferenceName, defaultValue));
	}

	/**
	 * Blinks the torch the given number of times, speed ms on and speed ms off, on a thread of its
	 * own; a call's blinking also stops once the phone stops ringing. One flashing at a time.
	 */
	private void flash(final int times, final int speed, final boolean whileRinging) {
		// An alert that arrives while a flashing runs is dropped, not queued.
		if (flashThread != null && flashThread.isAlive())
			return;
		flashThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Camera cam = Camera.open();
				final Camera.Parameters p = cam.getParameters();
				cam.startPreview();
				try {
					// Each blink lasts 2 × speed: 400 ms at the standard 200.
					for (int i = 0; i < times && (ringing || !whileRinging); i++) {
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						cam.setParameters(p);
						Thread.sleep(speed);
						p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						cam.setParameters(p);
						Thread.sleep(speed);
					}
				} catch (InterruptedException e) {
					// the service is destroyed
				} catch (RuntimeException e) {
					// a camera without flash rejects the torch
				} finally {
					// Runs on every exit, so the torch is off and the camera free for the next
					// flashing.
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					cam.setParameters(p);
					cam.release();
				}
			}
		});
		flashThread.start();
	}
}
