/*
 * Wraps a ClientRequest so the response body is read fully into memory, capped at maxSize bytes,
 * before the wrapped request handles it. Method, outgoing setup and request entity pass straight
 * through; only the response step differs: the stream is drained and closed, a substitute response
 * serving the bytes goes to the wrapped request, and the parser it returns is bound to that
 * substitute.
 */
package lib.core.push.response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import h.a.i.MediaType;
import h.a.i.RequestMethod;
import h.a.i.OutgoingRequest;
import h.a.i.ClientRequest;
import h.a.i.RequestEntity;
import h.a.i.ClientResponse;
import h.a.i.ResponseEntity;
import h.a.i.ResponseParser;

/**
 * A request whose response content is read into memory, up to a maximum size, before it's handed to the wrapped request.
 */
public final class BufferedResponse<T> implements ClientRequest<T>
{
	private final ClientRequest<T> request;

	private final int maxSize;


	public BufferedResponse(ClientRequest<T> request, int maxSize)
	{
		this.request = request;
		this.maxSize = maxSize;
	}


	@Override
	public RequestMethod getMethod()
	{
		return request.getMethod();
	}


	@Override
	public void a(OutgoingRequest outgoing)
	{
		request.a(outgoing);
	}


	@Override
	public RequestEntity a()
	{
		return request.a();
	}


	@Override
	public ResponseParser<T> a(final ClientResponse response) throws h.a.i.a.ProtocolViolationException, IOException
	{
		final ResponseEntity entity = response.a();
		InputStream in = entity == null ? null : entity.a();
		final byte[] content;
		if (in == null)
		{
			// No entity or no stream leaves content null, and the substitute entity then returns a
			// null stream too.
			content = null;
		}
		else
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) >= 0)
			{
				out.write(buffer, 0, read);
				// Checked after each write, so up to 4096 bytes beyond maxSize may be held; with
				// maxSize 10000 the third full read reaches 12288 and throws, while exactly 10000
				// bytes pass.
				if (out.size() > maxSize)
				{
					in.close();
					throw new h.a.i.a.ProtocolViolationException("response is larger than " + maxSize + " bytes");
				}
			}
			in.close();
			content = out.toByteArray();
		}
		final ClientResponse buffered = new ClientResponse()
		{
			@Override
			public int getStatusCode()
			{
				return response.getStatusCode();
			}


			@Override
			public ResponseEntity a()
			{
				return entity == null ? null : new ResponseEntity()
				{
					@Override
					public MediaType getContentType()
					{
						return entity.getContentType();
					}


					@Override
					public InputStream a()
					{
						// A fresh stream on each call lets the content be read more than once.
						return content == null ? null : new ByteArrayInputStream(content);
					}
				};
			}
		};
		final ResponseParser<T> parser = request.a(buffered);
		// The returned parser ignores its argument and parses the buffered response, since the
		// original stream is already closed.
		return parser == null ? null : new ResponseParser<T>()
		{
			@Override
			public T a(ClientResponse ignored) throws h.a.i.a.ProtocolViolationException, IOException
			{
				return parser.a(buffered);
			}
		};
	}
}
