/*
 * Maps a host name to OAuth2 details through three lookups: a redirect URI string, client
 * credentials, and the authorization and token endpoints. Each lookup compares the host exactly
 * against a fixed list of names and returns null for any other host. None of the lookups reads the
 * name argument. Credentials sit in static fields still encrypted and are decrypted on every read.
 */
package com.taltevel.android.core;

import java.net.URI;

public class OAuth2ServiceDetailsProvider extends h.a.r.ServiceDetailsProvider
{

    private final static h.a.r.OAuth2ClientCredentials appSuiteCredentials = new ClientCredentials("lyUzWn6aZCMhlgvX5gBxlJIORjo99xjREiWqxHUQFL2+qQ4nHX5WthplVBrq+Eu6R5/3ygqnM/1E029L2XMx5WAulEf884V8KVXt", "9FFRZpPGvaHg1aQxruDiuyFqGf/51r9GdoJDbdBVGj3jqu4gAoLPcJ8pu9Mq0g8+Smx/r/miRf8Z8fwq8dJv9u==");
    private final static h.a.r.OAuth2ClientCredentials driveCredentials = new ClientCredentials("lyUzWr2aFIRxjxlJnevzhLgrHqnojR1Lo6Lh69qXRu9+bE3kIhqKxH8ee2lv5095AFi/q28jTb2Vy/5vi3Iz7pZ4qegroPF2YSTe", "+wdcFhXQyIbzooXKq6WliLcHIpa768lfE/UYvLTWM6LynCo2O4VQtDz9FVmi1i53VEr/3VT+TjzY3ttQaZOptp==");


    private final static h.a.r.OAuth2Endpoints appSuiteEndpoints = new ServiceEndpoints(
            URI.create("https://dav-dev.example/appsuite/api/oauth/provider/authorization"),
            URI.create("https://dav-dev.example/appsuite/api/oauth/provider/accessToken")
            );
    private final static h.a.r.OAuth2Endpoints driveEndpoints = new ServiceEndpoints(
            URI.create("https://dav-drive.example/appsuite/api/oauth/provider/authorization"),
            URI.create("https://dav-drive.example/appsuite/api/oauth/provider/accessToken")
            );


    /**
     * The redirect lookup covers four hosts, while credentials and endpoints cover only two. So
     * google.com and yahoo.com get a redirect URI but null from the other two lookups. Matching is
     * case-sensitive: "Google.com" returns null.
     */
    @Override
    public String a(String host, String name)
    {
        if ("google.com".equals(host))
        {
            return "http://localhost:9832";
        }
        if ("yahoo.com".equals(host))
        {
            return "http://redirect.example";
        }
        if ("dav-appsuite-dev.open-xchange.com".equals(host))
        {
            return "http://localhost:29737/";
        }
        if ("dav-drive.open-xchange.com".equals(host))
        {
            return "http://localhost:29737/";
        }
        return null;
    }


    /**
     * Only the two open-xchange hosts get credentials. Every other host gets null, including the
     * ones that do have a redirect URI.
     */
    @Override
    public h.a.r.OAuth2ClientCredentials b(String host, String name)
    {
        if ("dav-appsuite-dev.open-xchange.com".equals(host))
        {
            return appSuiteCredentials;
        }
        if ("dav-drive.open-xchange.com".equals(host))
        {
            return driveCredentials;
        }
        return null;
    }


    @Override
    public h.a.r.OAuth2Endpoints c(String host, String name)
    {
        if ("dav-appsuite-dev.open-xchange.com".equals(host))
        {
            return appSuiteEndpoints;
        }
        if ("dav-drive.open-xchange.com".equals(host))
        {
            return driveEndpoints;
        }
        return null;
    }


    /**
     * An {@link h.a.r.OAuth2ClientCredentials} that keeps its values encrypted until they are requested.
     */
    private final static class ClientCredentials implements h.a.r.OAuth2ClientCredentials
    {

        private final String clientId;
        private final String clientSecret;
        private final StringDecryptor stringCipher;


        /**
         * Stores the encrypted strings exactly as given and creates one decryptor per instance.
         * Nothing is decrypted here; the getters decrypt on every call and keep no result.
         */
        public ClientCredentials(String clientId, String clientSecret)
        {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.stringCipher = new StringDecryptor();
        }


        /**
         * a() returns the decrypted client secret, not the id; b() below returns the id. Both pass
         * the same fixed first argument to decrypt.
         */
        @Override
        public String a()
        {
            return stringCipher.decrypt("cPFieRUusS4L0zdnnAzrnyTDGH6b8XhKI0zqHivonyjew4REgui5rIRuKUtka5LbHFuWqCvqJ3J51fQRsWF1v2WxNcOEpazyZHTPDeglhyhRv/RpgWcli6eqZmNNvURcd3N3LlIbL1dBQ+Fha/v0OT4n3jlJEfEvR9cRsHKlqD", clientSecret);
        }


        @Override
        public String b()
        {
            return stringCipher.decrypt("cPFieRUusS4L0zdnnAzrnyTDGH6b8XhKI0zqHivonyjew4REgui5rIRuKUtka5LbHFuWqCvqJ3J51fQRsWF1v2WxNcOEpazyZHTPDeglhyhRv/RpgWcli6eqZmNNvURcd3N3LlIbL1dBQ+Fha/v0OT4n3jlJEfEvR9cRsHKlqD", clientId);
        }
    }


    /**
     * Holds both URIs. a() returns the access-token URI and b() the authorization URI, which is
     * the reverse of the constructor's argument order.
     */
    private final static class ServiceEndpoints implements h.a.r.OAuth2Endpoints
    {
        private final URI authorizationUri;
        private final URI accessTokenUri;


        public ServiceEndpoints(URI authorizationUri, URI accessTokenUri)
        {
            this.authorizationUri = authorizationUri;
            this.accessTokenUri = accessTokenUri;
        }


        @Override
        public URI a()
        {
            return accessTokenUri;
        }


        @Override
        public URI b()
        {
            return authorizationUri;
        }

    }
}
