package testsupport;

import com.taltevel.android.core.OAuth2ServiceDetailsProvider;

import java.net.URI;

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


	@Implementation
	public String a(String host, String name)
	{
		return standIn.getBaseUri() + "redirect";
	}


	@Implementation
	public h.a.r.c_2 b(String host, String name)
	{
		return new h.a.r.c_2()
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
	public h.a.r.d_2 c(String host, String name)
	{
		return new h.a.r.d_2()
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
