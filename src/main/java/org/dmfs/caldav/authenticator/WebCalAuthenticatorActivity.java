package org.dmfs.caldav.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.security.KeyChain;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import app.calendar.entity.CalendarManager;
import app.sync.log.Log2;
import app.sync.SyncScheduler;

import org.dmfs.authenticator.SetupOptionsActivity;
import org.dmfs.android.authenticator.secrets.AnonymousSecret;
import org.dmfs.android.authenticator.secrets.AuthToken;
import org.dmfs.android.authenticator.secrets.ClientCertSecret;
import org.dmfs.android.authenticator.secrets.StoredSecret;
import org.dmfs.android.info.InfoBuilder;
import org.dmfs.android.nextsteps.NextStepsActivity;
import org.dmfs.android.tools.HostLookupTask;
import org.dmfs.caldav.lib.LayoutResources;
import org.dmfs.caldav.lib.MenuIds;
import org.dmfs.caldav.lib.StringResources;
import org.dmfs.caldav.lib.ViewIds;
import org.dmfs.dav.resources.AbstractCalendarResource;
import org.dmfs.dialogtoolbox.activities.MultiselectActivity;
import org.dmfs.utils.StringUtils;
import org.dmfs.webcal.WebCalResource;

public class WebCalAuthenticatorActivity extends AccountAuthenticatorActivity implements HostLookupTask.LookupCallback
{

	private final static String TAG = "org.dmfs.caldav.autheticator.AuthenticatorActivity";

	Thread loginThread = null;
	Handler handler = new Handler();

	// parameter set by the parent activity on invocation
	String serverUrl;
	private String accountName;
	private boolean isNewAccount;
	private String userName;
	private String password;
	private boolean readOnly = false;
	AbstractCalendarResource calendarResource;

	private boolean updateColorOrNames = true;

	StoredSecret secret;
	private AuthToken authToken;

	X509Certificate serverCertificate;

	public final static int[] colorTable = new int[] { 0xffc00000, 0xff00c000, 0xff0000c0, 0xffc0c000, 0xff00c0c0, 0xffc000c0, 0xff804000, 0xff008040,
		0xff400080, 0xff800040, 0xff408000, 0xff004080, 0xff800000, 0xff008000, 0xff000080, 0xff808000, 0xff800080, 0xff008080, 0xffff0000, 0xff00ff00,
		0xff0000ff, 0xffff8000, 0xff80ff00, 0xff8000ff, 0xffff0080, 0xff00ff80, 0xff0080ff };

	boolean addressInvalid = false;

	private String getErrorMessage(int dlgId)
	{
		int resurce;
		switch (dlgId)
		{
			case 4:
				resurce = StringResources.dlg_caldav_error;
				break;
			case 3:
				resurce = StringResources.dlg_login_error;
				break;
			case 2:
				resurce = StringResources.dlg_network_error;
				break;
			case 6:
				resurce = StringResources.dlg_invalid_address;
				break;
			default:
				return null;
		}

		return getString(resurce);
	}

	private String getFingerprint(X509Certificate x509Certificate)
	{

		String hex = "";

		try
		{
			hex = StringUtils.toHex(":", StringUtils.digest("SHA1", x509Certificate.getEncoded()));
		}
		catch (Exception e)
		{
		}

		return hex;
	}

	private String getCommonName(X500Principal subjectPrincipal)
	{
		String cn = "";
		String[] cpa = subjectPrincipal.getName().split(",");
		for (String s : cpa)
		{
			if (s.startsWith("CN=") || s.startsWith("cn=") || s.startsWith("Cn="))
			{
				cn += s.substring(3);
			}
		}

		return cn;
	}

	public static boolean isNoHostCheck(Context context)
	{
		return false;
	}

	public static boolean shouldSyncCalendars(Context context)
	{
		return Boolean.parseBoolean(context.getString(StringResources.sync_calendars));
	}

	private boolean accountExists(String name, String type)
	{
		Account[] accounts = accountManager.getAccountsByType(type);

		for (Account account : accounts)
		{
			if (account.name.equals(name))
			{
				return true;
			}
		}

		return false;
	}

