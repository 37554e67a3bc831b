/*
 * Confirmation screen for removing the account passed as the "account" extra. onCreate shows the
 * account name and, if an authenticator of the same type is installed, that authenticator's label
 * and icon. The OK handler removes the account through the AccountManager and closes; cancel only
 * closes.
 */
package org.dmfs.carddav.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.sync.log.Log2;

import org.dmfs.carddav.lib.LayoutResources;
import org.dmfs.carddav.lib.ViewIds;

public class DeleteAccountActivity extends Activity
{

	private final static String TAG = "org.dmfs.authenticator.DeleteAccountActivity";

	private Account account;

	/**
	 * The click listener for the cancel button. Finishes the activity.
	 * 
	 * @param view
	 *            The clicked view.
	 */
	public void onCancelClick(View view)
	{
		finish();
	}


	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android only accepts window features requested before setContentView, so this call must
		// stay ahead of it. It makes room for the alert icon set two lines below.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		setContentView(LayoutResources.confirm_remove_account);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);

		// The intent must carry an account: its name and type are read below with no null check.
		account = (Account) getIntent().getParcelableExtra("account");

		TextView accountName = (TextView) findViewById(ViewIds.account_name);
		if (accountName != null)
		{
			accountName.setText(account.name);
		}

		AccountManager amr = AccountManager.get(this);
		PackageManager pm = getPackageManager();

		for (AuthenticatorDescription accountType : amr.getAuthenticatorTypes())
		{
			if (TextUtils.equals(account.type, accountType.type))
			{
				TextView accountTypeView = (TextView) findViewById(ViewIds.account_type);
				ImageView iconView = (ImageView) findViewById(android.R.id.icon);

				try
				{
					// Label and icon are resources of the authenticator's own package, so its
					// ApplicationInfo is loaded first. If that package is not found, only the name
					// is filled and the type views keep their layout content.
					ApplicationInfo info = pm.getApplicationInfo(accountType.packageName, PackageManager.GET_META_DATA);

					if (accountTypeView != null)
					{
						accountTypeView.setText(pm.getText(accountType.packageName, accountType.labelId, info));
					}

					if (iconView != null)
					{
						iconView.setImageDrawable(pm.getDrawable(accountType.packageName, accountType.iconId, info));
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
					Log2.error(TAG, "no package for authenticator " + accountType.packageName + " found", e);
				}

				// stop the loop
				break;
			}
		}
	}


	/**
	 * Remove the account.
	 */
	public void onOkClick(View view)
	{
		AccountManager amr = AccountManager.get(this);
		amr.getAuthenticatorTypes();
		// With no callback and no handler the removal runs asynchronously, and the activity
		// finishes without waiting for its result.
		amr.removeAccount(account, null, null);
		finish();
	}
}
