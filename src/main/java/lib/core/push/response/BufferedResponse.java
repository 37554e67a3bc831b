package lib.core.push.response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import h.a.i.a_2;
import h.a.i.c_2;
import h.a.i.e_2;
import h.a.i.f_2;
import h.a.i.g_2;
import h.a.i.i;
import h.a.i.j;
import h.a.i.l;

/**
 * A request whose response content is read into memory, up to a maximum size, before it's handed to the wrapped request.
 */
public final class BufferedResponse<T> implements f_2<T>
{
	private final f_2<T> request;

	private final int maxSize;


	public BufferedResponse(f_2<T> request, int maxSize)
	{
		this.request = request;
		this.maxSize = maxSize;
	}


	@Override
	public c_2 getMethod()
	{
		return request.getMethod();
	}


	@Override
	public void a(e_2 outgoing)
	{
		request.a(outgoing);
	}


	@Override
	public g_2 a()
	{
		return request.a();
	}


	@Override
	public l<T> a(final i response) throws h.a.i.a.e_2, IOException
	{
		final j entity = response.a();
		InputStream in = entity == null ? null : entity.a();
		final byte[] content;
		if (in == null)
		{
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
				if (out.size() > maxSize)
				{
					in.close();
					throw new h.a.i.a.e_2("response is larger than " + maxSize + " bytes");
				}
			}
			in.close();
			content = out.toByteArray();
		}
		final i buffered = new i()
		{
			@Override
			public int getStatusCode()
			{
				return response.getStatusCode();
			}


			@Override
			public j a()
			{
				return entity == null ? null : new j()
				{
					@Override
					public a_2 getContentType()
					{
						return entity.getContentType();
					}


					@Override
					public InputStream a()
					{
						return content == null ? null : new ByteArrayInputStream(content);
					}
				};
			}
		};
		final l<T> parser = request.a(buffered);
		return parser == null ? null : new l<T>()
		{
			@Override
			public T a(i ignored) throws h.a.i.a.e_2, IOException
			{
				return parser.a(buffered);
			}
		};
	}
}
