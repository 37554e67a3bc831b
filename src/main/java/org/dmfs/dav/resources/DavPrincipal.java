/*
 * Builds a principal from one multistatus entry of a PROPFIND. The constructor takes the
 * principal's URI and resolves every calendar-home-set href against it. Equality and hashing use
 * only that URI.
 */
package org.dmfs.dav.resources;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.sync.caldav.model.CalendarHomeSetProperty;
import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.HrefProperty;


/**
 * A {@link Principal} read from the response of a PROPFIND for its calendar-home-set. Principals are equal when their URIs are equal.
 */
public final class DavPrincipal implements Principal
{
	private final URI uri;
	private final List<URI> homeSets = new ArrayList<URI>(4);


	public DavPrincipal(DavMultistatus response)
	{
		uri = response.getUri();
		DavProperty homeSet = response.getProperty(CalendarHomeSetProperty.propertyName(), "urn:ietf:params:xml:ns:caldav");
		// Status 0 counts as success, like 200; any other status leaves homeSets empty.
		if (homeSet instanceof HrefProperty && (homeSet.getStatus() == 200 || homeSet.getStatus() == 0))
		{
			for (String href : ((HrefProperty) homeSet).getHrefs())
			{
				homeSets.add(uri.resolve(href));
			}
		}
	}


	@Override
	public Iterable<URI> getHrefs()
	{
		// Only the one URI the response reported.
		return Collections.singletonList(uri);
	}


	@Override
	public Iterable<URI> getHomeSetUris()
	{
		return homeSets;
	}


	@Override
	public boolean equals(Object o)
	{
		return o instanceof DavPrincipal && uri.equals(((DavPrincipal) o).uri);
	}


	@Override
	public int hashCode()
	{
		return uri.hashCode();
	}
}
