/*
 * Turns the calendar-data text of one multistatus entry into a VCalendar and stores it in the
 * parent's prefetchedCalendars map, keyed by the entry's URI string. All calls share the parent's
 * single ContentLineReader. The first call creates it, and later calls only point it at the new
 * data. Entries are skipped without being marked handled when the etag or the data is missing, the
 * data is empty, the etag status is neither 200 nor 0, or the URI ends in "/".
 */
package caldav;

import android.text.TextUtils;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.TextProperty;

import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.exceptions.VCardParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.dmfs.norvavo.icalendar.VCalendar;
import org.dmfs.utils.StringUtils;

class CalendarDataHandler implements PropertyFilter
{
	final CalDavSync parent;


	CalendarDataHandler(CalDavSync parent)
	{
		this.parent = parent;
	}


	@Override
	public boolean handle(DavMultistatus resource)
	{
		try
		{
			TextProperty calendarData = (TextProperty) resource.getProperty("calendar-data",
					"urn:ietf:params:xml:ns:caldav");
			TextProperty eTag = (TextProperty) resource.getProperty("getetag");
			// An etag status of 0 is accepted along with 200. A URI ending in "/" is a collection
			// rather than a calendar object.
			if (eTag == null || calendarData == null
					|| calendarData.isEmpty()
					|| eTag.getStatus() != 200 && eTag.getStatus() != 0
					|| resource.getUri().toString().endsWith("/"))
			{
				// Returning true without markHandled keeps the XML traversal going and leaves this
				// entry unprocessed.
				return true;
			}

			ByteArrayInputStream str = new ByteArrayInputStream(calendarData.getText().getBytes());
			// The reader is created once and reused, so its stream must be replaced before every
			// parse.
			if (parent.parser == null)
			{
				parent.parser = new ContentLineReader(str, "UTF-8", 31);
			}
			else
			{
				parent.parser.setStream(str);
			}

			VCalendar vCalendar = null;
			try
			{
				vCalendar = (VCalendar) CalendarFactory
						.create(parent.parser, 95);
			}
			catch (InstantiationException e)
			{
				e.printStackTrace();
			}
			catch (VCardParseException e)
			{
				e.printStackTrace();
			}

			// A parse failure leaves vCalendar null, so nothing is stored, but the entry is still
			// marked handled below.
			if (vCalendar != null)
			{
				String eTagValue = eTag.getText();
				if (!TextUtils.isEmpty(eTagValue))
				{
					// The unquoted etag is kept in the calendar's PRODID field so it travels with
					// the prefetched object.
					vCalendar.setProdId(StringUtils.unquote(eTagValue));
				}
				parent.prefetchedCalendars.put(resource.getUri().toString(), vCalendar);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// ignore
			e.printStackTrace();
		}
		catch (IOException e)
		{
			// ignore
			e.printStackTrace();
		}

		// mark this resource as processed
		resource.markHandled();

		// continue traversing the XML
		return true;
	}
}
