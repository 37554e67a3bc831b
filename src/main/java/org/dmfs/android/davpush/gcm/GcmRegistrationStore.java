package org.dmfs.android.davpush.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dmfs.android.davpush.Availability;

/**
 * <p>
 * A class to manage the GCM sender IDs and the corresponding registration ID of a dav push transport.
 * </p>
 * <p>
 * Sender IDs are added with {@link #addSenderId(String)} and removed with {@link #removeSenderId(String)}. Adding a new sender ID or removing the last instance of a sender ID clears the cached registration ID, i.e. it has to be registered during the next call of <code>getRegistrationId()</code>.
 * </p>
 * <p>
 * The registration ID is stored along with the app version. If the version doesn't match, a new registration ID is registered.
 * </p>
 * 
 * 
 */
public class GcmRegistrationStore implements Availability
{
	/**
	 * These three keys share the preferences file opened by openPreferences().
	 */
	private final static String SENDER_IDS_KEY = "gcm_sender_ids";
	private final static String REGISTRATION_ID_KEY = "gcm_registration_id";
	private final static String REGISTRATION_ID_VERSION_KEY = "gcm_registration_id_app_version";

	/**
	 * Only the first Context passed to getInstance is kept; later calls get the same instance
	 * regardless of their context.
	 */
	private static GcmRegistrationStore instance;

	private final SharedPreferences preferences;

	private final Context context;


	public GcmRegistrationStore(Context context)
	{
		this.context = context;
		preferences = openPreferences(context);
	}


	/**
	 * Registers with GCM for push notifications and stores the registration id.
	 * 
	 * @return The registration ID as string or <code>null</code> if it could not be obtained.
	 */
	private static String registerGcm(Context context, SharedPreferences preferences, String sender)
	{
		try
		{
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			String registrationId = gcm.register(sender);

			// A null ID is not stored, so the next call tries to register again.
			if (registrationId != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(REGISTRATION_ID_KEY, registrationId);
				// The ID is stored together with the current app version, so an app update
				// invalidates it in getOrRegisterId.
				editor.putInt(REGISTRATION_ID_VERSION_KEY, getAppVersion(context));
				editor.commit();
			}

			return registrationId;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// TODO: register with exponential back-off?
			return null;
		}
	}


