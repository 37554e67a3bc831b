/*
 * Builds HTTP clients that speak http on port 80 and https on port 443 through an SslSocketFactory
 * with a CustomTrustManager. They use a thread-safe connection manager, so one client can serve
 * several threads. Call the setters before create: the debug flag and the user agent are fixed
 * when create runs, but the debug log tag reads the name again on each request.
 */
package app.lib.http;

import android.util.Log;

import caldav.CustomTrustManager;
import caldav.SslSocketFactory;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;


/**
 * Makes HTTP clients that trust the system's certificates, send the given name as user agent and, in debug mode, log each request line.
 */
public class HttpClientFactory
{
	private String mName;

	private boolean mDebug;


	public void setName(String name)
	{
		mName = name;
	}


	public void setDebug(boolean debug)
	{
		mDebug = debug;
	}


	public HttpClientWrapper create() throws NoSuchAlgorithmException, KeyStoreException
	{
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", new SslSocketFactory(new CustomTrustManager(null)), 443));
		HttpParams params = new BasicHttpParams();
		// Both values are in milliseconds: 30000 gives 30 seconds to connect and 30 seconds for
		// each wait on socket data.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		// Without a name the library's default user agent is sent.
		if (mName != null)
		{
			HttpProtocolParams.setUserAgent(params, mName);
		}
		DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
		if (mDebug)
		{
			client.addRequestInterceptor(new HttpRequestInterceptor()
			{
				@Override
				public void process(HttpRequest request, HttpContext context)
				{
					// mName is read when each request is sent, not when the client is made, so a
					// later setName changes the log tag.
					Log.d(mName, request.getRequestLine().toString());
				}
			});
		}
		return new HttpClientWrapper(client);
	}
}
