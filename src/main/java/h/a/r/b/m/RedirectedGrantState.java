package h.a.r.b.m;

import h.a.r.b.OAuth2Client;
import h.a.r.b.InteractiveGrant;

import java.io.Serializable;


/**
 * The state of an interactive grant after the user was redirected. It is sent back from the authorization fragment.
 */
public final class RedirectedGrantState implements Serializable
{
	private final InteractiveGrant mGrant;


	public RedirectedGrantState(InteractiveGrant grant)
	{
		mGrant = grant;
	}


	/**
	 * Returns the grant, ready to get its token. It keeps the flow of the client it was made with.
	 */
	public InteractiveGrant a(OAuth2Client client)
	{
		return mGrant;
	}
}
