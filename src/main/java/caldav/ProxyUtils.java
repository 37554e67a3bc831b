package caldav;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.apache.http.HttpHost;

/**
 * Utility methodes for proxy handling.
 */
@TargetApi(17)
public final class ProxyUtils
{

	/**
	 * Returns the currently configured proxy of the system as {@link HttpHost}.
	 * 
	 * @param context
	 *            The current context.
	 * @return A {@link HttpHost} representing the system's proxy configuration.
	 */
	public static HttpHost getSystemProxy(Context context)
	{
		String proxyString = null;
		// The proxy setting lives in different settings tables across platform versions. Each
		// branch reads the one its version uses.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.CUPCAKE)
		{
			// old versions
			proxyString = Settings.System.getString(context.getContentResolver(), Settings.System.HTTP_PROXY);
		}
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			// newer versions
			proxyString = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.HTTP_PROXY);
		}
		else
		{
			// latest version
			proxyString = Settings.Global.getString(context.getContentResolver(), Settings.Global.HTTP_PROXY);
		}
		// A null or empty setting yields null, meaning no proxy.
		return parseProxy(proxyString);

	}


	/**
	 * Returns the configured proxy.
	 * 
	 * @param context
	 *            The current context.
	 * @param proxyString
	 *            The proxy as string. If it is <code>null</code> the proxy of the system will be used.
	 * @return A {@link HttpHost} representing the configured proxy.
	 */
	public static HttpHost getProxy(Context context, String proxyString)
	{
		// Only null falls back to the system proxy. An empty string yields null, meaning no proxy,
		// even when a system proxy is set.
		if (proxyString == null)
		{
			// no custom proxy configured; use system config
			return getSystemProxy(context);
		}
		return parseProxy(proxyString);
	}


	/**
	 * Parsed the given proxy string into a {@link HttpHost}.
	 * 
	 * @param proxyString
	 *            The proxy as string.
	 * @return If the proxy can be parsed it returns a {@link HttpHost} representing the proxy or <code>null</code> otherwise.
	 */
	private static HttpHost parseProxy(String proxyString)
	{
		if (proxyString == null || proxyString.length() == 0)
		{
			return null;
		}
		// Splits at the first colon: "host:3128" gives host "host" and port 3128.
		int colonPos = proxyString.indexOf(':');
		if (colonPos < 0)
		{
			throw new IllegalArgumentException("invalid proxy string (missing port): '" + proxyString + "'");
		}

		try
		{
			String hostName = proxyString.substring(0, colonPos);
			// A non-numeric port, or an empty one after a trailing colon, is rejected as an
			// invalid port.
			int port = Integer.parseInt(proxyString.substring(colonPos + 1));
			return new HttpHost(hostName, port);
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("invalid proxy string (invalid port): '" + proxyString + "'");
		}
	}
}
