package h.a.j.a;

import java.io.IOException;


/**
 * Handles a response.
 */
public interface f_2<T>
{
	T a(d_2 response) throws IOException, h.a.j.e.c_2;
}