	/**
	 * Joins the given list of strings with commas.
	 * 
	 * @param items
	 *            A {@link List} of strings.
	 * @return A {@link String} of comma-separated strings.
	 */
	private static String join(List<String> items)
	{
		// Sorting in place makes the stored string independent of the order in which sender IDs
		// were added. For example, [b, a] becomes "a,b".
		Collections.sort(items);

		StringBuilder sb = new StringBuilder(items.size() * 16);
		boolean first = true;
		for (String str : items)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				sb.append(',');
			}
			sb.append(str);
		}
		return sb.toString();
	}


	/**
	 * Returns the single instance of {@link GcmRegistrationStore}.
	 * 
	 * @return The {@link GcmRegistrationStore} instance.
	 */
	public synchronized static GcmRegistrationStore getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GcmRegistrationStore(context);
		}
		return instance;
	}


	/**
	 * Gets the current app version.
	 * 
	 * @return The app version or 0 if the version couldn't be obtained from the {@link PackageManager}.
	 */
	private static int getAppVersion(Context context)
	{
		try
		{
			// The flags value 0 asks for the plain package info only; just the versionCode is
			// used.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException nnfe)
		{
			return 0;
		}
	}


	/**
	 * Gets the current GCM registration ID from the cache, if possible or registers a new ID.
	 * 
	 * @param preferences
	 *            A {@link SharedPreferences} object to persist the registration id.
	 * @return The registration ID or <code>null</code> if it can't be obtained at the moment.
	 */
	private static String getOrRegisterId(Context context, SharedPreferences preferences, String senderIds)
	{
		// check if there is a registration id for the current app version
		if (preferences.getInt(REGISTRATION_ID_VERSION_KEY, -1) == getAppVersion(context))
		{
			// A cached ID is only reused when the stored version matches. An unset version reads
			// as -1 and so always forces a new registration.
			String oldId = preferences.getString(REGISTRATION_ID_KEY, null);
			if (oldId != null)
			{
				return oldId;
			}
		}

		return registerGcm(context, preferences, senderIds);
	}


	/**
	 * Opens the push preferences.
	 */
	private static SharedPreferences openPreferences(Context context)
	{
		return context.getSharedPreferences(context.getPackageName() + "_gcm_push_preferences",
			Context.MODE_PRIVATE);
	}


	/**
	 * Splits the given string into it's parts. The {@link String} is considered to be a sequence of comma-separated values.
	 * 
	 * @param s
	 *            The string to split.
	 * @return A {@link List}.
	 */
	private static List<String> splitSenderIds(String s)
	{
		// Returns a growable empty list, because addSenderId appends to the result.
		if (s == null || s.length() == 0)
		{
			return new ArrayList<String>(8);
		}
		String[] array = s.split(",");
		List<String> list = new ArrayList<String>(array.length);
		for (String sub : array)
		{
			list.add(sub);
		}
		return list;
	}


	@Override
	public boolean isActive()
	{
		// a result of 0 means Google Play services are available
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0;
	}


	/**
	 * Adds a sender ID to the list of sender IDs. If the sender ID wasn't in the list before, the cached registration ID is cleared.
	 * 
	 * @param senderId
	 *            The sender ID to add.
	 * @return <code>true</code> if the sender ID was newly added, <code>false</code> if it was already registered.
	 */
	public boolean addSenderId(String senderId)
	{
		if (TextUtils.isEmpty(senderId))
		{
			return false;
		}
		String currentSenders = preferences.getString(SENDER_IDS_KEY, null);
		List<String> senders = splitSenderIds(currentSenders);

		// Duplicates are still appended, so the list counts instances. removeSenderId takes away
		// one instance at a time.
		boolean added = !senders.contains(senderId);

		senders.add(senderId);
		String newSenderIds = join(senders);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SENDER_IDS_KEY, newSenderIds);
		// A new sender ID requires a new registration, so the cached ID is dropped.
		if (added)
		{
			editor.remove(REGISTRATION_ID_KEY);
		}
		// apply() writes asynchronously; older platforms fall back to the blocking commit().
		if (Build.VERSION.SDK_INT >= 14)
		{
			editor.apply();
		}
		else
		{
			editor.commit();
		}
		return added;
	}


	/**
	 * Returns a (possibly newly requested) GCM registration ID, or <code>null</code> if it is not available at the moment.
	 * 
	 * @return The GCM registration id or <code>null</code> if there are no sender IDs or registration failed.
	 */
	public String getRegistrationId()
	{
		// the registration covers all sender IDs
		String registrationId = preferences.getString(SENDER_IDS_KEY, null);
		// With no sender IDs stored there is nothing to register for, so null is returned.
		if (TextUtils.isEmpty(registrationId))
		{
			return null;
		}
		// The whole comma-joined sender ID string is passed as the sender for the registration.
		return getOrRegisterId(context, preferences, registrationId);
	}


	/**
	 * Removes a sender ID from the list of sender IDs. If this was the last instance of the sender ID, the cached registration ID is cleared.
	 * 
	 * @param senderId
	 *            The sender ID to remove.
	 * @return <code>true</code> if this was actually the last instance of the sender ID, otherwise <code>false</code>.
	 */
	public boolean removeSenderId(String senderId)
	{
		// Empty or null IDs are ignored and report false.
		if (TextUtils.isEmpty(senderId))
		{
			return false;
		}
		String currentSenders = preferences.getString(SENDER_IDS_KEY, null);
		List<String> senders = splitSenderIds(currentSenders);

		// true only if an instance was removed and no other instance of the same ID is left. For
		// example, removing "a" from "a,a,b" leaves "a,b" and returns false.
		boolean removed = senders.remove(senderId) && !senders.contains(senderId);

		String newSenderIds = join(senders);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SENDER_IDS_KEY, newSenderIds);
		// The registration ID is cleared only when the sender ID is gone entirely.
		if (removed)
		{
			editor.remove(REGISTRATION_ID_KEY);
		}
		if (Build.VERSION.SDK_INT >= 14)
		{
			editor.apply();
		}
		else
		{
			editor.commit();
		}
		return removed;
	}
}
