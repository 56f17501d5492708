/*
 * Shows a splash screen while a background thread loads players and scores through RS.load, waits
 * briefly, and then starts MainActivity for a result. Pressing back or a failed load stops the
 * launch, and when MainActivity returns the splash finishes too.
 */
package com.dratatra.android.rummyscorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lormemex.libaddview.AppList;

public class SplashActivity extends Activity {
	// Duration of wait
	private final static long SleepTime = 300;
	private final static int MainActivityReqCode = 0;
	/**
	 * Volatile because the UI thread clears it in onBackPressed while the launcher thread reads
	 * it.
	 */
	private static volatile boolean mLaunch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLaunch = true;
		IntentLauncher launcher = new IntentLauncher();
		launcher.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Set and then clear the activity in the app list
		AppList appList = AppList.instance();
		appList.setActivity(this);
		appList.setActivity(null);
	}
	
	
	@Override
	public void onBackPressed() {
		mLaunch = false;
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishing here means leaving MainActivity does not show the splash again.
		finish();
	}

	private class IntentLauncher extends Thread {
		@Override
		public void run() {
			try {
				RS app = (RS)getApplication();
				app.load();
				Thread.sleep(SleepTime);
			} catch (Exception e) {
				mLaunch = false;
			}
			
			if (mLaunch) {
				// Launch the next activity
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivityForResult(intent, MainActivityReqCode);
			}
		}
	}
}
