package org.dmfs.android.authenticator.secrets;

import android.content.Context;

/**
 * A token that is kept as an auth token of an account, created from a {@link StoredSecret}.
 */
public abstract class AuthToken extends ProtectedSecret
{
	protected AuthToken()
	{
		/*
		 * This is needed to create the object unmarshalling parcels
		 */
	}


	protected AuthToken(Context context, Object... values)
	{
		super(context, values);
	}


	protected AuthToken(String protectedSecret)
	{
		super(protectedSecret);
	}
}
