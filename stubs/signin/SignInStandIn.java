/*
 * Stand-in for an OAuth2 sign-in service (the OAuth2 providers the app's OAuth2ServiceDetailsProvider names), which is not rebuilt. It
 * listens on 127.0.0.1 and has one user with a password. /authorize shows a login form and redirects to the client's redirect URI with a
 * code (or with error=access_denied when the user denies); /token answers the authorization_code and refresh_token grants with JSON
 * tokens (RFC 6749). Every other path is a DAV request: with a valid bearer token it is handed on to the DAV server as the token's user
 * (basic auth), without one it gets 401 with a Bearer challenge.
 */
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;


/**
 * Its handlers share three maps. authorize stores a one-time code for the single user. token
 * removes that code and issues a refresh token and an access token with an expiry. dav checks that
 * expiry before passing the request on as that user. Refresh tokens stay valid until
 * revokeRefreshTokens, and access tokens are never removed, so issuedAccessTokens counts every
 * token issued.
 */
public final class SignInStandIn implements AutoCloseable
{
	private final HttpServer mServer;
	private final String mUser;
	private final String mPassword;
	private final URI mDavServer;
	private final DefaultHttpClient mClient = new DefaultHttpClient();
	/** code, refresh token → user */
	private final Map<String, String> mCodes = new ConcurrentHashMap<>();
	private final Map<String, String> mRefreshTokens = new ConcurrentHashMap<>();
	/** access token → expiry time in milliseconds */
	private final Map<String, Long> mAccessTokens = new ConcurrentHashMap<>();
	private volatile long mExpiresIn = 3600;


	public SignInStandIn(String user, String password, URI davServer) throws IOException
	{
		mUser = user;
		mPassword = password;
		mDavServer = davServer;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/authorize", this::authorize);
		mServer.createContext("/token", this::token);
		mServer.createContext("/", this::dav);
		mServer.start();
	}


	public URI getBaseUri()
	{
		return URI.create("http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
	}


	/**
	 * The life time of the access tokens issued from now on, in seconds.
	 */
	public void setExpiresIn(long seconds)
	{
		mExpiresIn = seconds;
	}


	/**
	 * Revokes every refresh token, so refresh grants are refused.
	 */
	public void revokeRefreshTokens()
	{
		mRefreshTokens.clear();
	}


	/**
	 * The number of access tokens issued so far.
	 */
	public int issuedAccessTokens()
	{
		return mAccessTokens.size();
	}


	private void authorize(HttpExchange exchange) throws IOException
	{
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod()))
		{
			params.putAll(parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			String redirect = params.get("redirect_uri") + (params.get("redirect_uri").contains("?") ? "&" : "?");
			if ("deny".equals(params.get("action")))
			{
				redirect += "error=access_denied";
			}
			else if (mUser.equals(params.get("user")) && mPassword.equals(params.get("password")))
			{
				String code = UUID.randomUUID().toString();
				mCodes.put(code, mUser);
				redirect += "code=" + code;
			}
			else
			{
				send(exchange, 200, "text/html", form(params, "wrong user name or password"));
				return;
			}
			exchange.getResponseHeaders().add("Location", redirect + "&state=" + encode(params.get("state")));
			send(exchange, 302, "text/plain", "");
			return;
		}
		send(exchange, 200, "text/html", form(params, ""));
	}


	private static String form(Map<String, String> params, String message)
	{
		StringBuilder html = new StringBuilder("<html><body><p>" + message + "</p><form method=\"post\" action=\"/authorize\">");
		for (String name : new String[] { "client_id", "redirect_uri", "state", "scope" })
		{
			if (params.get(name) != null)
			{
				html.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(params.get(name).replace("\"", "&quot;")).append("\"/>");
			}
		}
		return html.append("<input name=\"user\"/><input name=\"password\" type=\"password\"/>")
			.append("<button name=\"action\" value=\"allow\">Allow</button><button name=\"action\" value=\"deny\">Deny</button></form></body></html>").toString();
	}


	private void token(HttpExchange exchange) throws IOException
	{
		Map<String, String> params = parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
		String user;
		String refreshToken;
		// Unlike RFC 6749, the token endpoint checks neither client credentials nor the
		// redirect_uri of the authorization request. It answers invalid_grant even for an unknown
		// grant_type, where the RFC names unsupported_grant_type.
		if ("authorization_code".equals(params.get("grant_type")) && params.get("code") != null && (user = mCodes.remove(params.get("code"))) != null)
		{
			refreshToken = UUID.randomUUID().toString();
			mRefreshTokens.put(refreshToken, user);
		}
		else if ("refresh_token".equals(params.get("grant_type")) && params.get("refresh_token") != null
			&& mRefreshTokens.containsKey(params.get("refresh_token")))
		{
			refreshToken = params.get("refresh_token");
		}
		else
		{
			send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
			return;
		}
		String accessToken = UUID.randomUUID().toString();
		mAccessTokens.put(accessToken, System.currentTimeMillis() + mExpiresIn * 1000);
		// RFC 6749 requires Cache-Control: no-store on token responses, but this stub sends no
		// such header.
		send(exchange, 200, "application/json", "{\"access_token\":\"" + accessToken + "\",\"token_type\":\"Bearer\",\"expires_in\":" + mExpiresIn
			+ ",\"refresh_token\":\"" + refreshToken + "\"}");
	}


	private void dav(HttpExchange exchange) throws IOException
	{
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Long expiry = authorization != null && authorization.startsWith("Bearer ") ? mAccessTokens.get(authorization.substring(7).trim()) : null;
		if (expiry == null || expiry < System.currentTimeMillis())
		{
			exchange.getResponseHeaders().add("WWW-Authenticate", "Bearer realm=\"dav\"");
			send(exchange, 401, "text/plain", "invalid token");
			return;
		}
		final String method = exchange.getRequestMethod();
		HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase()
		{
			@Override
			public String getMethod()
			{
				return method;
			}
		};
		request.setURI(mDavServer.resolve(exchange.getRequestURI().getRawPath() + (exchange.getRequestURI().getRawQuery() == null ? "" : "?"
			+ exchange.getRequestURI().getRawQuery())));
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
		{
			String name = header.getKey();
			if (!name.equalsIgnoreCase("Authorization") && !name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Content-Length")
				&& !name.equalsIgnoreCase("Transfer-Encoding") && !name.equalsIgnoreCase("Connection"))
			{
				for (String value : header.getValue())
				{
					request.addHeader(name, value);
				}
			}
		}
		request.addHeader("Authorization", "Basic "
			+ java.util.Base64.getEncoder().encodeToString((mUser + ":" + mPassword).getBytes(StandardCharsets.UTF_8)));
		request.setEntity(new ByteArrayEntity(read(exchange.getRequestBody())));
		HttpResponse response = mClient.execute(request);
		byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
		for (Header header : response.getAllHeaders())
		{
			String name = header.getName();
			if (!name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Transfer-Encoding") && !name.equalsIgnoreCase("Connection"))
			{
				exchange.getResponseHeaders().add(name, header.getValue());
			}
		}
		int status = response.getStatusLine().getStatusCode();
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
		{
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}


	private static Map<String, String> parse(String form) throws IOException
	{
		Map<String, String> result = new HashMap<>();
		if (form != null && !form.isEmpty())
		{
			for (String pair : form.split("&"))
			{
				int eq = pair.indexOf('=');
				result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return result;
	}


	private static String encode(String value) throws IOException
	{
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}


	private static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}


	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}


	@Override
	public void close() throws IOException
	{
		mServer.stop(0);
		mClient.getConnectionManager().shutdown();
	}
}
