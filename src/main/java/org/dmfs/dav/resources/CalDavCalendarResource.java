package org.dmfs.dav.resources;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.dmfs.android.davpush.client.DavPushProperties.SubscribeProperties;
import org.dmfs.android.davpush.client.TransportSettings;

import app.calendar.entity.CalendarCapabilities;
import app.client.xml.AttributeName;
import app.dav.addmember.AddMemberProperties;
import app.dav.props.DavProperties.ResourceProperties;
import app.dav.props.Response;
import app.dav.sync.SyncProperties.SyncTokenProperties;
import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.SupportedComponentsProperty;
import app.sync.caldav.model.TextProperty;
import caldav.CalDavProperties.PropertyConstants;
import dav.methods.DavOptions;
import h.a.d.color.ColorProperties.CalendarProperties;
import h.a.d.dav.DavProperties.StandardProperties;


/**
 * A CalDAV calendar collection. A calendar found while browsing the server knows its name, color and components; a calendar read for a
 * sync also knows its sync token, its reports, its add-member URI and its push settings.
 */
public final class CalDavCalendarResource extends AbstractCalendarResource implements Acl
{
	public final static Parcelable.Creator<CalDavCalendarResource> CREATOR = new Parcelable.Creator<CalDavCalendarResource>()
	{
		@Override
		public CalDavCalendarResource createFromParcel(Parcel source)
		{
			return new CalDavCalendarResource(source);
		}


		@Override
		public CalDavCalendarResource[] newArray(int size)
		{
			return new CalDavCalendarResource[size];
		}
	};

	private String uri;
	private String displayName;
	private Integer color;

	/**
	 * The component types, <code>null</code> if the server reported no restriction.
	 */
	private EnumSet<ComponentType> components;
	private String resourceId;
	private String syncToken;
	private String pushTopic;
	private String collectionUri;
	private String pushUri;

	/**
	 * The supported reports as "namespace:name".
	 */
	private final Set<String> reports = new HashSet<String>(8);

	/**
	 * Whether the server allows PUT and ACL requests. Both are <code>true</code> if the server was not asked.
	 */
	private boolean writable = true;
	private boolean aclWritable = true;

	private Map<URI, TransportSettings> pushTransports;

	/**
	 * The capabilities of the calendar, empty unless the calendar was read for a sync.
	 */
	private CalendarCapabilities capabilities = new CalendarCapabilities((String) null);

	/**
	 * The principal the calendar was found with, <code>null</code> if it's not known. It's not kept in a {@link Parcel}.
	 */
	private Principal owner;


	/**
	 * Reads a calendar from a response to the PROPFIND that lists the children of a collection.
	 * 
	 * @param parent
	 *            The collection the calendar was found in.
	 */
	public CalDavCalendarResource(DavMultistatus response, Resource parent)
	{
		uri = response.getUri().toString();
		displayName = text(response.getProperty("displayname"));
		String colorText = text(response.getProperty("calendar-color", "http://apple.com/ns/ical/"));
		if (colorText != null)
		{
			color = CalendarProperties.calendarColor.handler.parse(CalendarProperties.calendarColor, null, colorText, null);
		}
		DavProperty componentSet = response.getProperty(SupportedComponentsProperty.propertyName(), "urn:ietf:params:xml:ns:caldav");
		if (componentSet instanceof SupportedComponentsProperty && (componentSet.getStatus() == 200 || componentSet.getStatus() == 0))
		{
			setComponents(((SupportedComponentsProperty) componentSet).values());
		}
		resourceId = text(response.getProperty("resource-id"));
		pushTopic = text(response.getProperty("push-topic"));
		owner = parent == null ? null : parent.owner();
		fixDisplayName();
	}


	/**
	 * Reads a calendar from the response to a PROPFIND of its properties.
	 * 
	 * @param options
	 *            The response to an OPTIONS request to the calendar, which tells whether it can be written, or <code>null</code>.
	 */
	public CalDavCalendarResource(Response response, DavOptions options)
	{
		URI href = response.getHref();
		uri = href.toString();
		displayName = response.getProperty(ResourceProperties.displayNameProp);
		color = response.getProperty(CalendarProperties.calendarColor);
		Set<PropertyConstants.Component> componentSet = response.getProperty(PropertyConstants.COMPONENT_SET);
		if (componentSet != null)
		{
			List<String> names = new ArrayList<String>(componentSet.size());
			for (PropertyConstants.Component component : componentSet)
			{
				names.add(component.name);
			}
			setComponents(names);
		}
		syncToken = response.getProperty(SyncTokenProperties.syncTokenName);
		if (syncToken == null || syncToken.trim().length() == 0)
		{
			syncToken = response.getProperty(CalendarProperties.ctag);
		}
		Set<AttributeName> reportSet = response.getProperty(StandardProperties.supportedReportSet);
		if (reportSet != null)
		{
			for (AttributeName report : reportSet)
			{
				reports.add(report.toString());
			}
		}
		URI addMember = response.getProperty(AddMemberProperties.addMemberProp);
		collectionUri = addMember == null ? null : href.resolve(addMember).toString();
		pushTopic = response.getProperty(SubscribeProperties.topic);
		URI subscribeUrl = response.getProperty(SubscribeProperties.subscribeUrl);
		pushUri = subscribeUrl == null ? null : href.resolve(subscribeUrl).toString();
		pushTransports = response.getProperty(SubscribeProperties.supportedTransports);
		if (options != null)
		{
			writable = options.hasAllowedMethod("PUT");
			aclWritable = options.hasAllowedMethod("ACL");
		}
		capabilities = new CalendarCapabilities(response, options);
		fixDisplayName();
	}


