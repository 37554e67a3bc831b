package caldav;

import android.os.SystemClock;
import android.text.TextUtils;

import caldav.error.DavException;
import caldav.error.DavWrapperException;
import dav.methods.DavGet;
import dav.methods.DavMethod;
import dav.methods.PropFindMethod;
import app.sync.caldav.model.CurrentUserPrincipal;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.ResourceTypeProperty;
import app.sync.caldav.model.TextProperty;
import app.sync.log.Log2;
import app.core.dav.ClientOptions;
import lib.sync.text.tokens.TokenResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.auth.params.AuthParams;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.dmfs.android.authenticator.auth.Consumer;
import org.dmfs.utils.StringUtils;

/**
 * WebDAV client class.
 */
public abstract class DavClient
{

	/**
	 * A list of common paths of CalDAV and CardDAV servers.
	 */
	protected final static String[] defaultPaths = { "/.well-known/carddav/", "/", "/SOGo/dav/", "/groupdav.php/",
		"/.well-known/caldav/", "/dav/" };
	final static Set<String> idempotentMethods = StringUtils.setOf(new String[] { "OPTIONS", "HEAD", "DELETE", "PUT" });
	protected final DefaultHttpClient httpClient;
	protected URI baseUri;
	protected ClientOptions serverOptions;
	private final HttpContext context = new BasicHttpContext();
	private boolean preemptiveAuth = false;

	protected String principalHref = null;
	protected boolean readOnly = true;

	protected final Map<String, Set<String>> headerSets = new HashMap<String, Set<String>>();
	protected final Map<String, String> headers = new HashMap<String, String>();

	private final Set<String> redirectLocations = new HashSet<String>();

	/**
	 * Redirects left in the current chain. With 5, five redirects are followed and the sixth
	 * throws. It is reset after any non-redirect response.
	 */
	private int redirectsLeft = 5;
	protected List<String> principals = new ArrayList<String>();

	/**
	 * Time from SystemClock.elapsedRealtime() when the last request started. 0 means no request
	 * yet, so throttle() does not wait.
	 */
	private long lastRequestTime = 0;
	/**
	 * Minimum gap between request starts in milliseconds. 0 disables throttling.
	 */
	private long minRequestInterval = 0;
	String username = null;
	String password = null;
	String currentUserPrincipal = null;

	/**
	 * Set once the server refused the credentials of a request.
	 */
	private boolean unauthorized = false;

	HttpRequestInterceptor requestInterceptor = new GzipRequestInterceptor(this);
	HttpResponseInterceptor responseInterceptor = new DavResponseInterceptor(this);
	HttpResponseInterceptor authHeaderSplitter = new AuthChallengeInterceptor(this);
	private HttpRequestInterceptor authInterceptor;
	private CustomTrustManager trustManager;
	private HttpParams params;


	public DavClient(String url)
	{
		this(url, true);
	}


