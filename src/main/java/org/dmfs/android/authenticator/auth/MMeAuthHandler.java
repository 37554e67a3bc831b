/*
 * Configures an Apache HTTP client to authenticate with an x-mobileme-authtoken. The scheme
 * factory, a registry holding only that scheme, and a target handler that prefers only that scheme
 * are static and shared by every instance and client. The static block fills the registry once,
 * when the class loads. accept swaps the client's auth schemes, target authentication handler and
 * credentials provider, so a challenge for that scheme is answered with the token's credentials
 * wrapped as TokenCredentials.
 */
package org.dmfs.android.authenticator.auth;

import java.util.Arrays;
import java.util.List;

import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.dmfs.android.authenticator.auth2.TokenAuthSchemeFactory;
import org.dmfs.android.authenticator.auth2.TokenCredentials;
import org.dmfs.android.authenticator.secrets.MMeAuthToken;

/**
 * Sets up x-mobileme-authtoken authentication.
 */
public class MMeAuthHandler implements HttpAuthHandler
{
    private static final TokenAuthSchemeFactory authScheme = new TokenAuthSchemeFactory();
    private static final AuthSchemeRegistry schemeRegistry = new AuthSchemeRegistry();
    private static final List<String> authPreferences = Arrays.asList("x-mobileme-authtoken");
    private static final AuthenticationHandler authHandler = new PreferenceTargetAuthenticationHandler(authPreferences);

    private MMeAuthToken token;


    static
    {
        schemeRegistry.register("x-mobileme-authtoken", authScheme);
    }


    public MMeAuthHandler(MMeAuthToken token)
    {
        this.token = token;
    }


    @Override
    public AuthSchemeFactory getAuthSchemeFactory()
    {
        return authScheme;
    }


    /**
     * The registry holds only x-mobileme-authtoken, so after this call the client answers no other
     * scheme, such as Basic. The credentials match any host, port and realm.
     */
    @Override
    public void accept(AbstractHttpClient httpClient)
    {
        httpClient.setAuthSchemes(schemeRegistry);
        httpClient.setTargetAuthenticationHandler(authHandler);

        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM), new TokenCredentials(
                token.getCredentials()));
        httpClient.setCredentialsProvider(credentialsProvider);
    }
}
