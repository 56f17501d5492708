package com.dratatra.android.rummyscorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class MailSettingsTest {

	private static void send(EmailSender mail, String to) {
		((EditText) mail.findViewById(R.id.email_to_edit)).setText(to);
		((EditText) mail.findViewById(R.id.email_subject_edit)).setText("Scores");
		mail.findViewById(R.id.email_send_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Trusts the certificate of GreenMail's SMTPS server, and no other. */
	private static void trustGreenMail() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = GreenMail.class.getResourceAsStream("/greenmail.p12");
		store.load(in, "changeit".toCharArray());
		in.close();
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		SSLContext.setDefault(context);
	}

	/** GreenMail's SMTPS server enables cipher suites that the sandbox's Conscrypt refuses; the JDK's TLS serves both ends. */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void sendDeliversScoresOverSmtpsWhenMailAccountIsSet() throws Exception {
		RS app = Screens.app();
		app.addScore(app.addPlayer("Ann", "Lee", 1), 30);
		app.addScore(app.addPlayer("Bob", "Ray", 0), 310);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mail_host", "localhost")
				.putString("mail_user", "scorer@localhost").putString("mail_password", "secret")
				.putString("mail_port", String.valueOf(ServerSetupTest.SMTPS.getPort())).commit();
		trustGreenMail();
		GreenMail server = new GreenMail(ServerSetupTest.SMTPS);
		server.setUser("scorer@localhost", "scorer@localhost", "secret");
		server.start();
		try {
			EmailSender mail = Screens.menu(Screens.start(), R.id.main_menu_send_button, EmailSender.class);
			send(mail, " ");
			assertEquals("Empty to address", ShadowToast.getTextOfLatestToast());
			send(mail, "ann.example.org");
			assertEquals("Enter a valid address", ShadowToast.getTextOfLatestToast());

			send(mail, "ann@example.org,bob@example.org");
			// GreenMail's own wait reads a clock that the sandbox holds still, so this polls.
			for (int i = 0; i < 300 && server.getReceivedMessages().length < 2; i++)
				Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Send", ShadowToast.getTextOfLatestToast());
			MimeMessage[] received = server.getReceivedMessages();
			assertEquals(2, received.length);
			MimeMessage message = received[0];
			assertEquals(received[0].getMessageID(), received[1].getMessageID());
			assertEquals("scorer@localhost", message.getFrom()[0].toString());
			assertEquals("ann@example.org, bob@example.org", message.getHeader("To", ","));
			assertEquals("Scores", message.getSubject());
			// read as raw parts: the classpath's mailcap names the app's javax.mail handlers
			MimeMultipart parts = new MimeMultipart(new ByteArrayDataSource(message.getRawInputStream(), message.getContentType()));
			assertEquals("scores.xml", parts.getBodyPart(0).getFileName());
			assertEquals(app.players().toXML(), new String(parts.getBodyPart(0).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			String html = new String(parts.getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<TH align=\"center\"  style=\"background-color:#90caf9;\" >Ann Lee</TH>"));
			assertTrue(html, html.contains("<B>310</B>"));
			assertFalse(html.contains("DO NOT EDIT"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void sendWithoutMailHostGoesThroughSystemMailApp() {
		Screens.app().addPlayer("Ann", "Lee", 1);
		EmailSender mail = Screens.menu(Screens.start(), R.id.main_menu_send_button, EmailSender.class);
		send(mail, "ann@example.org");

		Intent chooser = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[] {"ann@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Scores", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void settingChangedOnSettingsScreenIsUsedInRound() {
		RS app = Screens.app();
		app.addPlayer("Ann", "Lee", 1);
		app.addPlayer("Bob", "Ray", 0);
		PreferencesActivity settings = Screens.menu(Screens.start(), R.id.main_menu_preference_button, PreferencesActivity.class);
		EditTextPreference scooting = (EditTextPreference) settings.findPreference("scooting_score");
		assertEquals("25", scooting.getText());

		ListView list = settings.getListView();
		int position = scooting.getOrder();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		scooting.getEditText().setText("30");
		((AlertDialog) scooting.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(30, app.getScootingScore());
		AddScoreActivity round = Robolectric.buildActivity(AddScoreActivity.class).setup().get();
		round.findViewById(R.id.add_score_scooted).performClick();
		assertEquals("30", ((EditText) round.findViewById(R.id.add_score_score_text)).getText().toString());
	}
}
