/*
 * Holds a client certificate, a private key and two passwords as an AuthToken. The full
 * constructor hands the four values to the superclass and keeps plain copies. The string
 * constructor passes only the protected form, and parse fills the fields by splitting the
 * unprotected form into four parts. The getters then read those fields.
 */
package org.dmfs.android.authenticator.secrets;

import android.content.Context;
import android.os.Parcelable;

public class ClientCertAuthToken extends AuthToken
{
	private String mCertificate;
	private String mPrivateKey;
	private String mKeyStorePassword;
	private String mKeyPassword;

	ClientCertAuthToken()
	{
		/*
		 * This is needed to create this object unmarshalling parcels
		 */
	}

	public ClientCertAuthToken(Context context, String certificate, String privateKey, String keyStorePassword, String keyPassword)
	{
		super(context, certificate, privateKey, keyStorePassword, keyPassword);
		mCertificate = certificate;
		mPrivateKey = privateKey;
		mKeyStorePassword = keyStorePassword;
		mKeyPassword = keyPassword;
	}

	public ClientCertAuthToken(String protectedCredentials)
	{
		super(protectedCredentials);
	}


	@Override
	protected void parse(String unprotectedCredentials)
	{
		// The part order of certificate, private key, key store password and key password must
		// match the argument order given to super in the full constructor; otherwise values land
		// in the wrong fields.
		String[] credentials = ProtectedSecret.split(unprotectedCredentials, 4);
		mCertificate = credentials[0];
		mPrivateKey = credentials[1];
		mKeyStorePassword = credentials[2];
		mKeyPassword = credentials[3];
	}


	public static final Parcelable.Creator<ClientCertAuthToken> CREATOR = new ClientCertAuthTokenCreator();


	@Override
	public String getType()
	{
		return "client_cert_auth_token";
	}


	/**
	 * @return the keyStorePassword
	 */
	public String getKeyStorePassword()
	{
		return mKeyStorePassword;
	}

	/**
	 * @return the privateKey
	 */
	public String getPrivateKeyPassword()
	{
		// Returns mPrivateKey, which is the second stored part.
		return mPrivateKey;
	}

	
	/**
	 * @return the keyPassword
	 */
	public String getKeyPassword()
	{
		return mKeyPassword;
	}


	/**
	 * @return the certificate
	 */
	public String getCertificate()
	{
		return mCertificate;
	}
}
