/*
 * Lets the user edit one sync account's settings, which are kept as string user data on that
 * account through AccountManager. onCreate inflates the preference screen and looks up each
 * preference by key; any key the layout lacks leaves its field null, and that field is then
 * skipped. It reads the account from the intent's "account" extra and calls loadPreferences to
 * copy the stored values into the widgets before it attaches change listeners and summaries. When
 * the activity is destroyed, savePreferences writes each present widget back and requestSyncs
 * rebuilds the periodic sync schedule from the saved choices. Allowed network types share one
 * integer bit mask under DATASERVICES, which is decoded on load and merged on save.
 */
package org.dmfs.caldav.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.CalendarContract;
import android.text.TextUtils;

import app.sync.SyncScheduler;

public class AccountPreferenceEditor extends PreferenceActivity
{
	private final static String TAG = "org.dmfs.caldav.sync.AccountPreferenceEditor";

	/**
	 * Package-visible like syncAuto; both are dereferenced without null checks in loading, saving
	 * and requestSyncs, so the preference layout has to contain "syncinterval" and "sync_auto".
	 */
	ListPreference syncInterval;
	private ListPreference syncRangePast;
	private ListPreference syncRangeFuture;

	CheckBoxPreference syncAuto;
	CheckBoxPreference longTermSync;
	private ListPreference longTermSyncInterval;
	private ListPreference longTermSyncRangeFuture;
	private ListPreference longTermSyncRangePast;

	private CheckBoxPreference readOnly;
	private CheckBoxPreference preemptiveAuth;
	private CheckBoxPreference fakeIosUserAgent;
	private CheckBoxPreference enforceDtend;
	private CheckBoxPreference useCompatSyncMethod;
	private CheckBoxPreference reportBrokenEvents;
	private CheckBoxPreference addAppleDefaultAlarms;
	private CheckBoxPreference syncColorAndName;
	private CheckBoxPreference syncAttendees;
	private CheckBoxPreference syncOnDisplayOn;
	private CheckBoxPreference syncEverythingRegular;
	private CheckBoxPreference syncEverythingLongTerm;
	private CheckBoxPreference enablePush;
	private CheckBoxPreference paranoidTls;

	private EditTextPreference socketTimeout;
	private ListPreference honourBackgroundData;

	private CheckBoxPreference syncOverCell;

	/**
	 * Only syncOver4G is null-checked before these five per-type cellular boxes are read or
	 * written, so the layout has to provide all five together.
	 */
	private CheckBoxPreference syncOver3G;
	private CheckBoxPreference syncOver4G;
	private CheckBoxPreference syncOverGprs;
	private CheckBoxPreference syncOverEdge;
	private CheckBoxPreference syncOverCdma;
	private CheckBoxPreference syncOverWlan;
	private CheckBoxPreference syncOverBluetooth;
	private CheckBoxPreference syncOverLan;
	private CheckBoxPreference syncOverWimax;
	private CheckBoxPreference syncOverOther;

	/**
	 * Taken from the launching intent; when it is null, both loading and saving do nothing.
	 */
	private Account account;

	private AccountManager accountManager;

