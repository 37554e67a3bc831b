/*
 * Wraps a request and adds one header to it while leaving the method, entity and response handling
 * to the wrapped request. Wrappers can be stacked, with each one adding its own header.
 */
package h.a.j.f;

import h.a.j.a.a_2;
import h.a.j.a.b_2;
import h.a.j.a.d_2;
import h.a.j.a.f_2;
import h.a.j.g.h_2;


/**
 * A request with one more header than the request it decorates.
 */
public final class HeaderRequest<T> implements a_2<T>
{
	private final a_2<T> mDelegate;
	private final String mName;
	private final String mValue;


	public HeaderRequest(a_2<T> delegate, String name, String value)
	{
		mDelegate = delegate;
		mName = name;
		mValue = value;
	}


	@Override
	public h_2 a()
	{
		return mDelegate.a();
	}


	@Override
	public h.a.j.a_2 b()
	{
		// The delegate's headers are copied with this header added. Because the copy is a map
		// keyed by exact name, a header the delegate already set under the same name is replaced,
		// and the copy keeps the delegate's order.
		return mDelegate.b().a(mName, mValue);
	}


	@Override
	public b_2 c()
	{
		return mDelegate.c();
	}


	@Override
	public f_2<T> a(d_2 response)
	{
		return mDelegate.a(response);
	}
}
