/*
 * Re-checks an existing account's login after the user enters a new password. authenticate gathers
 * the service URL from the setup account service and settings from AccountManager user data,
 * builds a CalDavSync client (a WebCalResource2 for webcal URLs), applies proxy, user agent,
 * secret, TLS and certificate options, and probes the server with throttle, turning the outcome
 * into an int code. handleError turns codes 0 (with a captured server certificate) and 116 into
 * dialogs, and storePassword saves the new secret and any accepted certificate. The fields carry
 * state between these calls: the certificate and hostname flag set during authentication are
 * persisted by storePassword, and httpClient is what cancelAuthentication resets.
 */
package org.dmfs.caldav.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.taltevel.smoothsetup.model.BasicAccount;
import com.taltevel.smoothsetup.services.AccountService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;
import javax.security.auth.x500.X500Principal;

import api.model.account.services.AuthorityService;
import app.base.binding.service.errors.ServiceException;
import app.base.binding.service.impl.ServiceBinder;
import app.model.errors.ModelException;
import lib.sync.text.tokens.TokenResolver;
import caldav.ContextTokenResolver;
import caldav.CalDavSync;
import caldav.TrustStore;
import caldav.error.DavException;
import caldav.error.DavWrapperException;
import h.a.m.FilteringIterator;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.TokenException;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authenticator.secrets.ClientCertSecret;
import org.dmfs.android.authenticator.secrets.StoredSecret;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.carddav.ProxySettings;
import org.dmfs.carddav.authenticator.PasswordQuery;
import org.dmfs.caldav.lib.R;
import org.dmfs.utils.StringUtils;
import org.dmfs.webcal.WebCalResource2;

public class PasswordQueryActivity extends PasswordQuery
{

    /**
     * The certificate that is trusted for this account.
     */
    X509Certificate clientCertificate;

    /**
     * The Server's certificate if some error occured while initializing the SSL connection
     */
    X509Certificate untrustedCertificate;

    /**
     * The server url.
     */
    String serverUrl;

    /**
     * The {@link CalDavSync} that implements the real login.
     */
    private CalDavSync httpClient = null;

    /**
     * Whether the host name verification is skipped.
     */
    boolean noHostnameVerification = false;


    /**
     * Hashes the certificate's DER encoding with SHA1 and passes the digest to StringUtils.toHex
     * with ":" as separator; any failure, e.g. an encoding error, gives an empty string.
     */
    private String certificateFingerprint(X509Certificate certificate)
    {
        try
        {
            return StringUtils.toHex(":", StringUtils.digest("SHA1", certificate.getEncoded()));
        }
        catch (Exception e)
        {
            return "";
        }
    }


    /**
     * Splits the principal name on commas and appends the value of every CN field, so "CN=a,O=b"
     * gives "a" and "CN=a,CN=b" gives "ab".
     */
    private String commonName(X500Principal principal)
    {
        String[] fields = principal.getName().split(",");
        String cn = "";
        for (String f : fields)
        {
            // Only these three spellings of the key match, and each field must start with it, with
            // no leading space.
            if (f.startsWith("CN=") || f.startsWith("cn=") || f.startsWith("Cn="))
            {
                cn += f.substring(3);
            }
        }
        return cn;
    }


    /**
     * Builds subject CN, issuer CN and SHA1 fingerprint as three labelled blocks separated by
     * blank lines; a null certificate gives an empty string, not a null.
     */
    private String certificateDetails(X509Certificate certificate)
    {
        return certificate != null ? (getString(R.string.ssl_subject) + commonName(certificate.getSubjectX500Principal()) + "\n\n"
                + getString(R.string.ssl_issuer) + commonName(certificate.getIssuerX500Principal()) + "\n\n" + getString(R.string.ssl_sha1_fingerprint) + certificateFingerprint(certificate))
                : "";
    }