	private CalDavCalendarResource(Parcel in)
	{
		uri = in.readString();
		displayName = in.readString();
		color = in.readInt() != 0 ? in.readInt() : null;
		List<String> componentNames = in.createStringArrayList();
		if (componentNames != null)
		{
			setComponents(componentNames);
		}
		resourceId = in.readString();
		syncToken = in.readString();
		pushTopic = in.readString();
		collectionUri = in.readString();
		pushUri = in.readString();
		reports.addAll(in.createStringArrayList());
		writable = in.readInt() != 0;
		aclWritable = in.readInt() != 0;
		capabilities = new CalendarCapabilities(in.readString());
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(uri);
		dest.writeString(displayName);
		dest.writeInt(color != null ? 1 : 0);
		if (color != null)
		{
			dest.writeInt(color);
		}
		List<String> componentNames = null;
		if (components != null)
		{
			componentNames = new ArrayList<String>(components.size());
			for (ComponentType component : components)
			{
				componentNames.add(component.name());
			}
		}
		dest.writeStringList(componentNames);
		dest.writeString(resourceId);
		dest.writeString(syncToken);
		dest.writeString(pushTopic);
		dest.writeString(collectionUri);
		dest.writeString(pushUri);
		dest.writeStringList(new ArrayList<String>(reports));
		dest.writeInt(writable ? 1 : 0);
		dest.writeInt(aclWritable ? 1 : 0);
		dest.writeString(capabilities.toString());
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	/**
	 * Returns the text of a reported text property, <code>null</code> if it's missing or empty.
	 */
	private static String text(DavProperty property)
	{
		return property instanceof TextProperty && (property.getStatus() == 200 || property.getStatus() == 0) && !((TextProperty) property).isEmpty()
			? ((TextProperty) property).getText() : null;
	}


	/**
	 * Takes the component names the server reported. Unknown names are skipped.
	 */
	private void setComponents(Iterable<String> names)
	{
		components = EnumSet.noneOf(ComponentType.class);
		for (String name : names)
		{
			try
			{
				components.add(ComponentType.valueOf(name.toUpperCase(Locale.ENGLISH)));
			}
			catch (IllegalArgumentException e)
			{
				// a component type the app doesn't know
			}
		}
	}


	/**
	 * A calendar without a display name is named after the last segment of its path.
	 */
	private void fixDisplayName()
	{
		if (displayName == null || displayName.length() == 0)
		{
			String path = URI.create(uri).getPath();
			path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			displayName = path.substring(path.lastIndexOf('/') + 1);
		}
	}


	@Override
	public Uri getUri()
	{
		return Uri.parse(uri);
	}


	@Override
	public String getDisplayName()
	{
		return displayName;
	}


	@Override
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}


	@Override
	public Integer getColor()
	{
		return color;
	}


	@Override
	public void setColor(int color)
	{
		this.color = color;
	}


	@Override
	public boolean supportsComponent(ComponentType component)
	{
		return components == null || components.isEmpty() || components.contains(component);
	}


	@Override
	public boolean hasComponent(ComponentType component)
	{
		return components != null && components.size() == 1 && components.contains(component);
	}


	@Override
	public boolean supportsReport(AttributeName report)
	{
		return reports.contains(report.toString());
	}


	@Override
	public String getSyncToken()
	{
		return syncToken;
	}


	@Override
	public String getPushTopic()
	{
		return pushTopic;
	}


	@Override
	public CalendarCapabilities getDefaultSettings()
	{
		return capabilities;
	}


	@Override
	public Principal getOwner()
	{
		return owner;
	}


	@Override
	public boolean hasPrivilege(Privilege privilege)
	{
		switch (privilege)
		{
			case write_acl:
				return aclWritable;
			case all:
				return writable && aclWritable;
			default:
				return writable;
		}
	}


	/**
	 * Returns the resource-id of the calendar, which is the same for all URLs the calendar is found under, or <code>null</code>.
	 */
	public String getResourceId()
	{
		return resourceId;
	}


	/**
	 * Returns the URI new events can be POSTed to (add-member), <code>null</code> if the calendar has none.
	 */
	public URI getCollectionUri()
	{
		return collectionUri == null ? null : URI.create(collectionUri);
	}


	/**
	 * Returns the push transports of the calendar by their URIs, <code>null</code> if it has none.
	 */
	public Map<URI, TransportSettings> getPushTransports()
	{
		return pushTransports;
	}


	/**
	 * Returns the URI to subscribe to push messages at, <code>null</code> if the calendar has none.
	 */
	public URI getPushUri()
	{
		return pushUri == null ? null : URI.create(pushUri);
	}


	/**
	 * Calendars are equal when their URLs are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		return o instanceof CalDavCalendarResource && uri.equals(((CalDavCalendarResource) o).uri);
	}


	@Override
	public int hashCode()
	{
		return uri.hashCode();
	}
}
