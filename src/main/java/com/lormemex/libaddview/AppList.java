/*
 * Singleton that fetches a JSON list of promoted apps on a background thread and decodes each
 * app's Base64 image into a Bitmap. It then drops the host app and disabled entries, sorts the
 * rest by sortOrder and shows AppListDialog. Showing is throttled by a display period and a
 * last-shown time kept in default SharedPreferences: start checks both, and onLoaded updates them.
 * setActivity must be called first. The dialog reads the shared mOurGames and mCurrentIndex
 * through application() and applications().
 */
package com.lormemex.libaddview;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;

public class AppList {
	private OurGames mOurGames = null;
	private Activity mActivity;
	/**
	 * Index into mOurGames.applications of the app shown large in the dialog; application() reads
	 * it.
	 */
	private int mCurrentIndex = 0;
	/**
	 * True while a fetch thread runs, so start does not launch a second fetch; the thread's
	 * finally blocks clear it.
	 */
	private boolean mLoading = false;
	private Thread mThread = null;
	
	private static AppList mInstance = null;
	/**
	 * Preference key for the minimum milliseconds between dialogs. The period defaults to 48
	 * hours, and onLoaded overwrites it from the server's settings.
	 */
	public static final String inHouseAddPeriodKey = "inHouseAddPeriodKey";
	/**
	 * Preference key for the wall-clock milliseconds at which the dialog was last shown.
	 */
	public static final String lastInHouseAddTimeKey = "lastInHouseAddTimeKey";
	
	private AppList() {
		
	}
	public static AppList instance() {
		if (mInstance == null) {
			mInstance = new AppList();
		}
		return mInstance;
	}

