/*
 * Runs an authorization code flow in steps. The constructor creates and initializes the client's
 * flow, a() builds the page URL, a(String) keeps the redirect the user came back with, and
 * a(executor) feeds that redirect to the flow and reads the tokens, so a(String) has to come
 * before the token call.
 */
package h.a.r.b.b;

import h.a.r.b.OAuth2AccessToken;
import h.a.r.b.OAuth2Client;
import h.a.r.b.InteractiveGrant;

import java.io.IOException;
import java.util.Date;

import lib.core.oauth.OAuth2Flow;
import lib.core.oauth.exceptions.OAuthCancelException;
import lib.core.oauth.exceptions.OAuthException;


/**
 * An OAuth2 authorization code grant with extra parameters (like <code>prompt=login</code>) for the authorization page.
 */
public final class b_2 implements InteractiveGrant
{
	private final OAuth2Flow mFlow;
	private final String mParameters;
	private String mRedirect;


	public b_2(OAuth2Client client, String scope, String parameters)
	{
		mFlow = client.a(scope);
		mFlow.init();
		mParameters = parameters;
	}


	@Override
	public String a()
	{
		try
		{
			// The extra parameters are joined to the flow's URL with "&". Flow errors become
			// IllegalStateException because a() declares no checked exception.
			return mFlow.processUrl(null) + "&" + mParameters;
		}
		catch (OAuthException | OAuthCancelException e)
		{
			throw new IllegalStateException(e);
		}
	}


	@Override
	public String b()
	{
		return mFlow.getRedirectUri();
	}


	@Override
	public h.a.r.b.m.RedirectedGrantState a(String redirect)
	{
		mRedirect = redirect;
		return new h.a.r.b.m.RedirectedGrantState(this);
	}


	@Override
	public OAuth2AccessToken a(h.a.j.a.c_2 executor) throws IOException, h.a.j.e.ProtocolRefusedException
	{
		try
		{
			mFlow.processUrl(mRedirect);
			mFlow.setExecutor(executor);
			return new OAuth2AccessToken(mFlow.getAccessCode(), mFlow.getRefreshToken(), new Date(System.currentTimeMillis() + mFlow.getExpiresIn()));
		}
		catch (OAuthException | OAuthCancelException e)
		{
			// Both flow exceptions reach the caller as ProtocolRefusedException with the same
			// message and the original as cause.
			throw new h.a.j.e.ProtocolRefusedException(e.getMessage(), e);
		}
	}
}
