package com.fenrario.flashalertoncallandtext.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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

			// Opens the main screen only after the user closes the ad; this activity is not
			// finished here.
			@Override
			public void onAdClosed() {
				Intent intent = new Intent(SplashScreenActivity.this,
						MainActivity.class);
				startActivity(intent);
			}

			@Override
			public void onAdLoaded() {
				// Shows the ad as soon as it loads, so the splash lasts as long as the ad request.
				showFullAds();
			}

			// Waits 3 seconds before opening the main screen; the finally block starts
			// MainActivity even when the sleep is interrupted.
			@Override
			public void onAdFailedToLoad(int errorCode) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					return;
				} finally {
					Intent intent = new Intent(SplashScreenActivity.this,
							MainActivity.class);
					startActivity(intent);
				}
			}

		});

		this.requestNewInterstitial();

	}

	private void showFullAds() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	private void requestNewInterstitial() {

		AdRequest adRequest = new AdRequest.Builder()
				.build();

		if (mInterstitialAd != null) {
			mInterstitialAd.loadAd(adRequest);
		}
	}

}
