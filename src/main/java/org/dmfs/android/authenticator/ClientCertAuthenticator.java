package org.dmfs.android.authenticator;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.net.Uri;
import android.security.KeyChain;
import android.security.KeyChainException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.dmfs.android.authenticator.auth.ClientCertAuthHandler;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authenticator.secrets.ClientCertAuthToken;
import org.dmfs.android.authenticator.secrets.ClientCertSecret;

import app.sync.log.Log2;

/**
 * An {@link AbstractTokenAuthenticator} that provides {@link ClientCertAuthToken}s. The client certificate and its key are taken from the {@link KeyChain}
 * by the alias that the setup stores in the key store password field.
 */
public class ClientCertAuthenticator extends AbstractTokenAuthenticator<ClientCertAuthToken> implements AuthTokenSource
{

	public ClientCertAuthenticator(Context context, Account account, Uri authority) throws AuthenticatorException, IOException, TokenException
	{
		super(context, account, authority);
	}


	public ClientCertAuthenticator(ClientCertAuthToken token, Uri authority)
	{
		super(token, authority);
	}


	/**
	 * Blocks while the {@link KeyChain} is asked, so don't call this on the main thread.
	 */
	@Override
	public HttpAuthHandler getAuthHandler(Context context)
	{
		String alias = token.getKeyStorePassword();
		PrivateKey privateKey = null;
		X509Certificate[] certificateChain = null;
		if (alias != null)
		{
			try
			{
				privateKey = KeyChain.getPrivateKey(context, alias);
				certificateChain = KeyChain.getCertificateChain(context, alias);
			}
			catch (KeyChainException | InterruptedException e)
			{
				// go on without the certificate, the server will tell if it needs one
				Log2.error("ClientCertAuthenticator", "could not get client certificate " + alias, e);
				if (e instanceof InterruptedException)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
		return new ClientCertAuthHandler(token, alias, privateKey, certificateChain);
	}


	@Override
	protected ClientCertAuthToken fetchAuthToken(Context context, Account account) throws AuthenticatorException, IOException, TokenException
	{
		String authToken = readAuthTokenString(context, account);
		try
		{
			ClientCertAuthToken result = new ClientCertAuthToken(authToken);
			result.unlock(context);
			return result;
		}
		catch (IllegalArgumentException e)
		{
			// the account authenticator hands out the stored secret when there is no token yet
			ClientCertSecret secret = new ClientCertSecret(authToken);
			secret.unlock(context);
			return new ClientCertAuthToken(context, secret.getCertificate(), secret.getPrivateKey(), secret.getKeyStorePassword(), secret.getKeyPassword());
		}
	}


	@Override
	protected boolean isExpiring(ClientCertAuthToken token)
	{
		// never expires
		return false;
	}


	@Override
	public boolean supportsRefresh()
	{
		return false;
	}


	/**
	 * Does nothing, because these tokens are never refreshed.
	 */
	@Override
	protected void invalidateToken(Context context, Account account, ClientCertAuthToken authToken)
	{
	}
}