	public DavClient(String url, boolean useInterceptors)
	{
		// If the trust manager or SSL socket factory cannot be created, only http is registered.
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		try
		{
			trustManager = new CustomTrustManager(null);
			SslSocketFactory sslSocketFactory = new SslSocketFactory(trustManager);

			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		}
		catch (NoSuchAlgorithmException e)
		{
			// https is not registered in this case
		}
		catch (KeyStoreException e)
		{
			// https is not registered in this case
		}

		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		params = new BasicHttpParams();
		SingleClientConnManager ccm = new SingleClientConnManager(params, schemeRegistry);

		this.httpClient = new DefaultHttpClient(ccm, params);

		// Read timeout is 60 s and connect timeout 30 s. The client keeps this same params object,
		// so values set after construction, here or in setSocketTimeout and setProxy, still apply.
		HttpConnectionParams.setSoTimeout(params, 60000);
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		AuthParams.setCredentialCharset(params, "UTF-8");

		if (!url.endsWith("/"))
		{
			url += "/";
		}
		this.baseUri = URI.create(url);

		this.httpClient.setRedirectHandler(new DavRedirectHandler(this));

		/* setup auth schemes */
		AuthSchemeRegistry authSchemeRegistry = new AuthSchemeRegistry();
		authSchemeRegistry.register(AuthPolicy.BASIC, new BasicSchemeFactory());
		authSchemeRegistry.register(AuthPolicy.DIGEST, new DigestSchemeFactory());

		// Hosts ending in secureserver.net get neither the gzip request interceptor nor the DAV
		// response interceptor.
		if (useInterceptors & !this.baseUri.getHost().endsWith("secureserver.net"))
		{
			this.httpClient.addRequestInterceptor(this.requestInterceptor);
			this.httpClient.addResponseInterceptor(this.responseInterceptor);
		}

		// always add this interceptor, even if useInterceptors is set to false.
		this.httpClient.addResponseInterceptor(this.authHeaderSplitter);

		// Only Basic and Digest challenges can be answered; other schemes offered in
		// WWW-Authenticate are not used.
		this.httpClient.setAuthSchemes(authSchemeRegistry);

		// Requests to yahoo.com hosts start at least 2.8 s apart. Priming lastRequestTime makes
		// even the first request wait.
		if (this.baseUri.getHost().endsWith("yahoo.com"))
		{
			this.minRequestInterval = 2800L;
			this.lastRequestTime = SystemClock.elapsedRealtime();
			Log2.info("org.dmfs.dav.Dav", "enabling connection rate limiting for Yahoo");
			this.setPreemptiveAuth(true);
		}

		this.serverOptions = new ClientOptions(new ClientSettings());
	}


	/**
	 * Returns the given base <code>String</code> where all {TOKEN} occurrences are replaced with the <code>String</code> returned by the
	 * {@link TokenResolver} for the given token.
	 * 
	 * @param base
	 *            The base <code>String</code> that contains the tokens in the format {TOKEN}. A {} is replaced by a single {.
	 * @param tokenResolver
	 *            The {@link TokenResolver} that specifies the replacement for every token.
	 * @return The base <code>String</code> with all token occurrences replaced by the {@link TokenResolver}. Tokens without a replacement are left
	 *         unchanged.
	 */
	public static String substituteTokens(String base, TokenResolver tokenResolver)
	{
		if (tokenResolver == null || base == null)
		{
			return base;
		}

		// Example: "a{X}b{}c{Y}" with X resolving to "1" and Y unresolved yields "a1b{c{Y}".
		// Throughout the loop, next is the index of the first character not yet copied.
		int baseLength = base.length();
		StringBuilder sb = new StringBuilder(baseLength + 64);
		int next = 0;

		while (true)
		{
			int current = next;
			next = base.indexOf('{', current);
			if (next < 0)
			{
				// Restore next so the remaining tail is copied after the loop.
				next = current;
				break;
			}
			sb.append(base.substring(current, next));
			if (next == baseLength - 1)
			{
				// last character of the base string is { - just leave it there
				break;
			}
			if (base.charAt(next + 1) == '}')
			{
				// {} is an escaped curly bracket -> append a single one and skip both
				sb.append('{');
				next += 2;
				continue;
			}
			else
			{
				int keyStart = next + 1;

				next = base.indexOf('}', keyStart);
				if (next < 0)
				{
					// no closing curly bracket. Throw an IAE
					throw new IllegalArgumentException("invalid token string '" + base + "'");
				}
				String key = base.substring(keyStart, next);

				String token = tokenResolver.resolve(key);
				if (token != null)
				{
					// append the token
					sb.append(token);
				}
				else
				{
					// no replacement specified - just leave the token string there
					sb.append('{').append(key).append('}');
				}
				// skip the closing curly bracket and continue
				next++;
			}
		}
		sb.append(base.substring(next));

		return sb.toString();
	}


