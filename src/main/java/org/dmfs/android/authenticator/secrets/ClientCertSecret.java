/*
 * Stores a client certificate, a private key, a key store password and a key password as a
 * StoredSecret. The full constructor gives all four to the superclass in that order and keeps
 * plain copies. parse reads the same four parts back from the unprotected string, so both paths
 * end with the same field values.
 */
package org.dmfs.android.authenticator.secrets;

import android.content.Context;
import android.os.Parcelable;

/**
 * A {@link Parcelable Parcelable} secret of type {@link ClientCertSecret}.
 */
public class ClientCertSecret extends StoredSecret
{
	private String mCertificate;
	private String mPrivateKey;
	private String mKeyStorePassword;
	private String mKeyPassword;

	ClientCertSecret()
	{
		/*
		 * This is needed to create this object unmarshalling parcels
		 */
	}

	public ClientCertSecret(Context context, String certificate, String privateKey, String keyStorePassword, String keyPassword)
	{
		// This argument order defines the stored layout that parse splits later.
		super(context, certificate, privateKey, keyStorePassword, keyPassword);
		mCertificate = certificate;
		mPrivateKey = privateKey;
		mKeyStorePassword = keyStorePassword;
		mKeyPassword = keyPassword;
	}

	public ClientCertSecret(String protectedCredentials)
	{
		super(protectedCredentials);
	}


	@Override
	protected void parse(String unprotectedCredentials)
	{
		// Index 0 is the certificate, 1 the private key, 2 the key store password and 3 the key
		// password, the same order as the super call.
		String[] credentials = ProtectedSecret.split(unprotectedCredentials, 4);
		mCertificate = credentials[0];
		mPrivateKey = credentials[1];
		mKeyStorePassword = credentials[2];
		mKeyPassword = credentials[3];
	}


	public static final Parcelable.Creator<ClientCertSecret> CREATOR = new ClientCertSecretCreator();


	@Override
	public String getType()
	{
		return "client_cert_secret";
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
	public String getPrivateKey()
	{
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
