package org.dmfs.carddav.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.security.KeyChain;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import contacts.groups.ContactsManager;
import caldav.CardDavSync;
import caldav.ProxyUtils;
import app.sync.log.Log2;
import app.calendar.uri.UriParameters;
import app.sync.SyncAuthorities;
import app.sync.SyncScheduler;

import org.apache.http.HttpHost;
import org.dmfs.authenticator.SetupOptionsActivity;
import org.dmfs.android.authenticator.secrets.AuthToken;
import org.dmfs.android.authenticator.secrets.ClientCertSecret;
import org.dmfs.android.authenticator.secrets.StoredSecret;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.android.info.InfoBuilder;
import org.dmfs.android.nextsteps.NextStepsActivity;
import org.dmfs.android.tools.HostLookupTask;
import org.dmfs.carddav.lib.R;
import org.dmfs.dialogtoolbox.activities.MultiselectActivity;

/**
 * Provide authentication to CardDAV servers. Activity which displays login screen to the user.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity implements HostLookupTask.LookupCallback
{

	private static final String TAG = "org.dmfs.carddav.authenticator.AuthenticatorActivity";

	// indicates whether client certificates are unsupported on this device
	public final static boolean legacyClientCertUnsupported;
	static
	{
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		// True below API 14 and on API 16 exactly; it hides the client certificate controls.
		legacyClientCertUnsupported = sdkVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH || sdkVersion == android.os.Build.VERSION_CODES.JELLY_BEAN /* 4.1.x */;
	}

	/**
	 * Pattern to remove leading zeros from the parts of an IPv4 address in a URL.
	 */
	private final static Pattern hostFixPattern = Pattern.compile("((://)?)0*([0-9]+\\.)0*([0-9]+\\.)0*([0-9]+\\.)0*([0-9]+)");

	/**
	 * The account manager.
	 */
	private AccountManager accountManager;

	/**
	 * Background thread which verifies user-entered data.
	 */
	Thread verifyThread = null;

	/**
	 * Handler to execute code on the UI thread.
	 */
	Handler handler = new Handler();

	/**
	 * The {@link TextInputLayout} containing the {@link #serverField}.
	 */
	TextInputLayout serverInputLayout;

	/**
	 * The {@link EditText} containing the whole server url entered by the user.
	 */
	EditText serverField;

	/**
	 * The {@link EditText} containing the username.
	 */
	EditText usernameField;

	/**
	 * The {@link EditText} containing the password.
	 */
	private EditText passwordField;

	/**
	 * The {@link CheckBox} to select SSL.
	 */
	CheckBox sslCheckBox;

	/**
	 * The OK {@link Button}.
	 */
	View okButton;

	/**
	 * Button to choose the authentication certificate (hidden where client certificates are unsupported).
	 */
	Button selectCertButton;

	/**
	 * Button to remove the authentication certificate (hidden where client certificates are unsupported).
	 */
	ImageButton removeCertButton;

	/**
	 * Tells whether a new account is being created.
	 */
	private boolean isNewAccount;

	/**
	 * The server url passed on creation.
	 */
	String serverUrl;

	/**
	 * The username passed on creation.
	 */
	String username;

	/**
	 * The password passed on creation.
	 */
	String password;

	/**
	 * Id of a dialog, read when the verification is aborted.
	 */
	private int nextDialog = 2;

	/**
	 * Whether the user has accepted an untrusted certificate.
	 */
	boolean sslAccepted = false;

	/**
	 * A trusted certificate.
	 */
	X509Certificate trustedCertificate = null;

	/**
	 * The name of the account (might contain the complete URL unless the user has chosen a better name).
	 */
	private String accountName;

	/**
	 * Whether we have read-only access (no editing).
	 */
	private boolean readOnly;

	/**
	 * The address books found by the verification thread, mapping URLs to names.
	 */
	Bundle addressBooks;

	/**
	 * Authentication secret.
	 */
	StoredSecret secret;

	/**
	 * {@link Uri} of the AuthToken type. This defines how {@link #secret} is interpreted.
	 */
	Uri authTypeUri;

	/**
	 * Auth token to store with the account.
	 */
	private AuthToken authToken;

	/**
	 * Bundle which contains the names of the resources. The names are the values.
	 */
	private Bundle addressBookNames;

	/**
	 * The paths of the address books, shown as summaries.
	 */
	private ArrayList<String> addressBookSummaries = new ArrayList<String>();

	/**
	 * The URLs of the addressbooks to add.
	 */
	private ArrayList<String> addressBookUrls = new ArrayList<>();

	/**
	 * The untrusted server certificate, in case the user wants to accept it.
	 */
	X509Certificate untrustedCertificate;

	/**
	 * Alias of the client certificate to use for authentication.
	 */
	String certAlias;

	/**
	 * Whether to omit hostname verification altogether. Use this with care!
	 */
	boolean noHostnameVerification = false;

	/**
	 * Whether a host mismatch was detected before.
	 */
	boolean hostMismatch = false;

	/**
	 * Additional options for this account
	 */
	Bundle accountOptions;

	/**
	 * A {@link TextWatcher} that hides any error message as soon as the user starts typing.
	 */
	private final TextWatcher fieldWatcher = new FieldChangeWatcher(this);

	/**
	 * {@link Runnable} that checks the server URL, scheduled in onCreate if there is an error.
	 */
	Runnable errorCheck = new DelayedErrorCheck(this);

	@Override
	public void onResolved(String hostName, InetAddress serverAddress)
	{
		String currentUrl = getServerUrl();
		// A lookup result may arrive for a host the user has since changed, so the error is shown
		// only when the resolved name still equals the host of the current URL. A null or empty
		// URL is skipped.
		if (serverAddress == null && !TextUtils.isEmpty(currentUrl) && hostName.equals(Uri.parse(currentUrl).getHost()))
		{
			showServerError(getString(R.string.error_could_not_find_server_name));
		}
		else
		{
			// host name is usable check if any user info is required now.
			if (!TextUtils.isEmpty(currentUrl) && hostName.equals(Uri.parse(currentUrl).getHost()))
			{
				updateOkButton();
			}
		}
	}

	/**
	 * View an error message in the serverField.
	 * 
	 * @param message
	 *            The error message.
	 */
	public void showServerError(String message)
	{
		serverInputLayout.setError(message);
		// OK stays disabled until updateOkButton runs again after a successful lookup.
		okButton.setEnabled(false);
	}

	/**
	 * Start the verification thread.
	 * 
	 * @param serverUrl
	 *            The server URL to check.
	 * @param username
	 *            The username.
	 * @param password
	 *            The password
	 */
	@SuppressWarnings("deprecation")
	public void startVerification(String serverUrl, String username, String password)
	{
		verifyThread = new AddressbookDiscoveryThread(this, serverUrl);
		verifyThread.start();
	}

	/**
	 * Check whether the server response carries the configured wizard check header.
	 * 
	 * @param sync
	 *            The server response to check.
	 * @return true if no header is configured or the header is present.
	 */
	public boolean isSetupSupported(CardDavSync sync) throws java.io.IOException, caldav.error.DavWrapperException, caldav.error.DavException
	{
		// An empty header resource turns the check off.
		String header = getString(R.string.wizard_check_header);
		if (TextUtils.isEmpty(header))
		{
			return true;
		}

		return sync.getHeader(header) != null || sync.throttle() && sync.getHeader(header) != null;
	}

	/**
	 * Normalize the server URL entered by the user.
	 * 
	 * @return The complete server URL, an empty String if nothing was entered or null if the URL is invalid.
	 */
	public String getServerUrl()
	{
		// Whitespace-only input gives "" (nothing entered), which callers treat differently from
		// null (invalid).
		String url = serverField.getText().toString().trim();
		if (url.length() == 0)
		{
			return "";

		}

		/*
		 * resolve the entered url unless the intent supplied a url with a host
		 */
		String intentUrl = getIntent().getStringExtra("url");
		// A preset URL from the intent that has a host is used as entered; otherwise UrlMapper may
		// replace the text, and a null result keeps the text.
		if (intentUrl == null || Uri.parse(intentUrl).getHost() == null)
		{
			String newUrl = UrlMapper.INSTANCE.resolveUrl(this, url);
			if (newUrl != null)
			{
				url = newUrl;
			}
		}

		if (url.contains("@@@@@:"))
		{
			String usr = usernameField.getText().toString().trim();
			try
			{
				// Locale.ENGLISH keeps case mapping independent of the device language. In a
				// Turkish locale, for example, "I" would otherwise map to a dotless i.
				url = url.replace("@@@@@:org.dmfs.USERNAME_LOWER:@@@@@", URLEncoder.encode(usr.toLowerCase(Locale.ENGLISH), "UTF-8"));
				url = url.replace("@@@@@:org.dmfs.USERNAME_UPPER:@@@@@", URLEncoder.encode(usr.toUpperCase(Locale.ENGLISH), "UTF-8"));
				url = url.replace("@@@@@:org.dmfs.USERNAME:@@@@@", URLEncoder.encode(usr, "UTF-8"));

				// lastIndexOf keeps everything before the final '@', so "a@b@host" gives the local
				// part "a@b"; a name without '@' is used whole.
				int atpos = usr.lastIndexOf('@');
				if (atpos >= 0)
				{
					usr = usr.substring(0, atpos);
				}

				url = url.replace("@@@@@:org.dmfs.USERNAME_LOCAL_LOWER:@@@@@", URLEncoder.encode(usr.toLowerCase(Locale.ENGLISH), "UTF-8"));
				url = url.replace("@@@@@:org.dmfs.USERNAME_LOCAL_UPPER:@@@@@", URLEncoder.encode(usr.toUpperCase(Locale.ENGLISH), "UTF-8"));
				url = url.replace("@@@@@:org.dmfs.USERNAME_LOCAL:@@@@@", URLEncoder.encode(usr, "UTF-8"));
			}
			catch (Exception e)
			{
				// If encoding fails, the replacements not yet done stay in the URL as they are.
				Log2.debug(TAG, "could not process username", e);
			}

		}

		if (!(url.startsWith("http://") || url.startsWith("https://")))
		{
			url = (sslCheckBox.isChecked() ? "https://" : "http://") + url;
		}

		/*
		 * verify host name
		 */
		if (!(url.matches("(http(s?)://)?(([a-zA-Z0-9-]+)|(([a-zA-Z0-9-]+\\.)*[a-zA-Z0-9-]+))(:\\d+)?(/.*)?") || isIpv4Address(url) || isIpv6Address(url)))
		{
			// invalid URL
			return null;
		}

		// check for leading zeros in the IP address
		try
		{
			if (URI.create(url).getHost() == null)
			{
				Matcher m = hostFixPattern.matcher(url);
				if (m.find())
				{
					url = m.replaceFirst("$1$3$4$5$6");
					Log2.debug(TAG, "fixed URL: " + url);
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			// do some basic encoding of URLs before passing them to URI.create()
			url = Uri.encode(url, ":/.%");
		}

		return url;
	}

	private boolean isIpv4Address(String url)
	{
		try
		{
			String host = URI.create(url).getHost();
			if (host == null)
			{
				return false;
			}
			// getByName is the static InetAddress method, so any host it accepts makes this return
			// true; a missing host or any parse failure gives false.
			Inet4Address.getByName(host);
			return true;
		}
		catch (UnknownHostException e)
		{
			return false;
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	private boolean isIpv6Address(String url)
	{
		try
		{
			String host = URI.create(url).getHost();
			if (host == null)
			{
				return false;
			}
			// getByName is the static InetAddress method, so any host it accepts makes this return
			// true; a missing host or any parse failure gives false.
			Inet6Address.getByName(host);
			return true;
		}
		catch (UnknownHostException e)
		{
			return false;
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	/**
	 * Update the OK button state according to user input.
	 */
	public void updateOkButton()
	{
		serverInputLayout.setError(null);
		// Only the username decides whether OK is enabled; the URL is checked when OK is clicked.
		okButton.setEnabled(!TextUtils.isEmpty(usernameField.getText().toString()));
	}

	/**
	 * Callback to change the HTTP URL to HTTPS if the user checks the ssl button.
	 * 
	 * @param view
	 *            not used
	 */
	public void clickUseSsl(View view)
	{
		String urlString = serverField.getText().toString().trim();
		boolean usessl = sslCheckBox.isChecked();

		if (urlString.startsWith("http:") && usessl)
		{
			serverField.setText(urlString.replaceFirst("http:", "https:"));
		}
		else if (urlString.startsWith("https:") && !usessl)
		{
			serverField.setText(urlString.replaceFirst("https:", "http:"));
		}

		// Certificate controls are shown only with SSL on and on devices that support client
		// certificates.
		selectCertButton.setVisibility(usessl && !legacyClientCertUnsupported ? View.VISIBLE : View.GONE);
		findViewById(R.id.client_certificate_header).setVisibility(usessl && !legacyClientCertUnsupported ? View.VISIBLE : View.GONE);
		findViewById(R.id.remove_client_cert_button).setVisibility(usessl && !legacyClientCertUnsupported ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called if the user clicks the OK button.
	 * 
	 * @param view
	 *            not used
	 */
	public void onOkClick(View view)
	{

		// For an existing account the server URL and username stay as passed in or restored; only
		// the password is read from the form.
		if (isNewAccount)
		{
			String url = getServerUrl();

			if (url == null)
			{

				// do not start detection check, if url not valid
				Log2.debug(TAG, "invalid url: " + url);
				showDialog(6);
				return;
			}

			serverUrl = url;

			username = usernameField.getText().toString().trim();
		}

		password = passwordField.getText().toString();
		// This also stops existing accounts whose intent carried no username or URL.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(serverUrl))
		{
			return;
		}

		showDialog(1);

		// The URL prefix decides the token type. Otherwise, from API 14, the type comes from the
		// intent data: a "password:" prefix means user credentials and anything else means a
		// client certificate. The realm is read from the data's fragment.
		if (serverUrl.startsWith("https://contacts.icloud.com"))
		{
			authTypeUri = Uri.parse("mmeauthtoken:");
			secret = new UserCredentialsSecret(this, username, password, null);
		}
		else if (Build.VERSION.SDK_INT >= 14)
		{
			authTypeUri = getIntent().getData();
			if (authTypeUri.toString().startsWith("password:"))
			{
				secret = new UserCredentialsSecret(this, username, password, new UriParameters(authTypeUri.getFragment()).getParameter("realm"));
			}
			else
			{
				secret = new ClientCertSecret(this, username, password, certAlias, new UriParameters(authTypeUri.getFragment()).getParameter("realm"));
			}
		}
		else
		{
			authTypeUri = Uri.parse("password:");
			secret = new UserCredentialsSecret(this, username, password, new UriParameters(authTypeUri.getFragment()).getParameter("realm"));
		}

		Log2.debug(TAG, "checking url " + serverUrl);
		startVerification(serverUrl, username, password);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes: 1 is the account name screen, 2 the address book selection, 3 the setup
		// options. Cancelling the name screen with several address books opens the selection
		// again.
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				accountName = data.getStringExtra("aname");
				// readOnly can only turn on here, never back off.
				readOnly = readOnly || data.getBooleanExtra("rw", false);
				finishLogin();
			}
			else
			{
				if (addressBooks != null && addressBooks.size() > 1)
				{
					selectAddressBooks();
				}
				else
				{
					Bundle tempni = addressBooks;
				}
			}
		}
		else if (requestCode == 2)
		{
			if (resultCode == RESULT_OK)
			{
				addressBookNames = new Bundle();
				ArrayList<String> allnames = data.getStringArrayListExtra("names");

				// Each key is a position in addressBookUrls, which selectAddressBooks filled in
				// the same order as the names it sent, so that list must not change between
				// sending the request and reading this result; it is saved as "_urls" so it
				// survives recreation.
				for (Integer pos : data.getIntegerArrayListExtra("keys"))
				{
					String purl = addressBookUrls.get(pos);
					addressBookNames.putString(purl, allnames.get(pos));
				}
				showDialog(1);
				onLoginSucceeded();
			}
		}
		else if (requestCode == 3)
		{
			if (resultCode == RESULT_OK)
			{
				// The returned options replace the whole bundle.
				accountOptions = data.getBundleExtra("org.dmfs.authenticator.SetupOptionsActivity.VALUES");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		accountManager = AccountManager.get(this);

		final Intent intent = getIntent();
		// A missing "accountname" extra marks a new account; see isNewAccount below.
		serverUrl = intent.getStringExtra("url");
		accountName = intent.getStringExtra("accountname");
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");

		Bundle defaults = intent.getBundleExtra("defaults");
		if (defaults != null)
		{
			String title = defaults.getString("provider_name");
			if (!TextUtils.isEmpty(title))
			{
				setTitle(getString(R.string.login_title_generic, title));
			}
		}

		isNewAccount = accountName == null;
		authTypeUri = intent.getData();

		setContentView(R.layout.authenticate);

		TextView needHelpButton = (TextView) findViewById(R.id.btn_need_help);
		if (needHelpButton != null)
		{
			needHelpButton.setMovementMethod(LinkMovementMethod.getInstance());
			needHelpButton.setText(Html.fromHtml(getString(R.string.need_help)));
		}

		// initialize views
		serverInputLayout = (TextInputLayout) findViewById(R.id.server_input_layout);
		serverField = (EditText) findViewById(R.id.server);
		sslCheckBox = (CheckBox) findViewById(R.id.ssl);
		usernameField = (EditText) findViewById(R.id.username_edit);
		passwordField = (EditText) findViewById(R.id.password_edit);

		// preset values if we have an URL
		if (!TextUtils.isEmpty(serverUrl))
		{
			// The SSL box follows the scheme of the preset URL; a malformed preset makes
			// URI.create throw.
			URI uri = URI.create(serverUrl);
			sslCheckBox.setChecked(uri.getScheme().startsWith("https"));

			serverField.setText(serverUrl);
			if (!isNewAccount)
			{
				// we don't want to allow the user to change the server URL
				serverField.setEnabled(false);
				sslCheckBox.setEnabled(false);
			}

			// don't show the certificate selection menu
			Button selectCertButton = (Button) findViewById(R.id.select_client_cert_button);
			selectCertButton.setVisibility(View.GONE);
			findViewById(R.id.remove_client_cert_button).setVisibility(View.GONE);
			findViewById(R.id.client_certificate_header).setVisibility(View.GONE);
			if (defaults != null)
			{
				if (!TextUtils.isEmpty(defaults.getString("provider_name")))
				{
					// The value is a string, and only "true" (any case) hides the URL, SSL and
					// help views.
					if (Boolean.parseBoolean(defaults.getString("hide_url")))
					{
						// don't show the URL, SSL settings **and** cert
						serverField.setVisibility(View.GONE);
						findViewById(R.id.server_url).setVisibility(View.GONE);
						sslCheckBox.setVisibility(View.GONE);
						findViewById(R.id.btn_need_help).setVisibility(View.GONE);
						serverInputLayout.setVisibility(View.GONE);

						// show the sign up link
						TextView signUp = (TextView) findViewById(R.id.btn_sign_up);
						String signUpLink = intent.getStringExtra("sign_up_link");
						if (signUp != null && !TextUtils.isEmpty(signUpLink))
						{
							signUp.setMovementMethod(LinkMovementMethod.getInstance());
							signUp.setText(Html.fromHtml(getString(R.string.account_setup_sign_up, defaults.getString("provider_name"), signUpLink)));
							signUp.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		// and set the username (we change it later)
		usernameField.setText(username);
		passwordField.setText(password);

		String trustedCert = getString(R.string.trusted_cert);
		if (!TextUtils.isEmpty(trustedCert))
		{
			try
			{
				trustedCertificate = org.dmfs.utils.StringUtils.decodeCertificate(trustedCert);
			}
			catch (Exception e)
			{
				Log2.error(TAG, "could not decode certificate");
			}
		}

		// Saved state wins over the intent, including the username.
		if (savedInstanceState != null)
		{
			addressBookUrls = savedInstanceState.getStringArrayList("_urls");
			addressBookSummaries = savedInstanceState.getStringArrayList("_descriptions");
			certAlias = savedInstanceState.getString("_alias");
			accountName = savedInstanceState.getString("_accountname");
			authTypeUri = savedInstanceState.getParcelable("_at");
			authToken = savedInstanceState.getParcelable("_authtoken");
			hostMismatch = savedInstanceState.getBoolean("_HostMismatch");
			username = savedInstanceState.getString("_username"); // override
																	// username
																	// option
			if (authToken != null)
			{
				// A secret or token restored from a Parcelable has to be attached to this activity
				// again.
				authToken.unlock(this);
			}

			secret = savedInstanceState.getParcelable("_secret");
			if (secret != null)
			{
				secret.unlock(this);
			}

			serverUrl = savedInstanceState.getString("murl");
			readOnly = savedInstanceState.getBoolean("_ro");
			addressBooks = savedInstanceState.getBundle("_addressbooks");
			addressBookNames = savedInstanceState.getBundle("absbundle");
			accountOptions = savedInstanceState.getBundle("_options");
			trustedCertificate = org.dmfs.utils.StringUtils.decodeCertificate(savedInstanceState.getString("_cert"));
			noHostnameVerification = savedInstanceState.getBoolean("_noHostVerification");

		}
		else
		{
			// Options start from the same "defaults" bundle that carries the provider name. The
			// proxy is reset and is set to custom only when a non-empty "http_proxy" extra is
			// present. The other defaults are added only where the key is missing, so values from
			// the intent win.
			accountOptions = intent.getBundleExtra("defaults");
			if (accountOptions == null)
			{
				accountOptions = new Bundle();
			}

			accountOptions.putString("http_proxy_host", null);
			accountOptions.putString("proxy_type", getString(R.string.default_proxy_type));
			if (intent.getStringExtra("http_proxy") != null)
			{
				String hostAndPort = intent.getStringExtra("http_proxy");
				if (!TextUtils.isEmpty(hostAndPort))
				{
					accountOptions.putString("http_proxy_host", hostAndPort);
					accountOptions.putString("proxy_type", "custom_http_proxy");
				}
			}
			if (!accountOptions.containsKey("preemptive_auth"))
			{
				accountOptions.putString("preemptive_auth", getString(R.string.wizard_preemptive_auth));
			}
			if (!accountOptions.containsKey("paranoid_tls"))
			{
				accountOptions.putString("paranoid_tls", "false");
			}

		}

		if (serverInputLayout.getError() == null)
		{
			// schedule the errorCheck, and again whenever the server address changes
			handler.postAtTime(errorCheck, handler, SystemClock.uptimeMillis() + 100);
			serverField.addTextChangedListener(new ServerTextWatcher(this));
		}

		final int sdkVersion = android.os.Build.VERSION.SDK_INT;

		if (legacyClientCertUnsupported)
		{
			// hide the client certificate buttons
			selectCertButton = (Button) findViewById(R.id.select_client_cert_button);
			selectCertButton.setVisibility(View.GONE);
			findViewById(R.id.remove_client_cert_button).setVisibility(View.GONE);
			findViewById(R.id.client_certificate_header).setVisibility(View.GONE);
		}
		else
		{
			// activate the client certificate UI
			selectCertButton = (Button) findViewById(R.id.select_client_cert_button);
			// The button shows the chosen alias or the "none" text; remove is enabled only when an
			// alias is set.
			selectCertButton.setText(TextUtils.isEmpty(certAlias) ? getString(R.string.ssl_client_certificate_none) : certAlias);

			removeCertButton = (ImageButton) findViewById(R.id.remove_client_cert_button);
			removeCertButton.setEnabled(!TextUtils.isEmpty(certAlias));
			removeCertButton.setOnClickListener(new RemoveCertListener(this));
		}

		okButton = findViewById(R.id.ok_button);
		okButton.setEnabled(!TextUtils.isEmpty(usernameField.getText().toString()));

		// watch for changes and remove errors
		usernameField.addTextChangedListener(fieldWatcher);
		passwordField.addTextChangedListener(fieldWatcher);

		// update privacy policy link
		TextView privacy = (TextView) findViewById(R.id.privacy_policy);
		if (privacy != null)
		{
			privacy.setMovementMethod(LinkMovementMethod.getInstance());
		}

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog ids: 1 progress; 2, 3, 4 and 6 plain errors with text from getDialogMessage; 5
		// untrusted certificate; 7 error with clickable HTML links. Every id handled in cases 2 to
		// 7 needs an entry in getDialogMessage.
		switch (id)
		{
		case 1:
		{
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.dlg_wait_for_verification));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			progress.setOnCancelListener(new VerificationCancelListener(this));
			return progress;
		}

		case 2:
		case 3:
		case 4:
		case 6:
		{
			return new AlertDialog.Builder(this).setTitle(getString(R.string.dlg_error)).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getDialogMessage(id))
				.setPositiveButton(android.R.string.ok, new CancelAuthenticatorClickListener(this)).setNeutralButton(R.string.show_log, new SendSetupLogClickListener(this))
				.create();
		}

		case 5:
		{
			String message = untrustedCertificate != null ? describeCertificate(untrustedCertificate) : "Could not retrieve certificate.";

			return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.dlg_warning))
				.setMessage(getString(R.string.dlg_ssl_error) + message).setPositiveButton(android.R.string.yes, new AuthenticatorCertificateListener(this))
				.setNegativeButton(android.R.string.no, new AuthenticatorNoopClickListener(this)).create();
		}

		case 7:
		{
			TextView message = new TextView(this);
			message.setText(Html.fromHtml(getString(getDialogMessage(id))));
			message.setMovementMethod(LinkMovementMethod.getInstance());
			// 8 dp converted to pixels, e.g. density 2.0 gives 16 px.
			int padding = (int) (8 * getResources().getDisplayMetrics().density);
			message.setPadding(padding, padding, padding, padding);
			return new AlertDialog.Builder(this).setTitle(getString(R.string.dlg_error)).setIcon(android.R.drawable.ic_dialog_alert).setView(message)
				.setPositiveButton(android.R.string.ok, new DismissAuthenticatorClickListener(this))
				.setNeutralButton(R.string.show_log, new ShareSetupLogClickListener(this)).create();
		}

		default:
		{
			return null;
		}
		}
	}

	private int getDialogMessage(int id)
	{
		switch (id)
		{
		case 2:
			return R.string.dlg_network_error;
		case 3:
			return R.string.dlg_login_error;
		case 4:
			return R.string.dlg_carddav_error;
		case 6:
			return R.string.dlg_invalid_address;
		case 7:
			return R.string.dlg_login_error_icloud;
		default:
			// Ids without a message map to resource 0.
			return 0;
		}
	}

	/**
	 * Convert a map of Strings into a {@link Bundle}.
	 */
	Bundle toBundle(Map<String, String> map)
	{
		// A null map gives null, not an empty Bundle.
		if (map == null)
		{
			return null;
		}
		Bundle bundle = new Bundle();
		for (String key : map.keySet())
		{
			bundle.putString(key, map.get(key));
		}
		return bundle;
	}

	/**
	 * Hide the progress dialog and show the CardDAV error dialog.
	 */
	final void showCardDavError()
	{
		// Exceptions from the dialog calls are swallowed, so they never reach the caller.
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
	 * Hide the progress dialog.
	 */
	final void dismissProgress()
	{
		try
		{
			removeDialog(1);
			int dialog = nextDialog;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Hide the progress dialog and show the network error dialog.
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
		}
	}

	/**
	 * Hide the progress dialog and ask the user whether to accept the untrusted certificate.
	 */
	final void showCertificateWarning()
	{
		try
		{
			// The cached dialog is removed first, so onCreateDialog builds it again with the
			// current untrustedCertificate instead of showing an earlier one.
			removeDialog(1);
			removeDialog(5);
			showDialog(5);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Called if the server rejected the credentials.
	 */
	final void onUnauthorized()
	{
		try
		{
			removeDialog(1);
			Log2.info(TAG, "unauthorized");
			// An existing account gets the entered password stored even though the server rejected
			// it; a new account gets an error dialog.
			if (!isNewAccount)
			{
				finishLogin();
			}
			else
			{
				// A URL containing the iCloud contacts host gets dialog 7 with its own links.
				showDialog(serverUrl != null && serverUrl.contains("contacts.icloud.com") ? 7 : 3);
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.account_setup_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		if (item.getItemId() == R.id.account_setup_options)
		{
			Intent intent = new Intent(this, SetupOptionsActivity.class);
			intent.putExtra("org.dmfs.authenticator.SetupOptionsActivity.VALUES", accountOptions);

			startActivityForResult(intent, 3);
			return true;

		}
		else if (item.getItemId() == R.id.about)
		{
			InfoBuilder infoBuilder = new InfoBuilder(this);
			infoBuilder.prepare();
			infoBuilder.setContent(InfoBuilder.AssetSource.fromAsset("about.html"));
			infoBuilder.addButton(InfoBuilder.TextSource.fromResource(R.string.dismiss));
			infoBuilder.show();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Show a list of resources to select from.
	 */
	final void selectAddressBooks()
	{
		// With more than one address book the user must pick at least one. The URL and summary
		// lists are rebuilt in Bundle key order, and the indices returned for request 2 refer to
		// that order.
		if (addressBooks.size() > 1)
		{
			removeDialog(1);
			final Intent selectIntent = new Intent(getBaseContext(), MultiselectActivity.class);
			selectIntent.putExtra("title", getString(R.string.select_addressbook));
			selectIntent.putExtra("back", getString(R.string.back));
			selectIntent.putExtra("next", getString(R.string.next));
			selectIntent.putExtra("multiselect", true);
			selectIntent.putExtra("allowmodify", true);
			selectIntent.putExtra("editcolor", false);
			selectIntent.putExtra("showsummary", true);
			selectIntent.putExtra("showcolors", false);
			selectIntent.putExtra("minsel", 1);

			ArrayList<String> names = new ArrayList<String>();
			addressBookUrls.clear();
			addressBookSummaries.clear();
			for (String url : addressBooks.keySet())
			{
				names.add(addressBooks.getString(url));
				try
				{
					// The summary is the URL path, or the whole URL if it cannot be parsed.
					addressBookSummaries.add(new URI(url).getPath());
				}
				catch (URISyntaxException e)
				{
					addressBookSummaries.add(url);
				}
				addressBookUrls.add(url);
			}

			selectIntent.putStringArrayListExtra("names", names);
			selectIntent.putStringArrayListExtra("summaries", addressBookSummaries);

			startActivityForResult(selectIntent, 2);
		}
		else
		{
			serverUrl = addressBooks.keySet().toArray(new String[1])[0];
			accountName = username.contains("@") ? username : username + "@" + Uri.parse(serverUrl).getHost();

			addressBookNames = new Bundle();
			addressBookNames.putString(serverUrl, accountName);
			onLoginSucceeded();
		}
	}

	/**
	 * If login succeeded the first time either ask the user for a better account name or create the account.
	 */
	private void onLoginSucceeded()
	{

		removeDialog(1);
		Log2.info(TAG, "login succeded");

		/*
		 * If the account name is fixed and unique we can skip this step.
		 */
		if (!Boolean.parseBoolean(getString(R.string.auto_account_name)))
		{
			// allow the user to enter a better account name

			accountName = username.contains("@") ? username : username + "@" + Uri.parse(serverUrl).getHost();

			// The name screen returns with request code 1, handled in onActivityResult.
			final Intent accountNameIntent = new Intent(getBaseContext(), GetAccountNameActivity.class);
			accountNameIntent.putExtra("aname", accountName);
			accountNameIntent.putExtra("atype", getString(R.string.account_type));
			// save the ro and ro message values so we can use them in the next activity
			accountNameIntent.putExtra("rw", readOnly);
			accountNameIntent.putExtra("romessage", readOnly);
			startActivityForResult(accountNameIntent, 1);
		}
		else
		{
			/*
			 * use fixed or infer from username
			 */
			if ("true".equals(getString(R.string.single_addressbook_account)))
			{
				// With a single-address-book setup the username itself is the account name.
				accountName = username;
			}
			// An existing account of the same type and name ends the activity with a toast and no
			// result.
			if (!hasAccount(accountName, getString(R.string.account_type)))
			{
				finishLogin();
			}
			else
			{
				Toast.makeText(this, "Account already exists", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Tells if the account already exists.
	 */
	private boolean hasAccount(String accountName, String accountType)
	{
		for (Account account : accountManager.getAccountsByType(accountType))
		{
			// Names are compared exactly, with case.
			if (account.name.equals(accountName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Called if the operation succeeded after the user selected an account name.
	 */
	protected void finishLogin()
	{
		Log2.info(TAG, "finishLogin()");

		final String accountType = getString(R.string.account_type);

		final String auth = getString(R.string.addressbook_authority);

		// This only builds the handle; the account itself is added only for a new account, below.
		Account account = new Account(accountName, accountType);

		Log2.info(TAG, "account created");

		if (isNewAccount)
		{
			/*
			 * add the account presets for all its new addressbooks
			 */
			ContentValues values = new ContentValues(); // init the content values
			values.put(ContactsContract.Settings.ACCOUNT_NAME, accountName); // define the account name
			values.put(ContactsContract.Settings.ACCOUNT_TYPE, accountType); // define the account type
			values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1); // display the possibly orphaned groups
			values.put(ContactsContract.Settings.SHOULD_SYNC, 1); // set ready for sync

			getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);

			// put the account specific parameters into the bundle
			Bundle params = accountOptions;

			// set the base url as default addressbook url
			params.putString("URL", serverUrl);
			params.putString("address_book_url", serverUrl);
			params.putString("USER", username);
			params.putString("RO", Boolean.toString(readOnly));
			params.putString("SYNCINTERVAL", getString(R.string.default_sync_interval));
			params.putString("sync_im", "true");
			params.putString("sync_relations", "true");
			params.putString("socket_timeout", getString(R.string.default_socket_timeout));
			params.putString("sync_phonetic_names", "true");
			params.putString("authtoken_type", authTypeUri.toString());
			if (trustedCertificate != null)
			{
				params.putString("CERT", org.dmfs.utils.StringUtils.encodeCertificate(trustedCertificate));
			}
			params.putString("no_hostname_verification", Boolean.toString(noHostnameVerification));

			params.putString("USER", username);
			params.putString("group_type", getString(R.string.group_type_default_value));
			if (Boolean.parseBoolean(accountOptions.getString("preemptive_auth")))
			{
				params.putString("PREEMPTIVEAUTH", "true");
			}
			Log2.info(TAG, "add account");

			params.putString("PERIODICSYNC", "true");
			// The password stored is the secret's string form, and the same form is written again
			// with setPassword below.
			accountManager.addAccountExplicitly(account, secret.toString(), params);

			accountManager.setUserData(account, "URL", serverUrl);
			accountManager.setUserData(account, "USER", username);
			accountManager.setUserData(account, "RO", Boolean.toString(readOnly));
			accountManager.setUserData(account, "SYNCINTERVAL", getString(R.string.default_sync_interval));
			accountManager.setUserData(account, "sync_im", "true");
			accountManager.setUserData(account, "sync_relations", "true");
			accountManager.setUserData(account, "socket_timeout", getString(R.string.default_socket_timeout));
			accountManager.setUserData(account, "sync_phonetic_names", "true");
			accountManager.setUserData(account, "authtoken_type", authTypeUri.toString());

			if (trustedCertificate != null)
			{
				accountManager.setUserData(account, "CERT", org.dmfs.utils.StringUtils.encodeCertificate(trustedCertificate));
			}
			accountManager.setUserData(account, "no_hostname_verification", Boolean.toString(noHostnameVerification));
			accountManager.setUserData(account, "USER", username);
			if (Boolean.parseBoolean(accountOptions.getString("preemptive_auth")))
			{
				accountManager.setUserData(account, "PREEMPTIVEAUTH", "true");
			}

			Log2.info(TAG, "add account");

			accountManager.setUserData(account, "PERIODICSYNC", "true");
			accountManager.setUserData(account, "proxy_type", accountOptions.getString("proxy_type"));
			accountManager.setUserData(account, "http_proxy_host", accountOptions.getString("http_proxy_host"));
			accountManager.setUserData(account, "paranoid_tls", accountOptions.getString("paranoid_tls"));

			accountManager.setPassword(account, secret.toString());
			/* enable background sync and set sync intervals by default */
			SyncScheduler.schedulePeriodicSync(account, Integer.parseInt(getString(R.string.default_sync_interval)), Bundle.EMPTY);

		}
		else
		{
			accountManager.setPassword(account, secret.toString());
		}

		if (authToken != null)
		{
			// set auth token
			accountManager.setAuthToken(account, authTypeUri.toString(), authToken.toString());
		}

		// Sync runs through the app's own authority, and the built-in contacts authority is made
		// non-syncable for this account.
		ContentResolver.setSyncAutomatically(account, auth, true);
		ContentResolver.setIsSyncable(account, auth, 1);
		ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 0);
		Log2.info(TAG, "set sync auto");
		final Intent intent = new Intent();

		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);

		// now we create the address book and groups
		ContactsManager groupManager = new ContactsManager(this, account);

		for (String addressbookUrl : addressBooks.keySet())
		{
			String serviceName = addressBooks.getString(addressbookUrl);
			// prettify the service name for the built-in contact provider
			if ("card".equals(serviceName))
			{
				serviceName = org.dmfs.android.authorityservices.AuthorityUtils.getProviderLabel(this, ContactsContract.AUTHORITY);
			}

			// With one address book both flags are true; otherwise the last flag is true only for
			// URLs the user selected.
			groupManager.insertAccountSource(addressbookUrl, serviceName, addressBooks.size() == 1, addressBooks.size() == 1 || addressBookNames.containsKey(addressbookUrl));
		}

		// This hands the result to AccountManager before the next-steps screen starts and this
		// activity ends.
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);

		Log2.info(TAG, "finish");
		Toast.makeText(this, R.string.account_created, Toast.LENGTH_LONG).show();

		NextStepsActivity.start(this, getString(R.string.next_steps_congrats), getString(R.string.next_steps_message, getString(R.string.app_name), getAccountDisplayNames(
			AuthenticatorActivity.this, account)),
			account);
		finish();
	}

	public static String getAccountDisplayNames(Context context, Account account)
	{
		// Each label falls back to its authority name, and duplicate labels are dropped.
		List<String> allAuthorities = SyncAuthorities.listSyncAuthorities(account, true, true);
		List<String> results = new ArrayList<>();
		for (String authority : allAuthorities)
		{
			String result = SyncAuthorities.getProviderLabel(context, authority);
			if (result == null)
			{
				result = authority;
			}
			if (!results.contains(result))
			{
				results.add(result);
			}
			
		}
		// Joined with the localized "and": ["A","B","C"] gives "A, B and C", two give "A and B",
		// none gives "". Only lists of two or more are sorted.
		if (results.size() == 0)
		{
			return "";
		}
		else if (results.size() > 2)
		{
			Collections.sort(results);
			return org.dmfs.utils.StringUtils.joinWith(", ", results.subList(0, results.size() - 1)) + " " + context.getString(R.string.and) + " " + results.get(results.size() - 1);
		}
		else if (results.size() > 1)
		{
			Collections.sort(results);
			return results.get(0) + " " + context.getString(R.string.and) + " " + results.get(1);
		}
		else
		{
			return results.get(0);
		}
	}

	public void onPickClientCert(View view)
	{
		String urlString = getServerUrl();
		String host;
		int port;

		// The previous alias is cleared before the picker opens; ClientCertCallback receives the
		// new choice. An invalid URL passes host null and port -1.
		certAlias = null; // deselect last cert
		if (urlString != null)
		{
			Uri uri = Uri.parse(urlString);
			host = uri.getHost();
			port = uri.getPort();
		}
		else
		// no valid server URL selected
		{
			host = null;
			port = -1;
		}

		KeyChain.choosePrivateKeyAlias(this, new ClientCertCallback(this), new String[] { "RSA", "DSA" }, null, host, port, null);
	}

	/**
	 * Describe a certificate by its subject, issuer and SHA1 fingerprint.
	 * 
	 * @param certificate
	 *            The X509Certificate to describe.
	 * @return The description of the certificate as String.
	 */
	private String describeCertificate(X509Certificate certificate)
	{
		if (certificate != null)
		{
			StringBuilder description = new StringBuilder();
			description.append(getString(R.string.ssl_subject));
			description.append(getCommonName(certificate.getSubjectX500Principal()));
			description.append("\n\n");
			description.append(getString(R.string.ssl_issuer));
			description.append(getCommonName(certificate.getIssuerX500Principal()));
			description.append("\n\n");
			description.append(getString(R.string.ssl_sha1_fingerprint));
			description.append(getSha1Fingerprint(certificate));

			return description.toString();
		}

		return "";
	}

	/**
	 * Get the SHA1 fingerprint of a certificate.
	 * 
	 * @param certificate
	 *            The certificate to get the fingerprint from.
	 * @return A String containing the SHA1 fingerprint of the certificate.
	 */
	@SuppressWarnings("deprecation")
	private String getSha1Fingerprint(X509Certificate certificate)
	{
		try
		{
			// Digest bytes as hex separated by ':'; any failure gives "".
			return org.dmfs.utils.StringUtils.toHex(":", org.dmfs.utils.StringUtils.digest("SHA1", certificate.getEncoded()));
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Extract the common name of a certificate.
	 * 
	 * @param principal
	 *            The principal to extract the CN from.
	 * @return The CN as String.
	 */
	private String getCommonName(X500Principal principal)
	{
		String cn = "";
		String name = principal.getName();
		// The comma split also splits escaped commas inside values. Several CNs are joined without
		// a separator, e.g. "CN=a,O=x,CN=b" gives "ab".
		String[] parts = name.split(",");

		for (String part : parts)
		{
			if (part.startsWith("CN=") || part.startsWith("cn=") || part.startsWith("Cn="))
			{
				// there might be more than one common name
				cn += part.substring(3);
			}
		}

		return cn;
	}

	/**
	 * Get the proxy configured in the given account options.
	 * 
	 * @param ctx
	 *            The current context.
	 * @param accountOptions
	 *            The bundle with the account options.
	 * 
	 * @return A {@link HttpHost} to use as proxy or <code>null</code> for direct connections.
	 */
	public static HttpHost getProxy(Context ctx, Bundle accountOptions)
	{
		AccountManager manager = AccountManager.get(ctx);
		String proxy_type = accountOptions.getString("proxy_type");
		// A null or "no_proxy" type means a direct connection; an unknown type also gives null.
		if (proxy_type == null || "no_proxy".equals(proxy_type))
		{
			// return null if proxy_type is null or no_proxy
			return null;
		}

		try
		{
			if ("system_http_proxy".equals(proxy_type))
			{
				return ProxyUtils.getSystemProxy(ctx);
			}
			else if ("custom_http_proxy".equals(proxy_type))
			{
				return ProxyUtils.getProxy(ctx, accountOptions.getString("http_proxy_host"));
			}
		}
		catch (IllegalArgumentException e)
		{
			// A bad proxy address is logged and treated as a direct connection.
			Log2.error("org.dmfs.settings", "can't determine proxy address", e);
		}

		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{

		case 2:
		case 3:
		case 4:
		case 6:

			// Makes links in the error text clickable before the dialog is shown.
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			if (message != null)
			{
				message.setMovementMethod(LinkMovementMethod.getInstance());
				message.setLinksClickable(true);
			}
			break;

		}

		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{

		super.onSaveInstanceState(outState);
		// Keys must match those read in onCreate; the certificate is saved only when present.
		outState.putStringArrayList("_urls", addressBookUrls);
		outState.putStringArrayList("_descriptions", addressBookSummaries);
		outState.putString("murl", serverUrl);
		outState.putString("_alias", certAlias);
		outState.putString("_accountname", accountName);
		outState.putParcelable("_at", authTypeUri);
		outState.putParcelable("_secret", secret);
		outState.putParcelable("_authtoken", authToken);
		outState.putBoolean("_ro", readOnly);
		outState.putBundle("_addressbooks", addressBooks);
		outState.putBundle("absbundle", addressBookNames);
		outState.putBoolean("_noHostVerification", noHostnameVerification);
		outState.putBundle("_options", accountOptions);
		outState.putBoolean("_HostMismatch", hostMismatch);
		outState.putString("_username", username);
		if (trustedCertificate != null)
		{
			outState.putString("_cert", org.dmfs.utils.StringUtils.encodeCertificate(trustedCertificate));
		}

	}

	@Override
	public void startActivity(Intent intent)
	{
		Uri data = intent.getData();
		// "asset" links are kept inside this app's package.
		if (data != null && "asset".equals(data.getScheme()))
		{
			// open asset links within this app
			intent.setPackage(getPackageName());
		}
		super.startActivity(intent);
	}

	@Override
	@SuppressLint("NewApi")
	public void startActivity(Intent intent, Bundle options)
	{
		Uri data = intent.getData();
		if (data != null && "asset".equals(data.getScheme()))
		{
			// open asset links within this app
			intent.setPackage(getPackageName());
		}
		super.startActivity(intent, options);
	}

}
