package org.dmfs.android.authenticator.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import org.dmfs.android.provider.addressbooks.AccountsChangedReceiver;
import org.dmfs.carddav.authenticator.AccountListActivity;
import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * An activity that carries the checker's meta-data is enabled while an account of its type exists and disabled while none does.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAccountCheckerTest
{
	@Test
	public void activityFollowsTheAccounts() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		PackageManager packageManager = app.getPackageManager();
		String type = app.getString(StringResourceIds.account_type);
		// no activity of the manifest carries the meta-data yet: give it to one as its javadoc shows
		ComponentName component = new ComponentName(app, AccountListActivity.class);
		ActivityInfo activity = packageManager.getActivityInfo(component, PackageManager.GET_META_DATA);
		activity.metaData = new Bundle();
		activity.metaData.putString("org.dmfs.android.authenticator.ACCOUNT_TYPE", type);
		activity.metaData.putBoolean("org.dmfs.android.authenticator.REQUIRES_ACCOUNT", true);
		shadowOf(packageManager).addOrUpdateActivity(activity);

		Intent changed = new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION);
		// the address book receiver gets the same broadcast; its body does nothing
		assertTrue(shadowOf(app).getReceiversForIntent(changed).stream().anyMatch(receiver -> receiver instanceof AccountsChangedReceiver));
		app.sendBroadcast(changed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(component));

		AccountManager.get(app).addAccountExplicitly(new Account("alice", type), null, null);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(component));
	}
}
