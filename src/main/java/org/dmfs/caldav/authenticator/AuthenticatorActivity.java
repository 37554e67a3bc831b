/*
 * Runs the sign-in wizard that creates or updates a CalDAV sync account: it collects a server URL,
 * user name, password and an optional client certificate, normalizes the URL, and starts a
 * background discovery thread. From there the flow goes through calendar selection (request code
 * 2), account naming (request code 1) and finally finishLogin2, which writes the account data,
 * calendars, task lists and sync schedules. Progress and errors are shown through managed dialogs
 * keyed by the DIALOG_* ids. Wizard state lives in fields that onSaveInstanceState and
 * onRestoreInstanceState carry across recreation. The caller's AccountAuthenticatorResponse is
 * answered exactly once, in finish().
 */
package org.dmfs.caldav.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import caldav.CalDavSync;
import caldav.TrustStore;
import app.calendar.entity.CalendarManager;
import app.sync.log.Log2;
import app.sync.SyncScheduler;
import app.calendar.uri.UriParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.dmfs.authenticator.SetupOptionsActivity;
import org.dmfs.android.authenticator.secrets.AuthToken;
import org.dmfs.android.authenticator.secrets.ClientCertSecret;
import org.dmfs.android.authenticator.secrets.ProtectedSecret;
import org.dmfs.android.authenticator.secrets.StoredSecret;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.android.info.InfoBuilder;
import org.dmfs.android.nextsteps.NextStepsActivity;
import org.dmfs.android.tools.HostLookupTask;
import org.dmfs.bugNotifications.BugNotification;
import org.dmfs.caldav.lib.LayoutResources;
import org.dmfs.caldav.lib.MenuIds;
import org.dmfs.caldav.lib.StringResources;
import org.dmfs.caldav.lib.ViewIds;
import org.dmfs.carddav.authenticator.UrlMapper;
import org.dmfs.dav.resources.AbstractCalendarResource;
import org.dmfs.dav.resources.Acl;
import org.dmfs.dav.resources.CalDavCalendarResource;
import org.dmfs.dialogtoolbox.activities.MultiselectActivity;
import org.dmfs.tasks.TaskListStore;
import org.dmfs.utils.StringUtils;
import org.dmfs.webcal.WebCalResource;

public class AuthenticatorActivity extends AppCompatActivity implements HostLookupTask.LookupCallback
{
	/**
	 * Tag passed to every Log2 call in this activity.
	 */
	private final static String TAG = "org.dmfs.caldav.autheticator.AuthenticatorActivity";

	/**
	 * Ids for the managed dialogs; showDialog and removeDialog pass them to onCreateDialog, which
	 * builds the matching dialog, and getErrorMessage maps the error ids to message strings.
	 */
	private final static int DIALOG_PROGRESS = 1;
	private final static int DIALOG_NETWORK_ERROR = 2;
	private final static int DIALOG_LOGIN_ERROR = 3;
	private final static int DIALOG_CALDAV_ERROR = 4;
	private final static int DIALOG_SSL_ERROR = 5;
	private final static int DIALOG_MALFORMED_URL = 6;
	private final static int DIALOG_APPLE_ERROR = 7;

	/**
	 * Choose from these colors for calendars.
	 */
	public final static int[] calendarColorPalette = org.dmfs.caldav.lib.CalendarColors.PALETTE;

	/**
	 * Assigned once in the static block below from the running SDK level; when true, onCreate
	 * hides the client certificate controls and clickUseSsl keeps them hidden.
	 */
	public final static boolean clientCertUnsupported;

	/**
	 * Group 1 captures everything after the "mailto:" prefix.
	 */
	final static Pattern mailtoPattern = Pattern.compile("mailto:(.*)");

	static
	{
		// client certificates are disabled below API level 14 and on API level 16
		if (Build.VERSION.SDK_INT < 14 || Build.VERSION.SDK_INT == 16)
		{
			// SDK levels 1 to 13 and exactly 16 take this branch.
			clientCertUnsupported = true;
		}
		else
		{
			clientCertUnsupported = false;
		}
	}

	/**
	 * The Thread used to verify the user's data in the background.
	 */
	Thread mThread = null;

	/**
	 * The handler used to post delayed work to the UI thread.
	 */
	Handler handler = new Handler();

	/**
	 * Group 1 keeps an optional "://". The 0* runs outside groups 3 to 6 are the leading zeros
	 * that get dropped. Each octet may have several digits after its zeros.
	 */
	private final static Pattern ipv4HostPattern = Pattern.compile("((://)?)0*([0-9]+\\.)0*([0-9]+\\.)0*([0-9]+\\.)0*([0-9]+)");

	/**
	 * Set to <code>true</code> if the login is already in progress.
	 */
	boolean loginInProgress = false;

	TextInputLayout serverInputLayout;
	EditText serverEdit;
	CheckBox sslCheckBox;
	EditText usernameEdit;
	private EditText passwordEdit;
	View okButton;

	/**
	 * The account name.
	 */
	String accountName;

	/**
	 * The AccountManager instance.
	 */
	private AccountManager accountManager;

	/**
	 * Set to true if creating a new account, otherwise false.
	 */
	private boolean isNewAccount;

	/**
	 * Set to true if the account is read-only.
	 */
	private boolean readOnlyAccount = false;

	/**
	 * A value indicating whether the calendar's color and name shall be overwritten on updates.
	 */
	private boolean updateColorsAndNames = true;

	/**
	 * The server URL.
	 */
	String serverUrl;

	/**
	 * The trusted SSL certificate.
	 */
	X509Certificate trustedCertificate = null;

	/**
	 * Set to true if hostname verification must be disabled.
	 */
	boolean noHostVerification = false;

	/**
	 * Set to true if hostname verification failed.
	 */
	boolean hostMismatch = false;

	/**
	 * The user's user name.
	 */
	String username;

	/**
	 * The user's password.
	 */
	String password;

	/**
	 * The selection button for the client certificate.
	 */
	Button selectCertButton;

	/**
	 * The button to remove the client certificate.
	 */
	ImageButton removeCertButton;

	/**
	 * The calendar names the user can choose from. The calendarUrls, calendarDescriptions and calendarColors arrays match these names.
	 */
	ArrayList<String> calendarNames = new ArrayList<String>();

	/**
	 * The calendar URLs the user can choose from. The calendarNames, calendarDescriptions and calendarColors arrays match these urls.
	 */
	ArrayList<String> calendarUrls = new ArrayList<String>();

	/**
	 * The calendar descriptions the user can choose from. The calendarNames, calendarUrls and calendarColors arrays match these descriptions.
	 */
	ArrayList<String> calendarDescriptions = new ArrayList<String>();

	/**
	 * The selected calendars as returned from the calendar selection activity.
	 */
	ArrayList<Integer> selectedCalendars = new ArrayList<Integer>();

	/**
	 * The calendar colors the user can choose from. The calendarNames, calendarUrls and calendarDescriptions arrays match these colors.
	 */
	ArrayList<Integer> calendarColors = new ArrayList<Integer>();

	/**
	 * The list of calendars the user can choose from.
	 */
	List<AbstractCalendarResource> calendarResources;

	/**
	 * The SSL certificate of the server or <code>null</code> if there is no SSL certificate or no SSL at all.
	 */
	X509Certificate sslCertificate;

	/**
	 * The client certificate alias or <code>null</code> if the user didn't choose one.
	 */
	String certAlias;

	/**
	 * The authentication token type URI.
	 */
	Uri authTokenUri;

