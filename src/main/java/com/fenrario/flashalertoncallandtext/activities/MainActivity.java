/*
 * Runs the main screen: it draws the battery level, starts or stops MyService, and shows banner
 * and interstitial ads. A battery broadcast receiver, registered from the first layout pass, calls
 * drawBatteryText, which redraws the battery graphic and percentage and records batteryLevel. The
 * start click, onResume and drawBatteryText each compare batteryLevel with the
 * "turn_off_percentage" setting (default "10") to refuse or stop the service. On first launch a
 * pulsing test button flashes the torch once and stores "first_time_key" = "0" if the user
 * proceeds. Settings are read from the default shared preferences, and the first-launch flag from
 * the private PREF_NAME file.
 */
package com.fenrario.flashalertoncallandtext.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.flashalertoncallandtext.R;
import com.fenrario.flashalertoncallandtext.customviews.DrawTextBounds;
import com.fenrario.flashalertoncallandtext.services.MyService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Covers the deprecated Camera API and the getResources().getDrawable calls used below.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity {

	private RelativeLayout layout1;
	private RelativeLayout layout3;
	private ImageView batteryImageView;
	private ImageView testOneImageView;
	private ImageView testTwoImageView;
	private TextView cautionTextView;

	/**
	 * Set to true by drawBatteryText, so the layout listener stops registering the battery
	 * receiver once a reading has been drawn.
	 */
	private boolean callItOneTimeObserverOne = false;
	/**
	 * Makes the layout_3 listener add the mode image once, although global layout fires on every
	 * layout pass.
	 */
	private boolean callItOneTimeObserverTwo = false;
	/**
	 * Stops the first-launch pulse animation from restarting after the test button is clicked.
	 */
	private boolean testIsClicked = false;

	private int batteryWidth, batteryHeight;
	private ImageView startButton;
	private ImageView stopButton;

	/**
	 * Width of the percentage text as a percentage of layout_1's width: 1080 px gives 1080 * 9 /
	 * 100 = 97 px.
	 */
	private static final int TEXT_PERCENTAGE_WIDTH = 9;
	/**
	 * Battery image width as a percentage of layout_1's width; its height is that width divided by
	 * BATTERY_WIDTH_TO_HEIGHT_RATIO.
	 */
	private static final int BATTERY_PERCENTAGE_OF_WIDTH = 30;
	private static final float BATTERY_WIDTH_TO_HEIGHT_RATIO = 2.34f; // battery
																				// imageview
																				// picture
	private static final int MODE_PERCENTAGE_OF_WIDTH = 58;
	private static final float MODE_WIDTH_TO_HEIGHT_RATIO = 4.5f; // mode
																			// imageview
																			// picture

	public static final String PREF_NAME = "FLASH_LIGHT_PREF";

	/**
	 * Last level from the battery broadcast; 0 until the first broadcast arrives, and every
	 * threshold check below treats 0 as "no reading yet".
	 */
	private int batteryLevel = 0;

	private InterstitialAd interstitialAd;
	private AdView bannerAd;

	/**
	 * Set by the interstitial's onAdLoaded and reset by each setupAds call, so showInterstitial
	 * only shows an ad that has finished loading.
	 */
	private boolean adLoaded = false;

	/**
	 * EXTRA_LEVEL falls back to 0 when the broadcast lacks it, which draws the empty battery4
	 * image.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			drawBatteryText("" + level);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must run before onResume, because showAds uses the bannerAd found here.
		this.setupAds();

		Log.v("FlashLightApp", "Application started");

		// show() does not block, so the rest of onCreate runs whichever button the user picks;
		// "Proceed Anyway" only dismisses the dialog.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Sorry You Phone Has No Flashlight!")
					.setCancelable(false)
					.setPositiveButton("Quit The App",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									MainActivity.this.finish();
								}
							})
					.setNegativeButton("Proceed Anyway",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							}).setTitle("Alert!");
			final AlertDialog alert = builder.create();
			alert.show();

		}

		testOneImageView = (ImageView) this.findViewById(R.id.testone_imageview);
		testTwoImageView = (ImageView) this.findViewById(R.id.testtwo_imageview);

		// The flag defaults to "1" and only the "Proceed" button of the test dialog writes "0", so
		// quitting from that dialog shows the test button again on the next launch.
		if (ReadFromPreferences(MainActivity.this, "first_time_key", "1")
				.equals("1")) { /*
								 * this means it's first time the user starts the
								 * application
								 */
			Animation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(1000);

			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			fadeOut.setStartOffset(1000);
			fadeOut.setDuration(1000);

			final AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(fadeIn);
			animation.addAnimation(fadeOut);

			testOneImageView.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {

					// Restarting the set from its own end callback makes the pulse loop until the
					// button is clicked.
					if (testIsClicked == false)
						testOneImageView.startAnimation(animation);

				}
			});

			testOneImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					testIsClicked = true;
					testTwoImageView.setVisibility(View.GONE);
					testOneImageView.setVisibility(View.GONE);
					startFlashLight();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainActivity.this);
					builder.setMessage(
							"If Your Flashlight Is Working, This App Will Works For You. If Not, We Are Really Sorry, This App Doesn't Support Your Device Yet!")
							.setCancelable(false)
							.setPositiveButton("Quit The App",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int id) {
											MainActivity.this.finish();
										}
									})
							.setNegativeButton("Proceed",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();

											WriteToPrefernces(
													getApplicationContext(),
													"first_time_key", "0");
										}
									}).setTitle("Alert!");
					AlertDialog alert = builder.create();
					alert.show();

				}
			});

		} else {
			testOneImageView.setVisibility(View.GONE);
			testTwoImageView.setVisibility(View.GONE);
		}

		cautionTextView = (TextView) findViewById(R.id.caution_textview);

		/* drawing the battery image view && the text percentage */
		this.layout1 = (RelativeLayout) findViewById(R.id.layout_1);
		ViewTreeObserver observer1 = this.layout1.getViewTreeObserver();

		// Registering only after layout matters because drawBatteryText sizes views from layout1's
		// measured width, which is 0 before layout.
		observer1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!callItOneTimeObserverOne) {
					MainActivity.this.registerReceiver(mBatInfoReceiver,
							new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				}
			}

		});

		this.layout3 = (RelativeLayout) findViewById(R.id.layout_3);
		ViewTreeObserver observer3 = layout3.getViewTreeObserver();

		observer3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (!callItOneTimeObserverTwo) {
					ImageView modeImageView = new ImageView(
							getApplicationContext());
					modeImageView.setBackground(getResources().getDrawable(
							R.drawable.mode1));

					// For a 1080 px wide layout: width = 1080 * 58 / 100 = 626 and height = (int)
					// (626 / 4.5) = 139.
					int width = layout3.getMeasuredWidth()
							* MODE_PERCENTAGE_OF_WIDTH / 100;
					int height = (int) (width / MODE_WIDTH_TO_HEIGHT_RATIO);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
							height);
					modeImageView.setLayoutParams(params);

					layout3.addView(modeImageView);

					callItOneTimeObserverTwo = true;

					modeImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MainActivity.this,
									AppPreferences.class);
							startActivity(intent);
						}
					});

				}

			}
		});

		startButton = (ImageView) findViewById(R.id.start_imageview);
		stopButton = (ImageView) findViewById(R.id.stop_imageview);

		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showInterstitial();

				// Integer.valueOf throws NumberFormatException if the stored setting is not
				// numeric.
				int value = Integer.valueOf(ReadFromSharedPreferencesString(
						getApplicationContext(), "turn_off_percentage", "10"));

				// With the default "10", a battery at 8 refuses to start and shows the toast,
				// while batteryLevel 0 (no reading yet) lets the service start.
				if (value >= batteryLevel && batteryLevel != 0) {

					cautionTextView.setVisibility(View.INVISIBLE);
					stopButton.setVisibility(View.GONE);
					startButton.setVisibility(View.VISIBLE);

					Toast.makeText(getApplicationContext(),
							"The Battery Level is less than " + value
									+ ", If You want to continue please change this value from the settings.",
							Toast.LENGTH_LONG).show();

				} else {

					cautionTextView.setVisibility(View.VISIBLE);
					stopButton.setVisibility(View.VISIBLE);
					startButton.setVisibility(View.GONE);

					Intent intent = new Intent(MainActivity.this,
							MyService.class);
					startService(intent);
				}

			}
		});

		stopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showInterstitial();

				cautionTextView.setVisibility(View.INVISIBLE);
				stopButton.setVisibility(View.GONE);
				startButton.setVisibility(View.VISIBLE);

				Intent intent = new Intent(MainActivity.this, MyService.class);
				stopService(intent);

			}
		});

		// Restores the stop button when the activity is recreated while MyService is still
		// running.
		if (isMyServiceRunning(MyService.class)) {
			stopButton.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.GONE);
		}

	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		this.showAds();
		
		final int value = Integer.valueOf(ReadFromSharedPreferencesString(
				MainActivity.this, "turn_off_percentage", "10"));

		// Catches a battery that fell to the threshold while the activity was in the background;
		// unlike the start click, it also needs the service to be running.
		if (value >= batteryLevel && batteryLevel != 0 && this.isMyServiceRunning(MyService.class)) {

			cautionTextView.setVisibility(View.INVISIBLE);
			stopButton.setVisibility(View.GONE);
			startButton.setVisibility(View.VISIBLE);

			final Intent intent = new Intent(MainActivity.this,
					MyService.class);
			stopService(intent);

			Toast.makeText(
					getApplicationContext(),
					"The Battery Level is less than "
							+ value
							+ ", The application has been stoped, If You want to continue please change this value from the settings.",
					Toast.LENGTH_LONG).show();

		}
		
	}

	/**
	 * Scans every running service and matches on the fully qualified class name; it returns false
	 * when none matches.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void startFlashLight() {

		// Opens the default camera and turns on torch mode. After startPreview it keeps the light
		// on for 500 ms by sleeping the calling thread, here the click handler's thread, then
		// releases the camera.
		final Camera cam = Camera.open();
		final Camera.Parameters p = cam.getParameters();

		p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		try {
			cam.setParameters(p);
		} catch (RuntimeException e) {
			// a camera without flash rejects the torch; the test then shows no light
			e.printStackTrace();
		}

		cam.startPreview();

		// delay for 500 milliseconds

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

		cam.release();

	}

	public static void WriteToPrefernces(Context context, String preferenceName,
			String prefernceValue) {
		// Writes to the private PREF_NAME file, not the default preferences that the settings
		// screen values are read from.
		final SharedPreferences sp = context.getSharedPreferences(
				MainActivity.PREF_NAME, android.content.Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = sp.edit();

		editor.putString(preferenceName, prefernceValue);

		// apply() saves asynchronously, so the method returns before the value reaches disk.
		editor.apply();

	}

	public static String ReadFromPreferences(Context context,
			String preferenceName, String defaultValue) {

		final SharedPreferences sp = context.getSharedPreferences(
				MainActivity.PREF_NAME, android.content.Context.MODE_PRIVATE);

		return sp.getString(preferenceName, defaultValue);

	}

	public static String ReadFromSharedPreferencesString(Context context, String preferenceName,
			String defaultValue) {

		// Reads from the default shared preferences, where keys such as "turn_off_percentage" are
		// read from.
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		return sp.getString(preferenceName, defaultValue);

	}

	public static boolean ReadFromSharedPreferencesBoolean(Context context, String preferenceName,
			boolean defaultValue) {

		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		return sp.getBoolean(preferenceName, defaultValue);

	}

	/**
	 * Called for each battery broadcast: s is the level as text, such as "50".
	 */
	private void drawBatteryText(String s) {

		int value = Integer.valueOf(ReadFromSharedPreferencesString(
				MainActivity.this, "turn_off_percentage", "10"));
		// stop the service once the battery drops to the configured level
		this.batteryLevel = Integer.valueOf(s);

		// Unlike the other checks, this one has no batteryLevel != 0 guard, so a reading of 0 also
		// stops a running service.
		if (value >= batteryLevel && this.isMyServiceRunning(MyService.class)) {

			cautionTextView.setVisibility(View.INVISIBLE);
			stopButton.setVisibility(View.GONE);
			startButton.setVisibility(View.VISIBLE);

			final Intent intent = new Intent(MainActivity.this,
					MyService.class);
			stopService(intent);

		}

		// we need to clear all the views in the layout1 to prevent the many
		// battery views
		this.layout1.removeAllViews();

		this.batteryImageView = new ImageView(getApplicationContext());

		// Chooses the image by level: 68–100 uses battery, 34–67 uses battery2, 1–33 uses battery3
		// and 0 uses battery4. For example, 50 gives battery2.
		if (batteryLevel != 0) {
			if (batteryLevel > 67) {
				batteryImageView.setBackground(getResources().getDrawable(
						R.drawable.battery));
			} else if (batteryLevel > 33) {
				batteryImageView.setBackground(getResources().getDrawable(
						R.drawable.battery2));
			} else {
				batteryImageView.setBackground(getResources().getDrawable(
						R.drawable.battery3));
			}
		} else {
			batteryImageView.setBackground(getResources().getDrawable(
					R.drawable.battery4));
		}

		// For a 1080 px layout: width = 1080 * 30 / 100 = 324 and height = (int) (324 / 2.34) =
		// 138. It is then centred by subtracting half of each size from the layout's centre.
		batteryWidth = layout1.getMeasuredWidth()
				* BATTERY_PERCENTAGE_OF_WIDTH / 100;
		batteryHeight = (int) (batteryWidth / BATTERY_WIDTH_TO_HEIGHT_RATIO);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				batteryWidth, batteryHeight);
		batteryImageView.setLayoutParams(params);

		batteryImageView.setX((layout1.getMeasuredWidth() / 2) - (batteryWidth / 2));
		batteryImageView.setY((layout1.getMeasuredHeight() / 2)
				- (batteryHeight / 2));

		layout1.addView(batteryImageView);

		callItOneTimeObserverOne = true;

		// the text view here
		DrawTextBounds textViewBounds = new DrawTextBounds(
				getApplicationContext(), s + " %");

		int dynamicTextWidth = layout1.getMeasuredWidth()
				* TEXT_PERCENTAGE_WIDTH / 100;

		textViewBounds.setWidth(dynamicTextWidth); // width of the text

		int textWidth = textViewBounds.getTheWidth(); // width of the text
		int textHeight = textViewBounds.getTheHeight(); // height of the text

		int x, y;

		// Places the text centre at 68% of the battery's width, and y at the battery's vertical
		// centre plus half the text height.
		x = (int) ((batteryImageView.getX())
				+ (batteryWidth * 68 / 100) - (textWidth / 2));

		y = (int) ((batteryImageView.getY())
				+ (batteryHeight / 2) + (textHeight / 2));

		textViewBounds.setX(x);
		textViewBounds.setY(y);

		layout1.addView(textViewBounds);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that the layout_1 listener registered.
		unregisterReceiver(this.mBatInfoReceiver);
	}

	/**
	 * Builds a new interstitial and starts loading it, and resets adLoaded until onAdLoaded fires.
	 * It also looks up the banner view.
	 */
	private void setupAds() {
		this.bannerAd = (AdView) findViewById(R.id.adView);
		this.adLoaded = false;

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(
				R.string.admob_inst_id));

		AdRequest ad = new AdRequest.Builder().build();
		interstitialAd.loadAd(ad);
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adLoaded = true;
			}

		});
	}

	private void showAds() {
		AdRequest ad = new AdRequest.Builder().build();
		bannerAd.loadAd(ad);
	}

	/**
	 * After showing an ad it calls setupAds, which replaces the interstitial and clears adLoaded,
	 * so the next click shows an ad only once a new one has loaded.
	 */
	private void showInterstitial() {
		if (adLoaded) // add this condition , to prevent the interstitial when
						// it's not loaded
		{
			interstitialAd.show();
			setupAds();
		}
	}
	
}
