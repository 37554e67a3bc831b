package org.dmfs.dav.resources;

import android.net.Uri;
import android.os.Parcelable;

import java.net.URI;

import app.calendar.entity.CalendarCapabilities;
import app.client.xml.AttributeName;


/**
 * A collection of calendar objects the app can sync: a CalDAV calendar or a subscribed web calendar. Resources are {@link Parcelable}, so
 * the setup screens can keep them in Bundles.
 */
public abstract class AbstractCalendarResource implements Parcelable
{
	/**
	 * The types of calendar components.
	 */
	public enum ComponentType
	{
		VEVENT, VTODO, VJOURNAL, VFREEBUSY, VTIMEZONE
	}


	public abstract Uri getUri();


	/**
	 * Returns the URL of the collection.
	 */
	public URI getUrl()
	{
		return URI.create(getUri().toString());
	}


	public abstract String getDisplayName();


	public abstract void setDisplayName(String displayName);


	/**
	 * Returns the color of the collection, <code>null</code> if it has none.
	 */
	public abstract Integer getColor();


	public abstract void setColor(int color);


	/**
	 * Returns whether the collection takes components of the given type.
	 */
	public abstract boolean supportsComponent(ComponentType component);


	/**
	 * Returns whether the given type is the only component type the collection takes.
	 */
	public abstract boolean hasComponent(ComponentType component);


	/**
	 * Returns whether the report of the given name can be run on the collection.
	 */
	public abstract boolean supportsReport(AttributeName report);


	/**
	 * Returns a tag that changes whenever the content of the collection changes, <code>null</code> if there is none.
	 */
	public abstract String getSyncToken();


	/**
	 * Returns the capabilities of the collection, which are stored with the local calendar.
	 */
	public abstract CalendarCapabilities getDefaultSettings();


	/**
	 * Returns the principal that owns the collection, <code>null</code> if it's not known.
	 */
	public Principal getOwner()
	{
		return null;
	}


	/**
	 * Returns the topic of the collection on its push server, <code>null</code> if the collection has no push support.
	 */
	public String getPushTopic()
	{
		return null;
	}
}
