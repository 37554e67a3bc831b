/*
 * Provides a password prompt activity that checks a new password for an existing account on a
 * background thread and returns the outcome to the account manager. Subclasses supply
 * authenticate, cancelAuthentication, handleError and storePassword. onOkClick or
 * startAuthentication reads the field, shows progress dialog 1 and starts an AuthThread, whose run
 * calls authenticate and posts the result to the handler. finishWithResult then joins the thread,
 * shows an error dialog or stores the password, and finishes with an authenticator result. The
 * running AuthThread is the only state carried across a configuration change.
 */
package org.dmfs.carddav.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.lib.ViewIds;

public abstract class PasswordQuery extends AccountAuthenticatorActivity
{
	private static final String TAG = "org.dmfs.PasswordQuery";
	private Account account;
	private String password;
	/**
	 * In confirm mode the activity reports only a boolean and never stores the password.
	 */
	private boolean confirm;
	private boolean returnAuthToken;
	private EditText passwordField;
	/**
	 * Notification to cancel after a successful store; -1 means none.
	 */
	private int notificationId;
	private Handler handler;
	/**
	 * Non-null while an authentication runs; it guards against starting a second thread and is
	 * cleared in finishWithResult.
	 */
	AuthThread authThread;
	private AccountManager accountManager;


	/**
	 * Maps dialog ids to messages. Id 4 is the failed-authentication dialog, not result code 4,
	 * and any other id yields null.
	 */
	private String getErrorMessage(int which)
	{
		switch (which)
		{
			case 4:
				return getString(StringResourceIds.password_query_dlg_authentication_failed);
			case 3:
				return getString(StringResourceIds.password_query_dlg_internal_error);
			case 2:
				return getString(StringResourceIds.password_query_dlg_network_error);
			default:
				return null;
		}
	}


	protected abstract int authenticate(Account account, String password);

	protected abstract void cancelAuthentication();

	protected abstract void handleError(int result);

	protected abstract void storePassword(Account account, String password);


	/**
	 * Lazily created and cached, so every caller in this activity shares one AccountManager.
	 */
	public AccountManager getAccountManager()
	{
		if (accountManager == null)
		{
			accountManager = AccountManager.get(getBaseContext());
		}
		return accountManager;
	}


