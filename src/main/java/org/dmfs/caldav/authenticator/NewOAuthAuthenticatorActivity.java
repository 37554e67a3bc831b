/*
 * Runs an OAuth2 account setup wizard for a CalDAV sync account. onCreate builds the OAuth client
 * from a service details provider, whose class is named in a string resource, and from the
 * intent's data URI, then starts the grant flow; the redirected grant state comes back through a
 * local-broadcast channel into a(), which fetches the token on a worker thread. The later steps
 * pass control through numbered activity results: calendar selection (request 2) leads to
 * onLoginSucceeded, the account-name screen (request 1) leads to finishLogin3, and setup options
 * return as request 3. finishLogin3 writes the account and its settings to AccountManager, inserts
 * calendars and task lists on a background task, and turns on syncing. Managed dialogs 1 to 6 show
 * progress, errors and untrusted-certificate warnings, and the wizard's state is kept across
 * recreation through the saved instance bundle.
 */
package org.dmfs.caldav.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.dmfs.android.authenticator.secrets.OAuth2AuthToken;
import org.dmfs.android.authenticator.secrets.OAuth2Secret;
import org.dmfs.android.nextsteps.NextStepsActivity;
import org.dmfs.authenticator.SetupOptionsActivity;
import org.dmfs.bugNotifications.BugNotification;
import org.dmfs.caldav.lib.LayoutResources;
import org.dmfs.caldav.lib.MenuIds;
import org.dmfs.caldav.lib.StringResources;
import org.dmfs.caldav.lib.ViewIds;
import org.dmfs.dav.resources.AbstractCalendarResource;
import org.dmfs.dav.resources.CalDavCalendarResource;
import org.dmfs.dialogtoolbox.activities.MultiselectActivity;
import org.dmfs.webcal.WebCalResource;
import app.sync.log.Log2;

public class NewOAuthAuthenticatorActivity extends FragmentActivity implements org.dmfs.pigeonpost.Channel.a_3<h.a.r.b.m.RedirectedGrantState>
{
    private static final String TAG = "org.dmfs.caldav.autheticator.AuthenticatorActivity";

    public static final int[] colorPalette = {0xffc00000, 0xff00c000, 0xff0000c0, 0xffc0c000, 0xff00c0c0, 0xffc000c0, 0xff804000, 0xff008040, 0xff400080, 0xff800040, 0xff408000, 0xff004080, 0xff800000, 0xff008000, 0xff000080, 0xff808000, 0xff800080, 0xff008080, 0xffff0000,
            0xff00ff00, 0xff0000ff, 0xffff8000, 0xff80ff00, 0xff8000ff, 0xffff0080, 0xff00ff80, 0xff0080ff};

    /** Matches dotted addresses whose parts have leading zeros. */
    private static final Pattern ipAddressPattern = Pattern.compile("((://)?)0*([0-9]+\\.)0*([0-9]+\\.)0*([0-9]+\\.)0*([0-9]+)");

    /**
     * Group 1 captures the text after the leading "mailto:", so "mailto:jo" yields "jo".
     */
    static final Pattern mailtoPattern = Pattern.compile("mailto:(.*)");

    /**
     * onCreate joins this key with "select_account" or "login" to build the prompt parameter,
     * which is passed along with the scope when the grant flow starts.
     */
    private final String promptKey = "prompt";

    /**
     * Holds the intent's data URI. Its string form is the auth token type stored on the account
     * and the service location given to the provider, and its fragment supplies the scope.
     */
    Uri authTokenType;
    /**
     * Null in the launch intent means a new account is being created. If still empty after login,
     * onLoginSucceeded derives it from userName.
     */
    String accountName;
    private String alias;
    private AccountManager accountManager;
    String url;
    private String cardDavUrl;
    private String userName;
    private String accountNamePrefix;
    private String addressBookUrl;
    /**
     * Its size chooses between naming the account automatically (at most one entry) and asking for
     * a name in GetAccountNameActivity.
     */
    private Bundle addressBooks = new Bundle();
    Bundle options;
    Thread loginThread = null;
    Handler handler = new Handler();
    /**
     * Once set, it stays set: request 1 combines the returned "rw" extra into it with OR, and
     * finishLogin3 stores it as "RO".
     */
    private boolean readOnly = false;
    /**
     * Cleared when the selection screen reports that a colour or name was edited. finishLogin3
     * then writes sync_color_and_name=false so those edits are not overwritten.
     */
    private boolean updateColorOrNames = true;
    /** The certificate shown in the SSL warning. */
    X509Certificate untrustedCertificate;
    /** The certificate stored with the account. */
    X509Certificate trustedCertificate = null;
    /**
     * Saved with the instance state and copied into the new account as "no_hostname_verification".
     */
    boolean noHostVerification = false;
    /**
     * These five lists run in parallel and are handed to MultiselectActivity. calendarKeys comes
     * back holding the selected positions, which CalendarSetupTask reads as indexes into
     * calendarResources.
     */
    ArrayList<String> calendarNames = new ArrayList<>();
    ArrayList<String> calendarUrls = new ArrayList<>();
    private ArrayList<String> addressBookUrls = new ArrayList<>();
    ArrayList<String> calendarDescriptions = new ArrayList<>();
    ArrayList<Integer> calendarKeys = new ArrayList<>();
    ArrayList<Integer> calendarColors = new ArrayList<>();
    /**
     * The discovered collections, in the same order as the keys used for selection. It is saved
     * only when non-null and must be non-null before selectCalendars or CalendarSetupTask runs.
     */
    List<AbstractCalendarResource> calendarResources;