    /**
     * Returns 0 when throttle returns without throwing, 1 or 116 for DavWrapperException and
     * TokenException, 2 for protocol, IO and most SSL errors, 5 when an untrusted server
     * certificate was captured, and 3 for all other handled failures.
     */
    @Override
    protected int authenticate(final Account account, String password)
    {
        try
        {
            final AccountManager accountManager = getAccountManager();
            // get the setup account for the account
            BasicAccount account2 = ((AccountService) new ServiceBinder<>(this,
                    new Intent("com.taltevel.action.ACCOUNT_SERVICE").setPackage(getPackageName()), new BinderToSmoothSetupConverter(this))
                    .service(100000L)).getAccount(account);
            AuthorityService serviceEntry;
            try
            {
                serviceEntry = (AuthorityService) new FilteringIterator<>(account2.getProvider().r(), new CardDavAccountFilter(this)).next();
            }
            catch (NoSuchElementException | ModelException e2)
            {
                // no matching service description -> nothing to authenticate
                return 3;
            }
            // Kept in the field so the DavWrapperException and TokenException handlers can test it
            // for the iCloud host.
            serverUrl = serviceEntry.getServiceUri().toASCIIString();
            String cert = accountManager.getUserData(account, "CERT");
            String authTokenUri = accountManager.getUserData(account, "authtoken_type");
            // Missing user data reads as null, which Boolean.parseBoolean turns into false, as it
            // does for the preemptive auth flag below.
            noHostnameVerification = Boolean.parseBoolean(accountManager.getUserData(account, "no_hostname_verification"));
            String userAgent = accountManager.getUserData(account, "fake_user_agent");
            boolean preemptiveAuth = Boolean.parseBoolean(accountManager.getUserData(account, "PREEMPTIVEAUTH"));
            String username = accountManager.getUserData(account, "USER");

            if (serverUrl.startsWith("http"))
            {
                httpClient = new CalDavSync(serverUrl);
            }
            else if (serverUrl.startsWith("caldav"))
            {
                String newUrl = serverUrl.replaceFirst("caldav", "http");
                httpClient = new CalDavSync(newUrl);
            }
            else if (serverUrl.startsWith("webcal"))
            {
                // Assigned to the CalDavSync field, so WebCalResource2 is a CalDavSync and gets
                // the same configuration below.
                httpClient = new WebCalResource2(this, serverUrl.replaceFirst("webcal", "http"));
            }

            httpClient.setProxy(ProxySettings.resolveProxy(this, account));
            // An empty or missing stored user agent falls back to the default resource string,
            // expanded by a token resolver; a stored one is used as is.
            if (!TextUtils.isEmpty(userAgent))
            {
                httpClient.setUserAgent(userAgent, (TokenResolver) null);
            }
            else
            {
                httpClient.setUserAgent(getString(R.string.default_user_agent), new ContextTokenResolver(this));
            }

            // get the factory for the auth token type of the account
            AuthTokenSourceFactory authTokenSourceFactory = AuthTokenSourceFactory.forType(this, authTokenUri == null ? "password:" : authTokenUri);

            // If readSecret throws, this stays null, which matches neither instanceof test, so a
            // UserCredentialsSecret is built below.
            StoredSecret secret = null;
            // read the existing secret
            try
            {
                // reading fails if no secret has been stored yet, keep the default secret in that case
                secret = authTokenSourceFactory.readSecret(this, account);
                if (!(secret instanceof UserCredentialsSecret) && !(secret instanceof ClientCertSecret))
                {
                    // this isn't a type we know how to handle so leave
                    return 3;
                }
            }
            catch (IllegalArgumentException e)
            {
                // Ignore the exception. We haven't used the account before and haven't stored a secret. Just use the default secret then.
            }

            // create the new or updated secret
            if (secret instanceof ClientCertSecret)
            {
                // Only the username and password are replaced; the existing key store password is
                // carried over.
                secret = new ClientCertSecret(this, username, password, ((ClientCertSecret) secret).getKeyStorePassword(), null);
            }
            else
            {
                // if it's neither a ClientCertSecret nor UserCredentialsSecret we have left this function already
                secret = new UserCredentialsSecret(this, username, password, null);
            }

            // also update the authenticator with this secret
            AuthTokenSource authTokenSource = (AuthTokenSource) authTokenSourceFactory.createTokenSource(this, secret);
            // This secret only drives the login check; it is persisted later by storePassword.
            HttpAuthHandler httpAuthHandler = authTokenSource.getAuthHandler(this);

            if (noHostnameVerification)
            {
                httpClient.setHostnameVerifier(new AllowAllHostnameVerifier());
            }
            // The trust store is loaded fresh on each call, so certificates saved by storePassword
            // take effect on the next attempt.
            httpClient.setTrustStore(new TrustStore(this).keyStore);
            httpClient.setStrictSsl(Boolean.parseBoolean(accountManager.getUserData(account, "paranoid_tls")));

            httpClient.configure(httpAuthHandler);
            httpClient.setAuthSchemeFactory(httpAuthHandler.getAuthSchemeFactory(), preemptiveAuth);

            // A certificate already held in memory wins; otherwise the stored CERT is decoded and
            // kept in the field, so storePassword will save it again.
            if (clientCertificate != null)
            {
                httpClient.addTrustedCertificate(clientCertificate);
            }
            else if (cert != null)
            {
                clientCertificate = StringUtils.decodeCertificate(cert);
                httpClient.addTrustedCertificate(clientCertificate);
            }

            // check if login is successful
            httpClient.throttle();
            // Success depends only on throttle not throwing; its return value isn't checked.
            return 0;
        }
        catch (ClientProtocolException e)
        {
            return 2;
        }
        catch (SSLException e)
        {
            // This handler must precede the IOException one because SSLException is an IOException
            // subclass, and Java rejects an unreachable catch.
            int state = 2;
            Throwable t = e.getCause();
            if (t instanceof CertificateException)
            {
                t = t.getCause();
                if (t instanceof CertPathValidatorException)
                {
                    CertPath cp = ((CertPathValidatorException) t).getCertPath();
                    if (cp != null)
                    {
                        // Index 0 is the target certificate, i.e. the server's own, saved so
                        // handleError can show its details.
                        untrustedCertificate = (X509Certificate) cp.getCertificates().get(0);
                        if (untrustedCertificate != null)
                        {
                            state = 5;
                        }
                    }
                }
            }
            return state;
        }
        catch (IOException e)
        {
            // IO error
            return 2;
        }
        catch (DavWrapperException e)
        {
            // iCloud endpoints get a dedicated error code
            if (serverUrl.contains("caldav.icloud.com"))
            {
                // A DavWrapperException from the iCloud CalDAV host maps to 116 so handleError can
                // show the iCloud-specific help dialog; other hosts get 1.
                return 116;
            }
            else
            {
                return 1;
            }
        }
        catch (DavException e)
        {
            // Server, account and key store failures and service binding problems all map to the
            // same code 3.
            return 3;
        }
        catch (AuthenticatorException e)
        {
            return 3;
        }
        catch (NoSuchAlgorithmException e)
        {
            // SSL certificate error
            return 3;
        }
        catch (CertificateException e)
        {
            // SSL certificate error
            return 3;
        }
        catch (KeyStoreException e)
        {
            // SSL certificate error
            return 3;
        }
        catch (TokenException e)
        {
            // iCloud endpoints get a dedicated error code
            if (serverUrl.contains("caldav.icloud.com"))
            {
                return 116;
            }
            else
            {
                return 1;
            }
        }
        catch (RemoteException e)
        {
            return 3;
        }
        catch (TimeoutException e)
        {
            return 3;
        }
        catch (InterruptedException e)
        {
            return 3;
        }
        catch (ServiceException e)
        {
            return 3;
        }
    }


