package org.dmfs.android.authenticator.auth;

import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;

/**
 * Sets up a client to send no credentials at all.
 */
public class AnonymousAuthHandler implements HttpAuthHandler
{

    /**
     * There is no scheme to answer challenges with, so this returns <code>null</code>, which turns off preemptive authentication.
     */
    @Override
    public AuthSchemeFactory getAuthSchemeFactory()
    {
        return null;
    }


    @Override
    public void accept(AbstractHttpClient httpClient)
    {
        // an empty provider, so challenges stay unanswered
        httpClient.setCredentialsProvider(new BasicCredentialsProvider());
    }
}
