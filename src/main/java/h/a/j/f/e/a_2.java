/*
 * Sets a User-Agent header on each request before it goes to the delegate executor, wrapping the
 * request in HeaderRequest.
 */
package h.a.j.f.e;

import h.a.j.a.c_2;
import h.a.j.f.HeaderRequest;
import h.a.j.n.m;

import java.io.IOException;
import java.net.URI;


/**
 * Sends every request with the User-Agent of the given product.
 */
public final class a_2 implements c_2
{
	private final c_2 mDelegate;
	private final m mProduct;


	public a_2(c_2 delegate, m product)
	{
		mDelegate = delegate;
		mProduct = product;
	}


	@Override
	public <T> T a(URI uri, h.a.j.a.a_2<T> request) throws IOException, h.a.j.e.c_2
	{
		// A fresh builder is made on each call. Whatever it holds after mProduct.a(...) becomes
		// the header value and replaces any User-Agent the request already set.
		StringBuilder userAgent = new StringBuilder();
		mProduct.a(userAgent);
		return mDelegate.a(uri, new HeaderRequest<>(request, "User-Agent", userAgent.toString()));
	}
}
