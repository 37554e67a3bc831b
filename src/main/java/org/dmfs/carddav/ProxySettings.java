package org.dmfs.carddav;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import caldav.ProxyUtils;
import app.sync.log.Log2;

import org.apache.http.HttpHost;

/**
 * Helper class to resolve the proxy for an account.
 */
public class ProxySettings
{
	/**
	 * Resolve the actual HTTP proxy to be used with a certain account.
	 * 
	 * @param context
	 *            A {@link Context}.
	 * @param account
	 *            The account to resolve the proxy for.
	 * @return The {@link HttpHost} of the proxy, or {@code null} if there is no proxy.
	 */
	public static HttpHost resolveProxy(Context context, Account account)
	{
		AccountManager am = AccountManager.get(context);

		String proxyType = am.getUserData(account, "proxy_type");

		// No stored proxy type, or no_proxy, means a direct connection.
		if (proxyType == null || "no_proxy".equals(proxyType))
		{
			return null;
		}
		try
		{

			if ("system_http_proxy".equals(proxyType))
			{
				return ProxyUtils.getSystemProxy(context);
			}
			if ("custom_http_proxy".equals(proxyType))
			{
				// The host string comes from the account's http_proxy_host user data.
				return ProxyUtils.getProxy(context, am.getUserData(account, "http_proxy_host"));
			}
		}
		catch (IllegalArgumentException e)
		{
			// can't parse proxy address, treat as no proxy
			Log2.error("org.dmfs.settings", "can't determine proxy address", e);
		}

		// Unrecognized proxy types and addresses that fail to parse also end up here as no proxy.
		return null;
	}
}
