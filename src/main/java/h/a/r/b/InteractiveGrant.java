package h.a.r.b;

import java.io.IOException;
import java.io.Serializable;


/**
 * An OAuth2 grant that needs the user: it gives the page to authorize at and, once the user was redirected, the token.
 */
public interface InteractiveGrant extends Serializable
{
	/**
	 * The URL of the authorization page.
	 */
	String a();

	/**
	 * The redirect URI this grant waits for.
	 */
	String b();

	/**
	 * Returns the state of this grant after the user was redirected to the given URL.
	 */
	h.a.r.b.m.RedirectedGrantState a(String redirect);

	/**
	 * Gets the token through the given executor.
	 */
	OAuth2AccessToken a(h.a.j.a.c_2 executor) throws IOException, h.a.j.e.c_2, h.a.j.e.ProtocolRefusedException;
}
