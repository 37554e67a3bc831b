package org.dmfs.carddav.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.dmfs.android.authenticator.secrets.OAuth2AuthToken;
import org.dmfs.android.authenticator.secrets.OAuth2Secret;
import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import signin.SignInStandIn;
import testsupport.OAuth2ProviderShadow;


/**
 * The OAuth2 re-login of an account whose refresh token the sign-in stand-in no longer takes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OAuth2ProviderShadow.class, instrumentedPackages = "com.taltevel.android.core")
public class OAuth2PasswordCheckTest
{
	private final static String TYPE = "oauth2:dav-appsuite-dev.open-xchange.com#scope=carddav";

	private SignInStandIn signIn;


	@Before
	public void setUp() throws Exception
	{
		signIn = new SignInStandIn("alice", "secret", URI.create("http://127.0.0.1:1/"));
		OAuth2ProviderShadow.standIn = signIn;
	}


	@After
	public void tearDown() throws Exception
	{
		signIn.close();
	}


	@Test
	public void reloginStoresNewTokens() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Account account = new Account("alice", app.getString(StringResourceIds.account_type));
		AccountManager accountManager = AccountManager.get(app);
		accountManager.addAccountExplicitly(account, new OAuth2Secret(app, "revoked", "dav-appsuite-dev.open-xchange.com", null).toString(), null);

		OAuth2PasswordCheck activity = Robolectric.buildActivity(OAuth2PasswordCheck.class,
			new Intent().setData(Uri.parse(TYPE)).putExtra("account", account)).setup().get();
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		String loginPage = shadowOf(webView).getLastLoadedUrl();
		HttpURLConnection connection = (HttpURLConnection) new URL(loginPage.substring(0, loginPage.indexOf('?'))).openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream())
		{
			out.write((loginPage.substring(loginPage.indexOf('?') + 1) + "&user=alice&password=secret&action=allow").getBytes(StandardCharsets.UTF_8));
		}
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location"));
		for (int i = 0; !activity.isFinishing(); ++i)
		{
			assertTrue("the token check did not end", i < 1000);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		OAuth2Secret secret = new OAuth2Secret(accountManager.getPassword(account));
		secret.unlock(app);
		assertNotEquals("revoked", secret.getRefreshToken());
		OAuth2AuthToken token = new OAuth2AuthToken(accountManager.peekAuthToken(account, TYPE));
		token.unlock(app);
		assertTrue(token.getExpiresAt() > System.currentTimeMillis());
		assertEquals(1, signIn.issuedAccessTokens());
	}
}
