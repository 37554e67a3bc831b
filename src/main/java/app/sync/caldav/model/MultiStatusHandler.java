package app.sync.caldav.model;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.client.util.IntegerFormat;


/**
 * Reads a DAV:multistatus with a namespace aware SAX parser. Each response is given to the {@link PropertyFilter}, responses it doesn't
 * mark as handled are kept. The properties of the request are filled with the values of the last response that reports them.
 */
public class MultiStatusHandler extends DefaultHandler
{
	private final URI baseUri;
	private PropertyFilter filter;
	private Set<DavProperty> properties = Collections.emptySet();
	private final List<DavMultistatus> responses = new ArrayList<DavMultistatus>(32);
	private String syncToken;
	private boolean ignoreResponses = false;

	/**
	 * The number of open elements: 1 is the multistatus, 2 a response, 3 a propstat, 4 its prop and 5 a property.
	 */
	private int depth = 0;
	private DavMultistatus response;
	private final List<DavProperty> propstat = new ArrayList<DavProperty>(16);
	private int propstatStatus;
	private DavProperty property;
	private final StringBuilder text = new StringBuilder(64);


	/**
	 * @param baseUri
	 *            The URI of the request, which relative hrefs are resolved against.
	 */
	public MultiStatusHandler(URI baseUri)
	{
		this.baseUri = baseUri;
	}


	public void setPropertyFilter(PropertyFilter filter)
	{
		this.filter = filter;
	}


	/**
	 * Sets the properties of the request, which receive the values reported for them.
	 */
	public void setProperties(Set<DavProperty> properties)
	{
		this.properties = properties;
	}


	/**
	 * Returns the responses that have not been marked as handled.
	 */
	public Iterator<DavMultistatus> getResponses()
	{
		return responses.iterator();
	}


	/**
	 * Returns the sync-token of a sync-collection response or <code>null</code>.
	 */
	public String getResponseUrl()
	{
		return syncToken;
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		++depth;
		text.setLength(0);
		if (depth == 2 && "response".equals(localName))
		{
			response = new DavMultistatus();
		}
		else if (depth == 3 && "propstat".equals(localName))
		{
			propstat.clear();
			propstatStatus = 0;
		}
		else if (depth == 5 && response != null)
		{
			property = DavProperty.create(localName, uri);
			propstat.add(property);
		}
		else if (depth > 5 && property != null)
		{
			property.startElement(uri, localName, attributes, depth - 5);
		}
	}


	@Override
	public void characters(char[] ch, int start, int length)
	{
		if (depth >= 5 && property != null)
		{
			property.characters(ch, start, length, depth - 5);
		}
		else
		{
			text.append(ch, start, length);
		}
	}


	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if (depth > 5 && property != null)
		{
			property.endElement(uri, localName, depth - 5);
		}
		else if (depth == 5)
		{
			property = null;
		}
		else if (depth == 4 && "status".equals(localName))
		{
			propstatStatus = status(text.toString());
		}
		else if (depth == 3 && response != null)
		{
			if ("href".equals(localName) && response.uri == null)
			{
				response.uri = resolve(text.toString().trim());
			}
			else if ("status".equals(localName))
			{
				response.status = status(text.toString());
			}
			else if ("propstat".equals(localName))
			{
				for (DavProperty p : propstat)
				{
					p.status = propstatStatus;
					response.addProperty(p);
				}
			}
		}
		else if (depth == 2)
		{
			if ("response".equals(localName) && response != null)
			{
				endResponse(response);
				response = null;
			}
			else if ("sync-token".equals(localName))
			{
				syncToken = text.toString().trim();
			}
		}
		text.setLength(0);
		--depth;
	}


	private void endResponse(DavMultistatus response)
	{
		if (ignoreResponses)
		{
			return;
		}
		for (DavProperty requested : properties)
		{
			DavProperty reported = response.getProperty(requested.getName(), requested.getNamespace());
			if (reported != null && reported.getClass() == requested.getClass())
			{
				requested.copyFrom(reported);
			}
		}
		if (filter != null)
		{
			ignoreResponses = !filter.handle(response);
		}
		if (!response.handled)
		{
			responses.add(response);
		}
	}


	/**
	 * Resolves an href against the request URI. Hrefs that are not valid URIs (some servers don't escape spaces) are escaped first.
	 */
	private URI resolve(String href)
	{
		try
		{
			return baseUri.resolve(new URI(href));
		}
		catch (URISyntaxException e)
		{
			try
			{
				return baseUri.resolve(new URI(null, null, href, null));
			}
			catch (URISyntaxException e2)
			{
				return baseUri;
			}
		}
	}


	/**
	 * Returns the code of a status line like "HTTP/1.1 200 OK", 0 if it holds none.
	 */
	private static int status(String statusLine)
	{
		try
		{
			return IntegerFormat.parse(statusLine.trim());
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}
}