	/**
	 * Attaching an activity triggers start at once, so the dialog can appear as soon as one is
	 * set.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
		start();
	}
	/**
	 * The fetch thread checks Thread.interrupted before reading the body, between images and in
	 * onLoaded, so an interrupt stops it only at those points.
	 */
	public void stop() {
		try {
			if (mThread != null && mThread.isAlive()) {
				mThread.interrupt();
			}
		} catch (Exception e) {
		}
		mThread = null;
	}
	public void start() {
		if (mActivity == null || mLoading) {
			return;
		}
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
		long inHouseAddPeriod = 48 * 60 * 60 * 1000; // 48 hour (2 days)
		inHouseAddPeriod = sharedPref.getLong(inHouseAddPeriodKey, inHouseAddPeriod);
		long lastInHouseAddTime = sharedPref.getLong(lastInHouseAddTimeKey, 0);
		// Example: with the default period of 172,800,000 ms and a last show 30 hours ago, the
		// elapsed 108,000,000 ms is below the period, so start returns. A stored time of 0 always
		// passes this check.
		if (System.currentTimeMillis() - lastInHouseAddTime< inHouseAddPeriod) {
			return;
		}
		// Data from an earlier fetch is reused instead of being downloaded again.
		if (isLoaded()) {
			onLoaded();
			return;
		}
		mLoading = true;
		// Read now: the activity may be cleared before the fetch ends.
		final String packageName = mActivity.getApplicationContext().getPackageName();
		mThread = new Thread (new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL("https://games.example/app/add-android-v2.json");
					HttpURLConnection urlConnection = (HttpURLConnection) url
					        .openConnection();
					
					try {
						int responseCode = urlConnection.getResponseCode();
						if(responseCode == HttpURLConnection.HTTP_OK){
							if (!Thread.interrupted()) {
								String response = readStream(urlConnection.getInputStream());
								Gson gson = new GsonBuilder().create();
								
								OurGames ourGames;
								if (response != null && gson != null) {
									ourGames = gson.fromJson(response, OurGames.class);
									if (ourGames != null && ourGames.applications != null) {
										// Images are decoded before mOurGames is assigned, so
										// isLoaded, which requires every bitmap, turns true only
										// once the list is complete.
										loadImages(ourGames);
										sortApplications(ourGames, packageName);
										mOurGames = ourGames;
										onLoaded();
									}
								}
							}
						}
					} finally {
						mLoading = false;
						urlConnection.disconnect();
					}
				} catch (Exception e) {
				} finally {
					// Repeats the reset for exceptions thrown before the inner try, such as from
					// openConnection.
					mLoading = false;
				}
			}
		});		
		mThread.start();
	}
	/**
	 * Records the show time, shows the dialog, then stores the server's period. It may run on the
	 * fetch thread, and the activity is copied to a local so a later setActivity cannot change it
	 * between the check and its use.
	 */
	public void onLoaded() {
		Activity activity = mActivity;
		if (isLoaded() && activity != null && !Thread.interrupted()) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			if (mActivity != null) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putLong(lastInHouseAddTimeKey, System.currentTimeMillis());
				editor.commit();
				showDialog();
			}
			// Example: an appDisplayPeriod of 86400 is stored as 86,400,000 ms. Zero or a missing
			// settings object keeps the current period.
			if (mOurGames.settings != null && mOurGames.settings.appDisplayPeriod > 0) {
				SharedPreferences.Editor editor = sharedPref.edit();
				// period is given in seconds, stored in milliseconds
				editor.putLong(inHouseAddPeriodKey, mOurGames.settings.appDisplayPeriod * 1000L);
				editor.commit();
			}
		}
	}
	/**
	 * True only when the list is non-empty and every entry has a decoded bitmap. A single image
	 * that failed to decode keeps it false.
	 */
	public boolean isLoaded() {
		if (mOurGames == null || mOurGames.applications == null) {
			return false;
		}
		for (int i = 0; i < mOurGames.applications.size(); i++) {
			if (mOurGames.applications.get(i).mBitmap == null) {
				return false;
			}
		}
		if (mOurGames.applications.isEmpty()) {
			return false;
		}
		return true;
	}
	/**
	 * The selection changes only once data is loaded, and negative indices are ignored.
	 */
	public void setCurrentApplication(int index) {
		if (isLoaded()) {
			if (index >= 0 && index <= mOurGames.applications.size()) {
				mCurrentIndex = index;
			}
		}
	}
	public Application application() {
		Application application = null;
		if (isLoaded()) {
			// The bounds check means an index outside the list yields null instead of throwing.
			if (mCurrentIndex >=0 && mCurrentIndex < mOurGames.applications.size()) {
				application = mOurGames.applications.get(mCurrentIndex);
			}
		}
		return application;
	};
	public Applications applications() {
		Applications applications = null;
		if (isLoaded()) {
			// Wraps the same list object, so the dialog sees the same entries and order as
			// application().
			applications = new Applications(mOurGames.applications);
		}
		return applications;
	}
	/**
	 * Builds the fragment on the UI thread because onLoaded may run on the fetch thread.
	 */
	public void showDialog() {
		final Activity activity = mActivity;
		if (activity == null || !isLoaded()) {
			return;
		}
		final FragmentManager fm = activity.getFragmentManager();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppListDialog appList = new AppListDialog();
				appList.show(fm, "Games from us!");
			}
		});
	}
	/**
	 * Joins lines without their line breaks. An IOException during the read returns whatever text
	 * was gathered so far.
	 */
	private String readStream(InputStream is) {
		StringBuffer sb = null;
		BufferedReader bufferedReader = null;
		try {
			sb = new StringBuffer();

			bufferedReader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedReader != null)
					bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	/**
	 * Skips null entries and entries that already have a bitmap. If interrupted it stops early,
	 * leaving the remaining bitmaps null so isLoaded stays false.
	 */
	private void loadImages(OurGames ourGames) throws Exception {
		if (ourGames.applications == null) {
			return;
		}
		for (int i = 0; i < ourGames.applications.size(); i++) {
			if (Thread.interrupted()) {
				break;
			}
			Application application = ourGames.applications.get(i);
			if (application == null) {
				continue;
			}
			if (application.mBitmap != null) {
				continue;
			}
			loadImage(application);
		}
	}
	/**
	 * Malformed Base64 throws, which ends the whole fetch in run's catch. Bytes BitmapFactory
	 * cannot decode leave mBitmap null.
	 */
	private void loadImage(Application application) throws Exception {
		byte [] encodeByte = Base64.decode(application.imageData,Base64.DEFAULT);
		application.mBitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
	}
	/**
	 * Removes the first entry matching the host package, so the host app is not listed. Then it
	 * removes every disabled entry and sorts the rest by ascending sortOrder.
	 */
	private void sortApplications(OurGames ourGames, String packageName) {
		for (int i = 0; i < ourGames.applications.size(); i++) {
			if (packageName.equals(ourGames.applications.get(i).packageName)) {
				ourGames.applications.remove(i);
				break;
			}
		}
		for (int i = 0; i < ourGames.applications.size(); i++) {
			if (!ourGames.applications.get(i).enabled) {
				ourGames.applications.remove(i);
				// Steps back after a removal because the next element shifts into index i.
				i--;
			}
		}
		Collections.sort(ourGames.applications, new SortByOrder() );		
	}
	/**
	 * Example: sortOrder values 3 and 1 compare as 2, which places the 1 first.
	 */
	private class SortByOrder implements Comparator<Application> {
		@Override
		public int compare(Application lhs, Application rhs) {
			return lhs.sortOrder - rhs.sortOrder;
		}
	}
}
