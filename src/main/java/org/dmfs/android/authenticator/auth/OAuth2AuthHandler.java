/*
 * Configures an Apache HTTP client for OAuth2 bearer token authentication. The Bearer scheme
 * factory, a registry holding only that scheme, and a target handler that prefers only Bearer are
 * static and shared by every instance and client. The static block registers the scheme once, when
 * the class loads. accept replaces the client's auth schemes, target authentication handler and
 * credentials provider, so Bearer challenges are answered with the token's access code.
 */
package org.dmfs.android.authenticator.auth;

import org.dmfs.android.authenticator.auth2.BearerAuthSchemeFactory;
import org.dmfs.android.authenticator.auth2.BearerCredentials;

import java.util.Arrays;
import java.util.List;

import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.dmfs.android.authenticator.secrets.OAuth2AuthToken;

/**
 * Sets up OAuth2 bearer token authentication.
 */
public class OAuth2AuthHandler implements HttpAuthHandler
{
    private static final BearerAuthSchemeFactory authScheme = new BearerAuthSchemeFactory();
    private static final AuthSchemeRegistry schemeRegistry = new AuthSchemeRegistry();
    private static final List<String> authPreferences = Arrays.asList("Bearer");
    private static final AuthenticationHandler authHandler = new PreferenceTargetAuthenticationHandler(authPreferences);


    static
    {
        schemeRegistry.register("Bearer", authScheme);
    }


    private OAuth2AuthToken token;


    public OAuth2AuthHandler(OAuth2AuthToken token)
    {
        this.token = token;
    }


    @Override
    public AuthSchemeFactory getAuthSchemeFactory()
    {
        return authScheme;
    }


    /**
     * The access code is read from the token on each call, not at construction, and is offered for
     * any host, port and realm.
     */
    @Override
    public void accept(AbstractHttpClient httpClient)
    {
        httpClient.setAuthSchemes(schemeRegistry);
        httpClient.setTargetAuthenticationHandler(authHandler);

        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM), new BearerCredentials(token.getAccessCode()));
        httpClient.setCredentialsProvider(credentialsProvider);
    }
}