	/**
	 * The stored secrets received from the UI.
	 */
	StoredSecret storedSecret;

	/**
	 * The auth token.
	 */
	private AuthToken authToken;

	/**
	 * The bundle containing the selected options.
	 */
	Bundle options;

	String pendingMessage = null;

	/**
	 * The response from the starting intent, answered in {@link #finish()}.
	 */
	private AccountAuthenticatorResponse authenticatorResponse = null;

	/**
	 * The result to pass back to the {@link AccountAuthenticatorResponse} on {@link #finish()}.
	 */
	private Bundle accountResult = null;

	/**
	 * Answers the authenticator response before closing, so the account manager caller is never
	 * left waiting. It gets the result bundle when one was set, for example by finishLogin2, and a
	 * cancel error otherwise.
	 */
	@Override
	public void finish()
	{
		// make sure mAccountAuthenticatorResponse is not null
		if (authenticatorResponse != null)
		{
			// send the result bundle back if set, otherwise send an error.
			if (accountResult != null)
			{
				authenticatorResponse.onResult(accountResult);
			}
			else
			{
				authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
			}
			// Cleared so that a second call to finish cannot answer the same response again.
			authenticatorResponse = null;
		}
		super.finish();
	}

	/**
	 * Set authentication result to be sent in {@link #finish()}. This must be set as soon as a result is available if {@link #finish()} can be called
	 * afterwards.
	 * 
	 * @param result
	 *            The Bundle with the result. May be null to signal a failed account creation.
	 */
	public final void setAccountResult(Bundle result)
	{
		accountResult = result;
	}

