/*
 * Stores a user-credentials secret as the setup does, lets the authenticator turn it into a cached
 * token, and has the resulting auth handler answer a PROPFIND at the local DAV server. The result
 * is a 207 when the secret's realm is null and a 401 when it names another realm.
 */
package org.dmfs.android.authenticator;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import testsupport.Radicale;


@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest
{
	private Radicale radicale;
	private Context context;
	private Account account;


	@Before
	public void setUp() throws Exception
	{
		// The password contains a comma and a colon; the stored secret and the Basic credentials
		// must carry both unchanged.
		radicale = Radicale.start("alice", "s3cr,et:");
		context = RuntimeEnvironment.getApplication();
		account = new Account("alice", context.getString(StringResourceIds.account_type));
	}


	@After
	public void tearDown() throws Exception
	{
		radicale.close();
	}


	/**
	 * HttpClient has no PROPFIND request class, so an anonymous HttpRequestBase supplies the
	 * method name. Depth 0 asks only about the user's own collection.
	 */
	private int propfind(DefaultHttpClient client) throws Exception
	{
		HttpRequestBase propfind = new HttpRequestBase()
		{
			@Override
			public String getMethod()
			{
				return "PROPFIND";
			}
		};
		propfind.setURI(URI.create(radicale.url() + "alice/"));
		propfind.setHeader("Depth", "0");
		// The handler returns the status code, and the client releases the connection afterwards.
		return client.execute(propfind, response -> response.getStatusLine().getStatusCode());
	}


	/**
	 * Stores the secret the way the setup does and lets the authenticator hand it out, as the Account Manager does on a sync (caching what it gets).
	 */
	private int requestWithStoredSecret(String realm) throws Exception
	{
		AccountManager accountManager = AccountManager.get(context);
		// The secret's string form is stored as the account password, with the realm it is bound
		// to.
		accountManager.addAccountExplicitly(account, new UserCredentialsSecret(context, "alice", "s3cr,et:", realm).toString(), null);
		// Caches the token the authenticator hands out, as the Account Manager does during a sync.
		accountManager.setAuthToken(account, "password:",
			new AccountAuthenticator(context).getAuthToken(null, account, "password:", null).getString(AccountManager.KEY_AUTHTOKEN));

		AbstractTokenAuthenticator authenticator = AuthTokenSourceFactory.forType(context, "password:").authenticator(context, account);
		DefaultHttpClient client = new DefaultHttpClient();
		((AuthTokenSource) authenticator).getAuthHandler(context).accept(client);
		return propfind(client);
	}


	@Test
	public void storedUserCredentialsAuthenticate() throws Exception
	{
		// Without credentials the server answers 401, so the 207 that follows must come from the
		// stored secret.
		assertEquals(401, propfind(new DefaultHttpClient()));
		assertEquals(207, requestWithStoredSecret(null));
	}


	/**
	 * The domain of the secret is the realm the credentials are given to.
	 */
	@Test
	public void credentialsOfAnotherRealmAreNotSent() throws Exception
	{
		assertEquals(401, requestWithStoredSecret("Some other realm"));
	}
}
