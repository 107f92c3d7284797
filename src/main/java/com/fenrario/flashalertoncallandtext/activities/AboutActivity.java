/*
 * Shows the about screen with a banner ad: onCreate looks up the ad view once, each resume loads a
 * fresh ad request into it, and onDestroy releases it.
 */
package com.fenrario.flashalertoncallandtext.activities;

import android.app.Activity;
import android.os.Bundle;

import com.fenrario.flashalertoncallandtext.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AboutActivity  extends Activity	{
	
	private AdView bannerAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setupAds();
		
	}
	
	protected void onResume() {
		super.onResume();
		showAds();
	}
	
	private void setupAds() {
		
		bannerAd = (AdView)findViewById(R.id.adView);
		

	}
	
	private void showAds() {
		
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);

	}

	@Override
	protected void onDestroy() {
		// Released before the superclass call, while the view still exists.
		bannerAd.destroy();
		super.onDestroy();
	}

}