    @Override
    protected void cancelAuthentication()
    {
        // Before the first authenticate there is no client, so there is nothing to reset.
        if (httpClient != null)
        {
            httpClient.reset();
        }
    }


    @Override
    protected void handleError(int notification)
    {
        AlertDialog.Builder dialogBuilder = null;
        switch (notification)
        {
            // Code 0 only opens a dialog when a server certificate was captured; its buttons hand
            // control to the verify and dismiss listeners.
            case 0:
                if (untrustedCertificate == null)
                {
                    return;
                }

                String details = certificateDetails(untrustedCertificate);
                dialogBuilder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.dlg_error))
                        .setMessage(getString(R.string.dlg_ssl_error) + details)
                        .setPositiveButton(android.R.string.yes, new PasswordQueryVerifyListener(this))
                        .setNegativeButton(android.R.string.no, new PasswordQueryDismissListener(this));
                break;
            case 116:
                TextView text = new TextView(this);
                // The message is HTML, and LinkMovementMethod makes its links clickable inside the
                // dialog.
                text.setText(Html.fromHtml(getString(R.string.dlg_login_error_icloud)));
                text.setMovementMethod(LinkMovementMethod.getInstance());
                float scale = getResources().getDisplayMetrics().density;
                // Converts 8 dp to pixels, e.g. density 2.0 gives 16 px, truncated by the int
                // cast.
                int padding = (int) (scale * 8);
                text.setPadding(padding, padding, padding, padding);