    String pendingMessage = null;
    /**
     * A local-broadcast channel named "grant-state" that delivers RedirectedGrantState to a(). Its
     * b() value is handed to the grant flow started in onCreate.
     */
    private org.dmfs.pigeonpost.Channel<h.a.r.b.m.RedirectedGrantState> grantStateListener;
    private h.a.r.a.OAuth2ClientFactory serviceConfig;

    /**
     * Both the token and the secret are parcelled into the saved state and unlock(this) is called
     * on them after restore. finishLogin3 stores the secret as the password and the token under
     * authTokenType.
     */
    OAuth2AuthToken authToken;
    OAuth2Secret secret;

    h.a.r.b.OAuth2Client authConnection;
    h.a.r.b.OAuth2AccessToken connectionState;

    /**
     * Fixed in onCreate from whether the intent carried an account name. It decides whether
     * finishLogin3 creates an account or only updates the password, and whether a 401 shows an
     * error.
     */
    private boolean creatingAccount;


    /**
     * Instantiates, through its no-argument constructor, the class whose fully qualified name is
     * in a string resource. Each reflective failure is rethrown as IllegalArgumentException, while
     * a class of the wrong type fails on the cast with ClassCastException.
     */
    private static h.a.r.ServiceDetailsProvider loadServiceDetailsProvider(Context context)
    {
        try
        {
            return (h.a.r.ServiceDetailsProvider) Class.forName(context.getString(StringResources.org_dmfs_android_authenticator_oauth2_service_details_provider)).newInstance();
        }
        catch (InstantiationException e)
        {
            throw new IllegalArgumentException("can't instanciate OAuth2ServiceDetailsProvider", e);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalArgumentException("can't instanciate OAuth2ServiceDetailsProvider", e);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalArgumentException("can't instanciate OAuth2ServiceDetailsProvider", e);
        }
    }

    /**
     * Takes the SHA1 digest of the certificate's encoded form and hex-encodes it with ":" as the
     * separator argument. Any exception, including a null certificate, yields "".
     */
    private String getCertificateFingerprint(X509Certificate certificate)
    {
        String fingerprint = "";
        try
        {
            fingerprint = org.dmfs.utils.StringUtils.toHex(":", org.dmfs.utils.StringUtils.digest("SHA1", certificate.getEncoded()));
        }
        catch (Exception e)
        {
            // ignore it, return ""
        }
        return fingerprint;
    }

    /**
     * Splits the RFC 2253 name on commas and concatenates the values of every CN part. For
     * example, "CN=a,O=b" gives "a", "CN=a,CN=b" gives "ab", and a name with no CN gives "".
     */
    private String getCommonName(X500Principal principal)
    {
        String[] parts = principal.getName().split(",");
        String commonName = "";
        for (int i = 0; i < parts.length; ++i)
        {
            if (parts[i].startsWith("CN=") || parts[i].startsWith("cn=") || parts[i].startsWith("Cn="))
            {
                commonName += parts[i].substring(3);
            }
        }
        return commonName;
    }

    /**
     * The name match is exact and case-sensitive, and it only checks accounts of the given type.
     */
    private boolean accountExists(String accountName, String accountType)
    {
        Account[] accounts = accountManager.getAccountsByType(accountType);
        for (Account account : accounts)
        {
            if (account.name.equals(accountName))
                return true;
        }
        return false;
    }

    /**
     * Builds subject, issuer and fingerprint lines separated by blank lines for the SSL dialog. A
     * null certificate gives "".
     */
    private String describeCertificate(X509Certificate certificate)
    {
        return certificate != null ? getString(StringResources.ssl_subject) + getCommonName(certificate.getSubjectX500Principal()) + "\n\n" + getString
                (StringResources.ssl_issuer) + getCommonName(certificate.getIssuerX500Principal()) + "\n\n" + getString(StringResources.ssl_sha1_fingerprint) + getCertificateFingerprint
                (certificate) : "";
    }

    /**
     * Maps the error dialog ids 2, 3, 4 and 6 to their messages and returns null for any other id.
     * onCreateDialog uses it for the shared error layout.
     */
    private String getDialogMessage(int id)
    {
        switch (id)
        {
            case 2:
                return getString(StringResources.dlg_network_error);
            case 3:
                return getString(StringResources.dlg_login_error);
            case 4:
                return getString(StringResources.dlg_caldav_error);
            case 6:
                return getString(StringResources.dlg_invalid_address);
            default:
                return null;
        }
    }

    /**
     * removeDialog(1) hides the progress dialog before the error is shown. Any exception from the
     * dialog calls is swallowed.
     */
    final void showCaldavError()
    {
        try
        {
            removeDialog(1);
            showDialog(4);
        }
        catch (Exception e)
        {
            // ignored
        }
    }

    /**
     * Same pattern as showCaldavError, but shows the network error dialog 2.
     */
    final void showNetworkError()
    {
        try
        {
            removeDialog(1);
            showDialog(2);
        }
        catch (Exception e)
        {
            // ignored
        }

    }

