/*
 * Mutable builder of HTTP sessions. The setters only store settings, and createSession reads them
 * to build a new DefaultHttpClient with its own single-connection manager, TLS socket factory and
 * registered auth schemes, so changing a setting affects only sessions created afterwards.
 */
package lib.core.http;

import caldav.CustomTrustManager;
import caldav.SslSocketFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The settings of the HTTP clients that send push subscriptions. Each {@link DavSession} gets a new client built from them.
 */
public class DavHttpClient
{
	/**
	 * Insertion-ordered, so createSession registers schemes and picks the preemptive one in the
	 * order they were added; adding the same factory again only updates its flag.
	 */
	private final Map<AuthSchemeFactory, Boolean> authSchemes = new LinkedHashMap<AuthSchemeFactory, Boolean>(4);

	private String userAgent;

	private boolean followRedirects = true;

	/**
	 * Null until setKeyStore is called.
	 */
	private CustomTrustManager trustManager;

	private X509HostnameVerifier hostnameVerifier;


	/**
	 * Adds an auth scheme. A scheme that may be used preemptively is sent without waiting for a challenge once the session asks for it.
	 */
	public void addAuthScheme(AuthSchemeFactory factory, boolean preemptive)
	{
		authSchemes.put(factory, preemptive);
	}


	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}


	public void setFollowRedirects(boolean followRedirects)
	{
		this.followRedirects = followRedirects;
	}


	/**
	 * Sets the trust store of TLS connections, <code>null</code> for the system's.
	 */
	public void setKeyStore(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException
	{
		trustManager = new CustomTrustManager(keyStore);
	}


	public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier)
	{
		this.hostnameVerifier = hostnameVerifier;
	}


	public DavSession createSession() throws IOException
	{
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// Without setKeyStore, a trust manager over a null key store is made here on every call. A
		// GeneralSecurityException is rethrown as IOException, the only checked exception
		// createSession declares.
		CustomTrustManager tm = trustManager;
		if (tm == null)
		{
			try
			{
				tm = new CustomTrustManager((KeyStore) null);
			}
			catch (GeneralSecurityException e)
			{
				throw new IOException(e.toString());
			}
		}
		SslSocketFactory sslSocketFactory = new SslSocketFactory(tm);
		if (hostnameVerifier != null)
		{
			sslSocketFactory.setHostnameVerifier(hostnameVerifier);
		}
		schemes.register(new Scheme("https", sslSocketFactory, 443));
		HttpParams params = new BasicHttpParams();
		// The read timeout is 60000 ms and the connect timeout 30000 ms, the same for every
		// session.
		HttpConnectionParams.setSoTimeout(params, 60000);
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpClientParams.setRedirecting(params, followRedirects);
		if (userAgent != null)
		{
			HttpProtocolParams.setUserAgent(params, userAgent);
		}
		// SingleClientConnManager holds one connection, so a session runs one request at a time
		// and each response has to be consumed before the next.
		DefaultHttpClient client = new DefaultHttpClient(new SingleClientConnManager(params, schemes), params);
		AuthSchemeFactory preemptive = null;
		for (Map.Entry<AuthSchemeFactory, Boolean> scheme : authSchemes.entrySet())
		{
			// An instance is created only to learn the scheme name that the factory is registered
			// under.
			client.getAuthSchemes().register(scheme.getKey().newInstance(params).getSchemeName(), scheme.getKey());
			// The first scheme added with preemptive true wins; later preemptive ones are
			// registered but not sent preemptively. For example, adding A false, B true and C true
			// picks B.
			if (preemptive == null && scheme.getValue())
			{
				preemptive = scheme.getKey();
			}
		}
		return new DavSession(client, preemptive);
	}
}