	private String getCertificateInfo(X509Certificate x509Certificate)
	{
		return x509Certificate != null ? getString(StringResources.ssl_subject) + getCommonName(x509Certificate.getSubjectX500Principal()) + "\n\n"
			+ getString(StringResources.ssl_issuer) + getCommonName(x509Certificate.getIssuerX500Principal()) + "\n\n"
			+ getString(StringResources.ssl_sha1_fingerprint) + getFingerprint(x509Certificate) : "";
	}

	Bundle options;

	final void showCaldavError()
	{
		removeDialog(1);
		showDialog(4);
	}

	final void showLoginError()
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

	private void onLoginSucceeded()
	{

		removeDialog(1);
		Log2.info(TAG, "login succeded");
		URI uri = URI.create(serverUrl);

		// Generate account
		if (TextUtils.isEmpty(accountName))
		{
			if (userName.contains("@"))
			{
				// This address contains a domain name; keep it as the account name
				accountName = userName;
			}
			else if (!TextUtils.isEmpty(getString(StringResources.account_name_auto_domain)))
			{
				accountName = userName + "@" + getString(StringResources.account_name_auto_domain);
			}
			else
			{
				// Use the host name instead of the domain
				accountName = userName + "@" + uri.getHost();
			}
		}

		CheckBox selectCol = (CheckBox) findViewById(ViewIds.separate_account);
		if (selectCol.isChecked() || !selectCol.isEnabled())
		{
			Intent intent = new Intent(getBaseContext(), GetAccountNameActivity.class);

			intent.putExtra("aname", accountName);
			intent.putExtra("atype", getString(StringResources.account_type));
			intent.putExtra("rw", true);
			intent.putExtra("romessage", false);
			startActivityForResult(intent, 1);

		}
		else
		{

			accountName = getString(StringResources.subscriptions);
			finishLogin5();

		}
	}

	final void selectCalendars()
	{
		removeDialog(1);
		Intent intent = new Intent(getBaseContext(), MultiselectActivity.class);
		intent.putExtra("title", getString(StringResources.select_calendar));
		intent.putExtra("back", getString(StringResources.back));
		intent.putExtra(
			"next",
			getString(Boolean.parseBoolean(getString(StringResources.auto_account_name)) ? StringResources.account_name_finish : StringResources.next));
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
		intent.putStringArrayListExtra("summaries", calendarSummaries);
		startActivityForResult(intent, 2);
	}

	final void showCertificateWarning()
	{
		removeDialog(1);
		removeDialog(5);
		showDialog(5);
	}

