package org.dmfs.android.authenticator.receivers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * A {@link BroadcastReceiver} enabling different activities in an app depending on the existence of accounts of a particular type. This is achieved by setting
 * the state of the activities to {@link PackageManager#COMPONENT_ENABLED_STATE_ENABLED} or {@link PackageManager#COMPONENT_ENABLED_STATE_DISABLED} depending
 * on whether an account of the type exists or not.
 * <p>
 * Important: it is paramount to set the <code>android:enabled</code> for the respective activity to <code>false</code>.
 * </p>
 * <p>
 * Set up like this:
 * 
 * <pre>
 * {@code
 *  <activity
 *            android:name="{your package|.}SyncPreferences"
 *            android:configChanges="orientation|screenSize|keyboard"
 *            android:enabled="false"
 *            android:exported="false"
 *            android:label="@string/app_name"
 *            android:uiOptions="splitActionBarWhenNarrow" >
 *
 *            <!-- launcher shortcut -->
 *            <intent-filter>
 *                <action android:name="android.intent.action.MAIN" />
 *
 *                <category android:name="android.intent.category.DEFAULT" />
 *                <category android:name="android.intent.category.LAUNCHER" />
 *            </intent-filter>
 *
 *            <meta-data
 *                android:name="org.dmfs.android.authenticator.ACCOUNT_TYPE"
 *                android:value="{authenticator.account.type|account.type}" />
 * 	           <!-- set to true to enable the activity only if an account of the given type exists, false to enable it only if none exists -->
 *             <meta-data
 *                 android:name="org.dmfs.android.authenticator.REQUIRES_ACCOUNT"
 *                 android:value="{true|false}" />
 * 
 *   }
 *   </pre>
 */
public class ActivityAccountChecker extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Only account changes and boot trigger a re-evaluation. Any other action leaves every
		// activity as it is.
		if (AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action))
		{
			/*
			 * If we receive a LOGIN_ACCOUNTS_CHANGED_ACTION or after device boot we check which Activity should be enabled and enable/disable them
			 * accordingly.
			 */
			PackageManager packageManager = context.getPackageManager();
			AccountManager accountManager = AccountManager.get(context);
			/*
			 * get a set of existing account types
			 */
			Set<String> accountTypes = new HashSet<String>(20);
			// Collects the type of every account on the device. The set counts each type once.
			for (Account account : accountManager.getAccounts())
			{
				if (!accountTypes.contains(account.type))
				{
					accountTypes.add(account.type);
				}
			}
			try
			{
				// GET_DISABLED_COMPONENTS is required because the managed activities start
				// disabled; without it they are not listed and so never get enabled. GET_META_DATA
				// is what fills metaData.
				for (ActivityInfo activity : packageManager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS).activities)
				{
					// Activities lacking either meta-data key are left in their current state.
					if (activity.metaData != null && activity.metaData.containsKey("org.dmfs.android.authenticator.ACCOUNT_TYPE")
						&& activity.metaData.containsKey("org.dmfs.android.authenticator.REQUIRES_ACCOUNT"))
					{
						// The value is read with get, so only a String value can match an account
						// type. Any other value counts as no account.
						boolean hasAccount = accountTypes.contains(activity.metaData.get("org.dmfs.android.authenticator.ACCOUNT_TYPE"));
						// getBoolean yields false when the value is missing or not a boolean.
						boolean requiresAccount = activity.metaData.getBoolean("org.dmfs.android.authenticator.REQUIRES_ACCOUNT");
						// Enabled when presence matches the requirement: account present and
						// required, or absent and not required. Disabled otherwise.
						int newState = hasAccount == requiresAccount ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
						// DONT_KILL_APP keeps the app's running process alive while the component
						// state changes.
						packageManager.setComponentEnabledSetting(new ComponentName(activity.packageName, activity.name), newState,
							PackageManager.DONT_KILL_APP);
					}
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				/*
				 * this really should not happen, unless someone explicitly causes package manager to lie
				 */
			}
		}
		/*
		 * ignore further actions
		 */

	}
}
