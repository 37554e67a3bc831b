package h.a.j.d;

import h.a.j.a.b_2;

import java.io.OutputStream;


/**
 * No entity.
 */
public final class f_2 implements b_2
{
	public final static f_2 a = new f_2();


	@Override
	public String a()
	{
		return null;
	}


	@Override
	public void a(OutputStream out)
	{
	}
}