	/**
	 * Makes up to three attempts (retry 3, 2, 1), and the third failure is rethrown. Each attempt
	 * is throttled when an interval is set. CertificateCarrierException is rethrown at once. For
	 * SSL failures not caused by a CertificateException, strict ciphers are switched on before the
	 * retry. A general SSLException only does so from its second failure on. The switch stays on
	 * the shared socket factory for all later requests.
	 */
	private HttpResponse executeWithRetry(DavMethod request) throws IOException
	{
		int retry = 3;

		while (true)
		{
			if (this.minRequestInterval > 0)
			{
				this.throttle();
			}
			Exception exception = null;

			try
			{
				// Cookies are dropped before every attempt, so no request carries cookies set by
				// an earlier response.
				this.httpClient.getCookieStore().clear();

				return this.httpClient.execute(request, this.context);
			}
			catch (ConnectTimeoutException e)
			{
				exception = e;
				if (retry <= 1)
				{
					throw e;
				}
			}
			catch (SocketTimeoutException e)
			{
				exception = e;
				if (retry <= 1)
				{
					throw e;
				}
			}
			catch (SocketException e)
			{
				exception = e;
				if (retry <= 1)
				{
					Log2.error("org.dmfs.dav.Dav", "socket exception", e);
					throw e;
				}
			}
			catch (UnknownHostException e)
			{
				exception = e;
				if (retry <= 1)
				{
					throw e;
				}
			}
			catch (CertificateCarrierException e)
			{
				// just rethrow this one
				throw e;
			}
			catch (SSLHandshakeException e)
			{
				exception = e;

				if (retry <= 1)
				{
					Log2.error("org.dmfs.dav.Dav", "SSL Error", e);
					throw e;
				}

				// on certificate problems just retry, otherwise change the cipher settings before retrying
				if (!(e.getCause() instanceof CertificateException))
				{
					Scheme scheme = this.httpClient.getConnectionManager().getSchemeRegistry().getScheme("https");
					if (scheme != null)
					{
						SocketFactory sslSocketFactory = scheme.getSocketFactory();
						if (sslSocketFactory instanceof SslSocketFactory)
						{
							((SslSocketFactory) sslSocketFactory).setStrictCiphers(true);
						}
					}
				}

			}
			catch (SSLProtocolException e)
			{
				exception = e;
				if (retry <= 1)
				{
					Log2.error("org.dmfs.dav.Dav", "SSL Error 2", e);
					throw e;
				}

				// on certificate problems just retry, otherwise change the cipher settings before retrying
				if (!(e.getCause() instanceof CertificateException))
				{
					Scheme scheme = this.httpClient.getConnectionManager().getSchemeRegistry().getScheme("https");
					if (scheme != null)
					{
						SocketFactory sslSocketFactory = scheme.getSocketFactory();
						if (sslSocketFactory instanceof SslSocketFactory)
						{
							((SslSocketFactory) sslSocketFactory).setStrictCiphers(true);
						}
					}
				}
			}
			catch (SSLException e)
			{
				exception = e;
				if (retry <= 1 || e.getCause() instanceof CertificateException)
				{
					Log2.error("org.dmfs.dav.Dav", "SSL Error 3", e);
					throw e;
				}

				// the first attempt is just retried, later ones change the cipher settings before retrying
				if (retry < 3)
				{
					Scheme scheme = this.httpClient.getConnectionManager().getSchemeRegistry().getScheme("https");
					if (scheme != null)
					{
						SocketFactory sslSocketFactory = scheme.getSocketFactory();
						if (sslSocketFactory instanceof SslSocketFactory)
						{
							((SslSocketFactory) sslSocketFactory).setStrictCiphers(true);
						}
					}
				}
			}
			catch (IOException e)
			{
				exception = e;
				if (retry <= 1)
				{
					throw e;
				}
			}
			Log2.error("org.dmfs.dav.Dav", "connection error - trying again", exception);
			retry--;
		}
	}


	/**
	 * Sleeps until at least minRequestInterval ms have passed since the previous request began.
	 * For example, an interval of 2800 with 1000 ms elapsed sleeps 1800 ms. elapsedRealtime is
	 * unaffected by wall-clock changes.
	 */
	private void throttle()
	{
		if ((this.minRequestInterval > 0) && (this.lastRequestTime != 0))
		{
			long now = SystemClock.elapsedRealtime();

			long tillNext = now - this.lastRequestTime;

			if (tillNext < this.minRequestInterval)
			{
				Log2.info("org.dmfs.dav.Dav", "limiting connection rate!");
				SystemClock.sleep(this.minRequestInterval - tillNext);
			}
		}

		// Records the start of this request, also on the first call, so the next one is measured
		// from here.
		this.lastRequestTime = SystemClock.elapsedRealtime();
	}


