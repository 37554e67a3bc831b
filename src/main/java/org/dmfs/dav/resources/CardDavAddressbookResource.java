package org.dmfs.dav.resources;

import java.net.URI;
import java.util.Map;
import java.util.Set;

import org.dmfs.android.davpush.client.DavPushProperties.SubscribeProperties;
import org.dmfs.android.davpush.client.TransportSettings;

import app.client.xml.AttributeName;
import app.dav.props.DavProperties.ResourceProperties;
import app.dav.props.Response;
import app.dav.sync.SyncProperties.SyncTokenProperties;
import h.a.d.color.ColorProperties.CalendarProperties;
import h.a.d.dav.DavProperties.StandardProperties;


/**
 * A CardDAV address book read from the response to a PROPFIND of its properties. The server is not asked for the user's privileges, so
 * all of them are assumed.
 */
public final class CardDavAddressbookResource implements Acl
{
	private final URI uri;
	private final String displayName;
	private final String syncToken;
	private final Set<AttributeName> reports;
	private final String pushTopic;
	private final URI pushUri;
	private final Map<URI, TransportSettings> pushTransports;


	public CardDavAddressbookResource(Response response)
	{
		uri = response.getHref();
		displayName = response.getProperty(ResourceProperties.displayNameProp);
		String token = response.getProperty(SyncTokenProperties.syncTokenName);
		syncToken = token == null || token.trim().length() == 0 ? response.getProperty(CalendarProperties.ctag) : token;
		reports = response.getProperty(StandardProperties.supportedReportSet);
		pushTopic = response.getProperty(SubscribeProperties.topic);
		URI subscribeUrl = response.getProperty(SubscribeProperties.subscribeUrl);
		pushUri = subscribeUrl == null ? null : uri.resolve(subscribeUrl);
		pushTransports = response.getProperty(SubscribeProperties.supportedTransports);
	}


	public URI getUri()
	{
		return uri;
	}


	public String getDisplayName()
	{
		return displayName;
	}


	/**
	 * Returns the sync-token of the address book or, if it has none, its ctag.
	 */
	public String getSyncToken()
	{
		return syncToken;
	}


	public boolean supportsReport(AttributeName report)
	{
		return reports != null && reports.contains(report);
	}


	/**
	 * Returns the topic of the address book on its push server, <code>null</code> if it has no push support.
	 */
	public String getPushTopic()
	{
		return pushTopic;
	}


	public URI getPushUri()
	{
		return pushUri;
	}


	public Map<URI, TransportSettings> getPushTransports()
	{
		return pushTransports;
	}


	@Override
	public boolean hasPrivilege(Privilege privilege)
	{
		return true;
	}
}
