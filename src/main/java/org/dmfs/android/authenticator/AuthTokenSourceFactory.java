/*
 * Maps an auth token type to an authenticator class and builds authenticators of that class,
 * either around a token or from an account. forType resolves the class once from two parallel
 * string arrays. readSecret parses the account's stored password into a secret, and
 * createTokenSource turns a secret into a token and wraps it with createAuthenticator.
 * authenticator instead lets the class fetch its own token from the Account Manager. Both fields
 * are final and set only by the private constructor.
 */
package org.dmfs.android.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.apache.http.auth.AuthenticationException;
import org.dmfs.android.authenticator.credentials.HttpStatusException;
import org.dmfs.android.authenticator.credentials.ICloudAuthenticator;
import org.dmfs.android.authenticator.secrets.AnonymousAuthToken;
import org.dmfs.android.authenticator.secrets.AnonymousSecret;
import org.dmfs.android.authenticator.secrets.AuthToken;
import org.dmfs.android.authenticator.secrets.ClientCertAuthToken;
import org.dmfs.android.authenticator.secrets.ClientCertSecret;
import org.dmfs.android.authenticator.secrets.MMeAuthToken;
import org.dmfs.android.authenticator.secrets.OAuth2AuthToken;
import org.dmfs.android.authenticator.secrets.OAuth2Secret;
import org.dmfs.android.authenticator.secrets.StoredSecret;
import org.dmfs.android.authenticator.secrets.UserCredentialsAuthToken;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.carddav.lib.ArrayResources;

import lib.core.oauth.OAuth2Flow;
import lib.core.oauth.exceptions.OAuthCancelException;
import lib.core.oauth.exceptions.OAuthException;

/**
 * Creates the authenticators of an auth token type. The scheme of the type (like <code>password</code> in <code>password:</code>) selects the
 * {@link AbstractTokenAuthenticator} class through the array resources <code>org_dmfs_android_authenticator_auth_schemes</code> and
 * <code>org_dmfs_android_authenticator_auth_scheme_handlers</code>.
 */
public final class AuthTokenSourceFactory
{
	private final Uri mAuthTokenType;
	private final Class<?> mAuthenticatorClass;


	private AuthTokenSourceFactory(Uri authTokenType, Class<?> authenticatorClass)
	{
		mAuthTokenType = authTokenType;
		mAuthenticatorClass = authenticatorClass;
	}


	/**
	 * Returns the factory for the given auth token type or <code>null</code> if the type is not supported.
	 */
	public static AuthTokenSourceFactory forType(Context context, Uri authTokenType)
	{
		Resources resources = context.getResources();
		// The two arrays are parallel: the scheme at position i is served by the class named at
		// position i of the handler array. For example, if the scheme password of password: is the
		// third entry, the third class name is loaded. An unlisted or missing scheme gives -1.
		int index = Arrays.asList(resources.getStringArray(ArrayResources.org_dmfs_android_authenticator_auth_schemes)).indexOf(authTokenType.getScheme());
		if (index < 0)
		{
			return null;
		}
		try
		{
			return new AuthTokenSourceFactory(authTokenType,
				Class.forName(resources.getStringArray(ArrayResources.org_dmfs_android_authenticator_auth_scheme_handlers)[index]));
		}
		catch (ClassNotFoundException e)
		{
			// A listed scheme whose class can't be loaded fails with an unchecked exception
			// instead of returning null.
			throw new RuntimeException("authenticator class of " + authTokenType + " not found", e);
		}
	}


	public static AuthTokenSourceFactory forType(Context context, String authTokenType)
	{
		return forType(context, Uri.parse(authTokenType));
	}


	/**
	 * Reads and unlocks the secret stored as the password of the given account.
	 * 
	 * @throws IllegalArgumentException
	 *             if the account has no secret of a known type.
	 */
	public StoredSecret readSecret(Context context, Account account)
	{
		String storedSecret = AccountManager.get(context).getPassword(account);
		StoredSecret secret;
		// Formats are tried in a fixed order, and each constructor rejects foreign input with
		// IllegalArgumentException. The OAuth2 attempt comes last and its exception is not caught,
		// so a password that matches none of the three formats reaches the caller.
		try
		{
			secret = new UserCredentialsSecret(storedSecret);
		}
		catch (IllegalArgumentException e)
		{
			try
			{
				secret = new ClientCertSecret(storedSecret);
			}
			catch (IllegalArgumentException e2)
			{
				secret = new OAuth2Secret(storedSecret);
			}
		}
		// Every parsed secret is unlocked with the context before it is returned.
		secret.unlock(context);
		return secret;
	}


