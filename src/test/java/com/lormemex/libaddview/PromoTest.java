/*
 * Runs the promotion dialog end to end against a local HTTPS server that serves the JSON list from
 * stubs/. Setup makes a fresh key pair with keytool. The server uses that pair as its identity,
 * and HttpsURLConnection uses the same store to check certificates. Setup then starts the server
 * and clears AppList's cached instance. The test launches the splash three times: the first launch
 * only fetches the list, the second shows the dialog and records a period, and the third must show
 * nothing.
 */
package com.lormemex.libaddview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatra.android.rummyscorer.SplashActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves the stand-in list in stubs/ over HTTPS on this machine, where the test JVM's hosts file
 * (-Djdk.net.hosts.file) sends games.example.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
	private HttpsServer mServer;

	@Before
	public void serveStub() throws Exception {
		// The old store is deleted first because keytool -genkeypair refuses an alias that already
		// exists in the keystore.
		File store = new File("target/promo.p12");
		store.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "promo", "-keyalg", "RSA",
				"-dname", "CN=games.example", "-ext", "SAN=dns:games.example", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(store);
		keys.load(in, "changeit".toCharArray());
		in.close();
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(keys, "changeit".toCharArray());
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Building the trust managers from the same store lets HttpsURLConnection accept the
		// self-signed certificate; its SAN entry must match the requested host name, or hostname
		// verification fails.
		tm.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

		final byte[] list = Files.readAllBytes(new File("stubs/add-android-v2.json").toPath());
		// The server binds the default HTTPS port on loopback, so requests that give no port reach
		// it.
		mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(context));
		mServer.createContext("/app/add-android-v2.json", exchange -> {
			exchange.sendResponseHeaders(200, list.length);
			OutputStream out = exchange.getResponseBody();
			out.write(list);
			out.close();
		});
		mServer.start();

		// Clears the static mInstance by reflection, so a list loaded by an earlier test in the
		// same JVM does not carry over.
		Field instance = AppList.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void stopStub() {
		mServer.stop(0);
	}

	private static AppListDialog dialog(Activity activity) {
		// Idles the main looper first, so pending fragment transactions are committed before the
		// lookup by tag.
		shadowOf(Looper.getMainLooper()).idle();
		return (AppListDialog) activity.getFragmentManager().findFragmentByTag("Games from us!");
	}

	private static String shown(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.nameText)).getText() + ": "
				+ ((TextView) dialog.findViewById(R.id.descriptionText)).getText();
	}

	@Test
	public void listFetchedOnFirstLaunchIsShownOnNextLaunchOncePerPeriod() throws Exception {
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Polls up to 200 times at 50 ms each, giving the background fetch about ten seconds.
		for (int i = 0; i < 200 && !AppList.instance().isLoaded(); i++)
			Thread.sleep(50);
		assertTrue("the list was not fetched", AppList.instance().isLoaded());
		// The first launch only fetches the list; no dialog is expected until a later launch.
		assertNull(dialog(first));

		SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog shown = (AlertDialog) dialog(second).getDialog();
		assertTrue(shown.isShowing());
		LinearLayout thumbs = (LinearLayout) shown.findViewById(R.id.thumbNailLayout);
		assertEquals(2, thumbs.getChildCount());
		assertEquals("Hearts Harbor: Hearts by the sea.", shown(shown));
		thumbs.getChildAt(1).performClick();
		assertEquals("Solitaire Sky: Klondike under an open sky.", shown(shown));

		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view;
		// Skips any other started intents until the first ACTION_VIEW, which carries the store
		// link.
		do {
			view = shadowOf(second).getNextStartedActivity();
		} while (view != null && !Intent.ACTION_VIEW.equals(view.getAction()));
		assertEquals("market://details?id=com.example.solitaire&referrer=utm_source%3Dinhouseadd", view.getDataString());
		assertTrue(shown.isShowing());
		// The stored period is 86400000 ms, which is 24 × 60 × 60 × 1000, or one day, so an
		// immediate third launch falls inside it and shows no dialog.
		assertEquals(86400000L, PreferenceManager.getDefaultSharedPreferences(second)
				.getLong(AppList.inHouseAddPeriodKey, 0));

		SplashActivity third = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNull(dialog(third));
	}
}