	/**
	 * Query a list of candidate URIs for a CalDAV or CardDAV server principal.
	 * 
	 * @param candidateUris
	 *            The principal candidates to check.
	 * @return A {@link Set} of found principals / base urls.
	 */
	public Set<String> discoverPrincipals(List<String> candidateUris) throws IOException, DavException, DavWrapperException
	{
		// null means trying defaultPaths in their listed order.
		if (candidateUris == null)
		{
			candidateUris = Arrays.asList(defaultPaths);
		}

		for (String path : candidateUris)
		{

			Set<String> principals = null;

			try
			{
				// NoHttpResponseException moves on to the next candidate; any other IOException
				// ends discovery and propagates.
				principals = this.queryPrincipals(path);
			}
			catch (NoHttpResponseException e)
			{
				// try the next candidate
				continue;
			}

			// The first candidate returning a non-empty set wins and replaces the stored principal
			// list. The result is never null.
			if ((principals != null) && (principals.size() > 0))
			{
				this.principals.clear();
				this.principals.addAll(principals);
				// we found some principals, stop here
				return principals;
			}
		}
		// couldn't find any
		return Collections.emptySet();
	}


	public void reset()
	{
	}


	/**
	 * Sets the socket timeout in seconds. Values outside of 1 to 9999 are ignored.
	 * 
	 * @param timeout
	 *            timeout in seconds.
	 */
	public void setSocketTimeout(int timeout)
	{
		if ((timeout <= 0) || (timeout >= 10000))
		{
			Log2.info("org.dmfs.dav.Dav", "ignoring new socket timeout value: " + timeout);
		}
		else
		{
			// Seconds are converted to milliseconds. The cap of 9999 s keeps the product far
			// inside int range.
			HttpConnectionParams.setSoTimeout(this.params, timeout * 1000);
		}
	}


	public void setLoginCredentials(String username, String password)
	{
		this.username = username;
		this.password = password;
	}


