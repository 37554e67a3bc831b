/*
 * Checks a password for an account in several steps. It fetches the account's data from the
 * account service, resolves the server URL, builds a DAV client from the stored proxy, TLS and
 * auth settings, and calls throttle(). authenticate returns an int code, and handleError shows a
 * dialog for some codes. The fields carry certificate state between steps. authenticate records
 * the server certificate when an SSL path check fails. The accept listener copies it to
 * acceptedCertificate and restarts authentication. storePassword then writes the accepted
 * certificate to the trust store and the account data.
 */
package com.taltevel.android.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.app.AlertDialog;
import android.content.Context;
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
import caldav.CalDavSync;
import caldav.ContextTokenResolver;
import caldav.TrustStore;
import caldav.error.DavException;
import caldav.error.DavWrapperException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.TokenException;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authenticator.secrets.ClientCertSecret;
import org.dmfs.android.authenticator.secrets.StoredSecret;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.caldav.lib.StringResources;
import org.dmfs.carddav.ProxySettings;
import org.dmfs.carddav.authenticator.PasswordQuery;
import org.dmfs.utils.StringUtils;
import org.dmfs.webcal.WebCalResource2;

public class PasswordQueryActivity extends PasswordQuery
{

    /**
     * Set by authenticate from the first certificate of a failed certification path. handleError
     * describes it, and the accept listener copies it into acceptedCertificate.
     */
    X509Certificate serverCertificate;
    /**
     * Once set, authenticate trusts this certificate on the DAV client ahead of the account's
     * stored CERT value. storePassword persists it.
     */
    X509Certificate acceptedCertificate;
    /**
     * Written by authenticate before the client is built. The accept listener reads it for the
     * host name check.
     */
    String serverUrl;

    /**
     * Kept so cancelAuthentication can reset the client from the latest authenticate. It stays
     * null until an attempt gets past URL resolution.
     */
    private CalDavSync davClient = null;
    /**
     * Read from account data at each authenticate, and also set by the accept listener when the
     * host name check fails. storePassword saves it only together with an accepted certificate.
     */
    boolean noHostnameVerification = false;


    /**
     * Binds to the account service in this app's own package, passing 100000L to service(). It
     * then takes the first authority service that the filter lets through and returns that
     * service's URI as an ASCII string.
     */
    private String resolveServerUrl(final Context context, final Account account) throws RemoteException, ServiceException, ModelException, InterruptedException, TimeoutException
    {
        Intent smoothSetupService = new Intent("com.taltevel.action.ACCOUNT_SERVICE").setPackage(context.getPackageName());

        ServiceBinder<AccountService> smoothSetupBinder = new ServiceBinder<AccountService>(context, smoothSetupService, new ServiceConnectionAdapter(this));

        // bind to SmoothSetup and get the account data
        BasicAccount accountData = smoothSetupBinder
                .service(100000L)
                .getAccount(account);

        // resolve the web service URL
        return new h.a.m.FilteringIterator<AuthorityService>(
                // list the web services
                accountData.getProvider().r(),
                // but filter the services that aren't associated with account
                new PasswordQueryFilter(this))
        .next()
        .getServiceUri()
        .toASCIIString();
    }


    /**
     * Hashes the certificate's DER encoding with SHA1 and passes the digest to toHex with ":" as
     * the separator. Any exception yields an empty string, so the dialog can still be built.
     */
    private String getFingerprint(X509Certificate cert)
    {
        try
        {
            return StringUtils.toHex(":", StringUtils.digest("SHA1", cert.getEncoded()));
        }
        catch (Exception e)
        {
            return "";
        }
    }


    /**
     * Splits the distinguished name on commas and appends the value of every CN component. For
     * example, "CN=a,O=b,CN=c" returns "ac". Only the spellings CN, cn and Cn match, and a comma
     * escaped inside a value also splits the name.
     */
    private String getCommonName(X500Principal principal)
    {
        String commonName = "";
        String[] pairs = principal.getName().split(",");
        for (int i = 0; i < pairs.length; ++i)
        {
            if (pairs[i].startsWith("CN=")||pairs[i].startsWith("cn=")||pairs[i].startsWith("Cn="))
            {
                commonName += pairs[i].substring(3);
            }
        }
        return commonName;
    }


