package com.dratatra.android.rummyscorer;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Names the JSSE services that the SSL mail socket needs (TLS context, X509 key and trust
 * managers), served by the platform's own implementations. EmailSender adds it after the
 * platform's providers, so they are still asked first.
 */
public final class JSSEProvider extends Provider {

	/**
	 * Each entry maps a JSSE service key to the class name of the platform's own implementation,
	 * so this provider adds no code of its own.
	 */
	public JSSEProvider() {
		super("HarmonyJSSE", 1.0, "Harmony JSSE Provider");
		try {
			name("SSLContext.TLS", SSLContext.getInstance("TLS").getProvider(), "SSLContext", "TLS");
			// The key stays X509 whichever algorithm name the platform gives as its default.
			name("KeyManagerFactory.X509", KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).getProvider(),
					"KeyManagerFactory", KeyManagerFactory.getDefaultAlgorithm());
			name("TrustManagerFactory.X509", TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).getProvider(),
					"TrustManagerFactory", TrustManagerFactory.getDefaultAlgorithm());
		} catch (NoSuchAlgorithmException e) {
			// A platform without JSSE leaves this provider empty.
		}
	}

	/**
	 * getInstance has just found this service in that provider, so getService finds it there too.
	 */
	private void name(String key, Provider platform, String type, String algorithm) {
		put(key, platform.getService(type, algorithm).getClassName());
	}
}