	/**
	 * Provide a custom trust store {@link KeyStore} for SSL certificate validation.
	 */
	public void setTrustStore(KeyStore trustStore)
	{
		SocketFactory sslSocketFactory = this.httpClient.getConnectionManager().getSchemeRegistry().getScheme("https").getSocketFactory();
		if (sslSocketFactory instanceof SslSocketFactory)
		{
			try
			{
				((SslSocketFactory) sslSocketFactory).setTrustStore(trustStore);
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			catch (KeyStoreException e)
			{
				e.printStackTrace();
			}
		}
	}


	public void addTrustedCertificate(X509Certificate cert)
	{
		// Does nothing when https is not registered.
		Scheme https = this.httpClient.getConnectionManager().getSchemeRegistry().get("https");
		if (https != null)
		{
			((SslSocketFactory) https.getSocketFactory()).getTrustManager().addCertificate(cert);
		}
	}


	/**
	 * Set a http proxy.
	 */
	public void setProxy(HttpHost proxy)
	{
		if (proxy != null)
		{
			Log2.info("org.dmfs.dav.Dav", "using proxy: " + proxy.getHostName() + ":" + proxy.getPort());
		}
		// null clears the default proxy.
		ConnRouteParams.setDefaultProxy(this.params, proxy);
	}


	/**
	 * Add a request interceptor
	 */
	public void addRequestInterceptor(HttpRequestInterceptor ri)
	{
		this.httpClient.addRequestInterceptor(ri);
	}


	/**
	 * Sets the {@link AuthSchemeFactory} for preemptive authentication. This removes all existing preemptive authentication interceptors.
	 */
	public void setAuthSchemeFactory(AuthSchemeFactory factory, boolean enable)
	{
		// Removing first keeps at most one PreemptiveAuthInterceptor installed. A null factory or
		// enable false turns preemptive auth off.
		this.httpClient.removeRequestInterceptorByClass(PreemptiveAuthInterceptor.class);
		this.preemptiveAuth = false;
		this.authInterceptor = factory != null ? new PreemptiveAuthInterceptor(factory) : null;
		this.setPreemptiveAuth(enable && factory != null);
	}


	public void setHostnameVerifier(X509HostnameVerifier verifier)
	{
		SocketFactory sslSocketFactory = this.httpClient.getConnectionManager().getSchemeRegistry().getScheme("https").getSocketFactory();
		if (sslSocketFactory instanceof SslSocketFactory)
		{
			((SslSocketFactory) sslSocketFactory).setHostnameVerifier(verifier);
		}
	}


	public void configure(Consumer<AbstractHttpClient> consumer)
	{
		consumer.accept(this.httpClient);
	}


	public void setStrictSsl(boolean state)
	{
		SocketFactory sslSocketFactory = this.httpClient.getConnectionManager().getSchemeRegistry().getScheme("https").getSocketFactory();
		if (sslSocketFactory instanceof SslSocketFactory)
		{
			((SslSocketFactory) sslSocketFactory).setStrictTrust(state);
		}
	}


	/**
	 * Executes the given method. The response entity should be consumed inside the {@link DavMethod#handleResponse(HttpResponse)} method, otherwise
	 * it will be lost!
	 */
	public boolean execute(DavMethod dm) throws IOException, DavException, DavWrapperException
	{
		HttpResponse response;

		// In read-only mode, any method whose hasResponseBody() is true is rejected before
		// anything is sent.
		if (this.readOnly && dm.hasResponseBody())
		{
			throw new DavException("dav client is set to read only");
		}
		response = this.executeWithRetry(dm);

		int statusCode = response.getStatusLine().getStatusCode();
		// Any 401 whose reason phrase lacks "Not Found" ends here, so the two 401 branches below
		// only see reason phrases containing it.
		if ((statusCode == HttpStatus.SC_UNAUTHORIZED) && !response.getStatusLine().getReasonPhrase().contains("Not Found"))
		{
			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				// Consuming the body releases the single connection of SingleClientConnManager
				// before the next request.
				entity.consumeContent();
			}

			this.unauthorized = true;
			throw new DavWrapperException();
		}

		if ((statusCode == HttpStatus.SC_UNAUTHORIZED) && !this.preemptiveAuth && (this.authInterceptor != null))
		{
			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				entity.consumeContent();
			}

			// we probably talk to a CommuniGate Pro and need to turn on pre-emptive authentication
			Log2.error("org.dmfs.dav.Dav", "CommuniGate Pro authentication Bug triggered - using preemptive authentication");
			this.setPreemptiveAuth(true);
			return this.execute(dm);
		}
		if (statusCode == HttpStatus.SC_UNAUTHORIZED)
		{
			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				entity.consumeContent();
			}

