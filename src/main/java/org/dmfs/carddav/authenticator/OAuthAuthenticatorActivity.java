/*
 * Adds a new account, or renews the password of an existing one, through an OAuth2 login page
 * shown in an embedded WebView. onCreate builds the flow from the "auth" URI in the intent's
 * defaults and loads the flow's first URL. OAuthWebViewClient passes each redirect that starts
 * with the flow's redirect prefix back to the flow. When the flow returns no further URL, a
 * token-check thread starts under the progress dialog (id 1). Outcomes come back through the
 * package-visible methods (NetworkErrorRunnable calls showNetworkErrorDialog), and picker or
 * name-entry results arrive in onActivityResult before finishLogin7 writes the account, enables
 * sync and opens the next-steps screen. Lists, bundles, secrets and the certificate are kept
 * across recreation by onSaveInstanceState and the restore branch of onCreate.
 */
package org.dmfs.carddav.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import caldav.CardDavSync;
import contacts.groups.ContactsManager;
import app.sync.SyncScheduler;
import org.dmfs.android.authenticator.OAuth2;
import org.dmfs.android.authenticator.ProxySetter;
import org.dmfs.android.authenticator.secrets.AuthToken;
import org.dmfs.android.authenticator.secrets.ProtectedSecret;
import org.dmfs.android.authenticator.secrets.StoredSecret;
import org.dmfs.android.nextsteps.NextStepsActivity;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.dialogtoolbox.activities.MultiselectActivity;
import org.dmfs.utils.StringUtils;
import app.sync.log.Log2;
import lib.core.oauth.OAuth2Flow;
import lib.core.oauth.exceptions.OAuthCancelException;
import lib.core.oauth.exceptions.OAuthException;

@SuppressWarnings("deprecation")
public class OAuthAuthenticatorActivity extends AccountAuthenticatorActivity
{
	@SuppressWarnings("boxing")
	private WebView						webView;
	/**
	 * Becomes the account password through toString() in finishLogin7. In this class it is only
	 * assigned when restoring saved state, so it must be set before finishLogin7 runs.
	 */
	StoredSecret						secret;
	/**
	 * Created in onCreate. processUrl(null) yields the start URL, and processUrl(redirect) yields
	 * the next URL to load; a null result ends the browser phase.
	 */
	OAuth2Flow							authorizer;
	/**
	 * Parsed from the "auth" entry of the intent's defaults; its string form is also stored as the
	 * account's "authtoken_type".
	 */
	Uri									authUri;
	private AuthToken					authToken;

	private final static String			TAG									= "org.dmfs.carddav.authenticator.AuthenticatorActivity";
	private AccountManager				accountManager;
	/**
	 * Starts as the intent's "url" extra and is replaced by the chosen address-book URL. It is
	 * handed to the login and token-check threads and saved under "URL".
	 */
	String								url;
	/**
	 * A null value in the intent marks a new account. The value is later replaced by the
	 * address-book name or the name entered in GetAccountNameActivity.
	 */
	String								accountName;
	boolean								newAccount;

	private final static Pattern		IP_ADDRESS_PATTERN					= Pattern.compile("((://)?)0*([0-9]+\\.)0*([0-9]+\\.)0*([0-9]+\\.)0*([0-9]+)");
	/**
	 * Only read when building dialog 5; a null value produces a fixed "Could not retrieve
	 * certificate." text.
	 */
	X509Certificate						untrustedCertificate;

	/**
	 * Combined with the name activity's "rw" result and wizardReadOnly into the "RO" user-data
	 * value.
	 */
	boolean								readOnly;
	private boolean						wizardReadOnly;

	/**
	 * Keys are address-book URLs and values are their display names, as selectAddressBook and
	 * onActivityResult read them.
	 */
	Bundle								addressBooks;
	/**
	 * User-data bundle for the new account. It is seeded with proxy settings in onCreate, or
	 * restored, and filled up in finishLogin7.
	 */
	Bundle								options;

	Thread								loginThread							= null;

	Handler								handler								= new Handler();

	int									pendingDialog						= 2;

