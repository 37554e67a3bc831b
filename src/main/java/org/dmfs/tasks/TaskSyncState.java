package org.dmfs.tasks;

import android.database.Cursor;

import app.visit.CancelFlag;
import app.visit.EntityContainer;
import h.a.x.entity.Item;
import h.a.x.entity.event.ParentItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The local side of the sync of one task list: its resources, keyed by URL.
 */
public class TaskSyncState implements EntityContainer, TaskEntityContainer
{
	private final Map<String, TaskResource> entities = new HashMap<String, TaskResource>();
	private final TaskListStore store;
	private final long listId;
	private boolean loaded;


	public TaskSyncState(TaskListStore store, long listId)
	{
		this.store = store;
		this.listId = listId;
		// new tasks join this list
		store.setCurrentTime(listId);
	}


	/**
	 * Adds the resource of a task found by the list scan.
	 */
	@Override
	public void loadFromCursor(Cursor cursor)
	{
		put(new TaskResource(cursor, store, listId));
	}


	@Override
	public void readValuesFromCursor(Cursor cursor)
	{
		// the list itself has no values to read
	}


	private TaskResource put(TaskResource resource)
	{
		// resources without a URL are new and keyed by themselves
		entities.put(resource.describe() != null ? resource.describe() : resource.toString(), resource);
		return resource;
	}


	@Override
	public Item[] getEntities()
	{
		if (!loaded)
		{
			store.processListTasks(listId, this);
			loaded = true;
		}
		return entities.values().toArray(new Item[entities.size()]);
	}


	@Override
	public Item previousEntity(Item item) throws Exception
	{
		getEntities();
		return item.describe() == null ? null : entities.get(item.describe());
	}


	@Override
	public Item nextEntity(Item item) throws Exception
	{
		if (!(item instanceof ParentItem))
		{
			throw new Exception("Incompatible Source Entity");
		}
		return put(new TaskResource(item, store, listId));
	}


	@Override
	public void removeEntity(Item item)
	{
		if (entities.containsValue(item))
		{
			((TaskResource) item).remove();
		}
	}


	@Override
	public boolean hasEntity(int feature)
	{
		return (feature & 0x43) == feature;
	}


	@Override
	public boolean run(CancelFlag flag) throws Exception
	{
		boolean changed = false;
		for (TaskResource resource : entities.values())
		{
			changed |= resource.run(flag);
		}
		// the operations of all tasks go out together
		store.applyBatches();
		return changed;
	}


	@Override
	public String key()
	{
		return null;
	}


	@Override
	public String getDescription()
	{
		return "org.dmfs.tasks.TaskSyncState";
	}


	@Override
	public void writeEntry(String url, String eTag)
	{
	}


	@Override
	public void addEntities(List<Item> items)
	{
	}
}
