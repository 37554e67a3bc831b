/*
 * Runs an OAuth2 sign-in inside a WebView and turns the result into a CalDAV sync account.
 * onCreate builds the flow from the intent's data URI and loads its first URL. The nested
 * WebViewClient hands each navigation that starts with the flow's redirect prefix back to the
 * flow. Once the flow returns null, a CalendarDiscoveryThread2 is started for serverUrl while
 * progress dialog 1 is shown. Later steps chain through activity results: the calendar picker
 * (request 2) leads to onLoginSucceeded, which either opens the account-name screen (request 1) or
 * goes straight to finishLogin4, which writes the account, its collections and its sync schedules.
 * Discovered collections, the parallel name, color and selection lists, the options bundle and the
 * OAuth secret are fields shared by these steps, and they survive recreation through
 * onSaveInstanceState and onRestoreInstanceState.
 */
package org.dmfs.caldav.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.calendar.entity.CalendarManager;
import caldav.CalDavSync;
import app.sync.log.Log2;
import lib.core.oauth.OAuth2Flow;
import lib.core.oauth.exceptions.OAuthCancelException;
import lib.core.oauth.exceptions.OAuthException;
import app.sync.SyncScheduler;

import java.io.IOException;
import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.dmfs.android.authenticator.OAuth2;
import org.dmfs.android.authenticator.ProxySetter;
import org.dmfs.authenticator.SetupOptionsActivity;
import org.dmfs.android.authenticator.secrets.OAuth2AuthToken;
import org.dmfs.android.authenticator.secrets.OAuth2Secret;
import org.dmfs.android.info.InfoBuilder;
import org.dmfs.android.nextsteps.NextStepsActivity;
import org.dmfs.caldav.lib.MenuIds;
import org.dmfs.caldav.lib.StringResources;
import org.dmfs.caldav.lib.ViewIds;
import org.dmfs.dav.resources.AbstractCalendarResource;
import org.dmfs.dialogtoolbox.activities.MultiselectActivity;
import org.dmfs.tasks.TaskListStore;
import org.dmfs.utils.StringUtils;

public class OAuthAuthenticatorActivity extends AccountAuthenticatorActivity {
    private static final String TAG = "org.dmfs.caldav.autheticator.AuthenticatorActivity";
    private static final Pattern ipAddressPattern = Pattern.compile("((://)?)0*([0-9]+\\.)0*([0-9]+\\.)0*([0-9]+\\.)0*([0-9]+)");
    static final Pattern mailtoPattern = Pattern.compile("mailto:(.*)");

    private WebView webView;
    private AccountManager accountManager;
    /**
     * Setup options held as strings such as "true" or "false" and read with Boolean.parseBoolean;
     * filled with defaults in onCreate, replaced by SetupOptionsActivity results (request 3), and
     * carried across recreation under "_options".
     */
    Bundle options;
    /**
     * Null when the intent named no account; onLoginSucceeded then derives it from username, and
     * the name screen (request 1) may replace it.
     */
    String accountName;
    private String username;
    /**
     * Taken from the "url" extra; passed to the discovery thread and stored as HOST, and its host
     * part is the fallback domain for derived account names.
     */
    String serverUrl;
    /**
     * Redirect URI of the OAuth flow; any WebView URL starting with it is given to
     * oauth.processUrl instead of being shown as a normal page.
     */
    private String redirectPrefix;

    /**
     * The intent's data URI; it selects the OAuth2 configuration in onCreate and is stored on the
     * account as authtoken_type.
     */
    Uri dataUri;

    /**
     * Discovery thread set by startVerification; the pre-Honeycomb redirect path checks isAlive so
     * that a second redirect does not start a second discovery while one is running.
     */
    Thread loginThread = null;

    Handler handler = new Handler();

    /**
     * Indicates if only read access rights are available.
     */
    private boolean readOnly = false;
    /**
     * Whether calendar colors and names should be synced.
     */
    private boolean syncColorsAndNames = true;
    /**
     * Set to true if no account name was given by the intent.
     */
    private boolean accountNameMissing;

    /**
     * Written to the account as CERT and to saved state as _cert, both in encoded string form;
     * kept apart from certificate, which only warning dialog 5 reads.
     */
    X509Certificate serverCertificate = null;

    private boolean verified = false;

    /**
     * Parallel lists handed to MultiselectActivity and read back from it; position i in each list
     * describes the same collection.
     */
    ArrayList<String> calendarNames = new ArrayList<String>();
    ArrayList<String> urls = new ArrayList<String>();
    ArrayList<String> summaries = new ArrayList<String>();

