/*
 * Creates TLS sockets for Apache HttpClient from an SSLContext. The context is built lazily, once,
 * from the optional client key managers and the given CustomTrustManager. Before each socket
 * connects, the factory sets the SNI host name through a reflective setHostname call. It also
 * applies cipher-suite and protocol lists that are computed from the first socket's supported
 * values and cached until setStrictCiphers clears them. After the handshake, the host name is
 * checked with the configured verifier. connectSocket handles fresh connections, and
 * createSocket(Socket, …) layers TLS over an already connected socket.
 */
package caldav;

import app.sync.log.Log2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SslSocketFactory implements LayeredSocketFactory
{
	/**
	 * This verifier instance is shared by every factory built without an explicit verifier.
	 */
	public final static DavCompatVerifier defaultVerifier = new DavCompatVerifier();

	/**
	 * Protocols in order of preference. When strictCiphers is false, only those the socket
	 * supports are enabled, in this order.
	 */
	private final static String[] protocols = new String[] { "TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1", "SSLv3" };
	/**
	 * Protocol list used instead of the one above when strictCiphers is true.
	 */
	private static final String[] fallbackProtocols = new String[] { "TLSv1", "SSLv3" };
	private 			 String[] enabledProtocolsCache;

	/**
	 * When strictCiphers is false, the supported suites from this list are placed first, in this
	 * order.
	 */
	private final static String[] secureCiphers = new String[] {
			"TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
			"TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
			"TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
			"TLS_DHE_DSS_WITH_AES_256_CBC_SHA",
			"TLS_ECDH_RSA_WITH_AES_256_CBC_SHA",
			"TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA",
			"TLS_RSA_WITH_AES_256_CBC_SHA",
			"TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA",
			"TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA",
			"TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA",
			"TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA",
			"SSL_RSA_WITH_3DES_EDE_CBC_SHA",
			"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
			"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
			"TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
			"TLS_DHE_DSS_WITH_AES_128_CBC_SHA",
			"TLS_ECDH_RSA_WITH_AES_128_CBC_SHA",
			"TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
			"TLS_RSA_WITH_AES_128_CBC_SHA" };

	/**
	 * When strictCiphers is true, the supported suites from this list are placed first, in this
	 * order.
	 */
	private final static String[] extendedCiphers = new String[] {
			// include all ciphers of the list above
			"TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
			"TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
			"TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
			"TLS_DHE_DSS_WITH_AES_256_CBC_SHA",
			"TLS_ECDH_RSA_WITH_AES_256_CBC_SHA",
			"TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA",
			"TLS_RSA_WITH_AES_256_CBC_SHA",
			"TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA",
			"TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA",
			"TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA",
			"TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA",
			"SSL_RSA_WITH_3DES_EDE_CBC_SHA",
			"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
			"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
			"TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
			"TLS_DHE_DSS_WITH_AES_128_CBC_SHA",
			"TLS_ECDH_RSA_WITH_AES_128_CBC_SHA",
			"TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
			"TLS_RSA_WITH_AES_128_CBC_SHA",
			"TLS_ECDHE_RSA_WITH_RC4_128_SHA",
			"TLS_ECDHE_ECDSA_WITH_RC4_128_SHA",
			"TLS_ECDH_RSA_WITH_RC4_128_SHA",
			"TLS_ECDH_ECDSA_WITH_RC4_128_SHA",
			"SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
			"SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
			"SSL_RSA_WITH_RC4_128_SHA",
			"SSL_RSA_WITH_RC4_128_MD5" };


	/**
	 * When strictCiphers is false, these are removed from the supported suites left over after the
	 * preferred ones are taken.
	 */
	private final static String[] excludedCiphers = new String[] {
			// deprecated/insecure ciphers
			"SSL_RSA_WITH_DES_CBC_SHA",
			"SSL_DHE_RSA_WITH_DES_CBC_SHA",
			"SSL_DHE_DSS_WITH_DES_CBC_SHA",
			"SSL_RSA_EXPORT_WITH_RC4_40_MD5",
			"SSL_RSA_EXPORT_WITH_DES40_CBC_SHA",
			"SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA",
			"SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
			"TLS_ECDHE_RSA_WITH_RC4_128_SHA",
			"TLS_ECDHE_ECDSA_WITH_RC4_128_SHA",
			"TLS_ECDH_RSA_WITH_RC4_128_SHA",
			"TLS_ECDH_ECDSA_WITH_RC4_128_SHA",
			"SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
			"SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
			"SSL_RSA_WITH_RC4_128_SHA",
			"SSL_RSA_WITH_RC4_128_MD5",
			// SCSV signal
			"TLS_FALLBACK_SCSV"
	};

	/**
	 * Shorter exclusion list used when strictCiphers is true. Suites on the extended list are
	 * kept, because they are taken out before the exclusions apply.
	 */
	private final static String[] excludedCiphersStrict = new String[] {
			// deprecated/insecure ciphers
			"SSL_RSA_WITH_DES_CBC_SHA",
			"SSL_DHE_RSA_WITH_DES_CBC_SHA",
			"SSL_DHE_DSS_WITH_DES_CBC_SHA",
			"SSL_RSA_EXPORT_WITH_RC4_40_MD5",
			"SSL_RSA_EXPORT_WITH_DES40_CBC_SHA",
			"SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA",
			"SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
	};


	/**
	 * Sets the SNI host name via reflection, caching the looked up method per socket class.
	 */
	private static class SniHelper {
		/**
		 * Holds a single entry for the last socket class seen. A different class replaces it. The
		 * weak references do not keep the class or method alive.
		 */
		private static final AtomicReference<SniHelper> cache = new AtomicReference<SniHelper>();
		private final WeakReference<Class<?>> cachedClass;
		private final WeakReference<Method> cachedMethod;


		private SniHelper(Class<?> clazz, Method method) {
			cachedClass = new WeakReference<Class<?>>(clazz);
			// A null method is cached as "this class has no setHostname", so the lookup is not
			// repeated for every socket.
			cachedMethod = method == null ? null : new WeakReference<Method>(method);
		}

		/**
		 * Looks up a public setHostname(String) and caches the result, even when none is found,
		 * replacing the previous entry.
		 */
		private static Method findSetHostname(Class<?> clazz)
		{
			Method method;
			try
			{
				method = clazz.getMethod("setHostname", String.class);
			}
			catch (SecurityException e)
			{
				ignoreSetupError(e);
				method = null;
			}
			catch (NoSuchMethodException e)
			{
				ignoreSetupError(e);
				method = null;
			}
			cache.set(new SniHelper(clazz, method));
			return method;
		}

		private static void ignoreSetupError(Exception e) {
			// ignore the error
		}

		/**
		 * When the cache is empty, the method is looked up. Otherwise the cache checks the class
		 * and looks again if it does not match.
		 */
		public static void setHostname(String hostname, SSLSocket socket)
		{
			Class clazz = socket.getClass();

			Method method;
			SniHelper cached = cache.get();
			if (cached == null)
			{
				method = findSetHostname(clazz);
			}
			else
			{
				method = cached.getCachedMethod(clazz);
			}
			// When no method exists, the socket is left without SNI. Invocation errors are
			// swallowed as well.
			if (method != null)
			{
				try
				{
					method.invoke(socket, hostname);
				}
				catch (IllegalArgumentException e)
				{
					ignoreInvokeError(e);
				}
				catch (IllegalAccessException e)
				{
					ignoreInvokeError(e);
				}
				catch (InvocationTargetException e)
				{
					ignoreInvokeError(e);
				}
			}
		}

		/**
		 * Looks again when the class differs or the cached method has been collected, and returns
		 * null when the class is known to lack the method.
		 */
		private Method getCachedMethod(Class<?> clazz)
		{
			if (cachedClass.get() != clazz)
			{
				return findSetHostname(clazz);
			}
			if (cachedMethod == null)
			{
				return null;
			}
			Method method = cachedMethod.get();
			if (method == null)
			{
				return findSetHostname(clazz);
			}
			return method;
		}

		private static void ignoreInvokeError(Exception e) {
			// ignore the error
		}

	}

	/**
	 * Built from the first socket and returned unchanged afterwards, whatever socket or flag is
	 * passed, until setStrictCiphers resets it.
	 */
	private String[] enabledCiphersCache;

	private SSLContext sslContext = null;
	private KeyManager[] keyManagers;
	private final CustomTrustManager trustManager;
	private X509HostnameVerifier hostnameVerifier;
	/**
	 * This flag selects both the cipher lists and the protocol list. It only takes effect once the
	 * caches are cleared.
	 */
	private boolean strictCiphers = false;


	public SslSocketFactory(CustomTrustManager tm)
	{
		this(null, tm, defaultVerifier);
	}


	public SslSocketFactory(KeyStore keyStore, CustomTrustManager tm)
	{
		this(keyStore, tm, defaultVerifier);
	}


	/**
	 * initKeyManagers must run before the first socket is made, because getSslContext reads
	 * keyManagers only once.
	 */
	public SslSocketFactory(KeyStore keyStore, CustomTrustManager tm, AbstractVerifier defaultVerifier2)
	{
		trustManager = tm;
		initKeyManagers(keyStore);
		hostnameVerifier = defaultVerifier2;
	}


	/**
	 * Needs a finished handshake so the session has peer certificates. A mismatch is rethrown
	 * carrying the host and the leaf certificate at index 0 of the chain.
	 */
	private void verifyHostname(String host, SSLSocket ssl) throws IOException
	{
		if (hostnameVerifier == null)
		{
			return;
		}

		try
		{
			hostnameVerifier.verify(host, ssl);
		}
		catch(CertificateCarrierException cce)
		{
			throw new CertificateCarrierException("host name mismatch", host,
					(X509Certificate) ssl.getSession().getPeerCertificates()[0], cce.getCause());
		}
	}


	/**
	 * Puts the preferred list's supported suites first, then appends the rest minus the
	 * exclusions. Example: supported [A, B, X, R], with preferred [B, A] and X excluded, gives [B,
	 * A, R]. retainAll keeps the order of the preferred list.
	 */
	private String[] enabledCipherSuites(SSLSocket socket, boolean strict)
	{
		if (enabledCiphersCache != null)
		{
			return enabledCiphersCache;
		}

		List<String> enabledSuites = new ArrayList<String>(Arrays.asList(socket.getSupportedCipherSuites()));
		List<String> excludedSuites = Arrays.asList(strict ? excludedCiphersStrict : excludedCiphers);
		List<String> includedSuites = new ArrayList<String>(enabledSuites.size());

		Collections.addAll(includedSuites, strict ? extendedCiphers : secureCiphers);
		includedSuites.retainAll(enabledSuites);
		enabledSuites.removeAll(includedSuites);
		enabledSuites.removeAll(excludedSuites);
		includedSuites.addAll(enabledSuites);

		enabledCiphersCache = includedSuites.toArray(new String[includedSuites.size()]);
		return enabledCiphersCache;
	}


	/**
	 * Created once and never rebuilt, so key managers set later through initKeyManagers do not
	 * reach sockets made afterwards.
	 */
	private SSLContext getSslContext() throws SSLException
	{
		if (sslContext == null)
		{
			try
			{
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(keyManagers, new TrustManager[] { trustManager }, null);

				return sslContext;
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new SSLException("can't create SSLContext", e);
			}
			catch (KeyManagementException e)
			{
				throw new SSLException("can't create SSLContext", e);
			}
		}
		else
		{
			return sslContext;
		}
	}


	/**
	 * Keeps the listed protocols the socket supports, in the list's order. Example: supported
	 * TLSv1, TLSv1.1, TLSv1.2 with strictCiphers false gives TLSv1.2, TLSv1.1, TLSv1. Unknown
	 * supported protocols are never added.
	 */
	private String[] enabledProtocols(SSLSocket socket, boolean strict)
	{
		if (enabledProtocolsCache != null)
		{
			return enabledProtocolsCache;
		}

		List<String> enabledProtocols = new ArrayList<String>(Arrays.asList(socket.getSupportedProtocols()));
		List<String> includedProtocols = new ArrayList<String>(enabledProtocols.size());

		Collections.addAll(includedProtocols, strict ? fallbackProtocols : protocols);
		includedProtocols.retainAll(enabledProtocols);

		enabledProtocolsCache = includedProtocols.toArray(new String[includedProtocols.size()]);
		return enabledProtocolsCache;
	}

	public CustomTrustManager getTrustManager() {
		return trustManager;
	}

	/**
	 * A null key store leaves keyManagers null, which means no client certificate. Any setup
	 * failure is logged and also leaves it null. The key store is opened with a null key password.
	 */
	public void initKeyManagers(KeyStore keyStore)
	{
		KeyManager[] managers = null;

		if (keyStore != null)
		{
			try
			{
				KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				factory.init(keyStore,null);
				managers = factory.getKeyManagers();
			}
			catch (UnrecoverableKeyException e)
			{
				Log2.error("org.dmfs.dav.SSLSocketFactory", "can't setup key manager", e);
			}
			catch (NoSuchAlgorithmException e)
			{
				Log2.error("org.dmfs.dav.SSLSocketFactory", "can't setup key manager", e);
			}
			catch (KeyStoreException e)
			{
				Log2.error("org.dmfs.dav.SSLSocketFactory", "can't setup key manager", e);
			}
		}
		keyManagers = managers;
	}


	public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier2)
	{
		hostnameVerifier = hostnameVerifier2;
	}


	/**
	 * Clears both caches so that the next socket recomputes its suites and protocols under the new
	 * flag.
	 */
	public void setStrictCiphers(boolean strict)
	{
		strictCiphers = strict;
		enabledCiphersCache = null;
		enabledProtocolsCache = null;
	}



	public void setTrustStore(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException
	{
		trustManager.setTrustStore(keyStore);
	}



	public void setStrictTrust(boolean strict) {
		trustManager.setStrictTrust(strict);
	}



	/**
	 * Uses the given socket or creates an unconnected one, configures it, connects, handshakes and
	 * verifies. Binding happens only when a local address or port is given, and a negative port
	 * becomes 0, which lets the system choose one.
	 */
	@Override
	public Socket connectSocket(Socket s, String host, int port, InetAddress localAddress, int localPort,
			HttpParams create) throws IOException
	{
		InetSocketAddress address = new InetSocketAddress(host, port);

		SSLSocket ssl = (SSLSocket) (s == null ? createSocket() : s);
		if (localAddress != null || localPort > 0) {
			int lp = localPort < 0 ? 0 : localPort;
			ssl.bind(new InetSocketAddress(localAddress, lp));
		}

		try {
			// SNI must be set before the handshake starts, because the host name travels in the
			// first handshake message.
			SniHelper.setHostname(host, ssl);
		}
		catch (Exception e) {
			Log2.error("org.dmfs.dav.SSLSocketFactory", "can't set SNI host name", e);
		}

		// Suites and protocols must be set before connect and handshake to take effect.
		ssl.setEnabledCipherSuites(enabledCipherSuites(ssl, strictCiphers));
		ssl.setEnabledProtocols(enabledProtocols(ssl, strictCiphers));

		// The connection timeout bounds connect. The read timeout is applied once the socket is
		// connected.
		int connTimeout = HttpConnectionParams.getConnectionTimeout(create);
		int so_timeout = HttpConnectionParams.getSoTimeout(create);

		ssl.connect(address, connTimeout);
		ssl.setSoTimeout(so_timeout);

		// start the handshake, so an untrusted certificate fails with its cause and the peer certificate is available for verification
		ssl.startHandshake();
		// Verification runs only after the handshake, when the peer certificate chain is known.
		verifyHostname(host, ssl);

		return ssl;
	}


	/**
	 * Returns an unconnected socket. connectSocket applies SNI, suites, protocols and the
	 * timeouts.
	 */
	@Override
	public Socket createSocket() throws IOException
	{
		return getSslContext().getSocketFactory().createSocket();
	}


	/**
	 * Layers TLS over an existing connection. The socket is configured in the same way as in
	 * connectSocket.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port,
				autoClose);

		try {
			SniHelper.setHostname(host, sslSocket);
		}
		catch (Exception e) {
			Log2.error("org.dmfs.dav.SSLSocketFactory", "can't set SNI host name", e);
		}

		sslSocket.setEnabledCipherSuites(enabledCipherSuites(sslSocket, strictCiphers));
		sslSocket.setEnabledProtocols(enabledProtocols(sslSocket, strictCiphers));

		// Without a verifier, no handshake is started here, so it happens on first I/O and the
		// host name is not checked.
		if (hostnameVerifier != null)
		{
			// start the handshake so the peer certificate is available for verification
			sslSocket.startHandshake();
			verifyHostname(host, sslSocket);
		}

		return sslSocket;
	}


	/**
	 * Every instance equals every other, whatever its trust manager, keys or flags. hashCode
	 * matches this by using only the class.
	 */
	@Override
	public boolean equals(Object object)
	{
		return (object != null) && object.getClass().equals(SslSocketFactory.class);
	}


	@Override
	public int hashCode()
	{
		return SslSocketFactory.class.hashCode();
	}


	/**
	 * Every socket from this factory is reported as secure, without inspecting it.
	 */
	@Override
	public boolean isSecure(Socket socket)
	{
		return true;
	}

}
