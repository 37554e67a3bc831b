/*
 * Wraps another ConnectionFactory and returns each connection it opens. When the connection is
 * HTTPS and a key store was given, it first gets a socket factory whose trust managers come from
 * that store.
 */
package com.taltevel.smoothsetup.utils;

import h.a.j.h.a.ConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;


/**
 * Makes the secure connections of another factory trust the certificates of a {@link KeyStore}. A <code>null</code> key store keeps the
 * system's trust.
 */
public final class TrustStoreExecutor implements ConnectionFactory
{
	private final ConnectionFactory mDelegate;
	private final KeyStore mTrustStore;


	public TrustStoreExecutor(ConnectionFactory delegate, KeyStore trustStore)
	{
		mDelegate = delegate;
		mTrustStore = trustStore;
	}


	@Override
	public HttpURLConnection a(URI uri) throws IOException
	{
		HttpURLConnection connection = mDelegate.a(uri);
		// Plain HTTP connections and a null store pass through unchanged.
		if (mTrustStore != null && connection instanceof HttpsURLConnection)
		{
			try
			{
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init(mTrustStore);
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// Null key managers and a null random source leave those to the defaults, and a
				// new context is built for each connection.
				sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
				((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
			}
			catch (GeneralSecurityException e)
			{
				// Security setup errors surface as IOException, the same type as a failed
				// connection.
				throw new IOException("can't use trust store", e);
			}
		}
		return connection;
	}
}