    /**
     * Positions chosen in the picker; finishLogin4 checks them against indices into
     * calendarResources.
     */
    ArrayList<Integer> selectedKeys = new ArrayList<Integer>();
    ArrayList<Integer> calendarColors = new ArrayList<Integer>();

    String pendingName = null;

    /**
     * Collections found on the server; restored from saved state as a parcelable list and walked
     * by index in finishLogin4.
     */
    List<AbstractCalendarResource> calendarResources;
    /**
     * Contains the server certificate if any.
     */
    X509Certificate certificate;

    /**
     * Created once in onCreate; a null value there makes the activity finish before any page is
     * loaded.
     */
    OAuth2Flow oauth;

    OAuth2AuthToken authToken;
    /**
     * Its toString() value is stored as the account password in finishLogin4.
     */
    OAuth2Secret secret;


    /**
     * Maps an error dialog id to its message text: 2 network, 3 login, 4 CalDAV, 6 invalid
     * address; any other id gives null, and onCreateDialog only sends these four ids here.
     */
    private String getErrorMessage(int code) {
        switch (code) {
        case 2:
            return getString(StringResources.dlg_network_error);
        case 3:
            return getString(StringResources.dlg_login_error);
        case 4:
            return getString(StringResources.dlg_caldav_error);
        case 6:
            return getString(StringResources.dlg_invalid_address);
        }
        return null;
    }

    /**
     * Returns a hex representation of the certificate fingerprint.
     */
    private String getCertificateFingerprint(X509Certificate certificate) {
        try {
            return StringUtils.toHex(":", StringUtils.digest("SHA1", certificate.getEncoded()));
        }
        catch (Exception e) {
            return "";
        }

    }

    /**
     * Splits the distinguished name at commas and appends the value of every part starting with
     * CN=, cn= or Cn=, so "CN=a,CN=b,O=c" gives "ab". A part with a leading space or the casing
     * cN= is not matched, and a name with no CN gives an empty string.
     */
    private String getCommonName(X500Principal x500Principal) {
        String[] bits = x500Principal.getName().split(",");
        String cn = "";
        for (String bit : bits) {
            if (bit.startsWith("CN=") || bit.startsWith("cn=") || bit.startsWith("Cn=")) {
                cn += bit.substring(3);
            }
        }
        return cn;
    }

