package contacts.groups;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.Settings;

import org.dmfs.contacts.providers.AuthorityUris;
import org.dmfs.contacts.providers.PendingMembershipUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact groups of an account: groups that stand for vCard categories (SYNC3 "categories") and groups that come from group vCards,
 * whose members wait in the pending-membership provider until their contact exists.
 */
public class GroupCategories implements ContactLookup
{
	private final static String[] GROUP_PROJECTION = { Groups._ID, Groups.SOURCE_ID, Groups.SYNC1, Groups.SYNC2, Groups.SYNC3, Groups.DIRTY,
		Groups.DELETED, Groups.TITLE };

	private final static String[] MEMBER_PROJECTION = { Data._ID, Data.MIMETYPE, GroupMembership.RAW_CONTACT_ID, GroupMembership.GROUP_ROW_ID,
		Data.SYNC3, Data.SYNC4 };

	/**
	 * The instance created last.
	 */
	private static GroupCategories instance;

	/**
	 * Title and group type (SYNC3) of each group of the account prepared last, by row id.
	 */
	private static Map<Long, String[]> groups = new HashMap<Long, String[]>();

	private final String accountName;
	private final String accountType;
	private final ContentResolver resolver;
	private final AuthorityUris pendingMemberships;
	private final Uri groupsUri;
	private final BatchOperations batch;
	private final BatchOperations membershipBatch;

	/**
	 * The editors handed out since the last flush.
	 */
	private final List<ContactGroupEditor> editors = new ArrayList<ContactGroupEditor>();


	public GroupCategories(Context context, String accountName, String accountType)
	{
		this.accountName = accountName;
		this.accountType = accountType;
		resolver = context.getContentResolver();
		pendingMemberships = PendingMembershipUris.getInstance(context);
		groupsUri = syncAdapterUri(Groups.CONTENT_URI, accountName, accountType);
		batch = new BatchOperations(resolver, ContactsContract.AUTHORITY);
		membershipBatch = new BatchOperations(resolver, pendingMemberships.authority);
		instance = this;
	}


	private static Uri syncAdapterUri(Uri uri, String accountName, String accountType)
	{
		return uri.buildUpon().appendQueryParameter(Groups.ACCOUNT_NAME, accountName).appendQueryParameter(Groups.ACCOUNT_TYPE, accountType)
			.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
	}


	/**
	 * Makes the contacts of an account that uses groups visible even when they are in no group.
	 */
	public static void activateProvider(ContentResolver resolver, String groupType, String accountType, String accountName)
	{
		ContentValues values = new ContentValues(3);
		values.put(Settings.ACCOUNT_NAME, accountName);
		values.put(Settings.ACCOUNT_TYPE, accountType);
		values.put(Settings.UNGROUPED_VISIBLE, 1);
		resolver.insert(Settings.CONTENT_URI, values);
	}


	/**
	 * Loads the groups of the given account, see {@link #getCategory(long, String)}.
	 */
	public static synchronized void prepareAccount(Context context, String accountName, String accountType)
	{
		groups.clear();
		Cursor c = context.getContentResolver().query(syncAdapterUri(Groups.CONTENT_URI, accountName, accountType),
			new String[] { Groups._ID, Groups.TITLE, Groups.SYNC3 }, Groups.DELETED + "=0", null, null);
		if (c == null)
		{
			return;
		}
		try
		{
			while (c.moveToNext())
			{
				groups.put(c.getLong(0), new String[] { c.getString(1), c.getString(2) });
			}
		}
		finally
		{
			c.close();
		}
	}


	public static GroupCategories instance()
	{
		return instance;
	}


	/**
	 * Returns the title of the group with the given row id if it's a group of the given type, <code>null</code> otherwise.
	 */
	public static synchronized String getCategory(long groupRowId, String type)
	{
		String[] group = groups.get(groupRowId);
		return group != null && type.equals(group[1]) ? group[0] : null;
	}


