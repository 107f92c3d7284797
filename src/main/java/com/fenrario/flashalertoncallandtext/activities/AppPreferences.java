/*
 * Hosts the settings screen as one fragment and keeps which settings can be edited in step with
 * the choices made. onCreate loads the preference XML and sets each field's enabled state from the
 * stored call and SMS modes and the master, call and SMS switches. It then registers listeners
 * that redo that logic when a value changes. The ring and vibrate boxes read and change the system
 * ringer mode, the turn-off percentage is clamped to 0 to 100, and two entries open the about
 * screen or a video link. The fragment's view adds a banner ad, released when that view is
 * destroyed.
 */
package com.fenrario.flashalertoncallandtext.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrario.flashalertoncallandtext.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("InflateParams") public class AppPreferences extends PreferenceActivity	{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replacing android.R.id.content puts the fragment in the activity's root content view, so
		// the activity sets no layout of its own.
		getFragmentManager().beginTransaction().replace(android.R.id.content,new MyPreferenceFragment()).commit();
	}
	
	@SuppressWarnings("deprecation")
	public static class MyPreferenceFragment extends PreferenceFragment	{
		
		ListPreference callModes;
		ListPreference smsModes;
		CheckBoxPreference ringChekBoxPreference;
		CheckBoxPreference vibrateChekBoxPreference;
		/**
		 * Set in onCreate and shared by the ring and vibrate listeners, which both read and change
		 * the system ringer mode through it.
		 */
		AudioManager audio;
		EditTextPreference modeZeroCallPreference;
		EditTextPreference modeTwoCallPreference;
		EditTextPreference modeZeroSmsOnePreference;
		EditTextPreference modeZeroSmsTwoPreference;
		EditTextPreference modeTwoSmsPreference;
		private AdView adView;
		/**
		 * Kept as a field because its own change listener writes the clamped text back into it.
		 */
		EditTextPreference turnOffEditTextPreference;
		
			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				addPreferencesFromResource(R.xml.preferences);
				
				//******************************Setting Alerts when call comes*************************************//
				callModes = (ListPreference) getPreferenceManager().findPreference("incomming_call_key_mode");
				// getValue gives the stored mode string, and the branches below disable the text
				// fields that mode does not use. For example, "1" disables both call fields, while
				// "2" disables only mode_zero_call.
				String mode = callModes.getValue();
				modeZeroCallPreference = (EditTextPreference) getPreferenceManager().findPreference("mode_zero_call");
				modeTwoCallPreference = (EditTextPreference) getPreferenceManager().findPreference("mode_two_call");
				if(mode.equals("0"))
					modeTwoCallPreference.setEnabled(false);
				else if(mode.equals("1"))
				{
					modeTwoCallPreference.setEnabled(false);
					modeZeroCallPreference.setEnabled(false);
				}
				else if(mode.equals("2"))
					modeZeroCallPreference.setEnabled(false);

				// Unlike the start-up branches, each branch here sets both fields explicitly,
				// because a field disabled by an earlier choice has to be enabled again.
				callModes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						String mode = (String) newValue;
						if(mode.equals("0"))
						{
							modeTwoCallPreference.setEnabled(false);
							modeZeroCallPreference.setEnabled(true);
						}
						else if(mode.equals("1"))
						{
							modeZeroCallPreference.setEnabled(false);
							modeTwoCallPreference.setEnabled(false);
						}
						else if(mode.equals("2"))
						{
							modeZeroCallPreference.setEnabled(false);
							modeTwoCallPreference.setEnabled(true);
						}
						// Returning true lets the ListPreference store the new mode.
						return true;
					}
				});

				//******************************End*************************************//
				//***************************Setting Alerts when sms comes******************************************//
				smsModes = (ListPreference) getPreferenceManager().findPreference("incomming_sms_key_mode");
				String sms = smsModes.getValue();
				modeZeroSmsOnePreference = (EditTextPreference) getPreferenceManager().findPreference("mode_zero_sms_one");
				modeZeroSmsTwoPreference = (EditTextPreference) getPreferenceManager().findPreference("mode_zero_sms_two");
				modeTwoSmsPreference = (EditTextPreference) getPreferenceManager().findPreference("mode_two_sms");
				// At start-up "0" disables mode_two_sms, and "1" disables both mode_zero_sms
				// fields.
				if(sms.equals("0"))
				{
					modeTwoSmsPreference.setEnabled(false);
				}
				else if(sms.equals("1"))
				{
					modeZeroSmsOnePreference.setEnabled(false);
					modeZeroSmsTwoPreference.setEnabled(false);
				}

				smsModes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Mode "0" enables the two mode_zero_sms fields, and mode "1" enables only
						// mode_two_sms.
						String mode = (String) newValue;
						if(mode.equals("0"))
						{
							modeTwoSmsPreference.setEnabled(false);
							modeZeroSmsOnePreference.setEnabled(true);
							modeZeroSmsTwoPreference.setEnabled(true);
						}
						else if(mode.equals("1"))
						{
							modeZeroSmsOnePreference.setEnabled(false);
							modeZeroSmsTwoPreference.setEnabled(false);
							modeTwoSmsPreference.setEnabled(true);
						}
						return true;
					}
				});
				//*****************************End**************************************//
				//*****************If all flash alerts will be off *****************************//
				CheckBoxPreference flashChekBoxPreference = (CheckBoxPreference) getPreferenceManager().findPreference("flash_alert");
				// The box is set from the value read through MainActivity, passing true as the
				// fallback argument. This block runs after the mode branches, so when the box is
				// off it overrides them and disables every call and SMS control.
				flashChekBoxPreference.setChecked(MainActivity.ReadFromSharedPreferencesBoolean(getActivity(),"flash_alert",true));
				if(!flashChekBoxPreference.isChecked())
				{
					findPreference("incomming_call_key").setEnabled(false);
					findPreference("incomming_call_key_mode").setEnabled(false);
					findPreference("incomming_sms_key").setEnabled(false);
					findPreference("incomming_sms_key_mode").setEnabled(false);
					modeZeroCallPreference.setEnabled(false);
					modeTwoCallPreference.setEnabled(false);
					modeZeroSmsOnePreference.setEnabled(false);
					modeZeroSmsTwoPreference.setEnabled(false);
					modeTwoSmsPreference.setEnabled(false);
				}
				// Either way the master switch is toggled, both alert switches, both mode lists
				// and the mode_zero fields take the new state. The mode_two fields are disabled
				// and both lists go back to their first entry. setValueIndex stores the value
				// directly without calling the mode listeners, which is why the fields are set by
				// hand here.
				flashChekBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						findPreference("incomming_call_key").setEnabled((Boolean)newValue);
						findPreference("incomming_call_key_mode").setEnabled((Boolean)newValue);
						findPreference("incomming_sms_key").setEnabled((Boolean)newValue);
						findPreference("incomming_sms_key_mode").setEnabled((Boolean)newValue);
						modeZeroCallPreference.setEnabled((Boolean)newValue);
						modeTwoCallPreference.setEnabled(false);
						modeZeroSmsOnePreference.setEnabled((Boolean)newValue);
						modeZeroSmsTwoPreference.setEnabled((Boolean)newValue);
						modeTwoSmsPreference.setEnabled(false);
						callModes.setValueIndex(0);
						smsModes.setValueIndex(0);
						return true;
					}
				});
				//****************************End**************************************//
				//***************If call alerts will be on******************************//
				final CheckBoxPreference incommingCallChekBoxPreference = (CheckBoxPreference) getPreferenceManager().findPreference("incomming_call_key");
				// This runs after the master-switch block, so a stored "off" here disables the
				// call mode list and both call fields even when the master switch is on.
				incommingCallChekBoxPreference.setChecked(MainActivity.ReadFromSharedPreferencesBoolean(getActivity(),"incomming_call_key",true));
				if(!incommingCallChekBoxPreference.isChecked())
				{
					findPreference("incomming_call_key_mode").setEnabled(false);
					modeZeroCallPreference.setEnabled(false);
					modeTwoCallPreference.setEnabled(false);
				}
				// Follows the master-switch pattern for calls only: mode_two_call is disabled and
				// the call list is reset to its first entry whichever way the box is toggled.
				incommingCallChekBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,Object newValue) {
						findPreference("incomming_call_key_mode").setEnabled((Boolean)newValue);
						modeZeroCallPreference.setEnabled((Boolean)newValue);
						modeTwoCallPreference.setEnabled(false);
						callModes.setValueIndex(0);
						return true;
					}
				});
				//***********************End**************************************//
				//***************If sms alerts will be on*******************************//
				CheckBoxPreference incommingSmsChekBoxPreference = (CheckBoxPreference) getPreferenceManager().findPreference("incomming_sms_key");
				incommingSmsChekBoxPreference.setChecked(MainActivity.ReadFromSharedPreferencesBoolean(getActivity(),"incomming_sms_key",true));
				if(!incommingSmsChekBoxPreference.isChecked())
				{
					findPreference("incomming_sms_key_mode").setEnabled(false);
					modeZeroSmsOnePreference.setEnabled(false);
					modeZeroSmsTwoPreference.setEnabled(false);
					modeTwoSmsPreference.setEnabled(false);
					// Unlike the call block, start-up here also resets the SMS list to its first
					// entry when SMS alerts are off.
					smsModes.setValueIndex(0);
				}
				incommingSmsChekBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,Object newValue) {
						findPreference("incomming_sms_key_mode").setEnabled((Boolean)newValue);
						modeZeroSmsOnePreference.setEnabled((Boolean)newValue);
						modeZeroSmsTwoPreference.setEnabled((Boolean)newValue);
						// Like the call listener, this resets the SMS mode to its first entry,
						// which matches mode_two_sms being disabled.
						modeTwoSmsPreference.setEnabled(false);
						smsModes.setValueIndex(0);
						return true;
					}
				});
				//*********************End****************************************//
				//*****************Setting alert by Ring***************************//
				 ringChekBoxPreference = (CheckBoxPreference) getPreferenceManager().findPreference("ring_alert");
				 audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
				// The box reflects the current system ringer state rather than a stored value: it
				// is checked when the ringer is silent.
				ringChekBoxPreference.setChecked(audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
				// Unchecking restores the normal ringer. Checking silences it and unchecks
				// vibrate, since the ringer holds one mode at a time. vibrateChekBoxPreference is
				// assigned further down, but this listener only runs on a later user change, after
				// onCreate has set it.
				ringChekBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if(!(Boolean)newValue)
							audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						else
						{
							audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
							vibrateChekBoxPreference.setChecked(false);
						}
						return true;
					}
				});
				//**************************End*********************************//
				//*****************Setting alert by Vibration***************************//
				vibrateChekBoxPreference = (CheckBoxPreference) getPreferenceManager().findPreference("vibrate_alert");
				// Checked only when the ringer is in vibrate mode. Checking switches to vibrate
				// and unchecks the ring box, and unchecking returns to normal ringing.
				vibrateChekBoxPreference.setChecked(audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
				vibrateChekBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if((Boolean)newValue)
						{
							audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
							ringChekBoxPreference.setChecked(false);
						}
						else
							audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						return true;
					}
				});
				//**************************End*********************************//
				//******************About Apps****************************************//
				Preference aboutPrefernce = getPreferenceManager().findPreference("dev_by");
			    aboutPrefernce.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			    	public boolean onPreferenceClick(Preference preference) {
						// Started from the hosting activity, so the about screen opens on top of
						// the settings.
						Intent intent = new Intent(getActivity(), AboutActivity.class);
						getActivity().startActivity(intent);
						return true;
					}
				});
			    //*****************************End**********************************//
			    //**********************Video******************************************//
			    Preference videoPreference = getPreferenceManager().findPreference("video_key");
			    videoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The link comes from the youtube string resource and is opened with
						// ACTION_VIEW by whichever app handles it.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.youtube))));
						return true;
					}
				});
			    //**************************End*******************************************//
			    //*******************Setting turn off percentage*************************//
			    turnOffEditTextPreference = (EditTextPreference) getPreferenceManager().findPreference("turn_off_percentage");
			    turnOffEditTextPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Text that is empty or not numeric is not stored. For example, "150"
						// becomes "100" and "-5" becomes "0".
						int val;
						try {
							val = Integer.valueOf((String)newValue);
						} catch (NumberFormatException e) {
							return false;
						}
						// out-of-range values are replaced by the clamped text instead of being stored
						if(val > 100)
						{
							// setText saves the clamped text itself, and returning false stops the
							// typed value from replacing it.
							turnOffEditTextPreference.setText("100");
							return false;
						}
						else if(val < 0)
						{
							turnOffEditTextPreference.setText("0");
							return false;
						}
						// Values from 0 to 100 inclusive, such as "40", are stored as typed.
						return true;
					}
				});
			    //*****************************End************************************//
		}
			//***********************Ads Initialization*****************************//
		 @Override
	     public View onCreateView(LayoutInflater inflater,
	                ViewGroup container, Bundle savedInstanceState) {
	            
	            // A custom layout replaces the default fragment view so a banner ad can sit with
	            // the list. Inflating with a null parent is what the InflateParams suppression on
	            // the class covers. Unlike AboutActivity, the ad is requested once here rather
	            // than on each resume.
	            View v = inflater.inflate(R.layout.preferences_layout, null);
	            adView = (AdView) v.findViewById(R.id.adview);
	            AdRequest adBannerRequest = new AdRequest.Builder().build();
	    		adView.loadAd(adBannerRequest);
	            
	            return v;
	        }

		 @Override
		 public void onDestroyView() {
			 // Destroys the ad before the fragment's view hierarchy is released.
			 adView.destroy();
			 super.onDestroyView();
		 }
	}
}