    /**
     * Works out the account name if none was given, then either finishes directly or asks for a
     * name. The name screen replies as request 1 in onActivityResult.
     */
    private void onLoginSucceeded()
    {
        removeDialog(1);
        Log2.info(TAG, "login succeded");
        URI baseUri = URI.create(url);
        // Without a given name, the name becomes userName with a domain appended. For userName
        // "jo" it is "jo@" plus the account_name_auto_domain resource, or "jo@" plus the host of
        // url when that resource is empty. A userName that already contains "@" is used as is.
        if (TextUtils.isEmpty(accountName))
        {
            if (!userName.contains("@"))
            {
                if (!TextUtils.isEmpty(getString(StringResources.account_name_auto_domain)))
                {
                    accountName = userName + "@" + getString(StringResources.account_name_auto_domain);
                }
                else
                {
                    accountName = userName + "@" + baseUri.getHost();
                }
            }
            else
            {
                accountName = userName;
            }
        }

        // Automatic naming applies only when the auto_account_name resource is "true" and there is
        // at most one address book. An existing account of that name aborts the wizard with a
        // toast.
        if (Boolean.parseBoolean(getString(StringResources.auto_account_name)) && addressBooks.size() <= 1)
        {
            if (!accountExists(accountName, getString(StringResources.account_type)))
            {
                finishLogin3();
            }
            else
            {
                Toast.makeText(this, "Account already exists", Toast.LENGTH_LONG).show();
                this.finish();
            }
        }
        else
        {
            // The screen receives the proposed name and the account type, and readOnly under
            // "romessage". Its result is handled as request 1.
            Intent intent = new Intent(getBaseContext(), GetAccountNameActivity.class);
            intent.putExtra("aname", accountName);
            intent.putExtra("atype", getString(StringResources.account_type));
            intent.putExtra("rw", false);
            intent.putExtra("romessage", readOnly);
            startActivityForResult(intent, 1);
        }

    }