	/**
	 * Creates an {@link AuthTokenSource} for the given secret, logging in to get a token where the auth token type needs one.
	 * 
	 * @throws TokenException
	 *             if no token can be created from the secret.
	 */
	public AuthTokenSource createTokenSource(Context context, StoredSecret secret) throws AuthenticatorException, IOException, TokenException
	{
		AuthToken token;
		// This branch must come before the plain credentials branch. For the mmeauthtoken scheme
		// the username and password are exchanged for a login token, while any other scheme keeps
		// them as a credentials token.
		if (secret instanceof UserCredentialsSecret && "mmeauthtoken".equals(mAuthTokenType.getScheme()))
		{
			UserCredentialsSecret credentials = (UserCredentialsSecret) secret;
			try
			{
				token = new MMeAuthToken(context, ICloudAuthenticator.authenticate(credentials.getUsername(), credentials.getPassword(), null, null), null, null);
			}
			catch (AuthenticationException | HttpStatusException | GeneralSecurityException e)
			{
				// Login failures are reduced to a TokenException that carries only the message;
				// the cause is not attached.
				throw new TokenException("login failed: " + e.getMessage());
			}
		}
		else if (secret instanceof UserCredentialsSecret)
		{
			UserCredentialsSecret credentials = (UserCredentialsSecret) secret;
			token = new UserCredentialsAuthToken(context, credentials.getUsername(), credentials.getPassword(), credentials.getDomain());
		}
		else if (secret instanceof ClientCertSecret)
		{
			ClientCertSecret credentials = (ClientCertSecret) secret;
			token = new ClientCertAuthToken(context, credentials.getCertificate(), credentials.getPrivateKey(), credentials.getKeyStorePassword(),
				credentials.getKeyPassword());
		}
		else if (secret instanceof AnonymousSecret)
		{
			token = new AnonymousAuthToken(context);
		}
		else if (secret instanceof OAuth2Secret)
		{
			try
			{
				OAuth2Flow flow = new OAuth2(context, mAuthTokenType).createFlow();
				flow.refresh(((OAuth2Secret) secret).getRefreshToken());
				// The refresh token is exchanged for a new access code. The expiry is stored as
				// the sum of getExpiresIn and the current time in milliseconds.
				token = new OAuth2AuthToken(context, flow.getAccessCode(), flow.getExpiresIn() + System.currentTimeMillis(), null, null);
			}
			catch (OAuthException | OAuthCancelException | ReflectiveOperationException e)
			{
				throw new TokenException("token refresh failed: " + e.getMessage());
			}
		}
		else
		{
			throw new TokenException("can't create a token from a " + secret.getType());
		}
		// The cast requires the configured class to implement AuthTokenSource as well, as
		// AnonymousAuthenticator does.
		return (AuthTokenSource) createAuthenticator(context, token);
	}


	/**
	 * Creates an authenticator of this type that holds the given token.
	 * 
	 * @throws IllegalArgumentException
	 *             if the authenticator of this type doesn't take that kind of token.
	 */
	public AbstractTokenAuthenticator createAuthenticator(Context context, AuthToken token)
	{
		for (Constructor<?> constructor : mAuthenticatorClass.getConstructors())
		{
			Class<?>[] parameters = constructor.getParameterTypes();
			// Matches a public two-parameter constructor whose first parameter accepts this token
			// and whose second is a Uri, such as AnonymousAuthenticator(AnonymousAuthToken, Uri).
			// The three-parameter account constructor is skipped, and the first match in
			// getConstructors order wins.
			if (parameters.length == 2 && parameters[0].isInstance(token) && parameters[1] == Uri.class)
			{
				try
				{
					return (AbstractTokenAuthenticator) constructor.newInstance(token, mAuthTokenType);
				}
				catch (InstantiationException | IllegalAccessException | InvocationTargetException e)
				{
					throw new RuntimeException("can't create " + mAuthenticatorClass.getName(), e);
				}
			}
		}
		throw new IllegalArgumentException(mAuthenticatorClass.getName() + " doesn't take a " + token.getType());
	}


	/**
	 * Creates an authenticator of this type that holds the auth token of the given account.
	 */
	public AbstractTokenAuthenticator authenticator(Context context, Account account) throws AuthenticatorException, IOException, TokenException
	{
		try
		{
			// Uses the (Context, Account, Uri) constructor, which in AbstractTokenAuthenticator
			// reads the account's token itself through fetchAuthToken.
			return (AbstractTokenAuthenticator) mAuthenticatorClass.getConstructor(Context.class, Account.class, Uri.class).newInstance(context, account,
				mAuthTokenType);
		}
		catch (InvocationTargetException e)
		{
			// The constructor's own failure is unwrapped, so callers see the same checked
			// exceptions as the declared throws clause. Unchecked causes are rethrown as they are,
			// and any other cause, such as an Error, is wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof AuthenticatorException)
			{
				throw (AuthenticatorException) cause;
			}
			if (cause instanceof IOException)
			{
				throw (IOException) cause;
			}
			if (cause instanceof TokenException)
			{
				throw (TokenException) cause;
			}
			if (cause instanceof RuntimeException)
			{
				throw (RuntimeException) cause;
			}
			throw new RuntimeException("can't create " + mAuthenticatorClass.getName(), cause);
		}
		catch (NoSuchMethodException | InstantiationException | IllegalAccessException e)
		{
			// A class without a public three-argument constructor, or an abstract class, fails
			// here with an unchecked exception.
			throw new RuntimeException("can't create " + mAuthenticatorClass.getName(), e);
		}
	}
}
