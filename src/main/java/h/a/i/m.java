package h.a.i;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for response entities.
 */
public final class m
{
	private m()
	{
	}


	/**
	 * Whether the entity has the media type of the given content type.
	 */
	public static boolean a(j entity, a_2 contentType)
	{
		return entity != null && contentType.a(entity.getContentType());
	}


	/**
	 * Reads the content of the entity to its end and closes it, to discard it.
	 */
	public static void b(j entity)
	{
		try
		{
			InputStream in = entity == null ? null : entity.a();
			if (in != null)
			{
				try
				{
					byte[] buffer = new byte[4096];
					while (in.read(buffer) >= 0)
					{
					}
				}
				finally
				{
					in.close();
				}
			}
		}
		catch (IOException e)
		{
			// the content is dropped anyway
		}
	}
}
