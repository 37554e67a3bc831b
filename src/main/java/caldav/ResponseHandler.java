/*
 * Sorts each multistatus entry of a CalDAV listing into the parent's removedUrls, changedUrls or
 * updatedUrls sets, and records accepted etags in resolvedUrls. The collection's own URI is
 * skipped. A 507 status sets parent.flagged. A 404 status counts as removed. A 201 or 0 status
 * counts as new. Any other status counts as changed. New and changed entries are only taken when
 * parent.resourceStore does not already hold the URL, and only after a content-type check that
 * accepts text/calendar with a matching component parameter. Content types that cannot be parsed
 * are let through.
 */
package caldav;

import android.text.TextUtils;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.TextProperty;

import app.sync.log.Log2;

import org.dmfs.utils.StringUtils;

class ResponseHandler implements PropertyFilter
{
	final CalDavSync parent;
	final String component;
	final String changeTag;

	ResponseHandler(CalDavSync parent, String component, String changeTag)
	{
		this.parent = parent;
		this.component = component;
		this.changeTag = changeTag;
	}


	@Override
	public boolean handle(DavMultistatus resource)
	{
		// The listing includes the collection itself, which is never an item to sync.
		if (parent.baseUri.equals(resource.getUri()))
		{
			Log2.info("org.dmfs.dav.CalDav", "ignoring collection uri");
			return true;
		}

		String url = resource.getUri().toString();
		DavProperty eTagProperty = resource.getProperty("getetag");

		// The log reads 507 as "more to come", and parent.flagged records that for the caller. The
		// entry is not marked handled.
		if (resource.getStatus() == 507)
		{
			Log2.debug("org.dmfs.dav.CalDav", "more to come");
			parent.flagged = true;
			return true;
		}

		// Except for deletions, an entry needs an etag whose status is 200 or 0. Otherwise it is
		// skipped without being marked handled.
		if (resource.getStatus() != 404 && (eTagProperty == null || eTagProperty.getStatus() != 200 && eTagProperty.getStatus() != 0))
		{
			return true;
		}

		if (resource.getStatus() == 404)
		{
			// deleted resource
			Log2.debug("org.dmfs.dav.CalDav", "removed item: " + url.substring(url.lastIndexOf('/') + 1) + " "
					+ resource.getStatus());
			// Removal is recorded even when the URL was never seen before. The resourceStore entry
			// is dropped too, so a later re-creation at the same URL is no longer ignored.
			parent.removedUrls.add(url);

			if (parent.resourceStore != null && parent.resourceStore.hasResource(url))
			{
				// remove the url -> removed from ignore list
				parent.resourceStore.removeResource(url);
			}
		}
		else if (resource.getStatus() != 201 && resource.getStatus() != 0)
		{
			// changed resource

			if (resource.getStatus() == 200
					&& (parent.resourceStore == null || !parent.resourceStore.hasResource(url)))
			{
				// Only status 200 reaches here. Any other status besides 404, 201 and 0 falls
				// through with nothing recorded, but the entry is still marked handled.
				DavProperty mimeTypeProperty = resource.getProperty("getcontenttype");
				if (mimeTypeProperty != null && mimeTypeProperty instanceof TextProperty
						&& mimeTypeProperty.getStatus() == 200)
				{
					String mimeType = ((TextProperty) mimeTypeProperty).getText();
					// check the content-type and its component parameter
					try
					{
						ContentType contentType = new ContentType(mimeType);

						// A non-calendar resource returns before markHandled, so it stays
						// unhandled and nothing is recorded for it.
						if (!"text/calendar".equalsIgnoreCase(contentType.mimeType))
						{
							Log2.warn("org.dmfs.dav.CalDav",
									"ignoring resource " + url.substring(url.lastIndexOf('/') + 1)
											+ " with invalid content type " + contentType.mimeType);
							return true;
						}

						ContentType.Parameter componentParameter = contentType.getParameter("component");
						// The filter applies only when both the handler's component and the
						// server's parameter are present. For example, component "VTODO" against a
						// parameter "VEVENT" skips the entry, while a missing parameter lets it
						// pass.
						if (componentParameter != null && component != null
								&& !component.equalsIgnoreCase(componentParameter.value))
						{
							Log2.warn("org.dmfs.dav.CalDav",
									"ignoring resource " + url.substring(url.lastIndexOf('/') + 1)
											+ " with wrong component type " + componentParameter.value);
							return true;
						}
					}
					catch (IllegalArgumentException e)
					{
						// can't parse the content-type. Just ignore it
						Log2.warn("org.dmfs.dav.CalDav",
								"could not parse content-type: " + mimeType);
					}
				}
				// The etag is stored unquoted so it can be compared with values kept elsewhere in
				// the same form.
				String eTag = StringUtils.unquote(((TextProperty) eTagProperty).getText());
				parent.resolvedUrls.put(url, eTag);

				// With a non-empty changeTag, changed items go to updatedUrls. Without one, they
				// go to changedUrls, the same set that new items use.
				if (!TextUtils.isEmpty(changeTag))
				{
					Log2.debug("org.dmfs.dav.CalDav", "changed item: " + url.substring(url.lastIndexOf('/') + 1)
							+ " " + resource.getStatus() + " " + eTag);
					parent.updatedUrls.add(url);
				}
				else
				{
					parent.changedUrls.add(url);
				}
			}
		}
		else if (parent.resourceStore == null || !parent.resourceStore.hasResource(url))
		{
			// new resource
			String eTag = StringUtils.unquote(((TextProperty) eTagProperty).getText());

			// check the content-type and its component parameter
			DavProperty mimeTypeProperty = resource.getProperty("getcontenttype");
			// Same content-type and component filter as in the changed branch, applied before the
			// etag is recorded.
			if (mimeTypeProperty != null && mimeTypeProperty instanceof TextProperty
					&& mimeTypeProperty.getStatus() == 200)
			{
				String mimeType = ((TextProperty) mimeTypeProperty).getText();
				try
				{
					ContentType contentType = new ContentType(mimeType);

					if (!"text/calendar".equalsIgnoreCase(contentType.mimeType))
					{
						Log2.warn("org.dmfs.dav.CalDav",
								"ignoring resource " + url.substring(url.lastIndexOf('/') + 1)
										+ " with invalid content type " + contentType.mimeType);
						return true;
					}

					ContentType.Parameter componentParameter = contentType.getParameter("component");
					if (componentParameter != null && component != null
							&& !component.equalsIgnoreCase(componentParameter.value))
					{
						Log2.warn("org.dmfs.dav.CalDav",
								"ignoring resource " + url.substring(url.lastIndexOf('/') + 1)
										+ " with wrong component type " + componentParameter.value);
						return true;
					}
				}
				catch (IllegalArgumentException e)
				{
					// can't parse the content-type. Just ignore it
					Log2.warn("org.dmfs.dav.CalDav",
							"could not parse content-type: " + mimeType);
				}
			}

			// The etag is recorded only after the filter passes, so rejected resources leave no
			// trace in resolvedUrls.
			parent.resolvedUrls.put(url, eTag);

			// For new items, changeTag only decides whether a log line is written. New items
			// always go into changedUrls below.
			if (!TextUtils.isEmpty(changeTag))
			{
				Log2.debug("org.dmfs.dav.CalDav", "new item: " + url.substring(url.lastIndexOf('/') + 1) + " "
						+ resource.getStatus() + " " + eTag);
			}

			parent.changedUrls.add(url);
		}

		// mark this resource as processed
		resource.markHandled();

		// continue traversing the XML
		return true;
	}
}