	/**
	 * Receives the results of the three sub-activities this wizard starts: 1 is the account name
	 * screen, 2 is calendar selection and 3 is the setup options screen. Each call writes to the
	 * setup log, and any exception while handling a result is turned into a bug notification that
	 * carries the log, after which the wizard closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			// Each result is appended to the log file, which the finally block closes on every path.
			Log2.open(this, "1-setup2", true);
			// Lowers the log thresholds for the file and for logcat while results are being
			// handled; the numbers are Log2 levels.
			Log2.setFileLogLevel(1);
			Log2.setLogLevel(2);
			Log2.info(TAG, "activity result log:");
		}
		catch (IOException e)
		{
			Log2.error(TAG, "couldn't open log file", e);
		}

		try
		{
			// Handle result of calendar selection activity
			try
			{
				if (requestCode == 1)
				{
					// The account name screen accepted; its name replaces the derived one before
					// the account is created.
					if (resultCode == RESULT_OK)
					{
						accountName = data.getStringExtra("aname");
						// Once readOnlyAccount is true it stays true; otherwise it takes the "rw"
						// extra, which defaults to true when the extra is absent.
						readOnlyAccount = readOnlyAccount || data.getBooleanExtra("rw", true);
						finishLogin2();
					}
					else
					{
						// Backing out of the name screen returns the user to calendar selection
						// rather than ending the wizard.
						startCalendarSelection();
					}
				}
				else if (requestCode == 2)
				{
					if (resultCode == RESULT_OK)
					{
						// get list of selected calendars
						calendarNames = data.getStringArrayListExtra("names");
						// The keys are positions in calendarResources; finishLogin2 later tests
						// selectedCalendars.contains(i) for each resource index i.
						selectedCalendars = data.getIntegerArrayListExtra("keys");
						calendarColors = data.getIntegerArrayListExtra("colors");
						// If the user changed any color or name, later syncs must not overwrite
						// them; finishLogin2 then stores sync_color_and_name as false.
						updateColorsAndNames = !data.getBooleanExtra("changed_color_or_name", false);
						// Copies the user's edits onto the discovered resources by matching each
						// resource URL against calendarUrls. This assumes the returned names and
						// colors lists are in the same order as calendarUrls; a resource whose URL
						// is not listed keeps its values.
						for (AbstractCalendarResource calendarResource : calendarResources)
						{
							String key = calendarResource.getUrl().toString();
							int idx = calendarUrls.indexOf(key);
							if (idx > -1)
							{
								calendarResource.setColor(calendarColors.get(idx));
								calendarResource.setDisplayName(calendarNames.get(idx));
							}
						}
						// The progress dialog is shown only for chooseAccountName to remove it
						// again straight away.
						showDialog(DIALOG_PROGRESS);
						chooseAccountName();
					}
				}
				else if (requestCode == 3)
				{
					if (resultCode == RESULT_OK)
					{
						// get options from SetupOptionsActivity
						options = data.getBundleExtra("org.dmfs.authenticator.SetupOptionsActivity.VALUES");
					}
				}
			}
			catch (Exception e)
			{
				// Any failure here, such as a null result intent, ends the wizard after showing
				// the log to the user.
				Log2.warn(TAG, "Exception", e);
				try
				{
					InputStream log = Log2.openLog(this, "1-setup2.log");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					byte[] buffer = new byte[65536];
					int len;
					// Copies the whole setup log into memory 64 KiB at a time until read signals
					// the end of the stream.
					while ((len = log.read(buffer, 0, buffer.length)) > 0)
					{
						stream.write(buffer, 0, len);
					}
					log.close();

					BugNotification.Builder notificationBuilder = new BugNotification.Builder(this);
					notificationBuilder.setTitle("Log " + "1-setup2.log");
					notificationBuilder.setMessage(stream.toString());
					notificationBuilder.setForceShow(true);
					notificationBuilder.setSendButtonVisible(true);
					notificationBuilder.display(false);
				}
				catch (IOException e2)
				{
					// If the log cannot be read, only the original exception is printed and the
					// notification is skipped.
					e.printStackTrace();
				}
				// finish() answers the authenticator response as canceled unless a result was set
				// before the failure.
				finish();
			}
		}
		finally
		{
			try
			{
				// Runs on every path, so the log opened at the top of this method is always
				// closed.
				Log2.close();
			}
			catch (IOException e)
			{
				Log2.error(TAG, "couldn't close log file", e);
			}
		}
	}

	/**
	 * Builds the form from the starting intent. The URL, account name, user name, password, proxy
	 * and "defaults" extras prefill fields and options, and provider defaults can hide the URL and
	 * certificate controls. The options bundle and the trusted certificate are set up only on a
	 * fresh start; after recreation they come from onRestoreInstanceState. The listeners that
	 * validate the host and credentials are attached last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		if (authenticatorResponse != null)
		{
			// Tells the account manager the request is still being handled while this UI is open.
			authenticatorResponse.onRequestContinued();
		}

		accountManager = AccountManager.get(this);

		Intent intent = getIntent();

		serverUrl = intent.getStringExtra("url");
		accountName = intent.getStringExtra("accountname");

		// No account name in the intent means a new account; otherwise only the password may
		// change, and finishLogin2 skips writing the account data and calendars.
		isNewAccount = accountName == null;
		authTokenUri = intent.getData();

		// This local shadows the options field: it is the raw "defaults" extra and is only read
		// here, while this.options is the editable copy built further down.
		final Bundle options = intent.getBundleExtra("defaults");

		if (options != null)
		{
			String providerName = options.getString("provider_name");
			if (!TextUtils.isEmpty(providerName))
			{
				setTitle(getString(StringResources.login_title_generic, providerName));
			}
		}

		setContentView(LayoutResources.authenticate);

		// Toolbar
		Toolbar toolbar = findViewById(ViewIds.toolbar);
		setSupportActionBar(toolbar);

		serverInputLayout = findViewById(ViewIds.server_input_layout);
		serverInputLayout.setErrorEnabled(true);

		serverEdit = findViewById(ViewIds.server);
		sslCheckBox = findViewById(ViewIds.ssl);
		usernameEdit = findViewById(ViewIds.username_edit);
		passwordEdit = findViewById(ViewIds.password_edit);

		TextView needHelp = findViewById(ViewIds.btn_need_help);
		if (needHelp != null)
		{
			needHelp.setMovementMethod(LinkMovementMethod.getInstance());
			needHelp.setText(Html.fromHtml(getString(StringResources.need_help)));
		}

		// The URL field is hidden only when a URL is preset, a provider name is set, and the
		// "hide_url" default parses as true; for example, "TRUE" counts but "yes" does not.
		if (!TextUtils.isEmpty(serverUrl) && options != null && !TextUtils.isEmpty(options.getString("provider_name"))
				&& Boolean.parseBoolean(options.getString("hide_url")))
		{
			// don't show URL text fields
			serverEdit.setVisibility(View.GONE);
			findViewById(ViewIds.server_url).setVisibility(View.GONE);
			sslCheckBox.setVisibility(View.GONE);
			findViewById(ViewIds.btn_need_help).setVisibility(View.GONE);
			serverInputLayout.setVisibility(View.GONE);

			// don't let user modify the certificate
			Button selectCertButton = findViewById(ViewIds.select_client_cert_button);
			selectCertButton.setVisibility(View.GONE);
			findViewById(ViewIds.remove_client_cert_button).setVisibility(View.GONE);
			findViewById(ViewIds.client_certificate_header).setVisibility(View.GONE);

			TextView signUpText = findViewById(ViewIds.btn_sign_up);
			String signUpLink = intent.getStringExtra("sign_up_link");
			if (signUpText != null && !TextUtils.isEmpty(signUpLink))
			{
				signUpText.setMovementMethod(LinkMovementMethod.getInstance());
				signUpText.setText(Html.fromHtml(getString(StringResources.account_setup_sign_up, options.getString("provider_name"), signUpLink)));
				signUpText.setVisibility(View.VISIBLE);
			}
		}

		if (savedInstanceState == null)
		{
			if (!TextUtils.isEmpty(serverUrl))
			{
				URI uri = URI.create(serverUrl);

				sslCheckBox.setChecked(uri.getScheme().startsWith("https"));
				serverEdit.setText(serverUrl.toString());

				if (!isNewAccount) // only allow to change password if the account already exists
				{
					serverEdit.setEnabled(false);
					sslCheckBox.setEnabled(false);
				}
			}

			// Reads the "defaults" extra again to get the bundle that becomes this.options; the
			// keys below are filled only when the caller did not supply them, and every value is
			// stored as a string.
			this.options = intent.getBundleExtra("defaults");
			if (this.options == null)
			{
				this.options = new Bundle();
			}

			if (!this.options.containsKey("fake_ios_user_agent"))
			{
				this.options.putString("fake_ios_user_agent", "false");
			}

			if (!this.options.containsKey("preemptive_auth"))
			{
				this.options.putString("preemptive_auth", getString(StringResources.wizard_preemptive_auth));
			}

			if (!this.options.containsKey("convergence_workaround"))
			{
				// A caller-supplied "enforce_dtend" value wins over the resource default for this
				// option.
				this.options.putString("convergence_workaround", this.options.containsKey("enforce_dtend") ? this.options.getString("enforce_dtend")
						: getString(StringResources.default_convergence_workaround));
			}

			if (!this.options.containsKey("paranoid_tls"))
			{
				this.options.putString("paranoid_tls", "false");
			}

			// Proxy settings are always reset here: no host and the default proxy type, unless a
			// non-empty "http_proxy" extra switches to a custom HTTP proxy.
			this.options.putString("http_proxy_host", null);

			this.options.putString("proxy_type", getString(StringResources.default_proxy_type));

			if (intent.getStringExtra("http_proxy") != null)
			{
				String proxy = intent.getStringExtra("http_proxy");
				if (!TextUtils.isEmpty(proxy))
				{
					this.options.putString("http_proxy_host", proxy);
					this.options.putString("proxy_type", "custom_http_proxy");
				}
			}

			username = intent.getStringExtra("username");
			password = intent.getStringExtra("password");

			if (username != null)
			{
				usernameEdit.setText(username);

				// if we have a username and a server url prepopulated, focus to password field directly
				if (!TextUtils.isEmpty(serverUrl))
				{
					passwordEdit.requestFocus();
					// don't let user modify username if we have a provider set
					if (options != null && !TextUtils.isEmpty(options.getString("provider_name")))
					{
						usernameEdit.setEnabled(false);
					}
				}
			}

			if (password != null)
			{
				passwordEdit.setText(password);
			}

			// A certificate built into the resources is added to the app's trust store before any
			// connection is made.
			String cert = getString(StringResources.trusted_cert);

			if (!TextUtils.isEmpty(cert))
			{
				trustedCertificate = StringUtils.decodeCertificate(cert);
				try
				{
					TrustStore trustStore = new TrustStore(this);

					trustStore.addCertificate(trustedCertificate);
					trustStore.save();

					// Cleared after a successful save so that finishLogin2 does not also store it
					// in the account's CERT data. If saving fails, it stays set and is written
					// there.
					trustedCertificate = null;
				}
				catch (NoSuchAlgorithmException e)
				{
					e.printStackTrace();
				}
				catch (CertificateException e)
				{
					e.printStackTrace();
				}
				catch (KeyStoreException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Only when no server error is shown yet, a host lookup is posted 100 ms from now. The
		// handler itself is the token, and the URL watcher clears or refreshes the error on every
		// edit.
		if (serverInputLayout.getError() == null)
		{
			// post the host check with a short delay
			handler.postAtTime(errorClearRunnable, handler, SystemClock.uptimeMillis() + 100);

			// clear error when something has changed
			serverEdit.addTextChangedListener(new AuthenticatorUrlWatcher(this));
		}

		// Not read anywhere in this method.
		int version = Build.VERSION.SDK_INT;

		if (clientCertUnsupported)
		{
			// hide the client certificate controls
			selectCertButton = findViewById(ViewIds.select_client_cert_button);
			selectCertButton.setVisibility(View.GONE);
			findViewById(ViewIds.remove_client_cert_button).setVisibility(View.GONE);
			findViewById(ViewIds.client_certificate_header).setVisibility(View.GONE);
		}
		else
		{
			selectCertButton = findViewById(ViewIds.select_client_cert_button);
			// The button text shows the chosen alias, or the "none" string when no alias is set;
			// certAlias is still null on a fresh start.
			selectCertButton.setText(TextUtils.isEmpty(certAlias) ? getString(StringResources.ssl_client_certificate_none) : certAlias);

			removeCertButton = findViewById(ViewIds.remove_client_cert_button);
			removeCertButton.setEnabled(!TextUtils.isEmpty(certAlias));
			removeCertButton.setOnClickListener(new ClientCertDropListener(this));
		}

		okButton = findViewById(ViewIds.ok_button);
		// OK starts enabled only when a user name is present; credentialsWatcher and clearError
		// update it after that.
		okButton.setEnabled(!TextUtils.isEmpty(usernameEdit.getText().toString()));

		usernameEdit.addTextChangedListener(credentialsWatcher);
		passwordEdit.addTextChangedListener(credentialsWatcher);

		// make the privacy policy link clickable
		TextView tvPrivacyPolicyLink = findViewById(ViewIds.privacy_policy);
		if (tvPrivacyPolicyLink != null)
		{
			tvPrivacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Replaces the progress dialog with the generic CalDAV error.
	 */
	final void showCalDavError()
	{
		removeDialog(DIALOG_PROGRESS);
		showDialog(DIALOG_CALDAV_ERROR);
	}