	/**
	 * Result codes: 0 success, 1 authentication failed, 2 network error, 3 internal error, 4 cancelled. Any other code is passed to
	 * {@link #handleError(int)}.
	 */
	void finishWithResult(int result)
	{
		if (this.authThread != null)
		{
			try
			{
				// Waits for the worker to end before the dialog and thread reference are dropped,
				// so no result from it is still in flight.
				this.authThread.join();
			}
			catch (InterruptedException e)
			{
				Log.e("org.dmfs.PasswordQuery", "thread canceled");
			}
			removeDialog(1);
			this.authThread = null;
		}
		// Codes 2 and 3, and 1 outside confirm mode, show a dialog and keep the activity open.
		// Codes 0 and 4 finish; unknown codes go to handleError without finishing.
		switch (result)
		{
			case 4:
				break;
			case 3:
				showDialog(3);
				return;
			case 2:
				showDialog(2);
				return;
			case 1:
				if (!this.confirm)
				{
					showDialog(4);
					return;
				}
				// fall through
			case 0:
				// Reached by 0, and by 1 in confirm mode. Only 0 outside confirm mode stores the
				// password, so in confirm mode both codes finish with booleanResult true or false.
				if ((!this.confirm) && (result == 0))
				{
					storePassword(this.account, this.password);
					if (this.notificationId != -1)
					{
						((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(this.notificationId);
					}
					Toast.makeText(getApplicationContext(), StringResourceIds.password_query_toast_success, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				handleError(result);
				return;
		}
		Intent intent = new Intent();
		if (this.confirm)
		{
			intent.putExtra("booleanResult", result == 0);
		}
		else
		{
			intent.putExtra("authAccount", this.account.name);
			intent.putExtra("accountType", this.account.type);
			// The token is the raw password and is added only on success.
			if (this.returnAuthToken)
			{
				if (result == 0)
				{
					intent.putExtra("authtoken", this.password);
				}
			}
		}
		setAccountAuthenticatorResult(intent.getExtras());
		// Result code 0 is passed only for code 4; every other finishing path passes -1.
		int i = -1;
		if (result == 4)
		{
			i = 0;
		}
		setResult(i, intent);
		finish();
	}


	protected void onAuthStarted()
	{
	}


	public void startAuthentication()
	{
		// Ignores repeated calls while a thread is already running.
		if (this.authThread != null)
		{
			return;
		}
		showDialog(1);
		this.password = this.passwordField.getText().toString();
		this.authThread = new AuthThread();
		this.authThread.setActivity(this);
		this.authThread.start();
	}


	class AuthThread extends Thread
	{
		private boolean cancelled = false;
		PasswordQuery activity;

		/**
		 * The flag makes cancel run once: later calls neither interrupt again nor call
		 * cancelAuthentication twice.
		 */
		public final void cancel()
		{
			if (this.cancelled)
			{
				return;
			}
			this.cancelled = true;
			interrupt();
			cancelAuthentication();
		}


		public void setActivity(PasswordQuery activity)
		{
			this.activity = activity;
		}

		public final void run()
		{
			// Reads account and password from the enclosing instance that created this thread, not
			// from the activity field.
			int result = authenticate(PasswordQuery.this.account, PasswordQuery.this.password);
			// A cancelled run posts the callback runnable instead of the result, so the computed
			// result is dropped.
			if (this.cancelled)
			{
				handler.post(new PasswordQueryCallbackRunnable(this));
				return;
			}
			handler.post(new PasswordQueryResultRunnable(this, result));
		}
	}


	public void onCancelClick(View view)
	{
		finishWithResult(4);
	}


	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.password_query);
		// A thread retained from before a configuration change is picked up here and reattached
		// below.
		this.authThread = ((AuthThread) getLastNonConfigurationInstance());
		Intent intent = getIntent();
		// The icon extra may be a resource name, resolved in this package with failures ignored,
		// or an int resource id, where a negative id means no icon. The label extra follows the
		// same pattern.
		if (intent.getStringExtra("icon") != null)
		{
			try
			{
				ImageView icon = (ImageView) findViewById(16908294);
				icon.setImageResource(getResources().getIdentifier(
								getApplicationInfo().packageName + ":" + intent.getStringExtra("icon"), null, null));
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			int icon = intent.getIntExtra("icon", -1);
			if (icon >= 0)
			{
				((ImageView) findViewById(16908294)).setImageResource(icon);
			}
		}
		if (intent.getStringExtra("label") != null)
		{
			((TextView) findViewById(ViewIds.passwordqueryaccountType)).setText(intent.getStringExtra("label"));
		}
		else
		{
			int label = intent.getIntExtra("label", -1);
			if (label >= 0)
			{
				((TextView) findViewById(ViewIds.passwordqueryaccountType)).setText(label);
			}
		}
		this.account = ((Account) intent.getParcelableExtra("account"));
		((TextView) findViewById(ViewIds.passwordqueryaccountName)).setText(this.account.name);
		this.password = intent.getStringExtra("password");
		this.confirm = intent.getBooleanExtra("confirm", false);
		this.returnAuthToken = intent.getBooleanExtra("return", false);
		this.passwordField = ((EditText) findViewById(ViewIds.password_edit));
		// A string id is parsed: "42" gives 42 and "abc" gives -1. Otherwise the int extra is read
		// with -1 as default.
		if (intent.getStringExtra("org.dmfs.PasswordQuery.notificationId") != null)
		{
			try
			{
				this.notificationId = Integer.parseInt(intent.getStringExtra("org.dmfs.PasswordQuery.notificationId"));
			}
			catch (Exception e) {
				this.notificationId = -1;
			}
		}
		else
		{
			this.notificationId = intent.getIntExtra("org.dmfs.PasswordQuery.notificationId", -1);
		}
		if (this.password != null)
		{
			this.passwordField.setText(this.password);
		}
		this.handler = new Handler();
		// Re-shows the progress dialog removed in onSaveInstanceState while a retained thread is
		// still running.
		if (this.authThread != null)
		{
			this.authThread.setActivity(this);
			showDialog(1);
		}
	}


	/**
	 * Id 1 is the progress dialog; ids 2 to 4 are error alerts sharing one builder. Other ids
	 * return null.
	 */
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case 2:
			case 3:
			case 4:
				return new AlertDialog.Builder(this)
						.setTitle(getString(StringResourceIds.dlg_error))
						.setIcon(17301543)
						.setMessage(getErrorMessage(id))
						.setPositiveButton(17039370, new PasswordQueryNoopListener(this))
						.create();
			case 1:
				ProgressDialog loadingDialog = new ProgressDialog(this);
				loadingDialog.setMessage(getString(StringResourceIds.password_query_dlg_wait));
				loadingDialog.setIndeterminate(true);
				// Cancelling the wait dialog is routed to PasswordQueryCancelListener.
				loadingDialog.setCancelable(true);
				loadingDialog.setOnCancelListener(new PasswordQueryCancelListener(this));
				return loadingDialog;
		}
		return null;
	}


	public void onOkClick(View view)
	{
		// Same guard and start sequence as startAuthentication.
		if (this.authThread != null)
		{
			return;
		}
		showDialog(1);
		this.password = this.passwordField.getText().toString();
		this.authThread = new AuthThread();
		this.authThread.setActivity(this);
		this.authThread.start();
	}


	public Object onRetainNonConfigurationInstance()
	{
		if (this.authThread != null)
		{
			// The thread's activity reference is cleared before handover; onCreate sets the new
			// one.
			this.authThread.setActivity(null);
		}
		return this.authThread;
	}


	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (this.authThread != null)
		{
			// Removes the managed progress dialog so it is not restored on its own; onCreate shows
			// it again.
			removeDialog(1);
		}
		outState.putString("password", this.password);
	}
}
