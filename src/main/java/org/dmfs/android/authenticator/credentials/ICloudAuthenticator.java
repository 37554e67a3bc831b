/*
 * Fetches an mmeAuthToken and a person id from the iCloud setup service using a one-shot HTTP
 * client. authenticate builds a client whose https scheme uses an SslSocketFactory backed by a
 * CustomTrustManager over the given key store. It applies timeouts and an optional proxy, and
 * sends the username and password preemptively through the shared CredentialsInterceptor. If the
 * server rejects them or the reply can't be parsed, it retries once with the lower-cased username;
 * the connection manager is shut down either way.
 */
package org.dmfs.android.authenticator.credentials;

import caldav.CustomTrustManager;
import caldav.SslSocketFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Obtains an mmeAuthToken from the iCloud setup service.
 */
public class ICloudAuthenticator
{
    /**
     * It has no fields, so one instance is shared by every call.
     */
    private final static HttpRequestInterceptor credentialsInterceptor = new CredentialsInterceptor();

    public static AuthTokenResponse authenticate(String username, String password, KeyStore keyStore, HttpHost proxy) throws IOException,
            AuthenticationException, HttpStatusException, KeyStoreException, NoSuchAlgorithmException
    {
        DefaultHttpClient httpClient = new DefaultHttpClient();

        CustomTrustManager mmekeystore = new CustomTrustManager(keyStore);
        SslSocketFactory caldavSslSocketFactory = new SslSocketFactory(mmekeystore);

        HttpParams httpParams = httpClient.getParams();

        // configure timeouts
        HttpConnectionParams.setSoTimeout(httpParams, 0x7530);
        // 0x7530 is 30000 milliseconds, so connecting and each socket read give up after 30
        // seconds.
        HttpConnectionParams.setConnectionTimeout(httpParams, 0x7530);

        // setup proxy support
        if (proxy != null)
        {
            ConnRouteParams.setDefaultProxy(httpParams, proxy);
        }

        ICloudAuthRequest authRequest = new ICloudAuthRequest(URI.create("https://setup.icloud.com/setup/authenticate/" + URLEncoder.encode(username, "UTF-8")));

        // setup credentials
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password));
        httpClient.setCredentialsProvider(credentialsProvider);

        // Index 0 runs this interceptor before the client's default ones, so the basic scheme is
        // in the auth state before the authorization header is built.
        httpClient.addRequestInterceptor(credentialsInterceptor, 0);

        httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", caldavSslSocketFactory, 443));

        try
        {
            return authRequest.parseResponse(httpClient.execute(authRequest));
        }
        catch (AuthenticationException e)
        {
            // retry with the lower case user name
            credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                    new UsernamePasswordCredentials(username.toLowerCase(Locale.ENGLISH), password));

            // Locale.ENGLISH keeps the lower-casing independent of the device's locale. A second
            // failure propagates to the caller.
            return authRequest.parseResponse(httpClient.execute(authRequest));
        }
        finally
        {
            // Runs after the retry too, so the client is closed whatever the outcome.
            // HttpStatusException and I/O errors are not retried.
            httpClient.getConnectionManager().shutdown();
        }

    }

}