	/**
	 * Errors while showing the dialog are swallowed, for example when this runs after the activity
	 * has gone away.
	 */
	final void showNetworkError()
	{
		try
		{
			removeDialog(DIALOG_PROGRESS);
			showDialog(DIALOG_NETWORK_ERROR);
		}
		catch (Exception e)
		{
			// the dialog couldn't be shown, ignore
		}
	}

	/**
	 * For an existing account an unauthorized reply still leads to finishLogin2, which stores the
	 * new password. For a new account it shows the login error, or the dialog with links when the
	 * URL contains the host named in the condition.
	 */
	final void showLoginError()
	{
		try
		{
			removeDialog(DIALOG_PROGRESS);
			Log2.info(TAG, "unauthorized");
			if (!isNewAccount)
			{
				finishLogin2();
			}
			else
			{
				showDialog(serverUrl != null && serverUrl.contains("caldav.icloud.com") ? DIALOG_APPLE_ERROR : DIALOG_LOGIN_ERROR);
			}
		}
		catch (Exception e)
		{
			// ignore
		}
	}

	/**
	 * The SSL dialog is removed first so that onCreateDialog builds it again with the current
	 * sslCertificate instead of reusing a cached copy.
	 */
	final void showSslWarning()
	{
		removeDialog(DIALOG_PROGRESS);
		removeDialog(DIALOG_SSL_ERROR);
		showDialog(DIALOG_SSL_ERROR);
	}

	/**
	 * Called the first time showDialog asks for an id and cached until removeDialog. Four error
	 * ids share one alert whose message is HTML; the link dialog puts its HTML into a TextView so
	 * links can be clicked. The SSL warning lists the server certificate and lets the user trust
	 * it. Unknown ids give null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case DIALOG_PROGRESS:
		{
			ProgressDialog dlg = new ProgressDialog(this);
			dlg.setMessage(getString(StringResources.dlg_wait_for_verification));
			dlg.setIndeterminate(true);
			dlg.setCancelable(true);
			dlg.setOnCancelListener(new CancelDialogListener(this));
			return dlg;
		}
		case DIALOG_LOGIN_ERROR:
			// unauthorized
		case DIALOG_NETWORK_ERROR:
		case DIALOG_CALDAV_ERROR:
		case DIALOG_MALFORMED_URL:
		{
			// malformed url
			return new AlertDialog.Builder(this).setTitle(getString(StringResources.dlg_error)).setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(Html.fromHtml(getErrorMessage(id))).setPositiveButton(android.R.string.ok, new AuthenticatorNoOpClickListener(this))
					.setNeutralButton(StringResources.show_log, new AuthenticatorSetupLogListener(this)).create();
		}
		case DIALOG_APPLE_ERROR:
		{
			TextView view = new TextView(this);
			view.setText(Html.fromHtml(getErrorMessage(id)));
			view.setMovementMethod(LinkMovementMethod.getInstance());
			// Padding is 8 density-independent pixels, for example 16 px at a density of 2.0.
			int px4 = (int) (getResources().getDisplayMetrics().density * 8);
			view.setPadding(px4, px4, px4, px4);
			return new AlertDialog.Builder(this).setTitle(getString(StringResources.dlg_error)).setIcon(android.R.drawable.ic_dialog_alert).setView(view)
					.setPositiveButton(android.R.string.ok, new AuthenticatorNoOpDialogListener(this))
					.setNeutralButton(StringResources.show_log, new AuthenticatorSetupLogDialogListener(this)).create();
		}
		case DIALOG_SSL_ERROR:
		{
			// This text is appended directly after the dialog's SSL error string.
			String cert = sslCertificate != null ? describeCertificate(sslCertificate) : "Could not retrieve certificate.";

			return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(StringResources.dlg_warning))
					.setMessage(getString(StringResources.dlg_ssl_error) + cert).setPositiveButton(android.R.string.yes, new CertTrustClickListener(this))
					.setNegativeButton(android.R.string.no, new AuthenticatorNoOpButtonListener(this)).create();
		}
		default:
			return null;
		}
	}

	/**
	 * Formats the subject CN, the issuer CN and the SHA-1 fingerprint as three blocks separated by
	 * blank lines, or returns an empty string for null.
	 */
	private String describeCertificate(X509Certificate cert)
	{
		String message = "";

		if (cert != null)
		{
			message = getString(StringResources.ssl_subject) + getCommonName(cert.getSubjectX500Principal()) + "\n\n"
					+ getString(StringResources.ssl_issuer) + getCommonName(cert.getIssuerX500Principal()) + "\n\n"
					+ getString(StringResources.ssl_sha1_fingerprint) + getCertificateFingerprint(cert);
		}

		return message;
	}

	/**
	 * Splits the principal's string form on commas and joins the values of every field that starts
	 * with one of the three CN spellings. For example "CN=host,O=Org" gives "host"; a name with no
	 * CN field gives "".
	 */
	private String getCommonName(X500Principal dn)
	{
		String cn = "";

		for (String field : dn.getName().split(","))
		{
			if (field.startsWith("CN=") || field.startsWith("cn=") || field.startsWith("Cn="))
			{
				// The prefix is three characters in every accepted spelling, so cutting off the
				// length of "cn=" works for all of them.
				cn += field.substring("cn=".length());
			}
		}

		return cn;
	}

