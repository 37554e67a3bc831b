/*
 * Runs an OAuth2 authorization-code login and token refresh against fixed endpoints. init creates
 * a random state and clears earlier results; processUrl(null) then yields the login URL, and
 * processUrl with the redirect URL checks it for an error, a code and the matching state, and
 * keeps the code. Tokens are fetched lazily: the first getAccessCode, getRefreshToken or
 * getExpiresIn call posts the code to the token endpoint, and later calls reuse the stored results
 * until init clears them. refresh posts a refresh grant instead, and both grants go through
 * requestToken, which stores access token, refresh token and lifetime.
 */
package lib.core.oauth;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import lib.core.oauth.exceptions.OAuthCancelException;
import lib.core.oauth.exceptions.OAuthException;

import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * An OAuth2 authorization code grant (RFC 6749 §4.1) and the refresh of its access token (§6).
 */
public class OAuth2Flow implements Serializable
{
	private final URI authorizationEndpoint;
	private final URI tokenEndpoint;
	private final String clientId;
	private final String clientSecret;
	private final String redirectUri;
	private final String scope;
	private HttpHost proxy;
	private String state;
	private String code;
	private String accessCode;
	private String refreshToken;
	private long expiresIn;
	/**
	 * Transient, so it is null after deserialization and requestToken then builds its own
	 * connection.
	 */
	private transient h.a.j.a.c_2 executor;


	public OAuth2Flow(URI authorizationEndpoint, URI tokenEndpoint, String clientId, String clientSecret, String redirectUri, String scope)
	{
		this.authorizationEndpoint = authorizationEndpoint;
		this.tokenEndpoint = tokenEndpoint;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUri = redirectUri;
		this.scope = scope;
	}


	public String getRedirectUri()
	{
		return redirectUri;
	}


	public void setProxy(HttpHost proxy)
	{
		this.proxy = proxy;
	}


	/**
	 * Sends the token requests through the given executor instead of a plain connection.
	 */
	public void setExecutor(h.a.j.a.c_2 executor)
	{
		this.executor = executor;
	}


	/**
	 * Starts a new authorization with a new state.
	 */
	public void init()
	{
		// Both branches of processUrl read the state, so init must run before the first processUrl
		// call.
		state = Long.toHexString(new SecureRandom().nextLong());
		code = null;
		accessCode = null;
		refreshToken = null;
	}


	/**
	 * Given <code>null</code>, returns the URL of the login page. Given the redirect URL, takes the authorization code from it and returns
	 * <code>null</code>. The tokens are fetched when they are first asked for.
	 */
	public String processUrl(String url) throws OAuthException, OAuthCancelException
	{
		if (url == null)
		{
			return authorizationEndpoint + "?response_type=code&client_id=" + encode(clientId) + "&redirect_uri=" + encode(redirectUri)
				+ (scope == null ? "" : "&scope=" + encode(scope)) + "&state=" + encode(state);
		}
		Uri redirect = Uri.parse(url);
		if (redirect.getQueryParameter("error") != null)
		{
			throw new OAuthException(redirect.getQueryParameter("error"));
		}
		// A missing code or a state other than the one from init counts as a cancelled login, not
		// as a server error.
		if (redirect.getQueryParameter("code") == null || !state.equals(redirect.getQueryParameter("state")))
		{
			throw new OAuthCancelException("no authorization code for this login");
		}
		code = redirect.getQueryParameter("code");
		return null;
	}


	/**
	 * Gets a new access token for the given refresh token.
	 */
	public void refresh(String refreshToken) throws IOException, OAuthException
	{
		// Stored first so that a response without refresh_token keeps this token at the end of
		// requestToken.
		this.refreshToken = refreshToken;
		requestToken("grant_type=refresh_token&refresh_token=" + encode(refreshToken));
	}


	private void requestToken(String grant) throws IOException, OAuthException
	{
		// Client credentials go in the form body; the secret is left out when it is null.
		final byte[] body = (grant + "&client_id=" + encode(clientId) + (clientSecret == null ? "" : "&client_secret=" + encode(clientSecret)))
			.getBytes(StandardCharsets.UTF_8);
		// Without an executor, a new one is built for each request, opening connections through
		// the HTTP proxy if one is set.
		h.a.j.a.c_2 tokenExecutor = executor != null ? executor : new h.a.j.h.e_2(new h.a.j.h.a.ConnectionFactory()
		{
			@Override
			public HttpURLConnection a(URI uri) throws IOException
			{
				return (HttpURLConnection) uri.toURL().openConnection(
					proxy == null ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHostName(), proxy.getPort())));
			}
		});
		JSONObject json;
		try
		{
			json = tokenExecutor.a(tokenEndpoint, new h.a.j.f.JsonPostRequest<JSONObject>("application/x-www-form-urlencoded")
			{
				@Override
				protected void write(OutputStream out) throws IOException
				{
					out.write(body);
				}


				@Override
				public h.a.j.a.f_2<JSONObject> a(h.a.j.a.d_2 response)
				{
					return new h.a.j.a.f_2<JSONObject>()
					{
						@Override
						public JSONObject a(h.a.j.a.d_2 response) throws IOException
						{
							int status = response.c().a();
							String content = text(response);
							try
							{
								JSONObject result = new JSONObject(content);
								// An error status without an error field gets the status as error,
								// so a 500 becomes OAuthException("500") below.
								if (status >= 400 && !result.has("error"))
								{
									result.put("error", Integer.toString(status));
								}
								return result;
							}
							catch (JSONException e)
							{
								// A body that is not JSON becomes an IOException carrying the
								// status.
								throw new IOException("invalid token response (" + status + ")", e);
							}
						}
					};
				}
			});
		}
		catch (h.a.j.e.c_2 e)
		{
			// Rewrapped so callers only see IOException and OAuthException.
			throw new IOException(e.getMessage(), e);
		}
		if (json.has("error"))
		{
			throw new OAuthException(json.optString("error"));
		}
		try
		{
			accessCode = json.getString("access_token");
		}
		catch (JSONException e)
		{
			throw new IOException("invalid token response", e);
		}
		// Keeps the previous refresh token when the server sends no new one.
		refreshToken = json.optString("refresh_token", refreshToken);
		// expires_in is in seconds; a missing value counts as 3600, stored as 3600000
		// milliseconds.
		expiresIn = json.optLong("expires_in", 3600) * 1000;
	}


	/**
	 * Fetches the tokens for the authorization code, unless they are known.
	 */
	private void fetchToken() throws IOException, OAuthException, OAuthCancelException
	{
		// Only the first call after init or without a refresh posts the code; later calls return
		// the stored values.
		if (accessCode == null)
		{
			if (code == null)
			{
				throw new OAuthCancelException("not authorized");
			}
			requestToken("grant_type=authorization_code&code=" + encode(code) + "&redirect_uri=" + encode(redirectUri));
		}
	}


	public String getAccessCode() throws IOException, OAuthException, OAuthCancelException
	{
		fetchToken();
		return accessCode;
	}


	public String getRefreshToken() throws IOException, OAuthException, OAuthCancelException
	{
		fetchToken();
		return refreshToken;
	}


	/**
	 * The life time of the access token in milliseconds.
	 */
	public long getExpiresIn() throws IOException, OAuthException, OAuthCancelException
	{
		fetchToken();
		return expiresIn;
	}


	private static String encode(String value)
	{
		try
		{
			// UTF-8 is supported on every Java platform, so the catch only satisfies the checked
			// exception.
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
}
