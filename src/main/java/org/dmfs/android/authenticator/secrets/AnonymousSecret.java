package org.dmfs.android.authenticator.secrets;

import android.content.Context;
import android.os.Parcelable;

/**
 * A secret that does not hold any data.
 */
public class AnonymousSecret extends StoredSecret
{
	AnonymousSecret()
	{
		/*
		 * This is needed to create this object unmarshalling parcels
		 */
	}

	public AnonymousSecret(Context context)
	{
		super(context);
	}


	/**
	 * This secret holds no fields, so the stored string is ignored.
	 */
	@Override
	protected void parse(String unprotectedCredentials)
	{
		// nothing to do
	}


	/**
	 * Parcel looks up a public static field named CREATOR; renaming it breaks unmarshalling.
	 */
	public static final Parcelable.Creator<AnonymousSecret> CREATOR = new AnonymousSecretCreator();

	@Override
	public String getType()
	{
		return "anonymous_secret";
	}

}
