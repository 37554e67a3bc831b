/*
 * Turns source items, raw contacts and contact groups into sync entities and keeps them all in one
 * map keyed by their description. A raw contact becomes a ContactSyncEntity and a group becomes a
 * ContactGroup. Entities come either from nextEntity or from the lazy load in getEntities, which
 * gets rows back through onRawContact and loadGroup. run then runs each entity and flushes the
 * manager's batches before the group callback.
 */
package contacts.groups;

import android.database.Cursor;
import android.text.TextUtils;

import app.visit.CancelFlag;
import app.visit.EntityContainer;
import h.a.x.entity.Item;
import app.visit.entity.property.ContainerItem;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A synchronization source for contacts and contact groups.
 */
public class ContactsSource implements EntityContainer, CursorVisitor, GroupCursorHandler
{

	/**
	 * Key is describe(), or toString() when that is empty. A second entity with the same key
	 * replaces the first.
	 */
	private final Map<String, Item> sourcesByKey = new HashMap<String, Item>();

	private final ContactsManager manager;

	private final GroupCategories callback;


	public ContactsSource(ContactsManager manager, GroupCategories callback)
	{
		this.manager = manager;
		this.callback = callback;
	}


	@Override
	public boolean hasEntity(int state)
	{
		// True only when state has no bits outside mask 0x43. For example, 0x01 gives 0x01 and is
		// true, 0x04 gives 0 and is false, and 0 is true.
		return (state & 0x43) == state;
	}


	@Override
	public void removeEntity(Item entity)
	{
		// containsValue scans the whole map, so foreign entities are ignored. A contact is marked
		// deleted, but a group is only marked dirty.
		if (sourcesByKey.containsValue(entity))
		{
			if (entity instanceof ContactSyncEntity)
			{
				((ContactSyncEntity) entity).markDeleted();
			}
			else if (entity instanceof ContactGroup)
			{
				((ContactGroup) entity).markDirty();
			}
		}
	}


	@Override
	public void addEntities(List<Item> events)
	{
	}


	@Override
	public boolean run(CancelFlag cancel) throws IOException
	{
		// starts as true, so the flush always runs
		boolean someDirty = true;
		// Entities of any other type are skipped and do not change someDirty.
		for (Item item : sourcesByKey.values())
		{
			boolean dirty = false;
			if (item instanceof ContactSyncEntity)
			{
				dirty = ((ContactSyncEntity) item).run(cancel);
			}
			else if (item instanceof ContactGroup)
			{
				dirty = ((ContactGroup) item).run(cancel);
			}
			else
			{
				continue;
			}

			someDirty |= dirty;
		}

		if (someDirty)
		{

			// The manager's pending and current batches run before the group callback flushes.
			manager.flushAll();
			callback.flush();
		}
		return someDirty;
	}


	@Override
	public String getDescription()
	{
		return "org.dmfs.contacts.ContactsSource";
	}


	@Override
	public Item nextEntity(Item sourceItem) throws Exception
	{
		if (!(sourceItem instanceof ContainerItem))
		{
			throw new Exception("Incompatible Source Entity: " + sourceItem.getClass().getName());
		}
		Item item;
		// Folders become groups bound to the callback; any other item becomes a contact bound to
		// the manager.
		if (!((ContainerItem) sourceItem).isFolder())
		{
			String desc;
			item = new ContactSyncEntity(sourceItem, manager);
			desc = sourceItem.describe();
			if (TextUtils.isEmpty(desc))
			{
				desc = sourceItem.toString();
			}
			sourcesByKey.put(desc, item);
		}
		else
		{
			String desc;
			item = new ContactGroup(sourceItem, callback);
			desc = sourceItem.describe();
			if (TextUtils.isEmpty(desc))
			{
				desc = sourceItem.toString();
			}
			sourcesByKey.put(desc, item);
		}

		return item;
	}


	@Override
	public Item previousEntity(Item oldItem) throws Exception
	{
		// Looks up by describe() only and returns null when nothing is stored under that key.
		return sourcesByKey.get(oldItem.describe());
	}


	@Override
	public Item[] getEntities()
	{
		// Loads only while the map is empty. Once nextEntity or an earlier load has added
		// anything, stored entities are returned as they are.
		if (sourcesByKey.size() == 0)
		{
			// Query contacts
			manager.forEachRawContact(this);
			callback.forEachGroup(this);
		}
		return sourcesByKey.values().toArray(new Item[sourcesByKey.size()]);
	}


	@Override
	public String key()
	{
		return null;
	}


	@Override
	public void onRawContact(Cursor cursor)
	{
		// The manager only passes rows whose sync2 is neither null nor empty.
		ContactSyncEntity item = new ContactSyncEntity(cursor, manager);
		String desc = item.describe();
		if (TextUtils.isEmpty(desc))
		{
			desc = item.toString();
		}
		sourcesByKey.put(desc, item);
	}


	@Override
	public void loadGroup(Cursor cursor)
	{
		try
		{
			ContactGroup group = new ContactGroup(cursor, callback);
			String key = group.describe();
			if (TextUtils.isEmpty(key))
			{
				// we need a key for local groups
				key = group.toString();
			}
			sourcesByKey.put(key, group);
		}
		catch (Exception e1)
		{
			// A group whose construction fails is logged and left out of the map.
			e1.printStackTrace();
		}
	}


	@Override
	public void loadMember(Cursor cursor)
	{
		// noop
	}


	@Override
	public void writeEntry(String key, String email)
	{
	}


	@Override
	public void onData(Cursor cursor)
	{
		// noop here
	}
}
