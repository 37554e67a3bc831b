/*
 * Immutable holder of one token response: getAuthToken returns the access token, getSecret the
 * refresh token and getExpiration the expiry date, all exactly as passed in.
 */
package h.a.r.b;

import java.util.Date;


/**
 * An OAuth2 access token with its refresh token.
 */
public final class OAuth2AccessToken
{
	private final String mAccessToken;
	private final String mRefreshToken;
	private final Date mExpiration;


	public OAuth2AccessToken(String accessToken, String refreshToken, Date expiration)
	{
		mAccessToken = accessToken;
		mRefreshToken = refreshToken;
		mExpiration = expiration;
	}


	public CharSequence getAuthToken()
	{
		return mAccessToken;
	}


	public CharSequence getSecret()
	{
		return mRefreshToken;
	}


	public Date getExpiration()
	{
		return mExpiration;
	}
}
