/*
 * Builds one shared TLS SSLContext whose trust manager accepts only server chains anchored in the
 * single X.509 certificate read from an app asset. The private constructor does all the setup
 * once, getInstance caches it, and callers use getContext to get sockets or connections that
 * enforce this trust.
 */
package org.pelnolia.app.network;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class KeyPinStore {
	private static KeyPinStore instance = null;
	/**
	 * This initializer can throw NoSuchAlgorithmException, which is one reason the constructor
	 * declares it.
	 */
	private SSLContext  sslContext = SSLContext.getInstance("TLS");
	
	/**
	 * Synchronization makes concurrent first calls build only one instance. Later calls ignore
	 * their context, and if construction throws, instance stays null so the next call tries again.
	 */
	public static synchronized KeyPinStore getInstance(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
		if (instance == null) {
			instance = new KeyPinStore(context);
		}
		return instance;
	}
	
	private KeyPinStore(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		
		// Load CAs from an InputStream
		InputStream caInput = new BufferedInputStream(context.getAssets().open("cgh_cer_base64_x509.cer"));

        Certificate ca;
		try {
			ca = cf.generateCertificate(caInput);
			X509Certificate l_x509_cer = (X509Certificate) ca;
			System.out.println("ca=" + l_x509_cer.getSubjectDN());
		} finally {
			caInput.close();
		}

		// Create a KeyStore containing our trusted CAs
		String keyStoreType = KeyStore.getDefaultType();
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		// A keystore must be loaded before entries can be added. Null arguments create an empty
		// one.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);

		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		tmf.init(keyStore);

		// Create an SSLContext that uses our TrustManager
        sslContext.init(null, tmf.getTrustManagers(), null);
		
	}
	
	public SSLContext getContext() {
		return sslContext;
	}

}
