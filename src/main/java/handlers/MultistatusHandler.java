package handlers;

import android.util.Xml;

import http.ResponseHandler;

import multistatus.Multistatus;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import responses.DavResponse;


/**
 * A PROPFIND (depth 0) for the current user principal, read as a {@link Multistatus}. A reply other than 207 Multi-Status gives no
 * responses.
 */
public final class MultistatusHandler implements ResponseHandler<Multistatus>
{
	private final static String DAV = "DAV:";


	@Override
	public HttpUriRequest request(URI uri)
	{
		return RequestBuilder.create("PROPFIND")
			.setUri(uri)
			.addHeader("Depth", "0")
			.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"utf-8\"?><d:propfind xmlns:d=\"DAV:\"><d:prop><d:current-user-principal/></d:prop></d:propfind>",
				ContentType.create("application/xml", "UTF-8")))
			.build();
	}


	@Override
	public Multistatus handle(HttpResponse response) throws IOException
	{
		List<DavResponse> responses = new ArrayList<>();
		if (response.getStatusLine().getStatusCode() != 207 || response.getEntity() == null)
		{
			return new Multistatus(responses);
		}
		URI base = URI.create(response.getFirstHeader("Content-Location") == null ? "" : response.getFirstHeader("Content-Location").getValue());
		try (InputStream in = response.getEntity().getContent())
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, null);
			String href = null;
			int status = -1;
			Map<String, Integer> propertyStatus = new HashMap<>();
			List<String> properties = new ArrayList<>();
			boolean inPropstat = false;
			boolean inProp = false;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				String name = DAV.equals(parser.getNamespace()) ? parser.getName() : null;
				if (event == XmlPullParser.START_TAG)
				{
					if (inProp && parser.getDepth() == 5)
					{
						properties.add(parser.getNamespace() + parser.getName());
					}
					else if ("response".equals(name))
					{
						href = null;
						status = -1;
						propertyStatus = new HashMap<>();
					}
					else if ("href".equals(name) && parser.getDepth() == 3)
					{
						href = parser.nextText().trim();
					}
					else if ("propstat".equals(name))
					{
						inPropstat = true;
						properties.clear();
					}
					else if ("prop".equals(name) && inPropstat)
					{
						inProp = true;
					}
					else if ("status".equals(name))
					{
						// "HTTP/1.1 200 OK"
						int code = Integer.parseInt(parser.nextText().trim().split(" ")[1]);
						if (inPropstat)
						{
							for (String property : properties)
							{
								propertyStatus.put(property, code);
							}
						}
						else
						{
							status = code;
						}
					}
				}
				else if (event == XmlPullParser.END_TAG)
				{
					if ("prop".equals(name))
					{
						inProp = false;
					}
					else if ("propstat".equals(name))
					{
						inPropstat = false;
					}
					else if ("response".equals(name) && href != null)
					{
						responses.add(new DavResponse(base, URI.create(href), status, propertyStatus));
					}
				}
			}
		}
		catch (XmlPullParserException | RuntimeException e)
		{
			throw new IOException("Invalid multistatus", e);
		}
		return new Multistatus(responses);
	}
}
