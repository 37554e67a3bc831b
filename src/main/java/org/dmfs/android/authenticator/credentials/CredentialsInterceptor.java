/*
 * Adds preemptive basic authentication. Before each request it checks the context's target auth
 * state, and if no scheme has been chosen yet, it looks up credentials for the target host and
 * port. When some match, it sets a BasicScheme with them, so the first request already carries the
 * credentials instead of waiting for a 401 challenge.
 */
package org.dmfs.android.authenticator.credentials;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Sets basic authentication preemptively if credentials for the target host are available.
 */
class CredentialsInterceptor implements HttpRequestInterceptor
{
    /**
     * Expects the context to hold the target auth state, the credentials provider and the target
     * host. Credentials registered with ANY_HOST and ANY_PORT match any target.
     */
    @Override
    public void process(HttpRequest httpRequest, HttpContext httpContext)
    {
        AuthState targetAuthState = (AuthState) httpContext.getAttribute(ClientContext.TARGET_AUTH_STATE);
        CredentialsProvider credentialsProvider = (CredentialsProvider) httpContext.getAttribute(ClientContext.CREDS_PROVIDER);
        HttpHost targetHost = (HttpHost) httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

        if (targetAuthState.getAuthScheme() == null)
        {
            Credentials creds = credentialsProvider.getCredentials(new AuthScope(targetHost.getHostName(), targetHost.getPort()));
            if (creds != null)
            {
                targetAuthState.setAuthScheme(new BasicScheme());
                targetAuthState.setCredentials(creds);
            }
        }

    }
}