	/**
	 * Comes from the trusted_cert resource or from saved state. When set, it is stored encoded
	 * under "CERT".
	 */
	X509Certificate						trustedCertificate					= null;

	/**
	 * Parallel to urls: entry i is the summary shown for urls.get(i) in the address-book picker.
	 */
	private ArrayList<String>			descriptions						= new ArrayList<String>();
	/**
	 * Rebuilt by selectAddressBook in picker order, so the index returned under "key" selects the
	 * URL.
	 */
	private ArrayList<String>			urls								= new ArrayList<String>();

	/**
	 * Maps the alert-dialog ids used in onCreateDialog to message resources, e.g. id 3 gives
	 * dlg_login_error. Any other id gives 0.
	 */
	private int getDialogMessageId(int id)
	{
		int res = 0;
		switch (id)
		{
			case 2:
				res = StringResourceIds.dlg_network_error;
				break;
			case 3:
				res = StringResourceIds.dlg_login_error;
				break;
			case 6:
				res = StringResourceIds.dlg_invalid_address;
				break;
			case 4:
				res = StringResourceIds.dlg_carddav_error;
				break;
		}
		return res;
	}

	/**
	 * Copies every map entry into a string extra. A null map gives null and an empty map gives an
	 * empty bundle.
	 */
	Bundle mapToBundle(Map<String, String> results)
	{
		if (results == null)
			return null;
		Bundle bundle = new Bundle();
		for (String key : results.keySet())
			bundle.putString(key, results.get(key));
		return bundle;
	}

	/**
	 * Hex-encodes a SHA1 digest of the certificate's encoded form, with ":" between bytes. Any
	 * exception yields an empty string.
	 */
	private String getFingerprint(X509Certificate cert)
	{
		String fp = "";
		try
		{
			fp = StringUtils.toHex(":", StringUtils.digest("SHA1", cert.getEncoded()));
		}
		catch (Exception e)
		{
		}
		return fp;
	}

	/**
	 * Splits the distinguished name on commas and appends the value of every part beginning with
	 * CN=, cn= or Cn=. For example "CN=a,O=b" gives "a"; two CN parts are joined with no
	 * separator, and none gives "".
	 */
	private String getCommonName(X500Principal p)
	{
		String[] x = p.getName().split(",");
		String r = "";
		for (String s : x)
		{
			if (s.startsWith("CN=") || s.startsWith("cn=") || s.startsWith("Cn="))
			{
				r += s.substring(3);
			}
		}
		return r;
	}