    /**
     * Does nothing when no calendars were discovered. Otherwise it hides the progress dialog and
     * opens the multi-select screen, requiring at least one selection; the result arrives as
     * request 2.
     */
    final void selectCalendars()
    {
        if (this.calendarResources.size() > 0)
        {
            removeDialog(1);
            Intent intent = new Intent(getBaseContext(), MultiselectActivity.class);
            intent.putExtra("title", getString(StringResources.select_calendar));
            intent.putExtra("back", getString(StringResources.back));
            // The button reads "finish" exactly when onLoginSucceeded will skip the name screen,
            // using the same condition (auto naming and fewer than two address books).
            intent.putExtra("next", getString(Boolean.parseBoolean(getString(StringResources.auto_account_name)) && addressBooks.size() < 2 ?
                    StringResources.account_name_finish : StringResources.next));
            intent.putExtra("multiselect", true);
            intent.putExtra("allowmodify", true);
            intent.putExtra("editcolor", true);
            intent.putExtra("showsummary", true);
            intent.putExtra("showcolors", true);
            intent.putExtra("minsel", 1);
            intent.putExtra("select_all", Boolean.parseBoolean(getString(StringResources.wizard_select_all_calendars)));
            intent.putStringArrayListExtra("names", calendarNames);
            intent.putIntegerArrayListExtra("keys", calendarKeys);
            intent.putIntegerArrayListExtra("colors", calendarColors);
            intent.putStringArrayListExtra("summaries", calendarDescriptions);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Exceptions are swallowed, as in the other dialog helpers.
     */
    final void showSslWarning()
    {
        try
        {
            removeDialog(1);
            // Managed dialogs are cached once created, so dialog 5 is removed first to force
            // onCreateDialog to rebuild it with the current untrustedCertificate.
            removeDialog(5);
            showDialog(5);
        }
        catch (Exception e)
        {
            // ignored
        }
    }

    /**
     * When editing an existing account, finishLogin3 runs and, because creatingAccount is false,
     * stores the password. During account creation the login error dialog 3 is shown instead.
     */
    final void onUnauthorized()
    {
        try
        {
            removeDialog(1);
            Log2.info(TAG, "unauthorized");
            if (!creatingAccount)
            {
                finishLogin3();
            }
            else
            {
                showDialog(3);
            }
        }
        catch (Exception e)
        {
            // ignored
        }
    }


    /**
     * Receives the redirected grant state from the channel. It does nothing once the activity is
     * destroyed; otherwise it posts a ShowDialogRunnable after 100 ms and runs an AuthTokenFetcher
     * for the state on a new thread, finishing the activity if that thread cannot be started.
     */
    @Override
    @SuppressLint("NewApi")
    public void a(final h.a.r.b.m.RedirectedGrantState state)
    {

        if (isDestroyed())
        {
            return;
        }

        handler.postDelayed(new ShowDialogRunnable(this), 100);

        try
        {
            new Thread(new AuthTokenFetcher(this, state)).start();
        }
        catch (Exception e)
        {
            finish();
        }
    }


    /**
     * Checks the response for the header configured in {@code wizard_check_header}. Returns {@code true} if no header is configured.
     */
    public boolean checkWizardHeader(caldav.CalDavSync response) throws IOException, caldav.error.DavWrapperException, caldav.error.DavException
    {
        // An empty wizard_check_header resource disables the check, so any response passes.
        String headerName = getString(StringResources.wizard_check_header);
        if (TextUtils.isEmpty(headerName))
        {
            return true;
        }
        else
        {
            boolean hasHeader = response.getHeader(headerName) != null;
            // throttle() is only called when the header is missing on the first look, and the
            // header is then checked a second time.
            return hasHeader || response.throttle() && response.getHeader(headerName) != null;
        }
    }


    /**
     * Starts a CalendarDiscoveryThread for the given collection URL and keeps it in loginThread.
     */
    public void startLogin(String collectionUrl)
    {
        loginThread = new CalendarDiscoveryThread(this, collectionUrl);
        loginThread.start();
    }

    /**
     * Opens the setup log at fixed levels for each result, dispatches on the request code (1 name
     * screen, 2 calendar selection, 3 options), and on any exception shows the log in a bug
     * notification and finishes. The log is closed in finally.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            Log2.open(this, "1-setup2", true);
            Log2.setFileLogLevel(1);
            Log2.setLogLevel(2);
            Log2.info(TAG, "activity result log:");
        }
        catch (IOException e)
        {
            Log2.warn(TAG, "couldn't open log file", e);
        }

        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            switch (requestCode)
            {
                case 1:
                    if (resultCode == RESULT_OK)
                    {
                        accountName = data.getStringExtra("aname");
                        // A missing "rw" extra counts as true, and an earlier true value is never
                        // cleared.
                        readOnly = readOnly || data.getBooleanExtra("rw", true);
                        finishLogin3();
                    }
                    else
                    {
                        // Cancelling the name screen returns to calendar selection, which goes
                        // through onLoginSucceeded again.
                        selectCalendars();
                    }
                    break;
                case 3:
                    if (resultCode == RESULT_OK)
                    {
                        this.options = data.getBundleExtra("org.dmfs.authenticator.SetupOptionsActivity.VALUES");
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK)
                    {
                        calendarNames = data.getStringArrayListExtra("names");
                        calendarKeys = data.getIntegerArrayListExtra("keys");
                        calendarColors = data.getIntegerArrayListExtra("colors");
                        // The returned flag is inverted: an edited colour or name turns off colour
                        // and name sync for the new account.
                        updateColorOrNames = !data.getBooleanExtra("changed_color_or_name", false);
                        // Shows the progress dialog that onLoginSucceeded then removes.
                        showDialog(1);
                        onLoginSucceeded();
                    }
                    else
                    {
                        // Cancelling calendar selection ends the wizard.
                        finish();
                    }
                    break;

            }

        }
        catch (Exception e)
        {
            Log2.debug(TAG, "Exception", e);
            // get log contents
            try
            {
                // Copies the whole log into memory in 64 KiB (0x10000 byte) chunks. The loop stops
                // when read returns 0 or -1.
                InputStream logIn = Log2.openLog(this, "1-setup2.log");
                ByteArrayOutputStream log = new ByteArrayOutputStream();
                byte[] buffer = new byte[0x10000];
                int read;
                while ((read = logIn.read(buffer, 0, buffer.length)) > 0)
                {
                    log.write(buffer, 0, read);
                }
                logIn.close();
                String logFileName = "1-setup2.log";

                BugNotification.Builder buglogbuilder = new BugNotification.Builder(this);
                buglogbuilder.setTitle("Log " + logFileName);
                buglogbuilder.setMessage(log.toString());
                buglogbuilder.setForceShow(true);
                buglogbuilder.setSendButtonVisible(true);
                buglogbuilder.display(false);
            }
            catch (IOException e2)
            {
                e.printStackTrace();
            }
            // The wizard is finished even if reading the log failed.
            finish();
        }
        finally
        {
            try
            {
                Log2.close();
            }
            catch (IOException e)
            {
                Log2.warn(TAG, "couldn't close log file", e);
            }
        }
    }

    /**
     * The intent supplies url, an optional accountname, the data URI and a "defaults" bundle.
     * Options and userName are read only on a fresh start, because onRestoreInstanceState restores
     * them after onCreate on recreation.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(LayoutResources.oauth_login);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        accountManager = AccountManager.get(this);
        final Intent intent = getIntent();
        url = intent.getStringExtra("url");
        accountName = intent.getStringExtra("accountname");

        // A null accountname extra starts account creation.
        creatingAccount = accountName == null;

        // Authenticator Type
        authTokenType = intent.getData();

        Bundle defaults = intent.getBundleExtra("defaults");
        if (defaults != null)
        {
            String serviceName = defaults.getString("provider_name");
            if (!TextUtils.isEmpty(serviceName))
            {
                setTitle(getString(StringResources.login_title_generic, serviceName));
            }

            if (defaults.containsKey("carddav"))
            {
                cardDavUrl = defaults.getString("carddav");
                if (cardDavUrl.startsWith("carddav"))
                {
                    cardDavUrl = "http" + cardDavUrl.substring("carddav".length());
                }
            }
        }


        // Clears all WebView cookies so the login page opens without a stored session.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();

        h.a.r.ServiceDetailsProvider serviceDetailsProvider = loadServiceDetailsProvider(this);
        if (icicle == null)
        {
            options = intent.getBundleExtra("defaults");
            if (options == null)
            {
                // fallback
                options = new Bundle();
            }

            // Fills in missing options without overwriting values supplied in "defaults".
            // convergence_workaround falls back to any "enforce_dtend" value before the resource
            // default.
            if (!options.containsKey("fake_ios_user_agent"))
            {
                options.putString("fake_ios_user_agent", "false");
            }
            if (!options.containsKey("preemptive_auth"))
            {
                options.putString("preemptive_auth", getString(StringResources.wizard_preemptive_auth));
            }
            if (!options.containsKey("convergence_workaround"))
            {
                options.putString("convergence_workaround",
                        options.containsKey("enforce_dtend") ? options.getString("enforce_dtend") : getString(StringResources.default_convergence_workaround));
            }

            userName = intent.getStringExtra("username");
        }

        // URI.create throws IllegalArgumentException when the data URI string is not a valid URI.
        final URI serviceLocation = URI.create(authTokenType.toString());

        // The client factory gets the provider, the data URI, and three provider values derived
        // from the service location; OAuthConfig looks up its endpoints from the data URI.
        serviceConfig = new OAuthConfig(
                serviceDetailsProvider,
                URI.create(getIntent().getDataString()),
                serviceDetailsProvider.b(serviceLocation).b(),
                serviceDetailsProvider.b(serviceLocation).a(),
                serviceDetailsProvider.a(serviceLocation).toString());

        // The client is built once here and reused for the grant flow below.
        authConnection = serviceConfig.b(this);
        // Registers this activity as the receiver of grant states on the "grant-state" channel.
        grantStateListener = new org.dmfs.pigeonpost.localbroadcast.j<>(this, "grant-state", this);

        // The grant flow is started only on a fresh start, so recreation does not restart it. The
        // scope is read by treating the data URI's fragment as a query string: a fragment
        // "scope=cal" yields "cal", and with no fragment the string is "?null" and the scope is
        // null.
        if (icicle == null)
        {
            new h.a.r.a.a_2(
                    serviceConfig,
                    new h.a.r.b.b.b_2(
                            authConnection,
                            Uri.parse("?" + authTokenType.getFragment()).getQueryParameter("scope"),
                            promptKey + "=" + (getIntent().getDataString().contains("google") ? "select_account" : "login")),
                    ViewIds.oauth2fragment)
                    .a(grantStateListener.b())
                    .a(this);
        }
    }



    /**
     * Dialog ids: 1 progress, 2/3/4/6 error messages sharing one layout, and 5 untrusted
     * certificate. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case 1:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(StringResources.dlg_wait_for_verification));
                dialog.setIndeterminate(true);
                // The progress dialog cannot be cancelled by the user, but a CancelAuthListener is
                // still attached for programmatic cancellation.
                dialog.setCancelable(false);
                dialog.setOnCancelListener(new CancelAuthListener(this));
                return dialog;
            case 2:
            case 3:
            case 4:
            case 6:
                return new AlertDialog.Builder(this).setTitle(getString(StringResources.dlg_error)).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getDialogMessage(id)).setPositiveButton
                        (android.R.string.ok, new DismissListener(this)).setNeutralButton(StringResources.show_log, new SendLogListener(this)).create();
            // Falls back to a fixed text when no certificate was captured. "Yes" runs
            // RetryDialogListener and "No" runs CloseListener.
            case 5:
                String description;
                if (untrustedCertificate != null)
                    description = describeCertificate(untrustedCertificate);
                else
                    description = "Could not retrieve certificate.";
                return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(StringResources.dlg_warning)).setMessage(getString(StringResources.dlg_ssl_error)
                        + description).setPositiveButton(android.R.string.yes, new RetryDialogListener(this)).setNegativeButton(android.R.string.no, new CloseListener(this)).create();
        }
        return null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(MenuIds.account_setup_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The options screen receives the current options bundle and returns the edited bundle
        // under the same key as request 3.
        if (item.getItemId() == ViewIds.account_setup_options)
        {
            Intent intent = new Intent(this, SetupOptionsActivity.class);
            intent.putExtra("org.dmfs.authenticator.SetupOptionsActivity.VALUES", options);
            startActivityForResult(intent, 3);
            return true;
        }
        else if (item.getItemId() == ViewIds.about)
        {
            org.dmfs.android.info.InfoBuilder infoBuilder = new org.dmfs.android.info.InfoBuilder(this);
            infoBuilder.prepare();
            infoBuilder.setContent(org.dmfs.android.info.InfoBuilder.AssetSource.fromAsset("about.html"));
            infoBuilder.addButton(org.dmfs.android.info.InfoBuilder.TextSource.fromResource(StringResources.dismiss));
            infoBuilder.show();
            return true;

        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Restores the keys written by onSaveInstanceState. options is replaced by an empty bundle
     * when missing, and the other fields take whatever the bundle holds, including null.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        options = savedInstanceState.getBundle("_options");
        if (options == null)
        {
            options = new Bundle();
        }

        calendarUrls = savedInstanceState.getStringArrayList("_urls");
        addressBookUrls = savedInstanceState.getStringArrayList("_aburls");
        calendarNames = savedInstanceState.getStringArrayList("_names");
        calendarColors = savedInstanceState.getIntegerArrayList("_colors");
        calendarDescriptions = savedInstanceState.getStringArrayList("_descriptions");
        calendarKeys = savedInstanceState.getIntegerArrayList("_selected");
        userName = savedInstanceState.getString("_user");
        url = savedInstanceState.getString("murl");
        addressBookUrl = savedInstanceState.getString("maburl");
        // Present only when calendarResources was non-null at save time.
        calendarResources = savedInstanceState.getParcelableArrayList("_caldata");
        updateColorOrNames = savedInstanceState.getBoolean("_update_color_or_names", true);
        addressBooks = savedInstanceState.getBundle("_addressbooks");
        alias = savedInstanceState.getString("_alias");
        accountName = savedInstanceState.getString("_accountname");
        authTokenType = savedInstanceState.getParcelable("_authtokentype");
        authToken = savedInstanceState.getParcelable("_authtoken");
        noHostVerification = savedInstanceState.getBoolean("_noHostVerification");

        // The parcelled token and secret are unlocked with this context before use.
        if (authToken != null)
        {
            authToken.unlock(this);
        }
        secret = savedInstanceState.getParcelable("_secret");
        if (secret != null)
        {
            secret.unlock(this);
        }
        // "_cert" is written only when a trusted certificate exists.
        trustedCertificate = org.dmfs.utils.StringUtils.decodeCertificate(savedInstanceState.getString("_cert"));
    }


    /**
     * Each key here must match a read in onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBundle("_options", options);
        outState.putStringArrayList("_urls", calendarUrls);
        outState.putStringArrayList("_aburls", addressBookUrls);
        outState.putStringArrayList("_names", calendarNames);
        outState.putIntegerArrayList("_colors", calendarColors);
        outState.putStringArrayList("_descriptions", calendarDescriptions);
        outState.putIntegerArrayList("_selected", calendarKeys);
        outState.putString("murl", url);
        outState.putString("maburl", addressBookUrl);
        outState.putString("_user", userName);
        outState.putBoolean("_update_color_or_names", updateColorOrNames);
        outState.putBundle("_addressbooks", addressBooks);
        if (calendarResources != null)
        {
            // Copied into an ArrayList because putParcelableArrayList accepts only ArrayList.
            outState.putParcelableArrayList("_caldata", new ArrayList<AbstractCalendarResource>(calendarResources));
        }
        outState.putString("_alias", alias);
        outState.putString("_accountname", accountName);
        outState.putParcelable("_authtokentype", authTokenType);
        outState.putParcelable("_authtoken", authToken);
        outState.putParcelable("_secret", secret);
        outState.putBoolean("_noHostVerification", noHostVerification);
        if (trustedCertificate != null)
        {
            outState.putString("_cert", org.dmfs.utils.StringUtils.encodeCertificate(trustedCertificate));

        }
    }

    /**
     * Finishes the login process.
     * <ul>
     * <li>Create the account
     * <li>Store the CalDAV settings
     * <li>Schedule the periodic sync
     * <li>Enable the sync in the calendar app.
     * <li>Finish the activity setting <code>RESULT_OK</code>
     * </ul>
     */
    protected void finishLogin3()
    {
        // Reads the task app presence, the calendar sync preference and the task provider
        // authority. These decide which providers are made syncable and which collections
        // CalendarSetupTask inserts.
        Log2.info(TAG, "finishLogin()");
        final boolean hasTasks = AuthenticatorActivity.hasOpenTasks(this);
        final boolean syncCalendars = AuthenticatorActivity.shouldSyncCalendars(this);
        final String tasksAuthority = AuthenticatorActivity.getOpenTasksAuthority(this);

        boolean duplicateAccount = false;
        // A name clash during creation renames the account to accountNamePrefix + " (" + name +
        // ")". For prefix "P" and name "jo@h" this gives "P (jo@h)", and the duplicate then gets
        // no collection setup and no automatic sync.
        if (creatingAccount && accountExists(accountName, getString(StringResources.account_type)))
        {
            accountName = accountNamePrefix + " (" + accountName + ")";
            duplicateAccount = true;
        }
        final Account account = new Account(accountName, getString(StringResources.account_type));

        Log2.info(TAG, "account created");
        // Only a new account gets its user data written and its collections set up; an existing
        // account only gets its password updated below.
        if (creatingAccount)
        {
            Bundle userdata = new Bundle();
            Log2.info(TAG, "add account ");
            // The secret's string form is both the initial password and, below, the value of
            // setPassword.
            accountManager.addAccountExplicitly(account, secret.toString(), userdata);
            accountManager.setUserData(account, "URL", url);
            accountManager.setUserData(account, "fake_user_agent", Boolean.parseBoolean(options.getString("fake_ios_user_agent")) ?
                    "iOS/5.0.1 (9A405) dataaccessd/1.0" : "");
            accountManager.setUserData(account, "HOST", url);
            accountManager.setUserData(account, "PREEMPTIVEAUTH", "true");
            if (Boolean.parseBoolean(options.getString("convergence_workaround")))
            {
                accountManager.setUserData(account, "enforce_dtend", "true");
            }

            accountManager.setUserData(account, "VERSION", "1");
            accountManager.setUserData(account, "RO", Boolean.toString(readOnly));
            if (trustedCertificate != null)
            {
                accountManager.setUserData(account, "CERT", org.dmfs.utils.StringUtils.encodeCertificate(trustedCertificate));
            }
            accountManager.setUserData(account, "PERIODICSYNC", "true");
            accountManager.setUserData(account, "long_term_sync", "true");
            accountManager.setUserData(account, "long_term_sync_interval", getString(StringResources.long_term_default_sync_interval));
            accountManager.setUserData(account, "SYNCRANGEPAST", getString(StringResources.sync_range_past_default));
            accountManager.setUserData(account, "SYNCRANGEFUTURE", getString(StringResources.sync_range_future_default));
            accountManager.setUserData(account, "long_term_sync_range_past",
                    getString(StringResources.long_term_sync_range_past_default));
            accountManager.setUserData(account, "long_term_sync_range_future",
                    getString(StringResources.long_term_sync_range_future_default));
            accountManager.setUserData(account, "authtoken_type", authTokenType.toString());
            accountManager.setUserData(account, "no_hostname_verification", Boolean.toString(noHostVerification));
            // Colour and name sync is turned off if the user edited a colour or name, or if the
            // resource default is not "true".
            if (!updateColorOrNames || !Boolean.parseBoolean(getString(StringResources.sync_calendar_colors_and_names_default)))
            {
                accountManager.setUserData(account, "sync_color_and_name", "false");
            }
            accountManager.setUserData(account, "sync_attendees", getString(StringResources.sync_attendees_default));

            accountManager.setUserData(account, "address_book_url", addressBookUrl);
            accountManager.setUserData(account, "USER", userName);
            accountManager.setUserData(account, "RO", Boolean.toString(readOnly));
            accountManager.setUserData(account, "SYNCINTERVAL", getString(StringResources.default_sync_interval));

            accountManager.setUserData(account, "sync_im", "true");
            accountManager.setUserData(account, "sync_relations", "true");
            accountManager.setUserData(account, "socket_timeout",
                    getString(StringResources.default_socket_timeout));
            accountManager.setUserData(account, "sync_phonetic_names", "true");
            accountManager.setUserData(account, "group_type",
                    getString(StringResources.group_type_default_value));
            if (trustedCertificate != null)
            {
                accountManager.setUserData(account, "CERT", org.dmfs.utils.StringUtils.encodeCertificate(trustedCertificate));
            }
            accountManager.setUserData(account, "PREEMPTIVEAUTH", "true");

            Log2.info(TAG, "add account");
            // set password
            accountManager.setPassword(account, secret.toString());
            accountManager.setAuthToken(account, authTokenType.toString(), authToken.toString());

            // CalendarSetupTask reads accountName and calendarKeys from this activity on a
            // background thread.
            if (!duplicateAccount)
            {
                new CalendarSetupTask(this).execute();
            }
        }
        else
        {
            // update password
            accountManager.setPassword(account, secret.toString());
        }

        // Calendars sync automatically only when enabled and not a duplicate. Syncable is 1 for a
        // normal account, 0 for a duplicate, and -1 when calendar sync is off.
        ContentResolver.setSyncAutomatically(account, "com.android.calendar", syncCalendars && !duplicateAccount);
        ContentResolver.setIsSyncable(account, "com.android.calendar", syncCalendars ? duplicateAccount ? 0 : 1 : -1);

        // Inside this block hasTasks is true, so tasks are syncable with 1, or 0 for a duplicate.
        if (hasTasks)
        {
            ContentResolver.setSyncAutomatically(account, tasksAuthority, hasTasks && !duplicateAccount);
            ContentResolver.setIsSyncable(account, tasksAuthority, hasTasks ? duplicateAccount ? 0 : 1 : -1);
        }

        Log2.info(TAG, "set sync auto");

        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getString(StringResources.account_type));

        final Bundle extras = new Bundle();
        // Every account gets a periodic sync at the default interval. The long-term calendar sync
        // with sync_window=long_term is added only when calendars sync and the account is not a
        // duplicate.
        app.sync.SyncScheduler.schedulePeriodicSync(account, Long.valueOf(getString(StringResources.default_sync_interval)), extras);
        if (syncCalendars && !duplicateAccount)
        {
            extras.putString("sync_window", "long_term");
            app.sync.SyncScheduler.schedulePeriodicSyncFor(account, Long.valueOf(getString(StringResources.long_term_default_sync_interval)), extras, "com.android.calendar");
        }
        // The result carries the account name and type under the AccountManager keys.
        setResult(RESULT_OK, intent);

        Toast.makeText(this, getString(StringResources.account_created), Toast.LENGTH_LONG).show();
        Log2.info(TAG, "finish");

        // Opens the next-steps screen with the account's display names before this activity
        // finishes.
        NextStepsActivity.start(this, getString(StringResources.next_steps_congrats),
                getString(StringResources.next_steps_message, getString(StringResources.app_name), org.dmfs.carddav.authenticator.AuthenticatorActivity
                .getAccountDisplayNames(this, account)), account);

        finish();
    }


    /**
     * Inserts every discovered collection into the calendar and task providers for the new
     * account, then applies the batches. It runs off the main thread and reads accountName,
     * calendarResources and calendarKeys from the enclosing activity.
     */
    private final class CalendarSetupTask extends AsyncTask<Void, Void, Void>
    {
        private NewOAuthAuthenticatorActivity activity;

        public CalendarSetupTask(NewOAuthAuthenticatorActivity activity)
        {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... ignore)
        {
            final boolean hasTasks = AuthenticatorActivity.hasOpenTasks(activity);
            final boolean syncCalendars = AuthenticatorActivity.shouldSyncCalendars(activity);
            final String tasksAuthority = AuthenticatorActivity.getOpenTasksAuthority(NewOAuthAuthenticatorActivity.this);

            app.calendar.entity.CalendarManager calendarManager = new app.calendar.entity.CalendarManager(activity, accountName, getString(StringResources.account_type));
            org.dmfs.tasks.TaskListStore tasksStore = null;

            if (hasTasks)
            {
                tasksStore = new org.dmfs.tasks.TaskListStore(activity, accountName, getString(StringResources.account_type), tasksAuthority);
            }

            // Position i is both the index into calendarResources and the key checked in
            // calendarKeys, so a collection is marked selected when its index was chosen.
            for (int i = 0, count = calendarResources.size(); i < count; ++i)
            {
                AbstractCalendarResource resource = calendarResources.get(i);
                boolean readOnly = false;

                String calendarUrl = resource.getUrl().toString();
                if (resource instanceof CalDavCalendarResource)
                {
                    calendarUrl = "caldav" + calendarUrl.substring(4);

                    CalDavCalendarResource calendar = (CalDavCalendarResource) resource;
                    // A CalDAV collection is writable if any one of write, write_content, all or
                    // write_acl is granted; otherwise it is read-only.
                    readOnly = !(calendar.hasPrivilege(org.dmfs.dav.resources.Acl.Privilege.write) || calendar.hasPrivilege(org.dmfs.dav.resources.Acl.Privilege.write_content)
                            || calendar.hasPrivilege(org.dmfs.dav.resources.Acl.Privilege.all) || calendar.hasPrivilege(org.dmfs.dav.resources.Acl.Privilege.write_acl));
                }
                else if (resource instanceof WebCalResource)
                {
                    // Web calendars use the same prefix swap to a webcal scheme. They are always
                    // read-only and are saved to the database before insertion.
                    calendarUrl = "webcal" + calendarUrl.substring(4);
                    readOnly = true;
                    ((WebCalResource) resource).saveToDatabase(activity);
                }

                // A collection becomes a calendar when calendars sync and it supports events or
                // contains a time zone component.
                if (syncCalendars && (resource.supportsComponent(AbstractCalendarResource.ComponentType.VEVENT) || (resource.hasComponent(AbstractCalendarResource.ComponentType.VTIMEZONE))))
                {
                    calendarManager.insertCalendarWithOptions(resource.getDisplayName(), calendarUrl, resource.getColor(), calendarKeys.contains(Integer.valueOf(i)), readOnly);
                }

                // A collection becomes a task list when tasks are present, it supports to-dos or
                // contains a time zone component, and it is not a web calendar.
                if (hasTasks && (resource.supportsComponent(AbstractCalendarResource.ComponentType.VTODO) || resource.hasComponent(AbstractCalendarResource.ComponentType.VTIMEZONE)) && !(resource instanceof WebCalResource))
                {
                    tasksStore.insertList(resource.getDisplayName(), calendarUrl, resource.getColor(), calendarKeys.contains(Integer.valueOf(i)));
                }
            }
            // The batches collected in the loop are written only for the stores that were used.
            if (syncCalendars)
            {
                calendarManager.flushBatches();
            }
            if (hasTasks)
            {
                tasksStore.applyBatches();
            }
            return null;
        }

    }

    /**
     * Holds endpoint strings and client values so the factory can build a new OAuth2 client on
     * each b() call.
     */
    private static final class OAuthConfig implements h.a.r.a.OAuth2ClientFactory
    {

        private final String userName;
        private final String clientId;
        private final String url;
        private final String authorizationUrl;
        private final String tokenUrl;

        /**
         * Both endpoints come from serviceDetailsProvider.c(uri) and are kept in ASCII form. The
         * remaining arguments are stored as given.
         */
        public OAuthConfig(h.a.r.ServiceDetailsProvider serviceDetailsProvider, URI uri, String userName, String clientId, String url)
        {
            this.userName = userName;
            this.clientId = clientId;
            this.url = url;

            this.authorizationUrl = serviceDetailsProvider.c(uri).b().toASCIIString();
            this.tokenUrl = serviceDetailsProvider.c(uri).a().toASCIIString();
        }

        /**
         * Builds a BasicOAuth2Client from an AuthorizationServer made of the two endpoint URIs, a
         * client value built from userName and clientId, and the stored url.
         */
        @Override
        public h.a.r.b.OAuth2Client b(Context context)
        {
            return new h.a.r.b.BasicOAuth2Client(
                    new h.a.r.b.AuthorizationServer(
                            URI.create(this.authorizationUrl),
                            URI.create(this.tokenUrl),
                            new h.a.v.b_2(1, 0, 60 * 60)),
                    new h.a.r.b.e_2(userName, clientId),
                    URI.create(this.url));
        }
    }
}
