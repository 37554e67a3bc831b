/*
 * Wraps a DavRequest as an HTTP entity. The body comes from the request's writeTo, is written into
 * a byte array when first needed and is then kept, so the length, stream and write calls all use
 * the same bytes.
 */
package app.core.client.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

import app.core.dav.requests.DavRequest;


/**
 * The body of a {@link DavRequest}, written once into a buffer so it can be sent again on retries and redirects.
 */
public final class BufferedEntity extends AbstractHttpEntity
{
	private final DavRequest<?> request;
	private final int bufferSize;
	private byte[] content;


	/**
	 * @param bufferSize
	 *            The initial size of the buffer.
	 */
	public BufferedEntity(DavRequest<?> request, int bufferSize)
	{
		this.request = request;
		this.bufferSize = bufferSize;
		setContentType("application/xml; charset=utf-8");
	}


	public DavRequest<?> getRequest()
	{
		return request;
	}


	private byte[] content() throws IOException
	{
		if (content == null)
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize);
			request.writeTo(buffer);
			content = buffer.toByteArray();
		}
		return content;
	}


	@Override
	public boolean isRepeatable()
	{
		// Each getContent call returns a new stream over the kept bytes, so a resend gets the
		// whole body again.
		return true;
	}


	@Override
	public long getContentLength()
	{
		try
		{
			return content().length;
		}
		catch (IOException e)
		{
			// On failure content stays null, so a later getContent or writeTo call runs the write
			// again and throws the exception itself.
			return -1;
		}
	}


	@Override
	public InputStream getContent() throws IOException
	{
		return new ByteArrayInputStream(content());
	}


	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		out.write(content());
	}


	@Override
	public boolean isStreaming()
	{
		return false;
	}
}