			this.unauthorized = true;
			return false;
		}

		if ((statusCode == HttpStatus.SC_MOVED_PERMANENTLY) || (statusCode == HttpStatus.SC_MOVED_TEMPORARILY)
			|| (statusCode == HttpStatus.SC_SEE_OTHER) || (statusCode == HttpStatus.SC_TEMPORARY_REDIRECT))
		{
			if (this.redirectsLeft-- <= 0)
			{
				this.redirectsLeft = 5;
				this.redirectLocations.clear();
				throw new ClientProtocolException("too many redirects");
			}

			Header h = response.getFirstHeader("Location");
			String location = h.getValue();

			// Each Location seen since the last non-redirect response is remembered, and seeing
			// one again throws.
			if (this.redirectLocations.contains(location))
			{
				// loop detected
				this.redirectsLeft = 5;
				this.redirectLocations.clear();
				throw new ClientProtocolException("redirect loop detected");
			}

			this.redirectLocations.add(location);

			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				entity.consumeContent();
			}

			// Relative locations are resolved against the current request URI. The method object
			// itself is re-targeted, so after execute returns its URI is the final one.
			URI redirectUri = ((HttpRequestBase) dm).getURI().resolve(location);
			((HttpRequestBase) dm).setURI(redirectUri);

			Log2.debug("org.dmfs.dav.Dav", "following redirect to " + ((HttpRequestBase) dm).getURI().toString());

			return this.execute(dm);
		}
		else
		{
			// A non-redirect response ends the chain, so the budget and loop set start fresh for
			// the next call.
			this.redirectsLeft = 5;
			this.redirectLocations.clear();

			return dm.handleResponse(response);
		}
	}


	/**
	 * Downloads a WebDAV resource completely into a byte array.
	 * 
	 * @param url
	 *            The URL to download the resource from.
	 * @return The content of the resource as byte array or <code>null</code> if the request was not successful or returned no entity.
	 * @throws IOException
	 */
	public byte[] downloadBytes(String url) throws IOException, DavException, DavWrapperException
	{
		byte[] completedata = null;

		DavMethod get = new DavGet(url);

		if (this.execute(get))
		{
			HttpEntity entity = get.getEntity();

			if (entity != null)
			{

				InputStream in = entity.getContent();

				try
				{
					// write the response to byte array
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					int read = 0;
					byte[] buffer = new byte[0x4000];
					while ((read = in.read(buffer, 0, buffer.length)) != -1)
					{
						b.write(buffer, 0, read);
					}
					b.flush();
					completedata = b.toByteArray();
				}
				finally
				{
					in.close();
				}
			}
		}

		return completedata;
	}


	public Set<String> queryPrincipals(String path) throws IOException, DavException, DavWrapperException
	{
		// Sends a depth-0 PROPFIND on baseUri resolved with path, asking for
		// current-user-principal and resourcetype. PrincipalCollector fills the local set.
		PropFindMethod principalQuery = new PropFindMethod(this.baseUri.resolve(path));

		Log2.debug("org.dmfs.dav.Dav", "get principal " + path);

		principalQuery.setDepth(0);
		CurrentUserPrincipal currentUserPrincipal = (CurrentUserPrincipal) DavProperty.create(CurrentUserPrincipal.propertyName(), "DAV:");
		principalQuery.addProperty(currentUserPrincipal);
		principalQuery.addProperty((ResourceTypeProperty) DavProperty.create(ResourceTypeProperty.propertyName(), "DAV:"));
		if (!TextUtils.isEmpty(this.username) && !TextUtils.isEmpty(this.password))
		{
			// This is the same name and namespace pair that PrincipalCollector reads back.
			principalQuery.addProperty((TextProperty) DavProperty.create(this.username, this.password));
		}
		Set<String> principals = new HashSet<String>();

		principalQuery.setResultListener(new PrincipalCollector(this, principals));

		if (this.execute(principalQuery))
		{
			// An unauthenticated principal triggers one repeat with preemptive auth switched on.
			if (currentUserPrincipal.isUnauthenticated())
			{
				Log2.info("org.dmfs.dav.Dav", "got 'unauthenticated' response, trying preemptive authentication");
				this.setPreemptiveAuth(true);
				// null only when the repeat fails and the principal no longer reports
				// unauthenticated. Otherwise the collected set is returned, possibly empty.
				if (!this.execute(principalQuery) && !currentUserPrincipal.isUnauthenticated())
				{
					return null;
				}
			}

			return principals;
		}
		else
		{
			Log2.debug("org.dmfs.dav.Dav", "could not locate current user principal at " + path);
		}

		return null;
	}


	public void setUserAgent(String javascriptDefault, final TokenResolver tokenResolver)
	{
		// A null resolver uses the string verbatim. An unclosed '{' throws
		// IllegalArgumentException from substituteTokens.
		HttpProtocolParams.setUserAgent(
			this.httpClient.getParams(),
			tokenResolver != null ? substituteTokens(javascriptDefault, tokenResolver) : javascriptDefault);
	}


	public void setBasicCredentials(String username, String password)
	{
		BasicCredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider();

		// Applies to any host, port and realm, and replaces any earlier provider.
		// setLoginCredentials does not touch it.
		basicCredentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
			new UsernamePasswordCredentials(username, password));

		this.httpClient.setCredentialsProvider(basicCredentialsProvider);
	}


	public void setPreemptiveAuth(boolean enabled)
	{
		if (enabled == this.preemptiveAuth)
		{
			// nothing to do here
			return;
		}

		// Enabling needs an interceptor from setAuthSchemeFactory; without one, the flag stays
		// false and nothing changes. Index 0 runs it before all other request interceptors.
		if (enabled && (this.authInterceptor != null))
		{
			this.httpClient.addRequestInterceptor(this.authInterceptor, 0);

			this.preemptiveAuth = true;

			Log2.info("org.dmfs.dav.Dav", "enabling preemptive Authentication");
		}
		else if (!enabled)
		{
			this.httpClient.removeRequestInterceptorByClass(PreemptiveAuthInterceptor.class);
			this.preemptiveAuth = false;
		}
	}


	/**
	 * Shuts down and releases all resources.
	 */
	public void close()
	{
		this.httpClient.getConnectionManager().shutdown();
	}


	/**
	 * Turn off the read only mode.
	 */
	public void enableWriteAccess()
	{
		this.readOnly = false;
	}


	public String getAuthSchemeName()
	{
		// The context is shared by all requests, so this reflects the auth state left by the most
		// recent execution. null if no request ran or no scheme was chosen.
		AuthState authState = (AuthState) this.context.getAttribute(ClientContext.TARGET_AUTH_STATE);
		if (authState == null)
		{
			return null;
		}
		AuthScheme authscheme = authState.getAuthScheme();
		if (authscheme == null)
		{
			return null;
		}
		return authscheme.getSchemeName();
	}


	/**
	 * Returns the authentication state left by the most recent request, <code>null</code> if no request ran.
	 */
	public AuthState getAuthState()
	{
		return (AuthState) this.context.getAttribute(ClientContext.TARGET_AUTH_STATE);
	}


	/**
	 * Authenticates the requests of this client with the scheme and credentials of the given {@link AuthState}, which another client to the
	 * same server has established, as long as no other scheme has been chosen for a request.
	 */
	public void setAuthState(final AuthState authState)
	{
		if (authState == null || authState.getAuthScheme() == null)
		{
			return;
		}
		this.httpClient.addRequestInterceptor((request, httpContext) -> {
			AuthState requestState = (AuthState) httpContext.getAttribute(ClientContext.TARGET_AUTH_STATE);
			if (requestState != null && requestState.getAuthScheme() == null)
			{
				requestState.update(authState.getAuthScheme(), authState.getCredentials());
			}
		}, 0);
	}


	/**
	 * Returns whether the server refused the credentials of any request of this client.
	 */
	public boolean isUnauthorized()
	{
		return this.unauthorized;
	}


	public String getCurrentUserPrincipal()
	{
		return this.currentUserPrincipal;
	}


	public String getDisplayName() throws IOException, DavException, DavWrapperException
	{
		// Depth-0 PROPFIND for displayname on the base URI. Returns null if execute reports
		// failure.
		PropFindMethod req = new PropFindMethod(this.baseUri);

		TextProperty displayname = new TextProperty("displayname");

		req.setDepth(0);
		req.addProperty(displayname);

		if (this.execute(req))
		{
			return displayname.getText();
		}

		return null;
	}


	public String getSyncToken()
	{
		return this.principalHref;
	}


	/**
	 * This is the live list, not a copy. discoverPrincipals replaces its contents.
	 */
	public List<String> getPrincipals()
	{
		return this.principals;
	}

	/**
	 * Presents a gzip-compressed entity as its decompressed content.
	 */
	static class GzipDecodingEntity extends HttpEntityWrapper
	{

		public GzipDecodingEntity(HttpEntity entity)
		{
			super(entity);
		}


		@Override
		public InputStream getContent() throws IOException
		{
			// Opens a fresh decompressing stream over the wrapped content on each call.
			return new GZIPInputStream(this.wrappedEntity.getContent());
		}


		// return always -1 for length since we have no idea how big the content
		// will be once it is uncompressed!
		@Override
		public long getContentLength()
		{
			return -1;
		}
	}
}