	final void onUnauthorized()
	{
		try
		{
			removeDialog(1);
			Log2.info(TAG, "unauthorized");
			if (!isNewAccount)
			{
				finishLogin5();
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

	Uri authTokenType;

	/* package local */String certAlias;

	protected void finishLogin5()
	{
		Log2.info(TAG, "finishLogin()");
		boolean syncCalendars = shouldSyncCalendars(this);

		boolean accountCreated = false;

		// check if the account has been created
		Account account = new Account(accountName, getString(StringResources.account_type));
		Log2.info(TAG, "account created");
		if (!accountExists(accountName, getString(StringResources.account_type)))
		{
			accountCreated = true;

			if (isNewAccount)
			{
				Bundle userData = new Bundle();

				userData.putString(
					"URL",
					calendarUrls.get(0).replaceFirst("http", "webcal"));
				userData.putString("fake_user_agent",
					Boolean.parseBoolean(options.getString("fake_ios_user_agent"))
					? "iOS/5.0.1 (9A405) dataaccessd/1.0" : "");

				userData.putString("HOST", calendarUrls.get(0).replaceFirst("http", "webcal"));

				if (Boolean.parseBoolean(options.getString("preemptive_auth")))
				{
					userData.putString("PREEMPTIVEAUTH", "true");
				}
				if (Boolean.parseBoolean(options.getString("convergence_workaround")))
				{
					userData.putString("enforce_dtend", "true");
				}
				userData.putString("USER", userName);
				userData.putString("VERSION", "1");
				userData.putString("RO", Boolean.toString(readOnly));
				if (clientCertificate != null)
				{
					userData.putString("CERT", StringUtils.encodeCertificate(clientCertificate));
				}

				userData.putString("USER", userName);
				userData.putString("PERIODICSYNC", "true");

				userData.putString("long_term_sync", "true");
				userData.putString("SYNCINTERVAL", getString(StringResources.default_sync_interval_subscriptions));
				userData.putString("long_term_sync_interval", getString(StringResources.long_term_default_sync_interval));

				userData.putString("SYNCRANGEPAST", getString(StringResources.sync_range_past_default));
				userData.putString("SYNCRANGEFUTURE", getString(StringResources.sync_range_future_default));

				userData.putString("long_term_sync_range_past", getString(StringResources.long_term_sync_range_past_default));
				userData.putString("long_term_sync_range_future", getString(StringResources.long_term_sync_range_future_default));

				userData.putString("sync_attendees", getString(StringResources.sync_attendees_default));
				userData.putString("authtoken_type", authTokenType.toString());

				Log2.info(TAG, "add account ");
				// Add the account with the secret in the password field
				accountManager.addAccountExplicitly(account, secret.toString(), userData);

				accountManager.setUserData(account, "URL",
					calendarUrls.get(0).replaceFirst("http", "webcal"));
				accountManager.setUserData(account, "fake_user_agent", Boolean.parseBoolean(options.getString("fake_ios_user_agent"))
					? "iOS/5.0.1 (9A405) dataaccessd/1.0" : "");

				accountManager.setUserData(account, "HOST", serverUrl);

				if (Boolean.parseBoolean(options.getString("preemptive_auth")))
				{
					accountManager.setUserData(account, "PREEMPTIVEAUTH", "true");
				}
				if (Boolean.parseBoolean(options.getString("convergence_workaround")))
				{
					accountManager.setUserData(account, "enforce_dtend", "true");
				}
				accountManager.setUserData(account, "USER", userName);
				accountManager.setUserData(account, "VERSION", "1");
				accountManager.setUserData(account, "RO", Boolean.toString(readOnly));
				if (clientCertificate != null)
				{
					String certEncoded = StringUtils.encodeCertificate(clientCertificate);
					accountManager.setUserData(account, "CERT", certEncoded);
				}

				accountManager.setUserData(account, "USER", userName);
				accountManager.setUserData(account, "PERIODICSYNC", "true");

				accountManager.setUserData(account, "long_term_sync", "false");
				accountManager.setUserData(
					account,
					"SYNCINTERVAL",
					Long.toString(Long.valueOf(getString(StringResources.default_sync_interval))));
				accountManager.setUserData(account, "long_term_sync_interval",
					getString(StringResources.long_term_default_sync_interval));

				accountManager.setUserData(account, "SYNCRANGEPAST", getString(StringResources.sync_range_past_default));
				accountManager.setUserData(account, "SYNCRANGEFUTURE", getString(StringResources.sync_range_future_default));

				accountManager.setUserData(account, "long_term_sync_range_past", getString(StringResources.long_term_sync_range_past_default));
				accountManager
					.setUserData(account, "long_term_sync_range_future", getString(StringResources.long_term_sync_range_future_default));

				accountManager.setUserData(account, "authtoken_type", authTokenType.toString());

				accountManager.setUserData(account, "sync_color_and_name", "true");

				accountManager.setUserData(account, "sync_attendees", "false");
				accountManager.setUserData(account, "no_hostname_verification", Boolean.toString(noHostVerification));
			}

			accountManager.setPassword(account, secret.toString());

			// Inform the system that this account is syncable or not
			ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, syncCalendars);
			ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, syncCalendars ? 1 : -1);
			Log2.info(TAG, "set sync auto");
		}

		CalendarManager calendarManager = new CalendarManager(this, accountName, getString(StringResources.account_type));
		for (int i = 0; i < calendarNames.size(); i++)
		{
			String calendarId = calendarUrls.get(i).replaceFirst("http", "webcal");
			if (syncCalendars)
			{
				calendarManager.insertCalendar(
					calendarNames.get(i),
					calendarId,
					calendarColors.get(i),
					selectedKeys.contains(i));
			}
		}
		if (syncCalendars)
		{
			calendarManager.flushBatches();
		}

		// Pass back.
		final Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getString(StringResources.account_type));
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);