	private String getCertificateFingerprint(X509Certificate cert)
	{
		String message = "";

		try
		{
			// SHA-1 over the DER encoding, written as hex bytes joined by colons; any failure
			// leaves the message empty.
			message = StringUtils.toHex(":", StringUtils.digest("SHA1", cert.getEncoded()));
		}
		catch (Exception e)
		{
		}

		return message;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.account_setup_menu, menu);
		return true;
	}

	/**
	 * Reads the form and starts discovery. For a new account the URL and user name come from the
	 * form; an existing account keeps the ones it was started with, and only the password is
	 * reread. It picks the secret type and the auth token URI before the discovery thread starts.
	 * Nothing happens when the user name or URL is empty.
	 */
	public void onOkClick(View view)
	{
		if (isNewAccount)
		{
			// Clearing it makes chooseAccountName derive a fresh name for each new attempt.
			accountName = null; // make sure we only do this once

			String newServerUrl = getServerUrl();

			// getServerUrl gives null for an invalid URL and "" for an empty field; the empty case
			// falls through and is stopped by the emptiness check below.
			if (newServerUrl == null) // don't allow invalid URLs
			{
				Log2.warn(TAG, "invalid url: " + newServerUrl);
				showDialog(DIALOG_MALFORMED_URL);
				return;
			}

			serverUrl = newServerUrl;
			username = usernameEdit.getText().toString().trim();
		}

		password = passwordEdit.getText().toString();

		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(serverUrl))
		{
			showDialog(DIALOG_PROGRESS);

			// create a secret
			if (serverUrl.startsWith("https://caldav.icloud.com"))
			{
				// This host always uses a token URI of its own and plain user credentials,
				// whatever the intent's data URI says.
				authTokenUri = Uri.parse("mmeauthtoken:");
				storedSecret = new UserCredentialsSecret(this, username, password, null);
			}
			else
			{
				// derive authToken type (and thus secret type) from configured uri or intent URI
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					authTokenUri = getIntent().getData();

					// A "password:" token URI selects user name and password credentials. Any
					// other scheme selects a secret that also carries the chosen client
					// certificate alias. Both read the realm from the URI fragment's parameters.
					if (authTokenUri.toString().startsWith("password:"))
					{
						String realm = new UriParameters(authTokenUri.getFragment()).getParameter("realm");
						storedSecret = new UserCredentialsSecret(AuthenticatorActivity.this, username, password, realm);
					}
					else
					{
						String realm = new UriParameters(authTokenUri.getFragment()).getParameter("realm");
						storedSecret = new ClientCertSecret(AuthenticatorActivity.this, username, password, certAlias, realm);
					}
				}
				else
				{
					// before ICS: user credentials and no client certificate
					authTokenUri = Uri.parse("password:");
					String realm = new UriParameters(authTokenUri.getFragment()).getParameter("realm");
					storedSecret = new UserCredentialsSecret(AuthenticatorActivity.this, username, password, realm);
				}
			}

			// The fake user agent flag is turned on for this host; finishLogin2 turns the flag
			// into the user agent string it stores.
			if (serverUrl.startsWith("https://calendar.apple.com"))
			{
				// use the fake iOS user agent for this server
				options.putString("fake_ios_user_agent", "true");
			}

			startVerification(serverUrl, username, password);
		}
	}

	/**
	 * Request code 3 opens the options screen with the current bundle; onActivityResult replaces
	 * options with the bundle it returns.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == ViewIds.account_setup_options)
		{
			Intent intent = new Intent(this, SetupOptionsActivity.class);
			intent.putExtra("org.dmfs.authenticator.SetupOptionsActivity.VALUES", options);
			startActivityForResult(intent, 3);
			return true;
		}
		else if (item.getItemId() == ViewIds.about)
		{
			InfoBuilder infoBuilder = new InfoBuilder(this);
			infoBuilder.prepare();
			infoBuilder.setContent(InfoBuilder.AssetSource.fromAsset("about.html"));
			infoBuilder.addButton(InfoBuilder.TextSource.fromResource(StringResources.dismiss));
			infoBuilder.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the system key chooser, restricted to RSA keys and hinted with the current host and
	 * port. The port is -1 when the URL has none or is invalid. The alias is cleared first and is
	 * set only if CertAliasCallback receives a choice.
	 */
	@SuppressLint("NewApi")
	public void onPickClientCert(View view)
	{
		String host = null;
		int port = -1;

		String url = getServerUrl();

		certAlias = null;

		if (url != null)
		{
			Uri uri = Uri.parse(url);
			host = uri.getHost();
			port = uri.getPort();
		}

		KeyChain.choosePrivateKeyAlias(this, new CertAliasCallback(this), new String[] { "RSA" }, null, host, port, null);
	}

	/**
	 * Restores the wizard state written by onSaveInstanceState under the same keys. Restored
	 * secrets are unlocked again because they are not usable straight from the parcel.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// A missing options bundle becomes an empty one, so later getString calls on it return
		// null instead of throwing.
		options = savedInstanceState.getBundle("_options");
		if (options == null)
		{
			options = new Bundle();
		}
		calendarUrls = savedInstanceState.getStringArrayList("_urls");
		calendarNames = savedInstanceState.getStringArrayList("_names");
		calendarColors = savedInstanceState.getIntegerArrayList("_colors");
		calendarDescriptions = savedInstanceState.getStringArrayList("_descriptions");
		selectedCalendars = savedInstanceState.getIntegerArrayList("_selected");
		username = savedInstanceState.getString("_user");
		serverUrl = savedInstanceState.getString("murl");
		calendarResources = savedInstanceState.getParcelableArrayList("_caldata");
		updateColorsAndNames = savedInstanceState.getBoolean("_update_color_or_names", true);
		certAlias = savedInstanceState.getString("_alias");
		accountName = savedInstanceState.getString("_accountname");
		authTokenUri = savedInstanceState.getParcelable("_authtokentype");
		authToken = savedInstanceState.getParcelable("_authtoken");

		noHostVerification = savedInstanceState.getBoolean("_noHostVerification");
		hostMismatch = savedInstanceState.getBoolean("_HostMismatch");
		if (authToken != null)
			((ProtectedSecret) authToken).unlock(this);
		storedSecret = savedInstanceState.getParcelable("_secret");
		if (storedSecret != null)
			((ProtectedSecret) storedSecret).unlock(this);
		trustedCertificate = StringUtils.decodeCertificate(savedInstanceState.getString("_cert"));
	}

	/**
	 * Saves everything the wizard needs to continue after recreation; the key names must match the
	 * ones onRestoreInstanceState reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle outstate)
	{
		super.onSaveInstanceState(outstate);
		outstate.putBundle("_options", options);
		outstate.putStringArrayList("_urls", calendarUrls);
		outstate.putStringArrayList("_names", calendarNames);
		outstate.putIntegerArrayList("_colors", calendarColors);
		outstate.putStringArrayList("_descriptions", calendarDescriptions);
		outstate.putIntegerArrayList("_selected", selectedCalendars);
		outstate.putString("murl", serverUrl);
		// The cast assumes calendarResources holds an ArrayList or is null.
		outstate.putParcelableArrayList("_caldata", (ArrayList<AbstractCalendarResource>) calendarResources);
		outstate.putBoolean("_update_color_or_names", updateColorsAndNames);

		outstate.putBoolean("_noHostVerification", noHostVerification);
		outstate.putBoolean("_HostMismatch", hostMismatch);
		outstate.putParcelable("_secret", storedSecret);
		outstate.putParcelable("_authtoken", authToken);
		outstate.putString("_user", username);
		outstate.putString("_accountname", accountName);
		outstate.putParcelable("_authtokentype", authTokenUri);
		outstate.putString("_alias", certAlias);
		if (trustedCertificate != null)
		{
			// The certificate is saved in string form and only when present;
			// onRestoreInstanceState decodes it from the same key.
			outstate.putString("_cert", StringUtils.encodeCertificate(trustedCertificate));
		}

	}

	/**
	 * Save the calendar selection and then finish the creation of the account.
	 */
	protected void finishLogin2()
	{
		// Runs after the calendars are chosen and the account is named, and also for an existing
		// account whose password changed. For a new account it creates the account with its
		// settings and inserts the discovered calendars and task lists. In both cases it stores
		// the password and proxy, turns on sync, schedules periodic syncs, sets the result and
		// opens the next steps screen.
		Log2.info(TAG, "finishLogin()");

		// save selected calendars and resume login
		final boolean syncTasks = hasOpenTasks(this);
		final boolean syncCalendars = shouldSyncCalendars(this);
		// The tasks authority is looked up only when a tasks provider is installed; otherwise it
		// is null and task handling below is skipped.
		final String tasksAuthority = (syncTasks ? getOpenTasksAuthority(this) : null);
		final Account account = new Account(accountName, getString(StringResources.account_type));

		Log2.info(TAG, "account created");

		if (isNewAccount)
		{
			// create an account
			Bundle userData = new Bundle();
			// The first discovered calendar URL is stored as the account URL, so this needs
			// calendarUrls to hold at least one entry.
			userData.putString("URL", calendarUrls.get(0));
			// Stores an empty string unless the fake user agent option parses as true, in which
			// case the fixed user agent string is stored.
			userData.putString("fake_user_agent", !Boolean.parseBoolean(options.getString("fake_ios_user_agent")) ? "" : "iOS/5.0.1 (9A405) dataaccessd/1.0");
			userData.putString("HOST", serverUrl);
			if (Boolean.parseBoolean(options.getString("preemptive_auth")))
				userData.putString("PREEMPTIVEAUTH", "true");
			if (Boolean.parseBoolean(options.getString("convergence_workaround")))
				userData.putString("enforce_dtend", "true");
			userData.putString("USER", username);
			userData.putString("VERSION", "1");
			userData.putString("RO", Boolean.toString(readOnlyAccount));
			if (trustedCertificate != null)
				userData.putString("CERT", StringUtils.encodeCertificate(trustedCertificate));
			userData.putString("USER", username);
			userData.putString("PERIODICSYNC", "true");
			userData.putString("long_term_sync", "true");
			userData.putString("SYNCINTERVAL", getString(StringResources.default_sync_interval));
			userData.putString("long_term_sync_interval", getString(StringResources.long_term_default_sync_interval));

			userData.putString("SYNCRANGEPAST", getString(StringResources.sync_range_past_default));
			userData.putString("SYNCRANGEFUTURE", getString(StringResources.sync_range_future_default));

			userData.putString("long_term_sync_range_past", getString(StringResources.long_term_sync_range_past_default));
			userData.putString("long_term_sync_range_future", getString(StringResources.long_term_sync_range_future_default));

			userData.putString("sync_attendees", getString(StringResources.sync_attendees_default));

			userData.putString("authtoken_type", authTokenUri.toString());

			Log2.info(TAG, "add account ");
			// The secret's string form is stored as the account password; the user data bundle is
			// applied when the account is added.
			accountManager.addAccountExplicitly(account, storedSecret.toString(), userData);

			// The same keys are written again through setUserData, followed by keys the bundle
			// above does not contain: no_hostname_verification, sync_color_and_name and
			// paranoid_tls.
			accountManager.setUserData(account, "URL", calendarUrls.get(0));
			accountManager.setUserData(account, "fake_user_agent",
					!Boolean.parseBoolean(options.getString("fake_ios_user_agent")) ? "" : "iOS/5.0.1 (9A405) dataaccessd/1.0");
			accountManager.setUserData(account, "HOST", serverUrl);
			if (Boolean.parseBoolean(options.getString("preemptive_auth")))
				accountManager.setUserData(account, "PREEMPTIVEAUTH", "true");
			if (Boolean.parseBoolean(options.getString("convergence_workaround")))
				accountManager.setUserData(account, "enforce_dtend", "true");
			accountManager.setUserData(account, "VERSION", "1");
			accountManager.setUserData(account, "RO", Boolean.toString(readOnlyAccount));
			if (trustedCertificate != null)
			{
				String certString = StringUtils.encodeCertificate(trustedCertificate);
				accountManager.setUserData(account, "CERT", certString);
			}
			accountManager.setUserData(account, "USER", username);
			accountManager.setUserData(account, "PERIODICSYNC", "true");
			accountManager.setUserData(account, "long_term_sync", "true");
			accountManager.setUserData(account, "SYNCINTERVAL", getString(StringResources.default_sync_interval));
			accountManager.setUserData(account, "long_term_sync_interval", getString(StringResources.long_term_default_sync_interval));
			accountManager.setUserData(account, "SYNCRANGEPAST", getString(StringResources.sync_range_past_default));
			accountManager.setUserData(account, "SYNCRANGEFUTURE", getString(StringResources.sync_range_future_default));
			accountManager.setUserData(account, "long_term_sync_range_past", getString(StringResources.long_term_sync_range_past_default));
			accountManager.setUserData(account, "long_term_sync_range_future", getString(StringResources.long_term_sync_range_future_default));
			accountManager.setUserData(account, "authtoken_type", authTokenUri.toString());
			accountManager.setUserData(account, "no_hostname_verification", Boolean.toString(noHostVerification));

			// Calendar colors and names are synced unless the user edited them in selection or the
			// resource default parses as false.
			if (!updateColorsAndNames || !Boolean.parseBoolean(getString(StringResources.sync_calendar_colors_and_names_default)))
			{
				// don't reset calendar colors on sync
				accountManager.setUserData(account, "sync_color_and_name", "false");
			}
			accountManager.setUserData(account, "sync_attendees", getString(StringResources.sync_attendees_default));
			accountManager.setUserData(account, "paranoid_tls", options.getString("paranoid_tls"));

			CalendarManager calendarManager = new CalendarManager(this, accountName, getString(StringResources.account_type));
			TaskListStore taskListStore = syncTasks ? new TaskListStore(this, accountName, getString(StringResources.account_type), tasksAuthority) : null;

			// The loop index i is the key compared against selectedCalendars, so the resource
			// order must match the order used for selection.
			for (int i = 0; i < calendarResources.size(); ++i)
			{
				// Write the remaining data into the content providers
				AbstractCalendarResource data = calendarResources.get(i);
				final String calendarUrl = data.getUrl().toString();

				String url;
				boolean readOnly = false;
				if (data instanceof CalDavCalendarResource)
				{
					url = "caldav" + calendarUrl.substring(4);
					final CalDavCalendarResource caldavData = (CalDavCalendarResource) data;
					// A CalDAV collection counts as read-only unless it grants at least one of
					// write, write-content, all or write-acl.
					readOnly = !caldavData.hasPrivilege(Acl.Privilege.write) && !caldavData.hasPrivilege(Acl.Privilege.write_content)
							&& !caldavData.hasPrivilege(Acl.Privilege.all) && !caldavData.hasPrivilege(Acl.Privilege.write_acl);
				}
				else if (data instanceof WebCalResource)
				{
					url = "webcal" + calendarUrl.substring(4);
					// prepare the webcal resource with the context
					((WebCalResource) data).saveToDatabase(this);
					readOnly = true;
				}
				else
				{
					url = calendarUrl;
				}

				// A resource becomes a calendar when it supports events or has a timezone
				// component; only the selected ones are created with the selected flag set.
				if (syncCalendars && (data.supportsComponent(AbstractCalendarResource.ComponentType.VEVENT)
						|| data.hasComponent(AbstractCalendarResource.ComponentType.VTIMEZONE)))
				{
					calendarManager.insertCalendarWithOptions(data.getDisplayName(), url, data.getColor(), selectedCalendars.contains(i), readOnly);
				}

				// The same rule applies to task lists with the VTODO component; a resource can
				// become both a calendar and a task list.
				if (syncTasks && (data.supportsComponent(AbstractCalendarResource.ComponentType.VTODO)
						|| data.hasComponent(AbstractCalendarResource.ComponentType.VTIMEZONE)))
				{
					taskListStore.insertList(data.getDisplayName(), url, data.getColor(), selectedCalendars.contains(i));
				}

			}

			if (syncCalendars)
			{
				// Rows are collected in batches and written only here, after the loop.
				calendarManager.flushBatches();
			}

			if (syncTasks)
			{
				taskListStore.applyBatches();
			}
		}

		// Runs for new and existing accounts alike; this is how a changed password reaches the
		// account.
		accountManager.setPassword(account, storedSecret.toString());
		accountManager.setUserData(account, "proxy_type", options.getString("proxy_type"));
		accountManager.setUserData(account, "http_proxy_host", options.getString("http_proxy_host"));

		ContentResolver.setSyncAutomatically(account, "com.android.calendar", syncCalendars);
		// -1 marks the account as not syncable for calendars when calendar sync is off.
		ContentResolver.setIsSyncable(account, "com.android.calendar", syncCalendars ? 1 : -1);
		if (syncTasks)
		{
			ContentResolver.setSyncAutomatically(account, tasksAuthority, syncTasks);
			ContentResolver.setIsSyncable(account, tasksAuthority, 1);
		}

		Log2.info(TAG, "set sync auto");

		// pass the new account back to the account manager
		Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getString(StringResources.account_type));

		Bundle extras = new Bundle();
		// The base periodic sync uses the default interval in the unit SyncScheduler expects, and
		// the resource must hold a number or Long.valueOf throws.
		SyncScheduler.schedulePeriodicSync(account, Long.valueOf(getString(StringResources.default_sync_interval)), extras);

		if (syncCalendars)
		{
			// The second, long-term schedule is set only for calendars and carries the "long_term"
			// sync window.
			extras.putString("sync_window", "long_term");
			SyncScheduler.schedulePeriodicSyncFor(account, Long.valueOf(getString(StringResources.long_term_default_sync_interval)), extras,
					"com.android.calendar");
		}


		// Must be set before finish() below so the authenticator response gets the account name
		// and type instead of a cancel.
		setAccountResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		Toast.makeText(this, getString(StringResources.account_created), Toast.LENGTH_LONG).show();

		Log2.info(TAG, "finish");

		NextStepsActivity.start(
				this,
				getString(StringResources.next_steps_congrats),
				getString(StringResources.next_steps_message,getString(StringResources.app_name),
						org.dmfs.carddav.authenticator.AuthenticatorActivity.getAccountDisplayNames(this, account)), account);

		finish();

	}

	/**
	 * Posted from onCreate to run the first host lookup; HostLookupTask reports back through
	 * onResolved.
	 */
	Runnable errorClearRunnable = new HostLookupRunnable(this);


	/**
	 * Attached to both the user name and password fields in onCreate.
	 */
	private final TextWatcher credentialsWatcher = new CredentialsTextWatcher(this);

	/**
	 * Needs a calendar provider, which is always the one fixed authority, and a "true" value in
	 * the sync_calendars resource.
	 */
	public static boolean shouldSyncCalendars(Context context)
	{
		return getCalendarProviders(context).size() > 0 && "true".equals(context.getString(StringResources.sync_calendars));
	}

	public static List<String> getCalendarProviders(Context context)
	{
		return Collections.singletonList("com.android.calendar");
	}

	public static boolean hasOpenTasks(Context context)
	{
		return getOpenTasksAuthorities(context).size() > 0;
	}

	/**
	 * Holds either no authority or exactly one, depending on getOpenTasksAuthority.
	 */
	public static List<String> getOpenTasksAuthorities(Context context)
	{
		String openTasksAuthority = getOpenTasksAuthority(context);
		if (openTasksAuthority == null)
		{
			return Collections.emptyList();
		}
		else
		{
			return Collections.singletonList(openTasksAuthority);
		}
	}

	/**
	 * Looks up the authority name by resource name and checks that a provider is installed by
	 * acquiring a client and releasing it at once. Returns null when no provider answers or when
	 * anything throws, for example when the resource does not exist.
	 */
	public static String getOpenTasksAuthority(Context context)
	{
		try
		{
			String openTasksAuthority = context.getString(context.getResources().getIdentifier("opentasks_authority", "string", context.getPackageName()));

			ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(openTasksAuthority);

			if (client != null)
			{
				client.release();
			}

			return (client != null) ? openTasksAuthority : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Get the server login URL from the account setup form.
	 *
	 * @return the URL, an empty String if none was entered or <code>null</code> if it's invalid.
	 */
	public String getServerUrl()
	{
		// Builds the URL in a fixed order: optional canonical mapping, replacement of user name
		// placeholders, a scheme chosen from the SSL box, a syntax check, and finally repair of
		// IPv4 hosts with leading zeros or encoding of characters that URI cannot parse.
		String url = serverEdit.getText().toString().trim();

		if (url.length() == 0)
		{
			return "";
		}

		String baseURI = getIntent().getStringExtra("url");
		// only map the URL if the base URI has no host information
		if (baseURI == null || Uri.parse(baseURI).getHost() == null)
		{
			// some URLs need to be mapped to their canonical URls
			String mappedUrl = UrlMapper.INSTANCE.resolveUrl(this, url);
			if (mappedUrl != null)
			{
				url = mappedUrl;
			}
		}

		// Each placeholder is replaced by the URL-encoded user name in its case. The LOCAL forms
		// use only the part before the last "@"; for example "User@host" gives "User%40host" for
		// USERNAME and "User" for USERNAME_LOCAL.
		if (url.contains("@@@@@:"))
		{
			// replace the username variables by the (local part of the) username in the respective case
			String username = usernameEdit.getText().toString().trim();
			try
			{
				url = url.replace("@@@@@:org.dmfs.USERNAME_LOWER:@@@@@", URLEncoder.encode(username.toLowerCase(), "UTF-8"));
				url = url.replace("@@@@@:org.dmfs.USERNAME_UPPER:@@@@@", URLEncoder.encode(username.toUpperCase(), "UTF-8"));
				url = url.replace("@@@@@:org.dmfs.USERNAME:@@@@@", URLEncoder.encode(username, "UTF-8"));
				int atPosition = username.lastIndexOf('@');
				if (atPosition >= 0)
				{
					username = username.substring(0, atPosition);
				}
				url = url.replace("@@@@@:org.dmfs.USERNAME_LOCAL_LOWER:@@@@@", URLEncoder.encode(username.toLowerCase(), "UTF-8"));
				url = url.replace("@@@@@:org.dmfs.USERNAME_LOCAL_UPPER:@@@@@", URLEncoder.encode(username.toUpperCase(), "UTF-8"));
				url = url.replace("@@@@@:org.dmfs.USERNAME_LOCAL:@@@@@", URLEncoder.encode(username, "UTF-8"));
			}
			catch (Exception e)
			{
				Log2.warn(TAG, "could not process username", e);
			}
		}

		if (!url.startsWith("http://") && !url.startsWith("https://"))
		{
			url = (sslCheckBox.isChecked() ? "https://" : "http://") + url;
		}

		if (!url.matches("(http(s?)://)?(([a-zA-Z0-9-]+)|(([a-zA-Z0-9-]+\\.)*[a-zA-Z0-9-]+))(:\\d+)?(/.*)?") && !isIpv4Host(url) && !isIpv6Host(url))
		{
			url = null;
		}
		else
		{
			try
			{
				if (URI.create(url).getHost() == null)
				{
					Matcher ipv4Matcher = ipv4HostPattern.matcher(url);

					if (ipv4Matcher.find())
					{
						url = ipv4Matcher.replaceFirst("$1$3$4$5$6");

						Log2.warn(TAG, "fixed URL: " + url);
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				url = Uri.encode(url, ":/.%");
			}
		}

		return url;
	}


	/**
	 * Returns true when URI parsing gives a host and InetAddress.getByName, which Inet4Address
	 * inherits, returns an address for it. A parse error from URI.create is caught as a
	 * RuntimeException and gives false.
	 */
	private boolean isIpv4Host(String url)
	{
		try
		{
			URI uri = URI.create(url);
			String host = uri.getHost();
			if (host == null)
			{
				return false;
			}

			// If we cannot parse the host-string as IPv4 it is no IPv4 URL.
			Inet4Address.getByName(host);

			return true;
		}
		catch (UnknownHostException | RuntimeException e)
		{
			return false;
		}
	}

	/**
	 * Uses the same logic as isIpv4Host, through the same inherited InetAddress.getByName call.
	 */
	private boolean isIpv6Host(String url)
	{
		try
		{
			URI uri = URI.create(url);
			String host = uri.getHost();
			if (host == null)
			{
				return false;
			}

			// If we cannot parse the host-string as IPv6 it is no IPv6 URL.
			Inet6Address.getByName(host);

			return true;
		}
		catch (UnknownHostException | RuntimeException e)
		{
			return false;
		}
	}

	/**
	 * Verify the user's data in the background.
	 */
	public void startVerification(String url, String user, String password)
	{
		// The discovery thread is built from this activity and the URL only; the user and password
		// arguments are not passed on.
		mThread = new CalendarDiscoveryThread3(this, url);
		mThread.start();
	}


	/**
	 * Maps the error dialog ids to message resources; other ids, such as the SSL and progress
	 * dialogs, give null.
	 */
	private String getErrorMessage(int code)
	{
		int id = 0;
		switch (code)
		{
		case DIALOG_LOGIN_ERROR:
			id = StringResources.dlg_login_error;
			break;
		case DIALOG_NETWORK_ERROR:
			id = StringResources.dlg_network_error;
			break;
		case DIALOG_CALDAV_ERROR:
			id = StringResources.dlg_caldav_error;
			break;
		case DIALOG_MALFORMED_URL:
			id = StringResources.dlg_invalid_address;
			break;
		case DIALOG_APPLE_ERROR:
			id = StringResources.dlg_login_error_icloud;
			break;
		default:
			return null;
		}
		return getString(id);
	}

	/**
	 * Always passes when the wizard_check_header resource is empty. Otherwise it passes when the
	 * named header is present, or when throttle returns true and a second lookup then finds the
	 * header; the second lookup happens only after throttle returns true.
	 */
	public boolean checkWizardHeader(CalDavSync sync) throws IOException, caldav.error.DavWrapperException, caldav.error.DavException
	{
		final String h = getString(StringResources.wizard_check_header);
		if (TextUtils.isEmpty(h))
		{
			return true;
		}
		return sync.getHeader(h) != null
				|| (sync.throttle() && sync.getHeader(h) != null);
	}

	/**
	 * Let the user choose a name for the account.
	 */
	private void chooseAccountName()
	{
		removeDialog(DIALOG_PROGRESS);
		Log2.info(TAG, "login succeded");

		URI uri = URI.create(serverUrl);

		if (TextUtils.isEmpty(accountName))
		{
			if (username.contains("@"))
			{
				accountName = username;
			}
			else if (!TextUtils.isEmpty(getString(StringResources.account_name_auto_domain)))
			{
				accountName = username + "@" + getString(StringResources.account_name_auto_domain);
			}
			else
			{
				accountName = username + "@" + uri.getHost();
			}
		}

		// Unless names are automatic, the name screen opens with request code 1 and its result
		// comes back through onActivityResult. With automatic names, an existing account with the
		// same name ends the wizard; finish() then reports it as canceled because no result was
		// set.
		if (!Boolean.parseBoolean(getString(StringResources.auto_account_name)))
		{
			Intent intent = new Intent(getBaseContext(), GetAccountNameActivity.class);
			intent.putExtra("aname", accountName);
			intent.putExtra("atype", getString(StringResources.account_type));
			intent.putExtra("rw", false);
			intent.putExtra("romessage", readOnlyAccount);
			startActivityForResult(intent, 1);
		}
		else
		{
			if (!accountExists(accountName, getString(StringResources.account_type)))
			{
				// create account
				finishLogin2();
			}
			else
			{
				Toast.makeText(this, "Account already exists", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Returns <code>true</code> if an account with the supplied account name and type already exists.
	 *
	 * @param accountName
	 *            The user name to look for.
	 * @param accountType
	 *            The account type to look for.
	 * @return <code>true</code> if such an account exists.
	 */
	private boolean accountExists(String accountName, String accountType)
	{
		// Names are compared exactly, including case, and only among accounts of the given type.
		Account[] accounts = accountManager.getAccountsByType(accountType);

		for (Account account : accounts)
		{
			if (account.name.equals(accountName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Start the activity to choose the calendars to synchronize.
	 */
	final void startCalendarSelection()
	{
		// With no discovered resources nothing is started and the progress dialog stays open.
		if (calendarResources.size() > 0)
		{
			removeDialog(DIALOG_PROGRESS);

			// start new activity to let the user choose from the calendar names
			Intent intent = new Intent(getBaseContext(), MultiselectActivity.class);
			intent.putExtra("title", getString(StringResources.select_calendar));
			intent.putExtra("back", getString(StringResources.back));
			// The button says "finish" when the name screen will be skipped because names are
			// automatic.
			intent.putExtra("next", getString(Boolean.parseBoolean(getString(StringResources.auto_account_name)) ? StringResources.account_name_finish : StringResources.next));
			intent.putExtra("multiselect", true);
			intent.putExtra("allowmodify", true);
			intent.putExtra("editcolor", true);
			intent.putExtra("showsummary", true);
			intent.putExtra("showcolors", true);
			// The user must keep at least one calendar selected; the result returns with request
			// code 2.
			intent.putExtra("minsel", 1);
			intent.putExtra("select_all", Boolean.parseBoolean(getString(StringResources.wizard_select_all_calendars)));
			intent.putStringArrayListExtra("names", calendarNames);
			intent.putIntegerArrayListExtra("keys", selectedCalendars);
			intent.putIntegerArrayListExtra("colors", calendarColors);
			intent.putStringArrayListExtra("summaries", calendarDescriptions);

			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Callback from the host lookup. Results for a host that no longer matches the form are
	 * ignored, so a late reply for an old entry cannot change the error. A null address shows the
	 * "server not found" error; a resolved one clears it.
	 */
	@Override
	public void onResolved(String host, InetAddress address)
	{
		String hostname = getServerUrl();
		if (address == null && !TextUtils.isEmpty(hostname) && host.equals(Uri.parse(hostname).getHost()))
		{
			showError(getString(StringResources.error_could_not_find_server_name));
		}
		else if (!TextUtils.isEmpty(hostname) && host.equals(Uri.parse(hostname).getHost()))
		{
			clearError();
		}

	}

	/**
	 * While an error is shown the OK button stays disabled.
	 */
	public void showError(String error)
	{
		serverInputLayout.setError(error);
		okButton.setEnabled(false);
	}

	public void clearError()
	{
		serverInputLayout.setError(null);
		// Clearing the error re-enables OK only when a user name has been entered.
		okButton.setEnabled(!TextUtils.isEmpty(usernameEdit.getText().toString()));
	}

	public void clickUseSsl(View v)
	{
		final String url = serverEdit.getText().toString().trim();
		final boolean checked = sslCheckBox.isChecked();

		// adjust the actual server URL as well, if its scheme has been changed
		if (url.startsWith("http:") && checked)
		{
			serverEdit.setText(url.replaceFirst("http:", "https:"));
		}
		else if (url.startsWith("https:") && !checked)
		{
			serverEdit.setText(url.replaceFirst("https:", "http:"));
		}

		selectCertButton.setVisibility(checked && !clientCertUnsupported ? View.VISIBLE : View.GONE);
		findViewById(ViewIds.client_certificate_header).setVisibility(checked && !clientCertUnsupported ? View.VISIBLE : View.GONE);
		findViewById(ViewIds.remove_client_cert_button).setVisibility(checked && !clientCertUnsupported ? View.VISIBLE : View.GONE);
	}
}