	/**
	 * Flags are stored as "true"/"false" strings; a missing key parses as false, except where
	 * noted below.
	 */
	private void loadPreferences()
	{
		if (account != null)
		{
			if (readOnly != null)
			{
				readOnly.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "RO")));
			}
			if (socketTimeout != null)
			{
				String timeOutString = accountManager.getUserData(account, "socket_timeout");
				// An empty or missing stored timeout shows the default resource string instead.
				socketTimeout.setText(TextUtils.isEmpty(timeOutString) ? getString(StringResources.default_socket_timeout) : timeOutString);
			}

			accountManager.getUserData(account, "CONFLICTPOLICY");
			syncAuto.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "PERIODICSYNC")));
			if (preemptiveAuth != null)
			{
				preemptiveAuth.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "PREEMPTIVEAUTH")));
			}
			if (fakeIosUserAgent != null)
			{
				// Checked only when the stored value equals exactly the fixed user-agent string
				// that savePreferences writes, so the empty string saved for unchecked reads back
				// as unchecked.
				fakeIosUserAgent.setChecked(TextUtils.equals(accountManager.getUserData(account, "fake_user_agent"), "iOS/5.0.1 (9A405) dataaccessd/1.0"));
			}
			if (enforceDtend != null)
			{
				enforceDtend.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "enforce_dtend")));
			}
			if (useCompatSyncMethod != null)
			{
				useCompatSyncMethod.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "use_compat_sync_method")));
			}
			if (reportBrokenEvents != null)
			{
				reportBrokenEvents.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "report_broken_events")));
			}
			if (addAppleDefaultAlarms != null)
			{
				addAppleDefaultAlarms.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "add_apple_default_alarm")));
			}

			if (syncEverythingRegular != null)
			{
				syncEverythingRegular.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "sync_everything_regular")));
			}

			if (syncEverythingLongTerm != null)
			{
				syncEverythingLongTerm.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "sync_everything_long_term")));
			}

			if (syncColorAndName != null)
			{
				String syncColorAndNameString = accountManager.getUserData(account, "sync_color_and_name");
				// Unlike the other flags, a missing key means checked, so accounts that never
				// saved this setting start with it on; an explicit "false" still unchecks it.
				syncColorAndName.setChecked(syncColorAndNameString == null || Boolean.parseBoolean(syncColorAndNameString));
			}

			if (enablePush != null)
			{
				enablePush.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "enable_push")));
			}

			if (syncAttendees != null)
			{
				String syncAttendeesString = accountManager.getUserData(account, "sync_attendees");
				syncAttendees.setChecked(Boolean.parseBoolean(syncAttendeesString));
			}

			// Each list falls back to its default resource when the stored value is missing or is
			// not one of the list's entry values.
			loadListPreference(syncInterval, "SYNCINTERVAL", StringResources.default_sync_interval);
			loadListPreference(syncRangePast, "SYNCRANGEPAST", StringResources.sync_range_past_default);
			loadListPreference(syncRangeFuture, "SYNCRANGEFUTURE", StringResources.sync_range_future_default);

			if (longTermSync != null)
			{
				longTermSync.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "long_term_sync")));
			}
			loadListPreference(longTermSyncRangeFuture, "long_term_sync_range_future", StringResources.long_term_sync_range_future_default);
			loadListPreference(longTermSyncRangePast, "long_term_sync_range_past", StringResources.long_term_sync_range_past_default);
			loadListPreference(longTermSyncInterval, "long_term_sync_interval", StringResources.long_term_default_sync_interval);
			if (honourBackgroundData != null)
			{
				loadListPreference(honourBackgroundData, "HONOURBACKGROUNDDATA", StringResources.honour_background_data_default);
			}

			// default 0x800001FF: all network types allowed
			int allowedServices = -2147483137;
			// Bits, as the checkboxes below read them: 0x01 3G, 0x02 CDMA, 0x04 GPRS, 0x08 WLAN,
			// 0x10 EDGE, 0x20 4G, 0x40 Bluetooth, 0x80 LAN, 0x100 WiMAX, 0x80000000 other. A
			// missing key also makes parseInt throw NumberFormatException, so an account with no
			// saved mask gets the all-allowed default.
			try
			{
				allowedServices = Integer.parseInt(accountManager.getUserData(account, "DATASERVICES"));
			}
			catch (NumberFormatException e)
			{
				// keep the default
			}

			if (syncOverCell != null)
			{
				// The single cellular box is checked if any of the five cellular bits 0x37
				// (0x01|0x02|0x04|0x10|0x20) is set; e.g. a stored "8" (WLAN only) leaves it
				// unchecked, while "40" (0x28, WLAN plus 4G) checks it.
				syncOverCell.setChecked((allowedServices & (0x37)) != 0);
			}

			if (syncOver4G != null)
			{
				// Each per-type box tests only its own bit, so a mask of 0x21 checks 4G and 3G and
				// leaves CDMA, GPRS and EDGE unchecked.
				syncOver4G.setChecked((allowedServices & 0x20) == 0x20);
				syncOver3G.setChecked((allowedServices & 0x01) == 0x01);
				syncOverCdma.setChecked((allowedServices & 0x02) == 0x02);
				syncOverGprs.setChecked((allowedServices & 0x04) == 0x04);
				syncOverEdge.setChecked((allowedServices & 0x10) == 0x10);
			}

			if (syncOverWlan != null)
			{
				// check allow wlan sync
				syncOverWlan.setChecked((allowedServices & 0x08) == 0x08);
			}

			if (syncOverBluetooth != null)
			{
				syncOverBluetooth.setChecked((allowedServices & 0x40) == 0x40);
			}

			if (syncOverLan != null)
			{
				syncOverLan.setChecked((allowedServices & 0x80) == 0x80);
			}

			if (syncOverWimax != null)
			{
				syncOverWimax.setChecked((allowedServices & 0x100) == 0x100);
			}

			if (syncOverOther != null)
			{
				// check allow all other networks
				syncOverOther.setChecked((allowedServices & 0x80000000) == 0x80000000);
			}

			if (syncOnDisplayOn != null)
			{
				syncOnDisplayOn.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "sync_on_display_on")));
			}

			if (paranoidTls != null)
			{
				paranoidTls.setChecked(Boolean.parseBoolean(accountManager.getUserData(account, "paranoid_tls")));
			}
		}

	}

	/**
	 * Load a {@link ListPreference} from the account data.
	 * 
	 * @param preference
	 *            The {@link ListPreference} to set.
	 * @param key
	 *            The key of the property.
	 * @param defaultRes
	 *            A res id of the default value.
	 */
	private void loadListPreference(ListPreference preference, String key, int defaultRes)
	{
		// A null preference is accepted so callers can pass lookups that found nothing.
		if (preference == null)
		{
			return;
		}
		String value = accountManager.getUserData(account, key);
		// findIndexOfValue gives a negative index for a value not among the list's entry values,
		// and then the default resource string is shown; the stored user data is not changed here.
		preference.setValue((preference.findIndexOfValue(value) < 0) ? getString(defaultRes) : value);
	}

	/**
	 * Two kinds of periodic sync are managed: the regular one, scheduled with an empty extras
	 * bundle, and the long-term one, tagged sync_window=long_term and tied to the calendar
	 * authority. Intervals are parsed with Long.valueOf, so the interval lists' entry values have
	 * to be numeric strings.
	 */
	private void requestSyncs()
	{
		Bundle syncWindowBundle = new Bundle();
		syncWindowBundle.putString("sync_window", "regular");
		if (syncAuto.isChecked())
		{
			// Removes any periodic sync tagged sync_window=regular before scheduling the untagged
			// one, so only the untagged regular entry remains.
			SyncScheduler.cancelPeriodicSync(account, syncWindowBundle);
			SyncScheduler.schedulePeriodicSync(account, Long.valueOf(syncInterval.getValue()), new Bundle());
		}
		else
		{
			// With auto sync off, both the untagged and the tagged regular entries are cancelled.
			SyncScheduler.cancelPeriodicSync(account, new Bundle());
			SyncScheduler.cancelPeriodicSync(account, syncWindowBundle);
		}

		// The same bundle is reused, now carrying the long-term tag that scheduling and cancelling
		// both match on.
		syncWindowBundle.clear();
		syncWindowBundle.putString("sync_window", "long_term");
		// Long-term sync is scheduled only when auto sync is on and the long-term box exists, is
		// checked and is enabled; in every other case any existing long-term entry is cancelled.
		if (syncAuto.isChecked() && longTermSync != null && longTermSync.isChecked() && longTermSync.isEnabled())
		{
			SyncScheduler.schedulePeriodicSyncFor(account, Long.valueOf(longTermSyncInterval.getValue()), syncWindowBundle, CalendarContract.AUTHORITY);
		}
		else
		{
			SyncScheduler.cancelPeriodicSyncFor(account, syncWindowBundle, CalendarContract.AUTHORITY);
		}
	}

	/**
	 * Writes each present widget back to the account's user data and then calls requestSyncs, so
	 * the schedule matches what was just saved; keys of absent widgets keep their stored values.
	 */
	private void savePreferences()
	{
		if (account != null)
		{
			if (readOnly != null)
			{
				accountManager.setUserData(account, "RO", String.valueOf(readOnly.isChecked()));
			}
			accountManager.setUserData(account, "PERIODICSYNC", String.valueOf(syncAuto.isChecked()));
			if (syncOnDisplayOn != null)
			{
				accountManager.setUserData(account, "sync_on_display_on", String.valueOf(syncOnDisplayOn.isChecked()));
			}
			if (preemptiveAuth != null)
			{
				accountManager.setUserData(account, "PREEMPTIVEAUTH", String.valueOf(preemptiveAuth.isChecked()));
			}
			if (fakeIosUserAgent != null)
			{
				// Stores either the fixed user-agent string or an empty string, matching the exact
				// comparison in loadPreferences.
				accountManager.setUserData(account, "fake_user_agent", fakeIosUserAgent.isChecked() ? "iOS/5.0.1 (9A405) dataaccessd/1.0" : "");
			}
			if (enforceDtend != null)
			{
				accountManager.setUserData(account, "enforce_dtend", Boolean.toString(enforceDtend.isChecked()));
			}
			if (useCompatSyncMethod != null)
			{
				accountManager.setUserData(account, "use_compat_sync_method", Boolean.toString(useCompatSyncMethod.isChecked()));
			}
			if (syncEverythingRegular != null)
			{
				accountManager.setUserData(account, "sync_everything_regular", Boolean.toString(syncEverythingRegular.isChecked()));
			}
			if (syncEverythingLongTerm != null)
			{
				accountManager.setUserData(account, "sync_everything_long_term", Boolean.toString(syncEverythingLongTerm.isChecked()));
			}
			if (reportBrokenEvents != null)
			{
				accountManager.setUserData(account, "report_broken_events", Boolean.toString(reportBrokenEvents.isChecked()));
			}
			if (addAppleDefaultAlarms != null)
			{
				accountManager.setUserData(account, "add_apple_default_alarm", Boolean.toString(addAppleDefaultAlarms.isChecked()));
			}
			if (syncColorAndName != null)
			{
				accountManager.setUserData(account, "sync_color_and_name", Boolean.toString(syncColorAndName.isChecked()));
			}
			if (syncAttendees != null)
			{
				accountManager.setUserData(account, "sync_attendees", Boolean.toString(syncAttendees.isChecked()));
			}
			if (socketTimeout != null)
			{
				// The text is stored as typed; an empty value reads back as the default resource
				// on the next load.
				accountManager.setUserData(account, "socket_timeout", socketTimeout.getText());
			}
			if (enablePush != null)
			{
				accountManager.setUserData(account, "enable_push", Boolean.toString(enablePush.isChecked()));
			}

			// default 0x800001FF: all network types allowed
			int allowedServices = -2147483137;
			// Starts from the stored mask rather than from zero, so bits for networks whose
			// checkbox is absent from the layout keep their saved state.
			try
			{
				allowedServices = Integer.parseInt(accountManager.getUserData(account, "DATASERVICES"));
			}
			catch (NumberFormatException e)
			{
				// keep the default
			}

			if (syncOverCell != null)
			{
				// With the single cellular box, all five cellular bits are cleared and then set
				// together; e.g. from the default 0x800001FF, unchecking it gives 0x800001C8.
				int dataServicesMask = (0x01 | 0x02 | 0x04 | 0x10 | 0x20);

				allowedServices &= ~dataServicesMask;

				allowedServices |= (syncOverCell.isChecked() ? dataServicesMask : 0);
			}

			// Runs after the single cellular box, so when both kinds exist the per-type boxes
			// decide the 0x37 bits; e.g. with only 4G checked, 0x800001C8 becomes 0x800001E8.
			if (syncOver4G != null)
			{
				int allowedServices4G = (syncOver4G.isChecked() ? 0x20 : 0)
					| (syncOver3G.isChecked() ? 0x01 : 0)
					| (syncOverCdma.isChecked() ? 0x02 : 0)
					| (syncOverGprs.isChecked() ? 0x04 : 0)
					| (syncOverEdge.isChecked() ? 0x10 : 0);

				allowedServices &= ~0x37;

				allowedServices |= allowedServices4G;
			}

			// Each remaining network clears its own bit and sets it again only if its box is
			// checked, leaving all other bits as they were.
			if (syncOverBluetooth != null)
			{
				allowedServices &= ~0x40;
				allowedServices |= (syncOverBluetooth.isChecked() ? 0x40 : 0);
			}

			if (syncOverWimax != null)
			{
				allowedServices &= ~0x100;
				allowedServices |= (syncOverWimax.isChecked() ? 0x100 : 0);
			}

			if (syncOverLan != null)
			{
				allowedServices &= ~0x80;
				allowedServices |= (syncOverLan.isChecked() ? 0x80 : 0);
			}

			if (syncOverOther != null)
			{
				allowedServices &= ~0x80000000;
				// Allowing other networks sets the sign bit, so the saved decimal becomes
				// negative, and parseInt reads it back unchanged.
				allowedServices |= (syncOverOther.isChecked() ? 0x80000000 : 0);
			}

			if (syncOverWlan != null)
			{
				allowedServices &= ~0x08;
				allowedServices |= (syncOverWlan.isChecked() ? 0x08 : 0);
			}

			// Saved as a signed decimal string; e.g. the full default mask is written as
			// "-2147483137".
			accountManager.setUserData(account, "DATASERVICES", String.valueOf(allowedServices));

			if (syncRangePast != null)
			{
				accountManager.setUserData(account, "SYNCRANGEPAST", syncRangePast.getValue());
			}
			if (syncRangeFuture != null)
			{
				accountManager.setUserData(account, "SYNCRANGEFUTURE", syncRangeFuture.getValue());
			}
			accountManager.setUserData(account, "SYNCINTERVAL", syncInterval.getValue());
			if (longTermSync != null)
			{
				accountManager.setUserData(account, "long_term_sync", String.valueOf(longTermSync.isChecked()));
			}
			if (longTermSyncRangePast != null)
			{
				accountManager.setUserData(account, "long_term_sync_range_past", longTermSyncRangePast.getValue());
			}
			if (longTermSyncRangeFuture != null)
			{
				accountManager.setUserData(account, "long_term_sync_range_future", longTermSyncRangeFuture.getValue());
			}
			if (longTermSyncInterval != null)
			{
				accountManager.setUserData(account, "long_term_sync_interval", longTermSyncInterval.getValue());
			}
			if (honourBackgroundData != null)
			{
				accountManager.setUserData(account, "HONOURBACKGROUNDDATA", honourBackgroundData.getValue());
			}

			if (paranoidTls != null)
			{
				accountManager.setUserData(account, "paranoid_tls", String.valueOf(paranoidTls.isChecked()));
			}

			// Scheduling comes last so that it reflects the values just written.
			requestSyncs();
		}
	}

	/**
	 * One change listener, created with a reference to this activity, is shared by every
	 * preference that gets a listener in onCreate.
	 */
	private final Preference.OnPreferenceChangeListener preferenceChangeListener = new AccountPreferenceChangeListener(this);

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Has to come before any findPreference call, because lookups only search the inflated
		// screen.
		addPreferencesFromResource(XmlIds.account_preferences_settings);
		// Has to be set before loadPreferences, which reads everything through it.
		accountManager = AccountManager.get(this);
		readOnly = (CheckBoxPreference) findPreference("read_only");
		syncAuto = (CheckBoxPreference) findPreference("sync_auto");
		if (syncAuto != null)
		{
			syncAuto.setOnPreferenceChangeListener(preferenceChangeListener);
		}
		preemptiveAuth = (CheckBoxPreference) findPreference("use_preemptive_authentication");
		fakeIosUserAgent = (CheckBoxPreference) findPreference("fake_ios_user_agent");
		syncInterval = (ListPreference) findPreference("syncinterval");
		syncRangePast = (ListPreference) findPreference("sync_range_past");
		syncRangeFuture = (ListPreference) findPreference("sync_range_future");
		longTermSync = (CheckBoxPreference) findPreference("long_term_sync");
		longTermSyncInterval = (ListPreference) findPreference("long_term_sync_interval");
		longTermSyncRangePast = (ListPreference) findPreference("long_term_sync_range_past");
		longTermSyncRangeFuture = (ListPreference) findPreference("long_term_sync_range_future");
		honourBackgroundData = (ListPreference) findPreference("backgrounddata");

		syncOverCell = (CheckBoxPreference) findPreference("sync_over_cell");

		syncOver4G = (CheckBoxPreference) findPreference("sync_over_4G");
		syncOver3G = (CheckBoxPreference) findPreference("sync_over_3G");
		syncOverCdma = (CheckBoxPreference) findPreference("sync_over_CDMA");
		syncOverGprs = (CheckBoxPreference) findPreference("sync_over_GPRS");
		syncOverEdge = (CheckBoxPreference) findPreference("sync_over_EDGE");
		syncOverWlan = (CheckBoxPreference) findPreference("sync_over_WLAN");
		syncOverBluetooth = (CheckBoxPreference) findPreference("sync_over_BT");
		syncOverLan = (CheckBoxPreference) findPreference("sync_over_LAN");
		syncOverWimax = (CheckBoxPreference) findPreference("sync_over_WIMAX");
		syncOverOther = (CheckBoxPreference) findPreference("sync_over_other");

		syncEverythingRegular = (CheckBoxPreference) findPreference("sync_everything_regular");
		syncEverythingLongTerm = (CheckBoxPreference) findPreference("sync_everything_long_term");
		addAppleDefaultAlarms = (CheckBoxPreference) findPreference("add_apple_default_alarms");
		syncAttendees = (CheckBoxPreference) findPreference("sync_attendees");
		enforceDtend = (CheckBoxPreference) findPreference("enforce_dtend");
		reportBrokenEvents = (CheckBoxPreference) findPreference("report_broken_events");
		syncOnDisplayOn = (CheckBoxPreference) findPreference("sync_on_display_on");
		socketTimeout = (EditTextPreference) findPreference("socket_timeout");
		useCompatSyncMethod = (CheckBoxPreference) findPreference("use_compat_sync_method");
		syncColorAndName = (CheckBoxPreference) findPreference("sync_color_and_name");
		enablePush = (CheckBoxPreference) findPreference("enable_push");
		paranoidTls = (CheckBoxPreference) findPreference("paranoid_tls");

		// Without this extra, the title stays unchanged and load and save do nothing.
		account = getIntent().getParcelableExtra("account");
		if (account != null)
		{
			setTitle(getString(StringResources.sync_settings_for) + " " + account.name);
		}
		// Push stays visible if the resource flag allows enabling it, or if push is already on in
		// the private "push_prefs" store, so an enabled push setting remains reachable.
		if (enablePush != null
			// Check if enabling push is allowed at all.
			&& !Boolean.parseBoolean(getString(StringResources.enable_push))
			// Check if push is already enabled.
			&& !getSharedPreferences("push_prefs", Context.MODE_PRIVATE).getBoolean("enable_push", false))
		{
			// not allowed to set, not enabled -> do not show settings.
			PreferenceScreen screen = (PreferenceScreen) findPreference("advanced_options");
			if (screen != null)
			{
				// Nulling the field makes loadPreferences and savePreferences skip the enable_push
				// key; if the "advanced_options" screen is missing, the field stays set and push
				// keeps being loaded and saved.
				screen.removePreference(enablePush);
				enablePush = null;
			}
		}

		// Values are loaded before the summaries are set, so each summary shows the entry for the
		// stored value rather than the layout default.
		loadPreferences();

		if (socketTimeout != null)
		{
			socketTimeout.setOnPreferenceChangeListener(preferenceChangeListener);
			socketTimeout.setSummary(socketTimeout.getText());
		}
		if (readOnly != null)
		{
			readOnly.setOnPreferenceChangeListener(preferenceChangeListener);
		}
		syncInterval.setOnPreferenceChangeListener(preferenceChangeListener);
		syncInterval.setSummary(syncInterval.getEntry());
		if (syncRangePast != null)
		{
			syncRangePast.setOnPreferenceChangeListener(preferenceChangeListener);
			syncRangePast.setSummary(syncRangePast.getEntry());
		}
		if (syncRangeFuture != null)
		{
			syncRangeFuture.setOnPreferenceChangeListener(preferenceChangeListener);
			syncRangeFuture.setSummary(syncRangeFuture.getEntry());
		}
		if (longTermSyncInterval != null)
		{
			longTermSyncInterval.setOnPreferenceChangeListener(preferenceChangeListener);
			longTermSyncInterval.setSummary(longTermSyncInterval.getEntry());
		}
		if (longTermSyncRangePast != null)
		{
			longTermSyncRangePast.setOnPreferenceChangeListener(preferenceChangeListener);
			longTermSyncRangePast.setSummary(longTermSyncRangePast.getEntry());
		}
		if (longTermSyncRangeFuture != null)
		{
			longTermSyncRangeFuture.setOnPreferenceChangeListener(preferenceChangeListener);
			longTermSyncRangeFuture.setSummary(longTermSyncRangeFuture.getEntry());
		}
		if (honourBackgroundData != null)
		{
			honourBackgroundData.setOnPreferenceChangeListener(preferenceChangeListener);
			honourBackgroundData.setSummary(honourBackgroundData.getEntry());
		}
	}

	@Override
	public void onDestroy()
	{
		// Saves and reschedules before the superclass teardown, while the preference widgets still
		// hold the user's values.
		savePreferences();
		super.onDestroy();
	}
}
