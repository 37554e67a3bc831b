/*
 * Abstract base for one calendar component that collects its properties as typed items in a single
 * list. Each add method wraps a name and a value in the matching entity class and appends it, so
 * properties keep the order they were added in. Subclasses supply the time zone id, expiry test,
 * state reset and uid handling that VCalendarAdapter drives. The container methods required by the
 * interfaces do nothing here and return null or false.
 */
package calendar.sync;

import android.text.format.Time;

import app.calendar.entity.FlagEntityImpl;
import app.calendar.entity.SingleTimeEntity;
import app.calendar.entity.SyncItem;
import app.calendar.entity.TimeListEntity;
import app.calendar.entity.VersionedKeyEntity;

import app.visit.CancelFlag;
import app.visit.EntityContainer;

import h.a.x.entity.Item;

import norvavo.parser.exceptions.VCardException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the base class for VEventAdapter and VTodoAdapter.<br>
 * All properties are stored in a child list.
 */

abstract public class CalendarEntry implements EntityContainer, Item
{
    /**
     * Read by VCalendarAdapter.loadCalendar on the non-expired entry. When it is true, every
     * expired entry gets its recurrence id fixed.
     */
    public boolean modified;

    /**
     * VCalendarAdapter.loadCalendar takes the calendar uid from here: from the last non-expired
     * entry, or from the first entry if none is non-expired.
     */
    public String uid;

    /**
     * The property list
     */
    final List<Item> properties = new ArrayList<Item>();

    /**
     * Names are not merged. Each call appends a new item, even when an item with the same name is
     * already in the list.
     */
    public void addInt(String name, int value)
    {
        Item item = new VersionedKeyEntity(name, value);
        properties.add(item);
    }

    public void addTime(String entityName, Time value)
    {
        Item item = new SingleTimeEntity(entityName, value);
        properties.add(item);
    }

    public void addTimes(String entityName, List<Time> value)
    {
        Item item = new TimeListEntity(entityName, value);
        properties.add(item);
    }

    public void addString(String entityName, String value)
    {
        Item item = new SyncItem(entityName, value);
        properties.add(item);
    }

    public void addBoolean(String entityName, boolean value)
    {
        Item item = new FlagEntityImpl(entityName, value);
        properties.add(item);
    }

    /**
     * VCalendarAdapter.run looks up each non-empty id to embed a VTIMEZONE when committing. A null
     * id is skipped without a warning.
     */
    public abstract String getTzid();

    public abstract boolean isExpired() throws Exception;

    /**
     * Called by VCalendarAdapter.run right after this entry's own run, on every commit pass.
     */
    public abstract void resetState();

    /**
     * VCalendarAdapter passes one shared uid to all its entries. This happens when they are added
     * and again before each create or update.
     */
    public abstract void setUid(String uid) throws VCardException;

    @Override
    public String key()
    {
        return null;
    }

    @Override
    public void writeEntry(String key, String value)
    {
        // nothing
    }

    @Override
    public void addEntities(List<Item> entities)
    {
        //nothing to do so far
    }

    @Override
    public boolean run(CancelFlag flag) throws Exception
    {
        // nothing
        return false;
    }

    @Override
    public boolean hasEntity(int type)
    {
        return false;
    }

    @Override
    public void removeEntity(Item entity)
    {
        // nothing
    }

    @Override
    public Item previousEntity(Item reference) throws Exception
    {
        return null;
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public Item nextEntity(Item another) throws Exception
    {
        return null;
    }

    @Override
    public Item[] getEntities() throws Exception
    {
        return null;
    }
}
