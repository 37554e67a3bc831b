package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import org.dmfs.carddav.GlobalSettingsEditor;
import org.dmfs.carddav.authenticator.AccountListActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * Opens the app's launcher and follows what its entries start, as the user and the host do.
 */
public final class Launcher
{
	private Launcher()
	{
	}


	/**
	 * Clicks the launcher entry of the given key, picks the account in the account list that it opens and returns the intent that the list
	 * starts, with the component that the package manager resolves for it.
	 */
	public static Intent pickAccount(String key, Account account)
	{
		GlobalSettingsEditor editor = Robolectric.buildActivity(GlobalSettingsEditor.class).setup().visible().get();
		click(editor.getListView(), editor.findPreference(key));
		Intent list = resolve(shadowOf(editor).getNextStartedActivity());
		AccountListActivity accounts = Robolectric.buildActivity(AccountListActivity.class, list).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// with one account the list goes straight on
		PreferenceScreen screen = accounts.getPreferenceScreen();
		for (int i = 0; screen != null && i < screen.getPreferenceCount(); ++i)
		{
			if (account.name.equals(screen.getPreference(i).getTitle()))
			{
				click(accounts.getListView(), screen.getPreference(i));
			}
		}
		return resolve(shadowOf(accounts).getNextStartedActivity());
	}


	/**
	 * Clicks the settings button of the account's row in the launcher and returns the intent that it starts, with the component that the
	 * package manager resolves for it.
	 */
	public static Intent accountSettings(Account account)
	{
		GlobalSettingsEditor editor = Robolectric.buildActivity(GlobalSettingsEditor.class).setup().visible().get();
		ListView list = editor.getListView();
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getCount(); ++i)
		{
			if (list.getItemAtPosition(i) == editor.findPreference(account.name))
			{
				list.getAdapter().getView(i, null, list).findViewById(android.R.id.widget_frame).performClick();
			}
		}
		return resolve(shadowOf(editor).getNextStartedActivity());
	}


	/**
	 * Clicks the row of the given preference in a preference list.
	 */
	public static void click(ListView list, Preference preference)
	{
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getCount(); ++i)
		{
			if (list.getItemAtPosition(i) == preference)
			{
				shadowOf(list).performItemClick(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}


	/**
	 * Sets the component that the package manager resolves for a started intent, as the host does when it starts it.
	 */
	public static Intent resolve(Intent intent)
	{
		assertNotNull("nothing started", intent);
		ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull(intent.toString(), resolved);
		return new Intent(intent).setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
	}
}
