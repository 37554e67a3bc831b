package h.a.i;

import java.io.IOException;

/**
 * Turns a response into a result.
 */
public interface l<T>
{
	public T a(i response) throws h.a.i.a.e_2, IOException;
}
