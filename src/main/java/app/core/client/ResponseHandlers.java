package app.core.client;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.client.xml.parser.ProviderCollector;
import app.client.xml.parser.ProviderParseException;
import app.client.xml.parser.ProviderParser;
import app.core.client.errors.AuthFailureException;
import app.core.client.errors.HttpStatusException;
import app.core.client.errors.NotFoundException;
import app.core.client.errors.ResponseFailedException;
import app.core.dav.ClientOptions;
import app.core.dav.MultistatusResult;
import app.dav.props.DavProperties;
import app.dav.props.MultiStatus;


/**
 * Turns the response to a WebDAV request into its result.
 */
public final class ResponseHandlers
{

	private ResponseHandlers()
	{
	}


	/**
	 * Returns a handler that reads a multistatus response.
	 */
	public static ResponseHandlers create()
	{
		return new ResponseHandlers();
	}


	/**
	 * Reads the multistatus of the response to a request to the given URI. Any other status than 207 ends in an exception.
	 */
	public MultistatusResult handle(URI uri, ClientOptions options, HttpResponse response) throws ResponseFailedException, HttpStatusException
	{
		int status = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		if (status != 207)
		{
			release(entity);
			String message = uri + " answered " + response.getStatusLine();
			if (status == 401)
			{
				throw new AuthFailureException(status, message);
			}
			if (status == 404 || status == 410)
			{
				throw new NotFoundException(status, message);
			}
			throw new HttpStatusException(status, message);
		}
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			ContentType contentType = ContentType.get(entity);
			parser.setInput(entity.getContent(), contentType == null || contentType.getCharset() == null ? null : contentType.getCharset().name());
			MultiStatus multiStatus = new ProviderParser(parser, options.getSettings()).parse(DavProperties.multistatusProp, null,
				new ProviderCollector());
			if (multiStatus == null)
			{
				throw new ProviderParseException("empty response");
			}
			multiStatus.resolveHrefs(uri);
			return new MultistatusResult(multiStatus, entity);
		}
		catch (XmlPullParserException | ProviderParseException | IOException | RuntimeException e)
		{
			release(entity);
			throw new ResponseFailedException("can't read the response of " + uri, e);
		}
	}


	/**
	 * Frees the connection of a response. The body is consumed through the entity, because a decoding wrapper (gzip) could not be opened
	 * again at its end.
	 */
	@SuppressWarnings("deprecation")
	private static void release(HttpEntity entity)
	{
		try
		{
			if (entity != null)
			{
				entity.consumeContent();
			}
		}
		catch (IOException e)
		{
			// the connection is closed then
		}
	}
}
