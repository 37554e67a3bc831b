/*
 * Configures an Apache HTTP client for client-certificate authentication. accept installs a fresh
 * credentials provider built from the token's values for any host and port. When both a private
 * key and a certificate chain were given, it also packs them under the alias into an in-memory
 * PKCS#12 key store and hands that to the https socket factory, so TLS handshakes can present the
 * certificate. The basic scheme factory is static and shared by every instance. Key store failures
 * are logged and swallowed, so the client is still configured with the credentials but without a
 * client certificate.
 */
package org.dmfs.android.authenticator.auth;

import caldav.SslSocketFactory;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import app.sync.log.Log2;
import org.dmfs.android.authenticator.secrets.ClientCertAuthToken;

/**
 * HTTP client authentication handler for client certificates.
 */

public class ClientCertAuthHandler implements HttpAuthHandler
{
    private static final AuthSchemeFactory basicSchemeFactory = new BasicSchemeFactory();

    private final ClientCertAuthToken token;

    private final String alias;
    private final PrivateKey privateKey;
    private final Certificate[] certificateChain;


    public ClientCertAuthHandler(ClientCertAuthToken token, String alias, PrivateKey privateKey, Certificate[] certificateChain)
    {
        this.token = token;
        this.alias = alias;
        this.privateKey = privateKey;
        this.certificateChain = certificateChain;
    }


    @Override
    public AuthSchemeFactory getAuthSchemeFactory()
    {
        return basicSchemeFactory;
    }


    /**
     * Replaces any credentials provider already set on the client, so call this before executing
     * requests.
     */
    @Override
    public void accept(AbstractHttpClient httpClient)
    {
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, token.getKeyPassword()),
                new UsernamePasswordCredentials(token.getCertificate(), token.getPrivateKeyPassword()));

        httpClient.setCredentialsProvider(credentialsProvider);

        // A key store entry needs both the key and its chain; if either is null, only the
        // credentials provider is set.
        if (privateKey != null && certificateChain != null)
        {
            try
            {
                KeyStore ks = KeyStore.getInstance("pkcs12");
                // Loading with a null stream creates an empty key store, and this must happen
                // before setEntry, which otherwise throws a KeyStoreException.
                ks.load(null, null);
                KeyStore.PrivateKeyEntry entry = new KeyStore.PrivateKeyEntry(privateKey, certificateChain);

                ks.setEntry(alias, entry, new KeyStore.PasswordProtection(null));

                SchemeRegistry registry = httpClient.getConnectionManager().getSchemeRegistry();
                SocketFactory socketFactory = registry.getScheme("https").getSocketFactory();
                // An existing SslSocketFactory is updated in place. Any other https factory is
                // replaced by a new SslSocketFactory built on this key store and registered on
                // port 443.
                if (socketFactory instanceof SslSocketFactory)
                {
                    ((SslSocketFactory) socketFactory).initKeyManagers(ks);
                }
                else
                {
                    SslSocketFactory newSocketFactory = new SslSocketFactory(ks, null);
                    registry.register(new Scheme("https", newSocketFactory, 443));
                }
            }
            catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e)
            {
                Log2.error("ClientCertHttpClientAuthenticationHandler", "could not initialize keystore", e);
            }
        }
    }
}
