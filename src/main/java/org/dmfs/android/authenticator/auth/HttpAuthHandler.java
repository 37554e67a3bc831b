package org.dmfs.android.authenticator.auth;

import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * A HttpAuthHandler is a consumer of an {@link AbstractHttpClient} and is used to set everything related to an HTTP authentication to that client.
 * <p>
 * It provides an AuthSchemeFactory and also functionality to initialize the client to be ready to make authenticated calls.
 * 
 */
public interface HttpAuthHandler extends Consumer<AbstractHttpClient>
{
    /**
     * Returns the AuthSchemeFactory that is provided by this AuthenticationHandler. This is the object implementing the authentication protocol
     * 
     * @return AuthSchemeFactory
     */
    AuthSchemeFactory getAuthSchemeFactory();
}
