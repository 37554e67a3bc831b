package testsupport;

import static org.junit.Assert.assertEquals;

import com.taltevel.android.core.OAuth2ServiceDetailsProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import signin.SignInStandIn;


/**
 * Points the app's OAuth2ServiceDetailsProvider (named by the setting org_dmfs_android_authenticator_oauth2_service_details_provider) at
 * the sign-in stand-in on 127.0.0.1 instead of the providers' hosts. Tests that use it set {@link #standIn} and instrument
 * com.taltevel.android.core.
 */
@Implements(value = OAuth2ServiceDetailsProvider.class, isInAndroidSdk = false)
public class OAuth2ProviderShadow
{
	public static SignInStandIn standIn;

	public static Radicale radicale;


	/**
	 * Starts Radicale with alice's calendar "Work" and the sign-in stand-in for alice in front of it as {@link #standIn}.
	 */
	public static void startWithCalendar() throws IOException, InterruptedException
	{
		radicale = Radicale.start("alice", "secret");
		radicale.createCalendar("alice", "work", "Work", "#FF0000FF", "VEVENT");
		standIn = new SignInStandIn("alice", "secret", URI.create(radicale.url()));
	}


	/**
	 * Stops what {@link #startWithCalendar()} started.
	 */
	public static void stop() throws IOException
	{
		standIn.close();
		radicale.close();
	}


	/**
	 * Does what the user does on the stand-in's login page: sends the credentials with the given action ("allow" or "deny"), and returns
	 * the redirect the stand-in answers with.
	 */
	public static String login(String loginPage, String user, String password, String action) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(loginPage.substring(0, loginPage.indexOf('?'))).openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream())
		{
			out.write((loginPage.substring(loginPage.indexOf('?') + 1) + "&user=" + user + "&password=" + password + "&action=" + action)
				.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}


	@Implementation
	public String a(String host, String name)
	{
		return standIn.getBaseUri() + "redirect";
	}


	@Implementation
	public h.a.r.OAuth2ClientCredentials b(String host, String name)
	{
		return new h.a.r.OAuth2ClientCredentials()
		{
			@Override
			public String a()
			{
				return "client-secret";
			}


			@Override
			public String b()
			{
				return "client-" + host;
			}
		};
	}


	@Implementation
	public h.a.r.OAuth2Endpoints c(String host, String name)
	{
		return new h.a.r.OAuth2Endpoints()
		{
			@Override
			public URI a()
			{
				return standIn.getBaseUri().resolve("token");
			}


			@Override
			public URI b()
			{
				return standIn.getBaseUri().resolve("authorize");
			}
		};
	}
}
