package h.a.j.a;

import h.a.j.g.h_2;


/**
 * An HTTP request: its method, headers and entity, and the handler of its response.
 */
public interface a_2<T>
{
	h_2 a();

	h.a.j.a_2 b();

	b_2 c();

	/**
	 * Returns the handler of the given response.
	 */
	f_2<T> a(d_2 response);
}
