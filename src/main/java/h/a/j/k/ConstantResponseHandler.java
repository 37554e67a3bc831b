package h.a.j.k;

import h.a.j.a.d_2;
import h.a.j.a.f_2;


/**
 * A response handler that returns a given value whatever the response.
 */
public final class ConstantResponseHandler<T> implements f_2<T>
{
	private final T mValue;


	public ConstantResponseHandler(T value)
	{
		mValue = value;
	}


	@Override
	public T a(d_2 response)
	{
		return mValue;
	}
}
