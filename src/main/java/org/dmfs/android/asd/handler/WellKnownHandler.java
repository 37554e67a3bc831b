package org.dmfs.android.asd.handler;

import android.content.Context;

import app.lib.http.HttpClientWrapper;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.util.EntityUtils;
import org.dmfs.android.autodiscovery.AuthFuture;


/**
 * Finds the CalDAV service of the domain of an e-mail address at its well-known location (RFC 6764), first over https, then over
 * http. The account is found when the service accepts the credentials. The configured providers name the servers of their domains.
 */
public class WellKnownHandler implements DiscoveryHandler
{
	private final List<ProviderDescriptor> mProviders;


	public WellKnownHandler(Context context, List<ProviderDescriptor> providers)
	{
		mProviders = providers;
	}


	@Override
	public String getServer(String host)
	{
		for (ProviderDescriptor provider : mProviders)
		{
			if (provider.domain != null && provider.domain.equalsIgnoreCase(host))
			{
				return provider.name;
			}
		}
		return null;
	}


	@Override
	public boolean discover(HttpClientWrapper client, AuthFuture credentials, ResultListener listener)
	{
		String domain;
		try
		{
			String accountName = credentials.get().accountName;
			domain = accountName.substring(accountName.indexOf('@') + 1);
		}
		catch (InterruptedException e)
		{
			return false;
		}
		for (String scheme : new String[] { "https", "http" })
		{
			try
			{
				if (accepted(client, URI.create(scheme + "://" + domain + "/.well-known/caldav")))
				{
					listener.onDiscoveryFinished(credentials);
					return true;
				}
			}
			catch (IOException | IllegalArgumentException e)
			{
				// no service at this location
			}
		}
		return false;
	}


	/**
	 * Sends a PROPFIND to the given location, following up to 5 redirects, and tells whether it answers with a multistatus.
	 */
	private boolean accepted(HttpClientWrapper client, URI uri) throws IOException
	{
		for (int redirects = 0; redirects <= 5; ++redirects)
		{
			HttpRequestBase propfind = new HttpRequestBase()
			{
				@Override
				public String getMethod()
				{
					return "PROPFIND";
				}
			};
			propfind.setURI(uri);
			propfind.setHeader("Depth", "0");
			HttpClientParams.setRedirecting(propfind.getParams(), false);
			HttpResponse response = client.getClient().execute(propfind);
			EntityUtils.consume(response.getEntity());
			int status = response.getStatusLine().getStatusCode();
			Header location = response.getFirstHeader("Location");
			if (status / 100 != 3 || location == null)
			{
				return status == 207;
			}
			uri = uri.resolve(location.getValue());
		}
		return false;
	}
}
