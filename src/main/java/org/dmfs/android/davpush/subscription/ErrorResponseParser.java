/*
 * Reads a 403 DAV-Push error body as XML and returns the invalid topics from its
 * subscription-error element. A missing entity, stream or content type is reported as
 * ProtocolViolationException, as is any XML failure. Only IOException and
 * ProtocolViolationException reach the caller.
 */
package org.dmfs.android.davpush.subscription;

import app.client.xml.parser.ProviderCollector;
import app.client.xml.parser.ProviderParseException;
import app.client.xml.parser.ProviderParser;
import h.a.i.ResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A response parser that parses DAV-Push errors.
 * 
 */
public class ErrorResponseParser implements ResponseParser<Set<String>>
{
	@Override
	public Set<String> a(h.a.i.ClientResponse aResponse) throws h.a.i.a.ProtocolViolationException, IOException
	{
		h.a.i.ResponseEntity entity = aResponse.a();
		if (entity == null)
		{
			// The same exception is used when either the entity or its stream is absent.
			throw new h.a.i.a.ProtocolViolationException("did not receive any content");
		}
		InputStream content = entity.a();
		if (content == null)
		{
			throw new h.a.i.a.ProtocolViolationException("did not receive any content");
		}
		try
		{
			h.a.i.MediaType contentType = entity.getContentType();
			if (contentType == null)
			{
				throw new h.a.i.a.ProtocolViolationException("response didn't contain a content-type");
			}
			String charset = contentType.b("UTF-8");
			BufferedReader reader = new BufferedReader(new InputStreamReader(content, charset));
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			// Namespace awareness gives each element its namespace URI, which the PushElements
			// keys carry.
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(reader);
			ProviderParser p = new ProviderParser(parser);
			p.setNamespace(PushElements.NAMESPACE);
			// The subscription-error key merges its invalid-topics children through
			// InvalidTopicsMerger into a single set.
			return p.parse(PushElements.subscriptionError, null, new ProviderCollector());
		}
		catch (XmlPullParserException e)
		{
			// Both parse exception types are wrapped with their cause so the method signature
			// holds.
			throw new h.a.i.a.ProtocolViolationException("error while parsing xml", e);
		}
		catch (ProviderParseException e)
		{
			throw new h.a.i.a.ProtocolViolationException("error while parsing xml", e);
		}
		finally
		{
			// Runs after success and after every throw inside the try, including the missing
			// content type case.
			content.close();
		}
	}
}
