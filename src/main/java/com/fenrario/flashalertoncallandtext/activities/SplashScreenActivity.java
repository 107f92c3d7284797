/*
 * Shows a splash layout while an interstitial loads, then opens MainActivity and finishes itself.
 * A loaded ad is shown at once, and closing it opens the main screen. If loading fails, the main
 * screen opens after 3000 ms.
 */
package com.fenrario.flashalertoncallandtext.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenrario.flashalertoncallandtext.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

@SuppressWarnings("deprecation")
public class SplashScreenActivity extends Activity {

	private InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		this.mInterstitialAd = new InterstitialAd(this);
		this.mInterstitialAd.setAdUnitId(this.getResources().getString(
				R.string.admob_inst_id));

		this.mInterstitialAd.setAdListener(new AdListener() {

			// Opens the main screen only after the user closes the ad, and finishes the splash.
			@Override
			public void onAdClosed() {
				Intent intent = new Intent(SplashScreenActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onAdLoaded() {
				// The load request in onCreate triggers this callback once the interstitial is
				// ready.
				showFullAds();
			}

			// Opens the main screen 3 seconds later, without holding the main thread.
			@Override
			public void onAdFailedToLoad(int errorCode) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(SplashScreenActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				}, 3000);
			}

		});

		this.requestNewInterstitial();

	}

	/**
	 * The isLoaded check keeps show() from running on an ad that has not finished loading.
	 */
	private void showFullAds() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	private void requestNewInterstitial() {

		AdRequest adRequest = new AdRequest.Builder()
				.build();

		// Always true here, because onCreate creates the interstitial before calling this method.
		if (mInterstitialAd != null) {
			mInterstitialAd.loadAd(adRequest);
		}
	}

}
