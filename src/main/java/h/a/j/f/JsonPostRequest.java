package h.a.j.f;

import h.a.j.a.a_2;
import h.a.j.a.b_2;
import h.a.j.a.d_2;
import h.a.j.g.h_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;


/**
 * A POST request with an entity of the given content type that accepts a JSON answer.
 */
public abstract class JsonPostRequest<T> implements a_2<T>
{
	private final String mContentType;


	protected JsonPostRequest(String contentType)
	{
		mContentType = contentType;
	}


	/**
	 * Writes the entity.
	 */
	protected abstract void write(OutputStream out) throws IOException;


	@Override
	public final h_2 a()
	{
		return h.a.j.g.e_2.b;
	}


	@Override
	public final h.a.j.a_2 b()
	{
		return h.a.j.a_2.a.a("Accept", "application/json");
	}


	@Override
	public final b_2 c()
	{
		return new b_2()
		{
			@Override
			public String a()
			{
				return mContentType;
			}


			@Override
			public void a(OutputStream out) throws IOException
			{
				write(out);
			}
		};
	}


	/**
	 * Returns the body of the given response as text, empty if it has none.
	 */
	protected static String text(d_2 response) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = response.a())
		{
			byte[] buffer = new byte[4096];
			for (int read = in == null ? -1 : in.read(buffer); read >= 0; read = in.read(buffer))
			{
				body.write(buffer, 0, read);
			}
		}
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}
}