		SyncScheduler.schedulePeriodicSync(
			account,
			Long.valueOf(getString(StringResources.default_sync_interval)),
			new Bundle());

		((WebCalResource) calendarResource).setAccount(account);

		((WebCalResource) calendarResource).saveToDatabase(this);
		
		Log2.info(TAG, "finish");
		if (accountCreated)
		{
			Toast.makeText(
				this,
				getString(StringResources.account_created),
				Toast.LENGTH_LONG).show();

			NextStepsActivity.start(
				this,
				getString(StringResources.next_steps_congrats),
				getString(StringResources.next_steps_message, getString(StringResources.app_name),
					org.dmfs.carddav.authenticator.AuthenticatorActivity.getAccountDisplayNames(this, account)), account);
		}
		finish();

	}

	public void verifyServer(String serverUrl)
	{
		loginThread = new DiscoveryThread(this, serverUrl);
		loginThread.start();
	}

	@Override
	public void onResolved(String hostname, InetAddress address)
	{
		String serverUrlString = getServerUrl();
		if (address == null && !TextUtils.isEmpty(serverUrlString) && hostname.equals(Uri.parse(serverUrlString).getHost()))
		{
			// host can not be resolved and it is the current server url hostname
			showServerError(getString(StringResources.error_could_not_find_server_name));
		}
		else if (!TextUtils.isEmpty(serverUrlString) && hostname.equals(Uri.parse(serverUrlString).getHost()))
		{
			hideServerError();
		}
	}

	public void authenticateClick(View v)
	{
		CheckBox cb = (CheckBox) v;
		boolean checked = cb.isChecked();
		boolean ssl = sslCheckBox.isChecked();
		((CheckBox) findViewById(ViewIds.separate_account)).setEnabled(!checked);
		usernameEdit.setVisibility(checked ? View.VISIBLE : View.GONE);
		passwordEdit.setVisibility(checked ? View.VISIBLE : View.GONE);
		findViewById(ViewIds.username_title).setVisibility(checked ? View.VISIBLE : View.GONE);
		findViewById(ViewIds.password_title).setVisibility(checked ? View.VISIBLE : View.GONE);
		selectCertButton.setVisibility(checked && ssl && !isLegacyPlatform ? View.VISIBLE : View.GONE);
		findViewById(ViewIds.remove_client_cert_button).setVisibility(checked && ssl && !isLegacyPlatform ? View.VISIBLE : View.GONE);
		findViewById(ViewIds.client_certificate_header).setVisibility(checked && ssl && !isLegacyPlatform ? View.VISIBLE : View.GONE);

	}

	EditText serverEdit;
	ImageButton removeCertButton;
	CheckBox sslCheckBox;

	/**
	 * Returns the URL the user has entered into the URL field.
	 * 
	 * @return The URL, an empty string if the field is empty or <code>null</code> if the entered text is not a valid URL.
	 */
	public String getServerUrl()
	{
		String userEnteredUrl = serverEdit.getText().toString().trim();
		if (userEnteredUrl.length() == 0)
		{
			return "";
		}

		if (!userEnteredUrl.matches("((http|webcal)(s?)://)?([a-zA-Z0-9-]+)((\\.[a-zA-Z0-9-]+)+)?(:\\d+)?(/.*)?"))
		{
			return null;
		}
		
		try
		{

			// check scheme is known
			if (!userEnteredUrl.startsWith("http://")
				&& !userEnteredUrl.startsWith("https://")
				&& !userEnteredUrl.startsWith("webcal://")
				&& !userEnteredUrl.startsWith("webcals://"))
			{
				userEnteredUrl = (sslCheckBox.isChecked() ? "https://" : "http://") + userEnteredUrl;
			}

			URI uri = URI.create(userEnteredUrl);
			// no host found, try to strip leading zeros from an IP address
			if (uri.getHost() == null)
			{
				Matcher ipAddressMatcher = ipAddressPattern.matcher(userEnteredUrl);
				if (ipAddressMatcher.find())
				{
					userEnteredUrl = ipAddressMatcher.replaceFirst("$1$3$4$5$6");
					Log2.warn(TAG, "fixed URL: " + userEnteredUrl);
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			// encode the URL
			userEnteredUrl = Uri.encode(userEnteredUrl, ":/.%");
		}

		return userEnteredUrl;
	}

	public void showServerError(String error)
	{
		errorView.setText(error);
		errorView.setVisibility(View.VISIBLE);
	}

	public void hideServerError()
	{
		errorView.setVisibility(View.INVISIBLE);
	}

	public void clickUseSsl(View v)
	{
		String oldServerUrlString = serverEdit.getText().toString().trim();
		boolean ssl = sslCheckBox.isChecked();

		if (oldServerUrlString.startsWith("http:") && ssl)
		{
			serverEdit.setText(oldServerUrlString.replaceFirst("http:", "https:"));
		}
		else if (oldServerUrlString.startsWith("https:") && !ssl)
		{
			serverEdit.setText(oldServerUrlString.replaceFirst("https:", "http:"));
		}
		else if (oldServerUrlString.startsWith("webcal:") && ssl)
		{
			serverEdit.setText(oldServerUrlString.replaceFirst("webcal:", "webcals:"));
		}
		else if (oldServerUrlString.startsWith("webcals:") && !ssl)
		{
			serverEdit.setText(oldServerUrlString.replaceFirst("webcals:", "webcal:"));
		}

		boolean authenticate = ((CheckBox) findViewById(ViewIds.authenticate)).isChecked();
		selectCertButton.setVisibility(authenticate && ssl && !isLegacyPlatform ? View.VISIBLE : View.GONE);
		findViewById(ViewIds.client_certificate_header).setVisibility(authenticate && ssl && !isLegacyPlatform ? View.VISIBLE : View.GONE);
		findViewById(ViewIds.remove_client_cert_button).setVisibility(authenticate && ssl && !isLegacyPlatform ? View.VISIBLE : View.GONE);
	}

	private EditText usernameEdit, passwordEdit;

	@Override
	protected void onActivityResult(int requestCode,
		int resultCode,
		final Intent data)
	{
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				accountName = data.getStringExtra("aname");
				readOnly = readOnly || data.getBooleanExtra("rw", true);
				finishLogin5();
			}
			else
			{
				selectCalendars();
			}
		}
		else if (requestCode == 2)
		{
			if (resultCode == RESULT_OK)
			{
				calendarNames = data.getStringArrayListExtra("names");
				selectedKeys = data.getIntegerArrayListExtra("keys");
				calendarColors = data.getIntegerArrayListExtra("colors");
				updateColorOrNames = !data.getBooleanExtra("changed_color_or_name", false);
				showDialog(1);
				onLoginSucceeded();
			}
		}
		else if (requestCode == 3 && resultCode == RESULT_OK)
		{
			options = data.getBundleExtra("org.dmfs.authenticator.SetupOptionsActivity.VALUES");
		}

	}

	Button selectCertButton;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		accountManager = AccountManager.get(this);

		final Intent i = getIntent();

		serverUrl = i.getStringExtra("url");
		if (serverUrl == null)
		{
			// when launched by system
			serverUrl = i.getDataString();
		}
		this.accountName = i.getStringExtra("accountname");
		this.isNewAccount = accountName == null;

		authTokenType = Uri.parse("anonymous:");

		Bundle defaults = i.getBundleExtra("defaults");

		if (defaults != null)
		{
			String providerName = defaults.getString("provider_name");
			if (!TextUtils.isEmpty(providerName))
			{
				setTitle(getString(StringResources.login_title_generic, providerName));
			}
		}
		else
		{
			setTitle(getString(StringResources.login_title_generic, "WebCal"));
		}
		setContentView(LayoutResources.authenticate_anon);

		errorView = (TextView) findViewById(ViewIds.server_url_error);
		serverEdit = (EditText) findViewById(ViewIds.server);
		sslCheckBox = (CheckBox) findViewById(ViewIds.ssl);
		usernameEdit = (EditText) findViewById(ViewIds.username_edit);
		passwordEdit = (EditText) findViewById(ViewIds.password_edit);

		TextView needHelp = (TextView) findViewById(ViewIds.btn_need_help);

		if (needHelp != null)
		{
			needHelp.setMovementMethod(LinkMovementMethod.getInstance());
			needHelp.setText(Html.fromHtml(getString(StringResources.need_help)));
		}

		((TextView) findViewById(ViewIds.message)).setText(getString(StringResources.create_account_message));

		// Hide the server information if provided
		if (!TextUtils.isEmpty(serverUrl) && defaults != null && !TextUtils.isEmpty(defaults.getString("provider_name"))
			&& Boolean.parseBoolean(defaults.getString("hide_url")))
		{
			serverEdit.setVisibility(View.GONE);
			findViewById(ViewIds.server_url).setVisibility(View.GONE);

			sslCheckBox.setVisibility(View.GONE);
			findViewById(ViewIds.btn_need_help).setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);

			((Button) findViewById(ViewIds.select_client_cert_button)).setVisibility(View.GONE);
			findViewById(ViewIds.remove_client_cert_button).setVisibility(View.GONE);
			findViewById(ViewIds.client_certificate_header).setVisibility(View.GONE);

			TextView signUpLink = (TextView) findViewById(ViewIds.btn_sign_up);
			String link = i.getStringExtra("sign_up_link");

			if (signUpLink != null && !TextUtils.isEmpty(link))
			{
				signUpLink.setMovementMethod(LinkMovementMethod.getInstance());
				signUpLink.setText(Html.fromHtml(getString(
					StringResources.account_setup_sign_up,
					defaults.getString("provider_name"),
					link)));

				signUpLink.setVisibility(View.VISIBLE);
			}

		}

		if (icicle == null)
		{
			if (!TextUtils.isEmpty(serverUrl))
			{
				Uri servUri = Uri.parse(serverUrl);
				sslCheckBox.setChecked(servUri.getScheme().startsWith("https") || servUri.getScheme().startsWith("webcals"));
				if (!TextUtils.isEmpty(servUri.getSchemeSpecificPart()))
				{
					serverEdit.setText(servUri.getScheme() + ":" + servUri.getSchemeSpecificPart());
				}
				if (!isNewAccount)
				{
					// do not edit URL if account is not new
					serverEdit.setEnabled(false);
					sslCheckBox.setEnabled(false);
				}
			}

			options = i.getBundleExtra("defaults");
			if (options == null)
			{
				options = new Bundle();
			}

			if (!options.containsKey("fake_ios_user_agent"))
			{
				options.putString("fake_ios_user_agent", "false");
			}
			if (!options.containsKey("preemptive_auth"))
			{
				options.putString("preemptive_auth", getString(StringResources.wizard_preemptive_auth));
			}
			if (!options.containsKey("paranoid_tls"))
			{
				options.putString("paranoid_tls", "false");
			}
			if (!options.containsKey("convergence_workaround"))
			{
				options.putString("convergence_workaround",
					options.containsKey("enforce_dtend") ? options.getString("enforce_dtend") : getString(StringResources.default_convergence_workaround));
			}

			this.userName = i.getStringExtra("username");
			this.password = i.getStringExtra("password");

			if (userName != null)
			{
				usernameEdit.setText(userName);
				if (!TextUtils.isEmpty(serverUrl))
				{
					passwordEdit.requestFocus();
					if (defaults != null && !TextUtils.isEmpty(defaults.getString("provider_name")))
					{
						usernameEdit.setEnabled(false);
					}
				}
			}
			if (password != null)
			{
				passwordEdit.setText(password);
			}

		}
		if (errorView.getVisibility() != View.GONE)
		{
			handler.postAtTime(urlCheckTask, handler, SystemClock.uptimeMillis() + 100);
			serverEdit.addTextChangedListener(new WebCalUrlWatcher(this));
		}
		if (isLegacyPlatform)
		{
			selectCertButton = (Button) findViewById(ViewIds.select_client_cert_button);
			selectCertButton.setVisibility(View.GONE);
			findViewById(ViewIds.remove_client_cert_button).setVisibility(View.GONE);
			findViewById(ViewIds.client_certificate_header).setVisibility(View.GONE);

		}
		else
		{
			selectCertButton = (Button) findViewById(ViewIds.select_client_cert_button);
			selectCertButton.setText(TextUtils.isEmpty(certAlias) ? getString(StringResources.ssl_client_certificate_none) : certAlias);
			removeCertButton = (ImageButton) findViewById(ViewIds.remove_client_cert_button);
			removeCertButton.setEnabled(!TextUtils.isEmpty(certAlias));
			removeCertButton.setOnClickListener(new WebCalClientCertDropListener(this));

		}

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder dialog;

		switch (id)
		{
			case 2:
			case 3:
			case 4:
			case 6:
				dialog = new AlertDialog.Builder(this);
				return dialog.setTitle(getString(StringResources.dlg_error))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(getErrorMessage(id))
					.setPositiveButton(android.R.string.ok, new WebCalNoOpClickListener(this))
					.setNeutralButton(StringResources.show_log, new WebCalSetupLogListener(this))
					.create();
			case 5:
				dialog = new AlertDialog.Builder(this);
				String certInfo = serverCertificate != null ? getCertificateInfo(serverCertificate) : "Could not retrieve certificate.";
				return dialog.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(StringResources.dlg_warning))
					.setMessage(getString(StringResources.dlg_ssl_error) + certInfo)
					.setPositiveButton(
						android.R.string.yes,
						new WebCalVerifyClickListener(this))
					.setNegativeButton(android.R.string.no, new WebCalNoOpButtonListener(this))
					.create();
			case 1:
				ProgressDialog progress = new ProgressDialog(this);

				progress.setMessage(getString(StringResources.dlg_wait_for_verification));
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				progress.setOnCancelListener(new WebCalCancelListener(this));
				return progress;
		}

		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(MenuIds.account_setup_menu, menu);
		return true;
	}

	public void onOkClick(View v)
	{
		String userEnteredUrl = null;
		if (isNewAccount)
		{
			accountName = null;
			userEnteredUrl = getServerUrl();
			if (TextUtils.isEmpty(userEnteredUrl))
			{
				Log2.warn(TAG, "invalid url: " + userEnteredUrl);
				showDialog(6);
				return;
			}
			serverUrl = userEnteredUrl;
			this.userName = usernameEdit.getText().toString().trim();
		}
		this.password = passwordEdit.getText().toString();
		showDialog(1);

		StoredSecret al;
		if (((CheckBox) findViewById(ViewIds.authenticate)).isChecked())
		{
			if (certAlias != null
				|| (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)))
			{
				// use client certificate auth
				authTokenType = Uri.parse("clientcert:");
				al = new ClientCertSecret(this, userName, password, certAlias, null);
			}
			else
			{
				// no auth
				authTokenType = Uri.parse("anonymous:");
				al = new AnonymousSecret(this);
			}
		}
		else
		{
			// authentication disabled
			authTokenType = Uri.parse("anonymous:");
			al = new AnonymousSecret(this);
		}

		secret = al;
		verifyServer(serverUrl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == ViewIds.account_setup_options)
		{
			Intent i = new Intent(this, SetupOptionsActivity.class);
			i.putExtra("org.dmfs.authenticator.SetupOptionsActivity.VALUES", options);
			startActivityForResult(i, 3);
			return true;
		}
		else if (item.getItemId() == ViewIds.about)
		{
			InfoBuilder b = new InfoBuilder(this);
			b.prepare();
			b.setContent(InfoBuilder.AssetSource.fromAsset("about.html"));
			b.addButton(InfoBuilder.TextSource.fromResource(StringResources.dismiss));
			b.show();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressLint("NewApi")
	public void onPickClientCert(View v)
	{
		String userEnteredUrl = getServerUrl();
		certAlias = null;

		String alias = null;
		int port = -1;
		if (userEnteredUrl != null)
		{
			Uri userEnteredUri = Uri.parse(userEnteredUrl);
			alias = userEnteredUri.getHost();
			port = userEnteredUri.getPort();
		}

		KeyChain.choosePrivateKeyAlias(this,
			new CertificateAliasCallback(this),
			new String[] { "RSA" },
			null,
			alias,
			port,
			null);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		this.options = savedInstanceState.getBundle("_options");
		if (this.options == null)
		{
			this.options = new Bundle();
		}
		this.calendarUrls = savedInstanceState.getStringArrayList("_urls");
		this.calendarNames = savedInstanceState.getStringArrayList("_names");
		this.calendarColors = savedInstanceState.getIntegerArrayList("_colors");
		this.calendarSummaries = savedInstanceState.getStringArrayList("_descriptions");
		this.selectedKeys = savedInstanceState.getIntegerArrayList("_selected");
		this.userName = savedInstanceState.getString("_user");
		this.password = savedInstanceState.getString("_pass");
		this.serverUrl = savedInstanceState.getString("murl");
		this.calendarResource = savedInstanceState.getParcelable("_caldata");
		this.updateColorOrNames = savedInstanceState.getBoolean("_update_color_or_names", true);
		this.certAlias = savedInstanceState.getString("_alias");
		this.accountName = savedInstanceState.getString("_accountname");
		this.authTokenType = savedInstanceState.getParcelable("_authtokentype");
		this.authToken = savedInstanceState.getParcelable("_authtoken");
		this.noHostVerification = savedInstanceState.getBoolean("_noHostVerification");

		if (authToken != null)
		{
			authToken.unlock(this);
		}
		secret = savedInstanceState.getParcelable("_secret");
		if (secret != null)
		{
			secret.unlock(this);
		}
		clientCertificate = StringUtils.decodeCertificate(savedInstanceState.getString("_cert"));

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBundle("_options", options);
		outState.putStringArrayList("_urls", this.calendarUrls);
		outState.putStringArrayList("_names", this.calendarNames);
		outState.putIntegerArrayList("_colors", this.calendarColors);
		outState.putStringArrayList("_descriptions", this.calendarSummaries);
		outState.putIntegerArrayList("_selected", this.selectedKeys);
		outState.putString("murl", this.serverUrl);
		outState.putString("_user", this.userName);
		outState.putString("_pass", this.password);
		outState.putParcelable("_caldata", this.calendarResource);
		outState.putBoolean("_update_color_or_names", this.updateColorOrNames);
		outState.putString("_alias", this.certAlias);
		outState.putString("_accountname", this.accountName);
		outState.putParcelable("_authtokentype", this.authTokenType);
		outState.putBoolean("_noHostVerification", this.noHostVerification);
		outState.putParcelable("_secret", secret);
		outState.putParcelable("_authtoken", authToken);
		if (clientCertificate != null)
		{
			outState.putString("_cert", StringUtils.encodeCertificate(clientCertificate));
		}

	}

	public static final boolean isLegacyPlatform = Build.VERSION.SDK_INT < 14 || Build.VERSION.SDK_INT == 16;

	ArrayList<String> calendarNames = new ArrayList<String>();
	ArrayList<String> calendarUrls = new ArrayList<String>();
	ArrayList<String> calendarSummaries = new ArrayList<String>();
	ArrayList<Integer> selectedKeys = new ArrayList<Integer>();
	ArrayList<Integer> calendarColors = new ArrayList<Integer>();

	X509Certificate clientCertificate = null;
	boolean noHostVerification = false;

	private TextView errorView;

	Runnable urlCheckTask = new WebCalHostLookupRunnable(this);

	private final static Pattern ipAddressPattern = Pattern.compile("((://)?)0*([0-9]+\\.)0*([0-9]+\\.)0*([0-9]+\\.)0*([0-9]+)");
	private final static Pattern mailtoPattern = Pattern.compile("mailto:(.*)");

	private AccountManager accountManager;
	private String pendingUrl = null;

}
