package org.dmfs.android.authenticator.secrets;

import android.content.Context;

/**
 * A secret that is kept as the password of an account.
 */
public abstract class StoredSecret extends ProtectedSecret
{
	protected StoredSecret()
	{
		/*
		 * This is needed to create the object unmarshalling parcels
		 */
	}


	protected StoredSecret(Context context, Object... values)
	{
		super(context, values);
	}


	protected StoredSecret(String protectedSecret)
	{
		super(protectedSecret);
	}
}
