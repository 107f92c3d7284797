/*
 * Drives the settings screen under Robolectric and checks what each preference's change or click
 * listener does. `setUp` builds a fresh AppPreferences for every test, lets the main looper finish
 * its pending work, and then takes the PreferenceFragment shown in android.R.id.content. The tests
 * then call listeners directly through `change` and `pref(...).getOnPreferenceClickListener()`.
 * They assert on which preferences are enabled, the stored texts and list values, the ringer mode
 * of the audio service, and the intents the activity starts.
 */
package com.fenrario.flashalertoncallandtext.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.fenrario.flashalertoncallandtext.R;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

	private AppPreferences activity;
	private PreferenceFragment fragment;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppPreferences.class).setup().get();
		// Runs the work the main looper already holds before the fragment is looked up, so
		// anything the activity posted during setup has finished by then.
		shadowOf(Looper.getMainLooper()).idle();
		fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private Preference pref(String key) {
		return fragment.findPreference(key);
	}

	/**
	 * Calls only the listener, not the framework's change path, so a value is stored only if the
	 * listener itself writes it. The result is the listener's verdict: false means the framework
	 * would refuse newValue. A preference without a listener throws a NullPointerException here.
	 */
	private boolean change(String key, Object newValue) {
		return pref(key).getOnPreferenceChangeListener().onPreferenceChange(pref(key), newValue);
	}

	private void assertEnabled(boolean enabled, String... keys) {
		for (String key : keys) {
			// The key is the failure message, so a failed check names the preference.
			assertEquals(key, enabled, pref(key).isEnabled());
		}
	}

	@Test
	public void callAndSmsModesEnableTheirOwnFields() {
		// With both mode lists at their first state, only the mode-zero fields are on.
		assertEnabled(true, "mode_zero_call", "mode_zero_sms_one", "mode_zero_sms_two");
		assertEnabled(false, "mode_two_call", "mode_two_sms");

		change("incomming_call_key_mode", "2");
		assertEnabled(true, "mode_two_call");
		assertEnabled(false, "mode_zero_call");
		// Mode "1" of calls has no field of its own, so both call fields go off.
		change("incomming_call_key_mode", "1");
		assertEnabled(false, "mode_two_call", "mode_zero_call");

		change("incomming_sms_key_mode", "1");
		assertEnabled(true, "mode_two_sms");
		assertEnabled(false, "mode_zero_sms_one", "mode_zero_sms_two");
	}

	@Test
	public void flashCallAndSmsSwitchesDisableWhatHangsOnThem() {
		// Turning off one alert turns off its mode list and every field under it.
		change("incomming_call_key", false);
		assertEnabled(false, "incomming_call_key_mode", "mode_zero_call", "mode_two_call");
		change("incomming_sms_key", false);
		assertEnabled(false, "incomming_sms_key_mode", "mode_zero_sms_one", "mode_zero_sms_two", "mode_two_sms");

		change("incomming_sms_key_mode", "1");
		// The call and SMS switches and both mode lists go off under the main switch.
		change("flash_alert", false);
		assertEnabled(false, "incomming_call_key", "incomming_sms_key", "incomming_call_key_mode",
				"incomming_sms_key_mode", "mode_zero_call", "mode_zero_sms_one");
		change("flash_alert", true);
		assertEnabled(true, "incomming_call_key", "incomming_sms_key", "mode_zero_call", "mode_zero_sms_one");
		assertEquals("0", ((ListPreference) pref("incomming_sms_key_mode")).getValue());
	}

	@Test
	public void turnOffPercentageIsHeldToZeroToHundred() {
		EditTextPreference turnOff = (EditTextPreference) pref("turn_off_percentage");
		// Out-of-range input is refused and the listener writes the nearest bound instead: "150"
		// becomes "100", while "-5" and the empty string become "0".
		assertFalse(change("turn_off_percentage", "150"));
		assertEquals("100", turnOff.getText());
		assertFalse(change("turn_off_percentage", "-5"));
		assertEquals("0", turnOff.getText());
		assertFalse(change("turn_off_percentage", ""));
		assertEquals("0", turnOff.getText());
		assertTrue(change("turn_off_percentage", "50"));
	}

	@Test
	public void ringAndVibrateSetTheRingerAndClearEachOther() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		CheckBoxPreference ring = (CheckBoxPreference) pref("ring_alert");
		CheckBoxPreference vibrate = (CheckBoxPreference) pref("vibrate_alert");

		// The other box is checked directly, without its listener, so the test can see that
		// turning ring on clears it.
		vibrate.setChecked(true);
		change("ring_alert", true);
		// Ring on sets the ringer to silent, and vibrate on sets it to vibrate.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertFalse(vibrate.isChecked());

		ring.setChecked(true);
		change("vibrate_alert", true);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertFalse(ring.isChecked());

		change("vibrate_alert", false);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// Turning ring on and then off ends in the normal ringer mode.
		change("ring_alert", true);
		change("ring_alert", false);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void aboutOpensAboutActivityAndVideoOpensTheAddress() {
		pref("dev_by").getOnPreferenceClickListener().onPreferenceClick(pref("dev_by"));
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// The started intent is replayed to check that the about screen really builds with its ad
		// view.
		AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertNotNull(aboutActivity.findViewById(R.id.adView));

		pref("video_key").getOnPreferenceClickListener().onPreferenceClick(pref("video_key"));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The view intent carries the address from the app's string resource.
		assertEquals(Uri.parse(activity.getString(R.string.youtube)), video.getData());
	}
}