                dialogBuilder = new AlertDialog.Builder(this).setTitle(getString(R.string.dlg_error)).setIcon(android.R.drawable.ic_dialog_alert).setView(text)
                        .setPositiveButton(android.R.string.ok, new PasswordQueryCloseListener(this));
                break;
            default:
                // no error to handle
                return;
        }

        // dialogBuilder is never null here because the default case and the no-certificate case
        // return early.
        dialogBuilder.create().show();
    }


    /**
     * Rebuilds the secret the same way authenticate does and stores its string form as the
     * AccountManager password.
     */
    @Override
    protected void storePassword(Account account, String pwd)
    {
        final AccountManager mgr = getAccountManager();

        String username = mgr.getUserData(account, "USER");
        String authTokenUri = mgr.getUserData(account, "authtoken_type");

        // get the factory for the auth token type of the account
        AuthTokenSourceFactory authTokenSourceFactory = AuthTokenSourceFactory.forType(this, authTokenUri == null ? "password:" : authTokenUri);
        // Unlike authenticate, secret types other than ClientCertSecret are not rejected here;
        // they become a UserCredentialsSecret.
        StoredSecret secret = null;
        // read the existing secret
        try
        {
            // reading fails if no secret has been stored yet, keep the default secret in that case
            secret = authTokenSourceFactory.readSecret(this, account);
        }
        catch (IllegalArgumentException e)
        {
            // Ignore the exception. We haven't used the account before and haven't stored a secret. Just use the default secret then.
        }

        if (secret instanceof ClientCertSecret)
        {
            secret = new ClientCertSecret(this, username, pwd, ((ClientCertSecret) secret).getKeyStorePassword(), null);
        }
        else
        {
            secret = new UserCredentialsSecret(this, username, pwd, null);
        }

        mgr.setPassword(account, secret.toString());

        // Written back exactly as read, so a null token type stays null.
        mgr.setUserData(account, "authtoken_type", authTokenUri);
        // Only an accepted certificate is persisted: it is added to the trust store and saved, and
        // the CERT and hostname-verification user data are written even if saving the trust store
        // failed.
        if (clientCertificate != null)
        {
            String cert = StringUtils.encodeCertificate(clientCertificate);
            try
            {
                TrustStore trustStore = new TrustStore(this);
                trustStore.addCertificate(clientCertificate);
                trustStore.save();
            }
            catch (KeyStoreException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (CertificateException e)
            {
                e.printStackTrace();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            mgr.setUserData(account, "CERT", cert);
            mgr.setUserData(account, "no_hostname_verification", Boolean.toString(noHostnameVerification));
        }

    }
}
