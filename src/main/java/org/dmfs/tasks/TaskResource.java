package org.dmfs.tasks;

import android.database.Cursor;
import android.text.TextUtils;

import app.sync.log.Log2;
import app.visit.CancelFlag;
import app.visit.EntityContainer;
import h.a.x.entity.Item;
import h.a.x.entity.event.ActiveItem;
import h.a.x.entity.event.ParentItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * The local side of one iCalendar resource of a task list: a task and its exceptions, which share the resource URL in their sync
 * id.
 */
public class TaskResource implements ParentItem, EntityContainer, TaskEntityContainer
{
	private final TaskSource store;
	private final long listId;
	private final ArrayList<TaskEntity> entries = new ArrayList<TaskEntity>();
	private long rowId = -1;
	private String source;
	private String eTag;
	/**
	 * 1 synced, 2 new, 3 changed, 4 deleted, 6 built from a remote resource.
	 */
	private int state;
	private boolean loaded;
	private boolean removing;


	/**
	 * The resource of the task in the given row of a list scan.
	 */
	public TaskResource(Cursor cursor, TaskSource store, long listId)
	{
		this.store = store;
		this.listId = listId;
		readValuesFromCursor(cursor);
	}


	/**
	 * A new resource that takes the tasks of a remote resource.
	 */
	public TaskResource(Item item, TaskSource store, long listId) throws Exception
	{
		this.store = store;
		this.listId = listId;
		this.state = 6;
		// nothing is stored yet
		this.loaded = true;
		attach(item);
	}


	@Override
	public void readValuesFromCursor(Cursor cursor)
	{
		rowId = cursor.getLong(cursor.getColumnIndex("_id"));
		source = cursor.getString(cursor.getColumnIndex("_sync_id"));
		if (TextUtils.isEmpty(source))
		{
			// an exception without its master in the list
			source = cursor.getString(cursor.getColumnIndex("original_instance_sync_id"));
		}
		eTag = cursor.getString(cursor.getColumnIndex("sync_version"));
		boolean deleted = cursor.getInt(cursor.getColumnIndex("_deleted")) != 0;
		boolean dirty = cursor.getInt(cursor.getColumnIndex("_dirty")) != 0 || store.hasPendingChanges(listId, rowId);
		state = deleted ? 4 : TextUtils.isEmpty(source) ? 2 : dirty ? 3 : 1;
	}


	/**
	 * Adds a stored task of this resource.
	 */
	@Override
	public void loadFromCursor(Cursor cursor)
	{
		entries.add(new TaskEntity(cursor, store));
	}


	private void loadEntities()
	{
		if (!loaded)
		{
			loaded = store.queryTaskById(rowId, this) && store.forEachInstanceOf(rowId, this);
		}
	}


	@Override
	public String key()
	{
		return eTag;
	}


	@Override
	public String findValue(String key)
	{
		return eTag;
	}


	@Override
	public boolean hasFlag(int flag)
	{
		return (flag & 0x2) == flag;
	}


	@Override
	public boolean matches(Item other) throws Exception
	{
		return other instanceof ParentItem && TextUtils.equals(describe(), other.describe());
	}


	@Override
	public int size2()
	{
		return state;
	}


	/**
	 * Replaces the tasks of this resource by those of the given remote resource.
	 */
	@Override
	public void attach(Item item) throws Exception
	{
		if (!(item instanceof ParentItem))
		{
			throw new IOException("incompatible syncclass");
		}
		for (TaskEntity entry : getEntities())
		{
			entry.markRemoved();
		}
		for (Item child : ((ParentItem) item).getChildren())
		{
			nextEntity(child);
		}
		source = item.describe();
		eTag = item.key();
	}


	@Override
	public boolean isValid()
	{
		return false;
	}


	@Override
	public boolean isRelatedTo(Item other) throws Exception
	{
		return state == 1 && matches(other) && TextUtils.equals(eTag, other.key());
	}


	@Override
	public String describe()
	{
		return source;
	}


	@Override
	public String getDescription()
	{
		return source;
	}


	/**
	 * Tasks keep no UID of their own, so the UID a new remote resource got is not stored.
	 */
	@Override
	public void setLabel(String value)
	{
	}


	@Override
	public Set<Item> getChildren()
	{
		return new HashSet<Item>(Arrays.asList(getEntities()));
	}


	@Override
	public TaskEntity[] getEntities()
	{
		loadEntities();
		return entries.toArray(new TaskEntity[entries.size()]);
	}


	@Override
	public Item nextEntity(Item item) throws Exception
	{
		if (!(item instanceof ActiveItem))
		{
			return null;
		}
		TaskEntity entity = new TaskEntity(item, store);
		entries.add(entity);
		return entity;
	}


	@Override
	public Item previousEntity(Item item) throws Exception
	{
		for (TaskEntity entry : getEntities())
		{
			if (entry.matches(item))
			{
				return entry;
			}
		}
		return null;
	}


	@Override
	public boolean hasEntity(int feature)
	{
		return (feature & 0x9) == feature;
	}


	@Override
	public void addEntities(List<Item> items)
	{
	}


	@Override
	public void removeEntity(Item item)
	{
		if (entries.contains(item))
		{
			((TaskEntity) item).markRemoved();
		}
	}


	/**
	 * Takes the URL and ETag the server gave this resource.
	 */
	@Override
	public void writeEntry(String url, String eTag) throws IOException
	{
		if (!TextUtils.equals(this.eTag, eTag))
		{
			this.source = url;
			this.eTag = eTag;
			for (TaskEntity entry : entries)
			{
				entry.writeEntry(url, eTag);
			}
		}
	}


	public void remove()
	{
		removing = true;
		for (TaskEntity entry : getEntities())
		{
			entry.markRemoved();
		}
		Log2.debug("org.dmfs.tasks.TaskResource", "removing " + source);
	}


	@Override
	public boolean run(CancelFlag flag) throws Exception
	{
		boolean changed = removing;
		removing = false;
		for (TaskEntity entry : entries)
		{
			changed |= entry.run(flag);
		}
		return changed;
	}
}
