package h.a.r.b.m;

import h.a.r.b.j;
import h.a.r.b.l;

import java.io.Serializable;


/**
 * The state of an interactive grant after the user was redirected. It is sent back from the authorization fragment.
 */
public final class a_2 implements Serializable
{
	private final l mGrant;


	public a_2(l grant)
	{
		mGrant = grant;
	}


	/**
	 * Returns the grant, ready to get its token. It keeps the flow of the client it was made with.
	 */
	public l a(j client)
	{
		return mGrant;
	}
}