    /**
     * Linear, case-sensitive search over the accounts of the given type.
     */
    private boolean accountExists(String name, String accountType) {
        for (Account account : accountManager.getAccountsByType(accountType)) {
            if (account.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the body of the certificate warning: subject CN, issuer CN and SHA1 fingerprint, each
     * after its label and separated by blank lines; a null certificate yields an empty string.
     */
    private String describeCertificate(X509Certificate certificate) {
        String msg = "";

        if (certificate != null) {
            msg += getString(StringResources.ssl_subject) + getCommonName(certificate.getSubjectX500Principal()) + "\n\n";
            msg += getString(StringResources.ssl_issuer) + getCommonName(certificate.getIssuerX500Principal()) + "\n\n";
            msg += getString(StringResources.ssl_sha1_fingerprint) + getCertificateFingerprint(certificate);
        }

        return msg;
    }

    /**
     * Replaces progress dialog 1 with CalDAV error dialog 4.
     */
    final void showCaldavError() {
        removeDialog(1);
        showDialog(4);
    }

    /**
     * Same pattern with network error dialog 2; any exception from removing or showing the dialog
     * is dropped.
     */
    final void showNetworkError() {
        try {
            removeDialog(1);
            showDialog(2);
        }
        catch (Exception e) {
        }
    }

    /**
     * Reached after the calendar picker returns; it closes the progress dialog, settles the
     * account name and chooses between the name screen and direct account creation.
     */
    private void onLoginSucceeded() {
        removeDialog(1);

        Log2.info(TAG, "login succeded");

        URI uri = URI.create(serverUrl);

        // Derives a name only when the intent gave none. A username without @ gets the configured
        // auto domain or, if that is empty, the server host, so user u on host h becomes u@h. A
        // username that already contains @ is used as is.
        if (username != null && accountName == null) {
            if (!username.contains("@")) {
                if (!TextUtils.isEmpty(getString(StringResources.account_name_auto_domain))) {
                    accountName = username + "@" + getString(StringResources.account_name_auto_domain);
                }
                else {
                    accountName = username + "@" + uri.getHost();
                }
            }
            else {
                accountName = username;
            }
        }

        if (!Boolean.parseBoolean(getString(StringResources.auto_account_name))) {
            // if account names should be entered manually, the user gets an option to override the name

            Intent intent = new Intent(this.getBaseContext(), GetAccountNameActivity.class);
            // The proposed name and type go out with the request; readOnly is passed as romessage,
            // and onActivityResult reads back aname and rw.
            intent.putExtra("aname", accountName);
            intent.putExtra("atype", getString(StringResources.account_type));
            intent.putExtra("rw", false);
            intent.putExtra("romessage", readOnly);

            startActivityForResult(intent, 1);
        }
        else {
            // In automatic mode a name clash ends the activity without creating anything and
            // without setting a result.
            if (accountExists(accountName, getString(StringResources.account_type))) {
                Toast.makeText(this, "Account already exists", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            finishLogin4();
        }
    }

    /**
     * Opens the multi-select picker with the discovered names, colors and summaries, requires at
     * least one choice, and waits for request 2. With an empty calendarResources nothing is
     * started and progress dialog 1 stays open.
     */
    final void selectCalendars() {
        if (calendarResources.size() > 0) {
            removeDialog(1);

            Intent intent = new Intent(this.getBaseContext(), MultiselectActivity.class);

            intent.putExtra("title", getString(StringResources.select_calendar));
            intent.putExtra("back", getString(StringResources.back));
            // The button reads as finish when automatic naming is on, because no name screen
            // follows before finishLogin4.
            intent.putExtra("next", Boolean.parseBoolean(getString(StringResources.auto_account_name)) ? getString(StringResources.account_name_finish) : getString(StringResources.next));
            intent.putExtra("multiselect", true);
            intent.putExtra("allowmodify", true);
            intent.putExtra("editcolor", true);
            intent.putExtra("showsummary", true);
            intent.putExtra("showcolors", true);
            intent.putExtra("minsel", 1);
            intent.putExtra("select_all", Boolean.parseBoolean(getString(StringResources.wizard_select_all_calendars)));
            intent.putStringArrayListExtra("names", calendarNames);
            intent.putIntegerArrayListExtra("keys", selectedKeys);
            intent.putIntegerArrayListExtra("colors", calendarColors);
            intent.putStringArrayListExtra("summaries", summaries);

            startActivityForResult(intent, 2);
        }
    }

    /**
     * When the intent named an account, finishLogin4 still runs, and for that case it only stores
     * the secret, proxy and sync settings. Without a named account, login error dialog 3 is shown
     * instead. Exceptions are ignored as in showNetworkError.
     */
    final void onUnauthorized() {
        try {
            removeDialog(1);

            Log2.info(TAG, "unauthorized");

            if (!accountNameMissing) {
                finishLogin4();
            }
            else {
                showDialog(3);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Starts discovery for url on a new thread and keeps its reference in loginThread for the
     * redirect check.
     */
    public void startVerification(String url) {
        loginThread = new CalendarDiscoveryThread2(this, url);
        loginThread.start();
    }


    /**
     * If a header is specified in the settings, this checks whether that header is present in the given response.
     */
    public boolean isAuthorized(CalDavSync service) throws IOException, caldav.error.DavWrapperException, caldav.error.DavException {
        // The header name comes from a resource string, and an empty value turns the check off.
        String checkHeader = getString(StringResources.wizard_check_header);

        if (TextUtils.isEmpty(checkHeader)) {
            // we don't check for the response header if it's empty
            return true;
        }

        // try to query the requested header
        String header = service.getHeader(checkHeader);

        if (header == null) {
            // if it's missing, query it again once throttle() succeeded
            return service.throttle() && service.getHeader(checkHeader) != null;
        }
        return true;
    }

    /**
     * Creates the account and finishes the login process.
     */
    protected void finishLogin4() {
        Log2.info(TAG, "finishLogin()");

        // The task and calendar flags and the tasks authority are computed once, then reused for
        // collection inserts, syncability and scheduling.
        boolean taskSync = AuthenticatorActivity.hasOpenTasks(this);
        boolean calendarSync = AuthenticatorActivity.shouldSyncCalendars(this);
        String taskAuthority = null;
        if (taskSync)
        {
            taskAuthority = AuthenticatorActivity.getOpenTasksAuthority(this);
        }

        // Only builds the handle; nothing is stored until addAccountExplicitly or the setters
        // below run.
        Account account = new Account(accountName, getString(StringResources.account_type));

        Log2.info(TAG, "account created");

        // Only a new account (no name in the intent) is added and given its user data and
        // collections; for a named account the code goes on to the password and proxy block. This
        // branch needs urls to hold at least one entry, because urls.get(0) becomes the account
        // URL.
        if (accountNameMissing) {
            Bundle userdata = new Bundle();
            userdata.putString("URL", urls.get(0));
            // Options hold strings, so "true" turns on the iOS user agent, while any other value,
            // null included, gives an empty string.
            userdata.putString("fake_user_agent", Boolean.parseBoolean(options.getString("fake_ios_user_agent")) ? "iOS/5.0.1 (9A405) dataaccessd/1.0" : "");
            userdata.putString("HOST", serverUrl);
            if (Boolean.parseBoolean(options.getString("preemptive_auth"))) {
                userdata.putString("PREEMPTIVEAUTH", "true");
            }
            if (Boolean.parseBoolean(options.getString("convergence_workaround"))) {
                userdata.putString("enforce_dtend", "true");
            }

            userdata.putString("USER", username);
            userdata.putString("VERSION", "1");
            userdata.putString("RO", Boolean.toString(readOnly));
            if (serverCertificate != null) {
                String encodedCertificate = StringUtils.encodeCertificate(serverCertificate);
                userdata.putString("CERT", encodedCertificate);
            }
            userdata.putString("USER", username);
            userdata.putString("PERIODICSYNC", "true");
            userdata.putString("long_term_sync", "true");
            userdata.putString("SYNCINTERVAL", getString(StringResources.default_sync_interval));
            userdata.putString("long_term_sync_interval", getString(StringResources.long_term_default_sync_interval));
            userdata.putString("SYNCRANGEPAST", getString(StringResources.sync_range_past_default));
            userdata.putString("SYNCRANGEFUTURE", getString(StringResources.sync_range_future_default));
            userdata.putString("long_term_sync_range_past", getString(StringResources.long_term_sync_range_past_default));
            userdata.putString("long_term_sync_range_future", getString(StringResources.long_term_sync_range_future_default));
            userdata.putString("sync_attendees", getString(StringResources.sync_attendees_default));
            userdata.putString("authtoken_type", dataUri.toString());

            // Add Account to System
            Log2.info(TAG, "add account ");
            // The bundle is passed at creation, and the values are then written again with
            // setUserData, together with entries the bundle lacks such as sync_color_and_name.
            accountManager.addAccountExplicitly(account, secret.toString(), userdata);
            accountManager.setUserData(account, "URL", urls.get(0));
            accountManager.setUserData(account, "fake_user_agent", Boolean.parseBoolean(options.getString("fake_ios_user_agent")) ? "iOS/5.0.1 (9A405) dataaccessd/1.0" : "");
            accountManager.setUserData(account, "HOST", serverUrl);
            if (Boolean.parseBoolean(options.getString("preemptive_auth"))) {
                accountManager.setUserData(account, "PREEMPTIVEAUTH", "true");
            }
            if (Boolean.parseBoolean(options.getString("convergence_workaround"))) {
                accountManager.setUserData(account, "enforce_dtend", "true");
            }

            accountManager.setUserData(account, "USER", username);
            accountManager.setUserData(account, "VERSION", "1");
            accountManager.setUserData(account, "RO", Boolean.toString(readOnly));
            if (serverCertificate != null) {
                String encodedCertificate = StringUtils.encodeCertificate(serverCertificate);
                accountManager.setUserData(account, "CERT", encodedCertificate);
            }
            accountManager.setUserData(account, "USER", username);
            accountManager.setUserData(account, "PREEMPTIVEAUTH", "true");
            accountManager.setUserData(account, "PERIODICSYNC", "true");
            accountManager.setUserData(account, "long_term_sync", "true");
            accountManager.setUserData(account, "SYNCINTERVAL", getString(StringResources.default_sync_interval));
            accountManager.setUserData(account, "long_term_sync_interval", getString(StringResources.long_term_default_sync_interval));
            accountManager.setUserData(account, "SYNCRANGEPAST", getString(StringResources.sync_range_past_default));
            accountManager.setUserData(account, "SYNCRANGEFUTURE", getString(StringResources.sync_range_future_default));
            accountManager.setUserData(account, "long_term_sync_range_past", getString(StringResources.long_term_sync_range_past_default));
            accountManager.setUserData(account, "long_term_sync_range_future", getString(StringResources.long_term_sync_range_future_default));
            accountManager.setUserData(account, "authtoken_type", dataUri.toString());
            // Colors and names stay synced only when the user changed none of them in the picker
            // and the resource default is true; otherwise the flag is stored as false.
            if (!syncColorsAndNames || !Boolean.parseBoolean(getString(StringResources.sync_calendar_colors_and_names_default))) {
                accountManager.setUserData(account, "sync_color_and_name", "false");
            }
            accountManager.setUserData(account, "sync_attendees", getString(StringResources.sync_attendees_default));

            // Calendars and task lists are collected in batches and written once after the loop.
            CalendarManager manager = new CalendarManager(this, accountName, getString(StringResources.account_type));
            TaskListStore taskStore = null;
            if (taskSync)
            {
                taskStore = new TaskListStore(this, accountName, getString(StringResources.account_type), taskAuthority);
            }
            // Index i is both the position in calendarResources and the key looked up in
            // selectedKeys; contains boxes i to Integer, so the check is by value. A collection
            // that supports VEVENT or carries a VTIMEZONE becomes a calendar, and one with VTODO
            // or VTIMEZONE becomes a task list, so a single collection can become both, each
            // flagged by whether it was selected.
            for (int i = 0; i < calendarResources.size(); ++i) {
                AbstractCalendarResource collection = calendarResources.get(i);
                if (calendarSync
                        && (collection.supportsComponent(AbstractCalendarResource.ComponentType.VEVENT) || collection.hasComponent(AbstractCalendarResource.ComponentType.VTIMEZONE)))
                {
                    manager.insertCalendar(collection.getDisplayName(), collection.getUrl().toString(), collection.getColor().intValue(),
                            selectedKeys.contains(i));
                }
                if (taskSync
                        && (collection.supportsComponent(AbstractCalendarResource.ComponentType.VTODO) || collection.hasComponent(AbstractCalendarResource.ComponentType.VTIMEZONE)))
                {
                    taskStore.insertList(collection.getDisplayName(), collection.getUrl().toString(), collection.getColor().intValue(), selectedKeys
                            .contains(i));
                }
            }
            // Batches are applied only for stores that were used; taskStore is non-null only when
            // taskSync is set.
            if (calendarSync)
            {
                manager.flushBatches();
            }
            if (taskSync)
            {
                taskStore.applyBatches();
            }
        }

        // Runs for new and named accounts alike, storing the current OAuth secret and the proxy
        // chosen in options.
        accountManager.setPassword(account, secret.toString());
        accountManager.setUserData(account, "proxy_type", options.getString("proxy_type"));
        accountManager.setUserData(account, "http_proxy_host", options.getString("http_proxy_host"));

        // we sync automatically ...
        ContentResolver.setSyncAutomatically(account, "com.android.calendar", calendarSync);
        // ContentResolver treats 1 as syncable and a negative value as unknown, so with calendar
        // sync off the state is left unknown rather than set to 0.
        ContentResolver.setIsSyncable(account, "com.android.calendar",
                calendarSync ? 1 : -1);
        if (taskSync)
        {
            // Only reached when tasks sync, so these calls turn automatic sync on and mark the
            // authority syncable with 1.
            ContentResolver.setSyncAutomatically(account, taskAuthority, taskSync);
            ContentResolver.setIsSyncable(account, taskAuthority,
                    taskSync ? 1 : -1);
        }

        Log2.info(TAG, "set sync auto");

        // prepare for later use
        final Intent data = new Intent();
        // Account name and type form the authenticator result consumed by
        // setAccountAuthenticatorResult and setResult below.
        data.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        data.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getString(StringResources.account_type));

        // schedule period syncs
        Bundle bundle = new Bundle();
        // The interval resource must parse as a long, or Long.valueOf throws
        // NumberFormatException; the empty bundle schedules the regular sync.
        SyncScheduler.schedulePeriodicSync(account, Long.valueOf(getString(StringResources.default_sync_interval)), bundle);

        // schedule long term syncs
        if (calendarSync)
        {
            // The same bundle object is reused, now tagged long_term, for a second schedule that
            // covers only the calendar authority.
            bundle.putString("sync_window", "long_term");
            SyncScheduler.schedulePeriodicSyncFor(account, Long.valueOf(getString(StringResources.long_term_default_sync_interval)), bundle, "com.android.calendar");
        }
        // Reports the account to the AccountManager caller and to any startActivityForResult
        // caller before the activity finishes.
        this.setAccountAuthenticatorResult(data.getExtras());
        setResult(RESULT_OK, data);
        Toast.makeText(this, getString(StringResources.account_created), Toast.LENGTH_LONG).show();
        Log2.info(TAG, "finish");

        // Show the "next steps" notification
        NextStepsActivity.start(OAuthAuthenticatorActivity.this,
                getString(StringResources.next_steps_congrats),
                getString(StringResources.next_steps_message,
                        getString(StringResources.app_name),
                        org.dmfs.carddav.authenticator.AuthenticatorActivity.getAccountDisplayNames(this, account)),
                account);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the account-name screen, 2 the calendar picker and 3 the setup options;
        // cancelled results of requests 2 and 3 are ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // the account name and user have been confirmed
                accountName = data.getStringExtra("aname");
                // rw defaults to true when absent, so a missing extra makes the account read-only;
                // once readOnly is true it stays true whatever comes back.
                readOnly = readOnly || data.getBooleanExtra("rw", true); // user may override readOnly state

                finishLogin4();
            }
            else {
                // back to the calendar selector
                selectCalendars();
            }
        }
        else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // selected calendars have been received, continue with confirming the account name
                calendarNames = data.getStringArrayListExtra("names");
                // These replace the lists sent in selectCalendars, so later steps see the user's
                // choice; urls and summaries are not returned and keep their values.
                selectedKeys = data.getIntegerArrayListExtra("keys");
                calendarColors = data.getIntegerArrayListExtra("colors");
                // Set syncColorsAndNames false if the option was changed
                syncColorsAndNames = !data.getBooleanExtra("changed_color_or_name", false);

                // Dialog 1 is shown again because onLoginSucceeded starts by removing it.
                showDialog(1);

                onLoginSucceeded();
            }
        }
        else if (requestCode == 3) {
            // Setup Options was called
            if (resultCode == RESULT_OK) {

                // update the options
                options = data.getBundleExtra("org.dmfs.authenticator.SetupOptionsActivity.VALUES");
            }
        }
    }

    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        accountManager = AccountManager.get(this);

        Intent intent = getIntent();
        serverUrl = intent.getStringExtra("url");
        accountName = intent.getStringExtra("accountname");
        // accountNameMissing later decides whether finishLogin4 creates a new account and whether
        // an unauthorized result shows an error.
        accountNameMissing = accountName == null;

        dataUri = intent.getData();

        // Only provider_name is read here, for the title; on a fresh start the same bundle becomes
        // the options below.
        Bundle defaults = intent.getBundleExtra("defaults");
        if (defaults != null) {
            String provider_name = defaults.getString("provider_name");
            if (!TextUtils.isEmpty(provider_name)) {
                this.setTitle(getString(StringResources.login_title_generic, provider_name));
            }
        }
        // On older platforms CookieSyncManager must exist before CookieManager is used; removing
        // all cookies makes the sign-in page start without cookies from earlier sessions.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            // createFlow can fail with class-loading and instantiation exceptions, and each of
            // them leaves oauth null, which leads to the check below.
            oauth = new OAuth2(OAuthAuthenticatorActivity.this, dataUri).createFlow();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (oauth == null) {
            Toast.makeText(OAuthAuthenticatorActivity.this, StringResources.authorization_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Read here because the WebViewClient compares every URL it sees with this prefix.
        redirectPrefix = oauth.getRedirectUri();
        oauth.init();
        String url = null;
        try {
            // After init, processUrl(null) asks the flow for its starting URL; if it throws, url
            // stays null.
            url = oauth.processUrl(null);
        } catch (OAuthException e) {
            e.printStackTrace();
        } catch (OAuthCancelException e) {
            e.printStackTrace();
        }

        webView.loadUrl(url);
        webView.setWebViewClient(new OAuthWebViewClient());
        // Defaults apply only on a fresh start; on recreation the saved options are used, and
        // username comes from onRestoreInstanceState.
        if (savedInstance == null) {

            // get the options for the setup process
            options = intent.getBundleExtra("defaults");
            if (options == null) {
                // just the empty defaults
                options = new Bundle();
            }

            // set defaults that should apply in any case

            // fake_ios_user_agent defaults to false
            if (!options.containsKey("fake_ios_user_agent")) {
                options.putString("fake_ios_user_agent", "false");
            }
            // preemptive_auth defaults to the value of wizard_preemptive_auth
            if (!options.containsKey("preemptive_auth")) {
                options.putString("preemptive_auth", getString(StringResources.wizard_preemptive_auth));
            }
            // convergence_workaround defaults to the value of enforce_dtend if present, otherwise to default_convergence_workaround
            if (!options.containsKey("convergence_workaround")) {
                options.putString(
                        "convergence_workaround",
                        options.containsKey("enforce_dtend") ?
                                options.getString("enforce_dtend") :
                                getString(StringResources.default_convergence_workaround));
            }

            // no http proxy by default
            options.putString("http_proxy_host", null);
            // set default http proxy type
            options.putString("proxy_type", getString(StringResources.default_proxy_type));

            // apply optional override of the http proxy
            if (intent.getStringExtra("http_proxy") != null) {
                // An empty http_proxy extra keeps the default proxy type; a non-empty one is
                // stored as a custom HTTP proxy.
                String proxyUrl = intent.getStringExtra("http_proxy");
                if (!TextUtils.isEmpty(proxyUrl)) {
                    // set the provided proxy only
                    options.putString("http_proxy_host", proxyUrl);
                    options.putString("proxy_type", "custom_http_proxy");
                }
            }

            username = intent.getStringExtra("username");
        }
        else {
            // obtain the options transferred between the activities from the saved state
            options = savedInstance.getBundle("_options");
            if (options == null) {
                // just the empty defaults
                options = new Bundle();
            }
        }

        Log2.debug(TAG, "proxy: "+ org.dmfs.carddav.authenticator.AuthenticatorActivity.getProxy(this, options));

        // Applies the proxy derived from options to the WebView, both before and after the URL is
        // loaded.
        ProxySetter.setProxy(this, webView, org.dmfs.carddav.authenticator.AuthenticatorActivity.getProxy(this, options));
        webView.setWebViewClient(new OAuthWebViewClient());
        webView.loadUrl(url);
        ProxySetter.setProxy(this, webView, org.dmfs.carddav.authenticator.AuthenticatorActivity.getProxy(this, options));

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs are created once per id and kept by the activity until removeDialog, which the
        // other methods call with 1 to close the progress dialog.
        switch (id) {
        case 1:
            ProgressDialog dlgProgress = new ProgressDialog(this);
            dlgProgress.setMessage(getString(StringResources.dlg_wait_for_verification));
            dlgProgress.setIndeterminate(true);
            // Cancelling the progress dialog is handled by CancelListener.
            dlgProgress.setCancelable(true);
            dlgProgress.setOnCancelListener(new CancelListener(this));
            return dlgProgress;
        case 2:
        case 3:
        case 4:
        case 6:
            return new AlertDialog.Builder(this).setTitle(getString(StringResources.dlg_error)).setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(getErrorMessage(id)).setPositiveButton(android.R.string.ok, new DismissListener2(this)).create();

        case 5:
            // Dialog 5 reads certificate, not serverCertificate; yes goes to
            // OAuthRetryClickListener and no goes to IgnoreClickListener.
            String msg = certificate != null ? describeCertificate(certificate) : "Could not retrieve certificate.";
            return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(StringResources.dlg_warning))
                    .setMessage(getString(StringResources.dlg_ssl_error) + msg).setPositiveButton(android.R.string.yes, new OAuthRetryClickListener(this))
                    .setNegativeButton(android.R.string.no, new IgnoreClickListener(this)).create();
        }

        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.account_setup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens setup options with the current bundle under request 3; the returned bundle
        // replaces options in onActivityResult.
        if (item.getItemId() == ViewIds.account_setup_options) {
            Intent intent = new Intent(this, SetupOptionsActivity.class);
            intent.putExtra("org.dmfs.authenticator.SetupOptionsActivity.VALUES", options);
            startActivityForResult(intent, 3);
            return true;
        }
        else if (item.getItemId() == ViewIds.about) {
            // Shows the bundled about.html asset with a single dismiss button.
            InfoBuilder infoBuilder = new InfoBuilder(this);
            infoBuilder.prepare();
            infoBuilder.setContent(InfoBuilder.AssetSource.fromAsset("about.html"));
            infoBuilder.addButton(InfoBuilder.TextSource.fromResource(StringResources.dismiss));
            infoBuilder.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);

        // Keys must match onSaveInstanceState; each list replaces its field wholesale, so a key
        // missing from the bundle leaves that field null.
        options = savedState.getBundle("_options");
        if (options == null) {
            // just the empty defaults
            options = new Bundle();
        }

        urls = savedState.getStringArrayList("_urls");
        calendarNames = savedState.getStringArrayList("_names");
        calendarColors = savedState.getIntegerArrayList("_colors");
        summaries = savedState.getStringArrayList("_descriptions");
        selectedKeys = savedState.getIntegerArrayList("_selected");
        username = savedState.getString("_user");
        serverUrl = savedState.getString("murl");
        calendarResources = savedState.getParcelableArrayList("_caldata");
        syncColorsAndNames = savedState.getBoolean("_update_color_or_names", true);
        authToken = savedState.getParcelable("authToken");
        secret = savedState.getParcelable("authSecret");

        // The restored token and secret are unlocked with this context before they are used again.
        if(authToken != null)
        {
            authToken.unlock(this);
        }
        if(secret != null)
        {
            secret.unlock(this);
        }
        // _cert is saved only when a certificate existed, so this call may be given null.
        serverCertificate = StringUtils.decodeCertificate(savedState.getString("_cert"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBundle("_options", options);

        outState.putStringArrayList("_urls", urls);
        outState.putStringArrayList("_names", calendarNames);
        outState.putIntegerArrayList("_colors", calendarColors);
        outState.putStringArrayList("_descriptions", summaries);
        outState.putIntegerArrayList("_selected", selectedKeys);
        outState.putString("murl", serverUrl);
        outState.putString("_user", username);
        // The cast needs calendarResources to be an ArrayList of Parcelable items; a null list is
        // stored as null.
        outState.putParcelableArrayList("_caldata", (ArrayList<? extends Parcelable>) calendarResources);
        // Save syncColorsAndNames
        outState.putBoolean("_update_color_or_names", syncColorsAndNames);
        outState.putParcelable("authToken", authToken);
        outState.putParcelable("authSecret", secret);

        // Without a certificate the _cert key is left out.
        if (serverCertificate != null) {
            String encodedCertificate = StringUtils.encodeCertificate(serverCertificate);
            outState.putString("_cert", encodedCertificate);

        }
    }

    /**
     * Catches navigation to the redirect URI: before Honeycomb in onPageStarted, and from
     * Honeycomb on in shouldOverrideUrlLoading, so on any platform only one of the two acts.
     */
    private class OAuthWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (url.startsWith(redirectPrefix)) {
                    // A redirect is ignored while discovery is already running.
                    if (loginThread == null || !loginThread.isAlive()) {
                        view.stopLoading();
                        String result = null;
                        try {
                            result = oauth.processUrl(url);
                        } catch (OAuthException e) {
                            if (e.getError() != null) {
                                // An error code is shown with underscores turned into spaces, so
                                // access_denied reads as access denied; without a code the generic
                                // message is used, and the activity ends either way.
                                Toast.makeText(OAuthAuthenticatorActivity.this, getString(StringResources.authorization_failed_with_error, e.getError().replace("_", " ")),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(OAuthAuthenticatorActivity.this, StringResources.authorization_failed, Toast.LENGTH_SHORT).show();
                            }
                            finish();
                            return;
                        } catch (OAuthCancelException e) {
                            Toast.makeText(OAuthAuthenticatorActivity.this, StringResources.authorization_failed, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }


                        // A null result means the flow is complete, so discovery starts with the
                        // progress dialog covering it; a non-null result falls through to the
                        // default page handling.
                        if (result == null) {
                            startVerification(serverUrl);
                            showDialog(1);
                            return;
                        }
                    }
                }
            }
            super.onPageStarted(view, url, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (url.startsWith(redirectPrefix)) {
                    try {
                        // processUrl returns the next URL to load, or null when the flow is done.
                        url = oauth.processUrl(url);
                    } catch (OAuthException e) {
                        if (e.getError() != null) {
                            Toast.makeText(OAuthAuthenticatorActivity.this, getString(StringResources.authorization_failed_with_error, e.getError().replace("_", " ")),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OAuthAuthenticatorActivity.this, StringResources.authorization_failed, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        return true;
                    } catch (OAuthCancelException e) {
                        Toast.makeText(OAuthAuthenticatorActivity.this, StringResources.authorization_failed, Toast.LENGTH_SHORT).show();
                        finish();
                        return true;
                    }

                    if (url == null) {
                        startVerification(serverUrl);
                        showDialog(1);
                        return true;
                    }
                }
                // Any non-null URL, processed or unrelated to the redirect, is loaded in this
                // WebView, and returning true tells the WebView the app handled it.
                view.loadUrl(url);
                return true;
            } else {
                // Returning false lets older platforms load the URL themselves, where
                // onPageStarted does the redirect checks.
                return false;
            }
        }
    }
}