	/**
	 * Name comparison is exact and case-sensitive, and only covers accounts of the given type.
	 */
	private boolean accountExists(String name, String accountType)
	{
		Account[] accounts = accountManager.getAccountsByType(accountType);
		for (Account account : accounts)
		{
			if (account.name.equals(name))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the subject and issuer common names and the fingerprint, separated by blank lines,
	 * for the SSL warning dialog; a null certificate gives "".
	 */
	private String getCertificateDetails(X509Certificate certificate)
	{
		if (certificate != null)
		{
			return getString(StringResourceIds.ssl_subject) + getCommonName(certificate.getSubjectX500Principal()) + "\n\n"
				+ getString(StringResourceIds.ssl_issuer) + getCommonName(certificate.getIssuerX500Principal()) + "\n\n"
				+ getString(StringResourceIds.ssl_sha1_fingerprint) + getFingerprint(certificate);
		}
		return "";
	}

	/**
	 * Replaces the progress dialog (id 1) with the CardDAV error alert (id 4); any exception
	 * thrown by either call is ignored.
	 */
	@SuppressWarnings("synthetic-access")
	final void showCardDavErrorDialog()
	{
		try
		{
			removeDialog(1);
			showDialog(4);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Only removes the progress dialog; exceptions are ignored.
	 */
	final void hideProgressDialog()
	{
		try
		{
			removeDialog(1);
			if (pendingDialog != 0)
			{
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Called from NetworkErrorRunnable. It swaps the progress dialog for the network error alert
	 * (id 2) and ignores exceptions.
	 */
	@SuppressWarnings("synthetic-access")
	final void showNetworkErrorDialog()
	{
		try
		{
			removeDialog(1);
			showDialog(2);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Unless the auto_account_name resource parses as true, the user names the account in
	 * GetAccountNameActivity (request 1), which receives readOnly under both "rw" and "romessage".
	 * Otherwise the account is created directly, or, if the name already exists for this type, a
	 * toast is shown and the activity finishes without a result.
	 */
	@SuppressWarnings("synthetic-access")
	final void onLoginSucceeded()
	{
		removeDialog(1);
		Log2.info(OAuthAuthenticatorActivity.TAG, "login succeded");

		if (!Boolean.parseBoolean(getString(StringResourceIds.auto_account_name)))
		{
			Intent intent = new Intent(getBaseContext(), GetAccountNameActivity.class);
			intent.putExtra("aname", accountName);
			intent.putExtra("atype", getString(StringResourceIds.account_type));
			intent.putExtra("rw", readOnly);
			intent.putExtra("romessage", readOnly);
			startActivityForResult(intent, 1);
		}
		else
		{
			if (!accountExists(accountName, getString(StringResourceIds.account_type)))
			{
				finishLogin7();
			}
			else
			{
				Toast.makeText(this, "Account already exists", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * With more than one address book, a single-choice picker opens (request 2) with display names
	 * as entries and URL paths as summaries. Otherwise the first key becomes url, its value
	 * becomes the account name, and a login thread starts.
	 */
	final void selectAddressBook()
	{
		if (addressBooks.size() > 1)
		{
			removeDialog(1);
			Intent intent = new Intent(getBaseContext(), MultiselectActivity.class);
			intent.putExtra("title", getString(StringResourceIds.select_addressbook));
			intent.putExtra("back", getString(StringResourceIds.back));
			intent.putExtra("next", "");
			intent.putExtra("multiselect", false);
			intent.putExtra("allowmodify", false);
			intent.putExtra("editcolor", false);
			intent.putExtra("showsummary", true);
			intent.putExtra("showcolors", false);
			intent.putExtra("minsel", 1);
			ArrayList<String> da = new ArrayList<String>();
			// Cleared so indices stay aligned when the picker is reopened, as happens when the
			// name activity is cancelled.
			urls.clear();
			descriptions.clear();
			for (@SuppressWarnings("boxing")
			String key : addressBooks.keySet())
			{
				da.add(addressBooks.getString(key));
				try
				{
					// A key that is not a valid URI falls back to the raw key as its summary.
					URI uri = new URI(key);
					descriptions.add(uri.getPath());
				}
				catch (URISyntaxException e)
				{
					descriptions.add(key);
				}
				urls.add(key);
			}
			intent.putStringArrayListExtra("names", da);
			intent.putStringArrayListExtra("summaries", descriptions);
			startActivityForResult(intent, 2);
		}
		else
		{
			// toArray fills a one-slot array; with an empty bundle that slot holds null, so url
			// becomes null.
			url = addressBooks.keySet().toArray(new String[1])[0];
			accountName = addressBooks.getString(url);
			startLoginThread(url);
		}

	}

	/**
	 * For an existing account the login result still goes to finishLogin7, which then only updates
	 * the password. A new account instead gets the login error alert (id 3).
	 */
	@SuppressWarnings("synthetic-access")
	final void onUnauthorized()
	{
		try
		{
			removeDialog(1);
			Log2.info(OAuthAuthenticatorActivity.TAG, "unauthorized");
			if (!newAccount)
			{
				finishLogin7();
			}
			else
			{
				showDialog(3);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * For a new account it adds a contacts settings row, fills options and user data, stores the
	 * secret as password and schedules periodic sync; for an existing account it only resets the
	 * password. Both paths then enable sync, register the account source, set the authenticator
	 * result and open the next-steps screen.
	 */
	protected void finishLogin7()
	{
		Log2.info(OAuthAuthenticatorActivity.TAG, "finishLogin()");
		Bundle extras;
		final String name = accountName;

		final String accountType = getString(StringResourceIds.account_type);
		final String auth = getString(StringResourceIds.addressbook_authority);
		final Account account = new Account(name, accountType);
		Log2.info(OAuthAuthenticatorActivity.TAG, "account created");
		if (newAccount)
		{
			// Inserts a contacts settings row so ungrouped contacts of this account are visible
			// and marked to sync.
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Settings.ACCOUNT_NAME, name);
			values.put(ContactsContract.Settings.ACCOUNT_TYPE, accountType);
			values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
			values.put(ContactsContract.Settings.SHOULD_SYNC, 1);
			getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);
			// These options become the account's user data in addAccountExplicitly; the same keys
			// are then also written one by one with setUserData.
			options.putString("URL", url);
			options.putString("address_book_url", url);
			options.putString("USER", "");
			options.putString("RO", Boolean.toString(readOnly || wizardReadOnly));
			options.putString("SYNCINTERVAL", "86400000");
			options.putString("sync_im", "true");
			options.putString("sync_relations", "true");
			options.putString("socket_timeout", getString(StringResourceIds.default_socket_timeout));
			options.putString("sync_phonetic_names", "true");
			options.putString("authtoken_type", authUri.toString());

			if (trustedCertificate != null)
			{
				options.putString("CERT", StringUtils.encodeCertificate(trustedCertificate));
			}
			options.putString("USER", "");
			options.putString("group_type", getString(StringResourceIds.group_type_default_value));
			options.putString("PREEMPTIVEAUTH", "true");
			Log2.info(OAuthAuthenticatorActivity.TAG, "add account");
			options.putString("PERIODICSYNC", "true");
			accountManager.addAccountExplicitly(account, secret.toString(), options);

			accountManager.setUserData(account, "URL", url);
			accountManager.setUserData(account, "USER", "");
			accountManager.setUserData(account, "RO", Boolean.toString(readOnly || wizardReadOnly));
			accountManager.setUserData(account, "SYNCINTERVAL", "86400000");
			accountManager.setUserData(account, "sync_im", "true");
			accountManager.setUserData(account, "sync_relations", "true");
			accountManager.setUserData(account, "socket_timeout", getString(StringResourceIds.default_socket_timeout));
			accountManager.setUserData(account, "sync_phonetic_names", "true");
			accountManager.setUserData(account, "authtoken_type", authUri.toString());
			if (trustedCertificate != null)
			{
				String enc = StringUtils.encodeCertificate(trustedCertificate);
				accountManager.setUserData(account, "CERT", enc);
			}
			accountManager.setUserData(account, "USER", "");
			accountManager.setUserData(account, "PREEMPTIVEAUTH", "true");
			Log2.info(OAuthAuthenticatorActivity.TAG, "add account");
			accountManager.setUserData(account, "PERIODICSYNC", "true");

			// Proxy keys are not set in this method; they come from the bundle prepared or
			// restored in onCreate.
			accountManager.setUserData(account, "proxy_type",
				options.getString("proxy_type"));
			accountManager.setUserData(account, "http_proxy_host",
				options.getString("http_proxy_host"));
			accountManager.setPassword(account, secret.toString());
			// Uses the same interval value as the "SYNCINTERVAL" entry.
			SyncScheduler.schedulePeriodicSync(account, 86400000L, Bundle.EMPTY);
		}
		else
		{
			accountManager.setPassword(account, secret.toString());
		}
		// Sync is enabled for the app's address-book authority while the platform contacts
		// authority is marked not syncable for this account.
		ContentResolver.setSyncAutomatically(account, auth, true);
		ContentResolver.setIsSyncable(account, auth, 1);
		ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 0);
		Log2.info(OAuthAuthenticatorActivity.TAG, "set sync auto");

		Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);

		// Registers the chosen URL and name as a source of the account.
		ContactsManager manager = new ContactsManager(this, account);
		manager.insertAccountSource(this.url, accountName, true, true);
		extras = intent.getExtras();
		// AccountAuthenticatorActivity passes this bundle (account name and type) to the waiting
		// AccountManager caller when the activity finishes.
		setAccountAuthenticatorResult(extras);
		setResult(Activity.RESULT_OK, intent);

		Log2.info(OAuthAuthenticatorActivity.TAG, "finish");
		Toast.makeText(this, StringResourceIds.account_created, Toast.LENGTH_LONG).show();

		// let's start the next steps screen
		NextStepsActivity.start(this,
			getString(StringResourceIds.next_steps_congrats),
			getString(StringResourceIds.next_steps_message, getString(StringResourceIds.app_name), AuthenticatorActivity.getAccountDisplayNames(this, account)),
			account);
		finish();
	}

	/**
	 * The argument is the address-book URL, despite its name. The new thread is kept in
	 * loginThread.
	 */
	@SuppressWarnings("synthetic-access")
	public void startLoginThread(String options)
	{
		loginThread = new DiscoveryThread(this, options);
		loginThread.start();
	}

	/**
	 * True when no header is configured or the server response has it. Otherwise throttle() is
	 * called and, if it returns true, the header is checked once more.
	 */
	@SuppressWarnings("synthetic-access")
	public boolean checkWizardHeader(CardDavSync caldavSyncAdapter) throws java.io.IOException, caldav.error.DavException, caldav.error.DavWrapperException
	{
		String wizardHeader = getString(StringResourceIds.wizard_check_header);

		// check for the appropriate header
		if (TextUtils.isEmpty(wizardHeader) || caldavSyncAdapter.getHeader(wizardHeader) != null
			|| (caldavSyncAdapter.throttle() && caldavSyncAdapter.getHeader(wizardHeader) != null))
		{
			return true;
		}
		return false;
	}

	/**
	 * Started by OAuthWebViewClient when the flow returns no further URL, with the current url; it
	 * shares loginThread with startLoginThread.
	 */
	@SuppressWarnings("synthetic-access")
	public void startTokenCheckThread(String options)
	{
		loginThread = new OAuthDiscoveryThread(this, options);
		loginThread.start();
	}





	@SuppressWarnings("synthetic-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 2 is the address-book picker and request 1 is the account-name activity.
		switch (requestCode)
		{
			case 2:
				if (resultCode == Activity.RESULT_OK)
				{
					// Index into urls in picker order; -1 when the extra is absent, which is
					// ignored.
					int key = data.getIntExtra("key", -1);
					if (key >= 0)
					{
						url = urls.get(key);
						accountName = addressBooks.getString(url);
						showDialog(1);
						startLoginThread(url);
					}
				}
				else
				{

					// Picker cancelled: the OAuth flow restarts from its start URL; flow errors
					// show a toast and finish the activity.
					String loginUrlString = null;

					try
					{
						loginUrlString = authorizer.processUrl(null);

					}
					catch (OAuthException e)
					{
						e.printStackTrace();
						Toast.makeText(this, StringResourceIds.authorization_failed, Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					catch (OAuthCancelException e)
					{
						e.printStackTrace();
						Toast.makeText(this, StringResourceIds.authorization_failed, Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					webView.loadUrl(loginUrlString);
					webView.setWebViewClient(new OAuthWebViewClient());
				}
				break;
			case 1:
				if (resultCode == Activity.RESULT_OK)
				{
					accountName = data.getStringExtra("aname");
					// A read-only choice from the name activity can only add to readOnly, never
					// clear it.
					readOnly = readOnly || data.getBooleanExtra("rw", false);
					finishLogin7();
				}
				else
				{
					// Name entry cancelled: return to the picker when there is a choice, otherwise
					// restart the OAuth page.
					if (addressBooks != null && addressBooks.size() > 1)
					{
						selectAddressBook();
					}
					else
					{
						String loginUrlString = null;

						try
						{
							loginUrlString = authorizer.processUrl(null);

						}
						catch (OAuthException e)
						{
							e.printStackTrace();
						}
						catch (OAuthCancelException e)
						{
							e.printStackTrace();
						}
						webView.loadUrl(loginUrlString);
						webView.setWebViewClient(new OAuthWebViewClient());
					}
				}
				break;
		}
	}

	/**
	 * Navigations whose URL starts with this prefix are handed to the authorizer instead of being
	 * loaded.
	 */
	private String redirectPrefix;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		accountManager = AccountManager.get(this);

		final Intent intent = getIntent();
		url = intent.getStringExtra("url");
		accountName = intent.getStringExtra("account");
		Bundle defaults = intent.getBundleExtra("defaults");

		// The title uses the provider name only when defaults carry a non-empty "provider_name".
		String t = defaults == null ? null : defaults.getString("provider_name");
		if (!TextUtils.isEmpty(t))
		{
			setTitle(getString(StringResourceIds.login_title_generic, t));
		}

		newAccount = (accountName == null);
		// Requires the "defaults" extra with an "auth" entry.
		authUri = Uri.parse(defaults.getString("auth"));
		// Clears all WebView cookies, so the provider's login page does not see an earlier
		// session.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();

		webView = new WebView(this);

		setContentView(webView);



		String loginUrlString = null;
		webView.getSettings().setJavaScriptEnabled(true);

		try
		{
			// Any of the reflective failures below leaves authorizer null, which the next check
			// turns into a toast and finish().
			authorizer = new OAuth2(this,authUri).createFlow();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		if (authorizer == null)
		{
			Toast.makeText(this, StringResourceIds.authorization_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		redirectPrefix = authorizer.getRedirectUri();

		authorizer.init();

		try
		{
			loginUrlString = authorizer.processUrl(null);

		}
		catch (OAuthException e)
		{
			e.printStackTrace();
			Toast.makeText(this, StringResourceIds.authorization_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		catch (OAuthCancelException e)
		{
			e.printStackTrace();
			Toast.makeText(this, StringResourceIds.authorization_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// An empty trusted_cert resource leaves trustedCertificate null; a decoding failure is
		// only logged.
		String cert = getString(StringResourceIds.trusted_cert);
		if (!TextUtils.isEmpty(cert))
		{
			try
			{
				trustedCertificate = StringUtils.decodeCertificate(cert);
			}
			catch (Exception e)
			{
				Log2.error(OAuthAuthenticatorActivity.TAG, "could not decode certificate");
			}
		}
		// Restoring uses the keys written in onSaveInstanceState; restored secrets are unlocked
		// with this context before use.
		if (savedInstanceState != null)
		{
			urls = savedInstanceState.getStringArrayList("_urls");
			descriptions = savedInstanceState.getStringArrayList("_descriptions");
			accountName = savedInstanceState.getString("_accountname");
			authToken = savedInstanceState.getParcelable("_authtoken");
			if (authToken != null)
				authToken.unlock(this);
			secret = savedInstanceState.getParcelable("_secret");

			if (secret != null)
				secret.unlock(this);
			url = savedInstanceState.getString("murl");
			readOnly = savedInstanceState.getBoolean("_ro");
			addressBooks = savedInstanceState.getBundle("_addressbooks");
			options = savedInstanceState.getBundle("_options");
			trustedCertificate = StringUtils.decodeCertificate(savedInstanceState.getString("_cert"));
		}
		else
		{
			// Fresh start: the system proxy is used unless a non-empty "http_proxy" extra selects
			// a custom proxy host.
			options = new Bundle();
			options.putString("http_proxy_host", null);
			options.putString("proxy_type", "system_http_proxy");

			if (intent.getStringExtra("http_proxy") != null)
			{
				String proxyHost = intent.getStringExtra("http_proxy");
				if (!TextUtils.isEmpty(proxyHost))
				{
					options.putString("http_proxy_host", proxyHost);
					options.putString("proxy_type", "custom_http_proxy");
				}
			}
		}

		// Only the exact string "true" makes new accounts read-only.
		wizardReadOnly = "true".equals(getString(StringResourceIds.wizard_account_read_only));

		Log2.debug(OAuthAuthenticatorActivity.TAG, "proxy: " + AuthenticatorActivity.getProxy(this, options));
		// The proxy is applied both before and after the start URL is loaded.
		ProxySetter.setProxy(this, webView, AuthenticatorActivity.getProxy(this, options));
		webView.setWebViewClient(new OAuthWebViewClient());
		webView.loadUrl(loginUrlString);

		ProxySetter.setProxy(this, webView, AuthenticatorActivity.getProxy(this, options));
	}

	/**
	 * Id 1 is a cancelable progress dialog; ids 2, 3, 4 and 6 share one error alert whose message
	 * comes from getDialogMessageId. Id 5 asks whether to accept the untrusted certificate, with
	 * yes handled by AuthRetryClickListener. Other ids give null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case 1:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(StringResourceIds.dlg_wait_for_verification));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new AuthCancelListener(this));
				return progressDialog;
			case 2:
			case 3:
			case 4:
			case 6:
				AlertDialog dlg;
				dlg = new AlertDialog.Builder(this)
					.setTitle(getString(StringResourceIds.dlg_error))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(getDialogMessageId(id))
					.setPositiveButton(android.R.string.ok, new AuthDialogDismissListener(this))
					.create();

				return dlg;
			case 5:
				String certDetails = null;
				if (untrustedCertificate != null)
					certDetails = getCertificateDetails(untrustedCertificate);
				else
					certDetails = "Could not retrieve certificate.";
				return new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(StringResourceIds.dlg_warning))
					.setMessage(getString(StringResourceIds.dlg_ssl_error) + certDetails)
					.setPositiveButton(android.R.string.yes, new AuthRetryClickListener(this))
					.setNegativeButton(android.R.string.no, new AuthDialogCloseListener(this))
					.create();
			default:
				return null;
		}
	}

	/**
	 * Makes links inside error messages clickable each time one of those alerts is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
			case 2:
			case 3:
			case 6:
			case 4:
				TextView textView = (TextView) dialog.findViewById(android.R.id.message);
				// Now linkify the message
				if (textView != null)
				{
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					textView.setLinksClickable(true);
				}
				break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Routes every navigation. URLs outside the redirect prefix load as usual, while matching ones
	 * advance the OAuth flow.
	 */
	@SuppressWarnings("synthetic-access")
	private class OAuthWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.startsWith(redirectPrefix))
			{
				try
				{
					// A non-null result is the next page and is loaded below; a null result means
					// the browser phase is done.
					url = authorizer.processUrl(url);

				}
				catch (OAuthException e)
				{
					Toast t;

					if (e.getError() != null)
					{
						// Underscores in the error code become spaces, e.g. "access_denied" shows
						// as "access denied".
						t = Toast.makeText(OAuthAuthenticatorActivity.this, getString(StringResourceIds.authorization_failed_with_error,
							e.getError().replace("_", " ")), Toast.LENGTH_SHORT);
					}
					else
					{
						t = Toast.makeText(OAuthAuthenticatorActivity.this, StringResourceIds.authorization_failed, Toast.LENGTH_SHORT);
					}

					t.show();

					finish();

					return true;

				}
				catch (OAuthCancelException e)
				{
					Toast t;

					t = Toast.makeText(OAuthAuthenticatorActivity.this, StringResourceIds.authorization_failed, Toast.LENGTH_SHORT);

					t.show();

					finish();

					return true;
				}
				if (url == null)
				{
					// The token check runs against the address or account URL, not the redirect
					// URL.
					startTokenCheckThread(OAuthAuthenticatorActivity.this.url);
					showDialog(1);
					return true;
				}

			}

			// Loading the URL here and returning true keeps every navigation inside this WebView
			// and this client.
			view.loadUrl(url);
			return true;
		}

	}

	/**
	 * Saves the fields that onCreate restores; "_cert" is written only when a trusted certificate
	 * exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("_urls", urls);
		outState.putStringArrayList("_descriptions", descriptions);
		outState.putString("murl", this.url);
		outState.putString("_accountname", accountName);
		outState.putParcelable("_secret", secret);
		outState.putParcelable("_authtoken", authToken);
		outState.putBoolean("_ro", readOnly);
		outState.putBundle("_addressbooks", addressBooks);
		outState.putBundle("_options", options);
		if (trustedCertificate != null)
		{
			outState.putString("_cert", StringUtils.encodeCertificate(trustedCertificate));
		}
	}
}
