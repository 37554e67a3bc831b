package h.a.i;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for response entities.
 */
public final class ResponseEntities
{
	private ResponseEntities()
	{
	}


	/**
	 * Whether the entity has the media type of the given content type.
	 */
	public static boolean a(ResponseEntity entity, MediaType contentType)
	{
		return entity != null && contentType.a(entity.getContentType());
	}


	/**
	 * Reads the content of the entity to its end and closes it, to discard it.
	 */
	public static void b(ResponseEntity entity)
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