    /**
     * Builds the dialog body from three parts: subject CN, issuer CN and SHA1 fingerprint. Each
     * part follows its string-resource label, and the parts are separated by blank lines. A null
     * certificate gives an empty string.
     */
    private String describeCertificate(X509Certificate cert)
    {

        return cert != null ? getString(StringResources.ssl_subject) + getCommonName(cert.getSubjectX500Principal())
                + "\n\n" + getString(StringResources.ssl_issuer) + getCommonName(cert.getIssuerX500Principal())
                + "\n\n" + getString(StringResources.ssl_sha1_fingerprint) + getFingerprint(cert) : "";
    }


    /**
     * Returns 0 once the client is configured and throttle() returns without throwing. It returns
     * 5 only for the certificate-path SSL case, and 1, 2 or 3 according to the exception caught
     * below.
     */
    @Override
    protected int authenticate(Account account, String password)
    {

        try
        {
            try
            {
                AccountManager accountMgr = getAccountManager();

                // bind to SmoothSetup and get the account data
                BasicAccount accountData = new ServiceBinder<AccountService>(this,
                        new Intent("com.taltevel.action.ACCOUNT_SERVICE").setPackage(getPackageName()),
                        new AccountServiceConnection(this))
                        .service(100000L)
                        .getAccount(account);

                try
                {
                    // make sure the account has a CardDAV service
                    new h.a.m.FilteringIterator<AuthorityService>(accountData.getProvider().r(), new CardDavFilter(this)).next();
                }
                catch (NoSuchElementException | ModelException e)
                {
                    return 3;
                }

                // resolve the web service URL
                serverUrl = resolveServerUrl(this.getApplicationContext(), account);

                String certificate = accountMgr.getUserData(account, "CERT");

                String authTokenType = accountMgr.getUserData(account, "authtoken_type");

                // Read fresh from account data on every call. Boolean.parseBoolean returns false
                // for a missing value, and the same holds for PREEMPTIVEAUTH below.
                this.noHostnameVerification = Boolean.parseBoolean(accountMgr.getUserData(account, "no_hostname_verification"));
                String userAgent = accountMgr.getUserData(account, "fake_user_agent");
                boolean preemptiveAuth = Boolean.parseBoolean(accountMgr.getUserData(account, "PREEMPTIVEAUTH"));
                String username = accountMgr.getUserData(account, "USER");

                if (serverUrl.startsWith("http"))
                {
                    davClient = new CalDavSync(serverUrl);
                }
                else if (serverUrl.startsWith("caldav"))
                {
                    davClient = new CalDavSync(serverUrl.replaceFirst("caldav", "http"));
                }
                else if (serverUrl.startsWith("webcal"))
                {
                    // WebCalResource2 is stored in the CalDavSync field, so every setting below
                    // applies to both kinds of client.
                    davClient = new WebCalResource2(this, serverUrl.replaceFirst("webcal", "http"));
                }
                davClient.setProxy(ProxySettings.resolveProxy(this, account));
                // A user agent stored on the account takes priority. Otherwise the default string
                // resource is used together with a ContextTokenResolver.
                if (!TextUtils.isEmpty(userAgent))
                {
                    davClient.setUserAgent(userAgent, null);
                }
                else
                {
                    davClient.setUserAgent(getString(StringResources.default_user_agent), new ContextTokenResolver(this));
                }

                // create the authorization token source
                AuthTokenSourceFactory authenticator = AuthTokenSourceFactory.forType(this, authTokenType == null ? "password:" : authTokenType);
                StoredSecret storedSecret = null;
                try
                {
                    storedSecret = authenticator.readSecret(this, account);
                    // A null secret or one of any other type returns 3. Only when readSecret
                    // throws IllegalArgumentException does the method continue with storedSecret
                    // still null.
                    if (!(storedSecret instanceof UserCredentialsSecret) && !(storedSecret instanceof ClientCertSecret))
                    {
                        return 3;
                    }
                }
                catch (IllegalArgumentException e)
                {
                    // no stored secret
                }
                // The password just typed replaces the stored one. An existing client-certificate
                // secret keeps its certificate.
                AuthTokenSource authTokenSource = (AuthTokenSource) authenticator.createTokenSource(this,
                        storedSecret instanceof ClientCertSecret
                                ? new ClientCertSecret(this, username, password, ((ClientCertSecret) storedSecret).getCertificate(), null)
                                : new UserCredentialsSecret(this, username, password, null));

                // build the HTTP auth handler
                HttpAuthHandler authHandler = authTokenSource.getAuthHandler(this);

                // set whether we accept invalid hostnames
                if (noHostnameVerification)
                {
                    // AllowAllHostnameVerifier accepts any host name. It is installed only when
                    // noHostnameVerification is true.
                    davClient.setHostnameVerifier(new AllowAllHostnameVerifier());
                }
                // set the default TrustStore
                davClient.setTrustStore(new TrustStore(this).keyStore);
                // Strict SSL follows the paranoid_tls account value, and a missing value parses as
                // false.
                davClient.setStrictSsl(Boolean.parseBoolean(accountMgr.getUserData(account, "paranoid_tls")));
                davClient.configure(authHandler);
                // set the credentials
                davClient.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), preemptiveAuth);

                // A certificate accepted during this session takes priority over the account's
                // CERT value. A decoded stored certificate also becomes acceptedCertificate, so
                // storePassword writes it back.
                if (acceptedCertificate != null)
                {
                    davClient.addTrustedCertificate(acceptedCertificate);
                }
                else if (certificate != null)
                {
                    acceptedCertificate = StringUtils.decodeCertificate(certificate);
                    davClient.addTrustedCertificate(acceptedCertificate);
                }

                // Runs only after every setting above is applied. The method reaches return 0 only
                // if this call throws nothing.
                davClient.throttle();

                return 0;
            }
            catch (ClientProtocolException e1)
            {
                return 2;
            }
            catch (SSLException ssle)
            {
                // Walks two levels of causes, looking for a CertificateException that wraps a
                // CertPathValidatorException. Only that chain, with a path present, yields 5; any
                // other shape falls through to 2.
                Throwable cause = ssle.getCause();

                if (cause instanceof CertificateException)
                {
                    cause = cause.getCause();
                    if (cause instanceof CertPathValidatorException)
                    {
                        CertPath certPath = ((CertPathValidatorException) cause).getCertPath();

                        if (certPath != null)
                        {
                            // Index 0 of the path is taken as the server's certificate, which
                            // handleError later describes.
                            serverCertificate = (X509Certificate) certPath.getCertificates().get(0);

                            if (serverCertificate != null)
                            {
                                // we can detect certificate problems and offer the user to add an exception
                                return 5;
                            }
                        }
                    }
                }
                // some other server problem
                return 2;
            }
            catch (IOException e1)
            {
                // ClientProtocolException and SSLException are both IOException subclasses and are
                // caught earlier. Only other I/O errors land here.
                return 2;
            }
            catch (DavWrapperException e)
            {
                return 1;
            }
            catch (DavException | AuthenticatorException | NoSuchAlgorithmException | CertificateException | KeyStoreException e)
            {
                // Setup, crypto, account and DAV exceptions listed here all give 3.
                return 3;
            }
            catch (TokenException e)
            {
                return 1;
            }
            catch (RemoteException | TimeoutException | InterruptedException e1)
            {
                return 3;
            }
        }
        catch (ModelException e)
        {
            // Catches a ModelException thrown outside the inner CardDAV check, for example by
            // resolveServerUrl, and returns 2. The same exception inside the check returns 3.
            return 2;
        }
        catch (ServiceException e)
        {
            // something is wrong with the SmoothSetup service
            return 3;
        }
    }


    @Override
    protected void cancelAuthentication()
    {
        // davClient is null if cancellation comes before authenticate built a client. It is never
        // cleared, so this resets the client from the most recent attempt.
        if (davClient != null)
        {
            davClient.reset();
        }
    }


    /**
     * Only codes 0 and 116 produce a dialog; every other code returns without UI. For 0, the
     * dialog appears only when serverCertificate is set, and it offers to accept that certificate.
     */
    @Override
    protected void handleError(int errorCode)
    {

        AlertDialog.Builder dlgBuilder = null;

        switch (errorCode)
        {
            case 0:
                if (serverCertificate == null)
                {
                    return;
                }
                String certificateDetails = describeCertificate(this.serverCertificate);

                dlgBuilder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(StringResources.dlg_error))
                        .setMessage(getString(StringResources.dlg_ssl_error) + certificateDetails)
                        .setPositiveButton(android.R.string.yes, new AcceptCertificateListener(this))
                        .setNegativeButton(android.R.string.no, new DeclineClickListener(this));
                break;

            case 116:
                // iCloud login error
                final TextView messageView = new TextView(this);
                messageView.setText(Html.fromHtml(getString(StringResources.dlg_login_error_icloud)));
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                // Set some padding (8dp)
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                messageView.setPadding(padding, padding, padding, padding);

                dlgBuilder = new AlertDialog.Builder(this).setTitle(getString(StringResources.dlg_error)).setIcon(android.R.drawable.ic_dialog_alert)
                        .setView(messageView).setPositiveButton(android.R.string.ok, new DismissClickListener(this));
                break;

            default:
                return;
        }
        // Only the two cases that assign dlgBuilder reach this line; every other path returns
        // first.
        dlgBuilder.create().show();
    }


    /**
     * Saves the password as a serialized secret and keeps an existing client certificate. It
     * writes back the authtoken_type read below unchanged, which stays null if it was never set.
     */
    @Override
    protected void storePassword(Account account, String password)
    {
        AccountManager accountMgr = getAccountManager();

        String username = accountMgr.getUserData(account, "USER");
        String authTokenType = accountMgr.getUserData(account, "authtoken_type");

        // get the existing secret to keep its client certificate
        AuthTokenSourceFactory authenticator = AuthTokenSourceFactory.forType(this, authTokenType == null ? "password:" : authTokenType);
        StoredSecret storedSecret = null;
        try
        {
            storedSecret = authenticator.readSecret(this, account);
        }
        catch (IllegalArgumentException e)
        {
            // no stored secret
        }

        // The secret's toString() form is what gets stored as the account password.
        accountMgr.setPassword(account,
                (storedSecret instanceof ClientCertSecret
                        ? new ClientCertSecret(this, username, password, ((ClientCertSecret) storedSecret).getCertificate(), null)
                        : new UserCredentialsSecret(this, username, password, null)).toString());
        accountMgr.setUserData(account, "authtoken_type", authTokenType);

        // Certificate data is persisted only when a certificate was accepted or loaded during
        // authenticate. The host name flag is saved only in this case.
        if (acceptedCertificate != null)
        {
            // encode the trusted certificate
            String encodedCert = StringUtils.encodeCertificate(acceptedCertificate);

            // Trust store failures are only printed. CERT and the host name flag below are still
            // written, so the account keeps the certificate even when the trust store was not
            // saved.
            try
            {
                TrustStore trustStore = new TrustStore(this);
                // add the servers certificate to the truststore
                trustStore.addCertificate(acceptedCertificate);
                // save it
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

            accountMgr.setUserData(account, "CERT", encodedCert);
            accountMgr.setUserData(account, "no_hostname_verification", Boolean.toString(noHostnameVerification));
        }
    }

}
