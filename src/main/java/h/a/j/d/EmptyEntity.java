/*
 * A request entity with no content type and no content, shared through one instance.
 */
package h.a.j.d;

import h.a.j.a.b_2;

import java.io.OutputStream;


/**
 * No entity.
 */
public final class EmptyEntity implements b_2
{
	public final static EmptyEntity a = new EmptyEntity();


	@Override
	public String a()
	{
		// The null content type is how a request signals that it has no entity.
		return null;
	}


	@Override
	public void a(OutputStream out)
	{
	}
}
