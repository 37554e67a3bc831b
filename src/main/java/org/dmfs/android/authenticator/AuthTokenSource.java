package org.dmfs.android.authenticator;

import android.content.Context;

import org.dmfs.android.authenticator.auth.HttpAuthHandler;

/**
 * A source of an auth token that can set up an HTTP client to authenticate with it.
 */
public interface AuthTokenSource
{
	/**
	 * Returns an {@link HttpAuthHandler} that authenticates requests with the token of this source.
	 */
	HttpAuthHandler getAuthHandler(Context context);
}
