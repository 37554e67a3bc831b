package app.core.dav.requests;

import java.io.IOException;
import java.io.OutputStream;

import app.client.xml.ColumnKeys;
import app.core.dav.ClientOptions;
import app.dav.props.Depth;
import app.http.HttpMethod;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter;
import xml.serial.SerializerContext;


/**
 * A WebDAV request whose body is an XML document written from an object.
 */
public abstract class DavRequest<T>
{
	private final ClientOptions options;
	private final HttpMethod method;
	private final Depth depth;
	private final ColumnKeys<T> rootKey;

	/**
	 * The object the body is written from.
	 */
	final T body;


	DavRequest(ClientOptions options, HttpMethod method, Depth depth, ColumnKeys<T> rootKey, T body)
	{
		this.options = options;
		this.method = method;
		this.depth = depth;
		this.rootKey = rootKey;
		this.body = body;
	}


	public ClientOptions getOptions()
	{
		return options;
	}


	public HttpMethod getMethod()
	{
		return method;
	}


	/**
	 * Returns the value of the Depth header, <code>null</code> for requests without one.
	 */
	public Depth getDepth()
	{
		return depth;
	}


	/**
	 * Writes the body as UTF-8 encoded XML document.
	 */
	public void writeTo(OutputStream out) throws IOException
	{
		try
		{
			SerializerContext context = new SerializerContext(ColumnKeys.KEY);
			new SerializationWriter().setOutput(context, out, "UTF-8").writeDocument(context, rootKey, body);
		}
		catch (SerializationException e)
		{
			throw new IOException("can't write " + method + " request", e);
		}
	}
}