	/**
	 * Returns the row id of the group of the given type and title (ignoring case), creating the group if there is none.
	 * 
	 * @throws IllegalStateException
	 *             if the group could not be created.
	 */
	public long getGroupId(String category, String type)
	{
		synchronized (GroupCategories.class)
		{
			for (Map.Entry<Long, String[]> group : groups.entrySet())
			{
				if (type.equals(group.getValue()[1]) && category.equalsIgnoreCase(group.getValue()[0]))
				{
					return group.getKey();
				}
			}
			ContentValues values = new ContentValues(5);
			values.put(Groups.ACCOUNT_NAME, accountName);
			values.put(Groups.ACCOUNT_TYPE, accountType);
			values.put(Groups.TITLE, category);
			values.put(Groups.SYNC3, type);
			values.put(Groups.GROUP_VISIBLE, 1);
			Uri group = resolver.insert(groupsUri, values);
			if (group == null)
			{
				throw new IllegalStateException("can't create group " + category);
			}
			groups.put(ContentUris.parseId(group), new String[] { category, type });
			return ContentUris.parseId(group);
		}
	}


	/**
	 * Passes every group of the account that is not a category to the handler.
	 */
	public void forEachGroup(GroupCursorHandler handler)
	{
		Cursor c = resolver.query(groupsUri, GROUP_PROJECTION, Groups.SYNC3 + " IS NULL OR " + Groups.SYNC3 + "!=?", new String[] { "categories" },
			null);
		if (c == null)
		{
			return;
		}
		try
		{
			while (c.moveToNext())
			{
				handler.loadGroup(c);
			}
		}
		finally
		{
			c.close();
		}
	}


	private ContactGroupEditor editor(ContactGroupEditor editor)
	{
		editor.setProvider(pendingMemberships);
		editors.add(editor);
		return editor;
	}


	@Override
	public ContactGroupEditor queryAll()
	{
		return editor(new ContactGroupEditor(accountName, accountType, batch, membershipBatch));
	}


	@Override
	public ContactGroupEditor queryById(long id)
	{
		return editor(new ContactGroupEditor(accountName, accountType, id, batch, membershipBatch));
	}


	@Override
	public ContactGroupEditor queryByName(String name)
	{
		return editor(new ContactGroupEditor(accountName, accountType, name, batch, membershipBatch));
	}


	/**
	 * Passes the memberships and the pending memberships of the given group to the handler.
	 * 
	 * @return whether there were any.
	 */
	@Override
	public boolean applyChange(long id, GroupCursorHandler handler)
	{
		String[] groupId = { Long.toString(id) };
		boolean found = loadMembers(resolver.query(syncAdapterUri(Data.CONTENT_URI, accountName, accountType), MEMBER_PROJECTION, Data.MIMETYPE
			+ "=? AND " + GroupMembership.GROUP_ROW_ID + "=?", new String[] { GroupMembership.CONTENT_ITEM_TYPE, groupId[0] }, null), handler);
		return loadMembers(resolver.query(pendingMemberships.getUri("pending_memberships"), new String[] { "group_id", "contact_uid" }, "group_id=?",
			groupId, null), handler) || found;
	}


	private static boolean loadMembers(Cursor c, GroupCursorHandler handler)
	{
		boolean found = false;
		if (c != null)
		{
			try
			{
				while (c.moveToNext())
				{
					handler.loadMember(c);
					found = true;
				}
			}
			finally
			{
				c.close();
			}
		}
		return found;
	}


	/**
	 * Writes the group changes, then the members of new groups and the other membership changes.
	 */
	public void flush()
	{
		batch.execute();
		for (ContactGroupEditor editor : editors)
		{
			editor.commitMembers(membershipBatch);
		}
		editors.clear();
		membershipBatch.execute();
	}


	/**
	 * Writes all changes and adds the waiting members whose contacts exist by now to their groups.
	 */
	public void commit()
	{
		flush();
		resolver.query(pendingMemberships.getUri("trigger_flush"), null, null, null, null);
	}
}
