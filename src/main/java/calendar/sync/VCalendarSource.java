/*
 * Keeps a map from resource URL to VCalendarAdapter for one CalDAV collection and hands those
 * adapters out. getEntities builds adapters for the URLs the remote reports as updated, changed or
 * removed. previousEntity returns the mapped adapter or creates one for an unknown URL, and
 * nextEntity wraps a new item for upload. run runs every mapped adapter and reports whether any of
 * them wrote or deleted something.
 */
package calendar.sync;

import android.text.TextUtils;

import caldav.CalDavSync;

import app.visit.CancelFlag;
import app.visit.EntityContainer;

import h.a.x.entity.Item;
import h.a.x.entity.event.ParentItem;

import app.sync.log.Log2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Source of all calendar resources of a CalDAV collection.
 */

public class VCalendarSource implements EntityContainer
{
    /**
     * Keyed by URL, so putting an existing URL replaces its adapter.
     */
    private Map<String, VCalendarAdapter> calendars = new HashMap<String, VCalendarAdapter>();

    private boolean dirty = false;

    private final CalDavSync remote;

    public VCalendarSource(CalDavSync source)
    {
        remote = source;
    }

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
    public void addEntities(List<Item> entities) throws Exception
    {
        List<String> urls = new ArrayList<String>();
        Iterator<Item> iter = entities.iterator();
        while (iter.hasNext())
        {
            // Only URLs are collected. Items with a null or empty URL are skipped, and no request
            // is sent if none remain.
            String url = iter.next().describe();

            if (!TextUtils.isEmpty(url))
            {
                urls.add(url);
            }
        }
        Log2.debug("org.dmfs.vcalendaradapter.VCalendarSource", "preloading " + urls.size() + " entities");
        if (urls.size() > 0)
        {
            //send multiget here
            remote.multiget(urls);
        }
    }

    @Override
    public boolean run(CancelFlag flag) throws Exception
    {
        boolean result = false;
        //process every calendar within the source
        Iterator<VCalendarAdapter> iter = calendars.values().iterator();
        while (iter.hasNext())
        {
            // Every adapter runs, even after one reports a change. Adapters at state 4 return
            // false without acting.
            result |= iter.next().run(flag);
        }
        dirty = false;
        return result;
    }

    @Override
    public boolean hasEntity(int type)
    {
        if (remote.isUsingSyncToken())
        {
            // With sync tokens, true for 0, 0x02, 0x10 and 0x12. With calendar query, true for 0,
            // 0x01, 0x20 and 0x21. Otherwise, true for 0, 0x01, 0x10 and 0x11. For example, 0x10
            // fails only in calendar-query mode.
            return (type & 0x12) == type;
        } else if (remote.isCalendarQueryUsed())
        {
            return (type & 0x21) == type;
        }
        return (type & 0x11) == type;
    }

    @Override
    public void removeEntity(Item entity)
    {
        // The item is assumed to be an adapter from this source. It stays in the map, so the next
        // run deletes the resource.
        if (entity != null)
        {
            ((VCalendarAdapter) entity).markRemoved();
            dirty = true;
        }
    }

    @Override
    public Item previousEntity(Item reference) throws Exception
    {
        String url = reference.describe();
        Item result = calendars.get(url);
        if (result != null)
        {
            return result;
        }
        if (!TextUtils.isEmpty(url))
        {
            // An unknown non-empty URL gets an adapter with an empty etag. Its state is 1 when
            // sync tokens are used, and 4 otherwise, which makes run skip it.
            result = new VCalendarAdapter(remote, url, "", remote.isUsingSyncToken() ? 1 : 4);
            calendars.put(url, (VCalendarAdapter) result);
            return result;
        }
        return null;
    }

    @Override
    public String getDescription()
    {
        return "org.dmfs.vcalendaradapter.VCalendarSource";
    }

    @Override
    public Item nextEntity(Item another) throws Exception
    {
        // Any item that is not a ParentItem yields null and is not stored.
        if (ParentItem.class.isInstance(another))
        {
            Item result = new VCalendarAdapter(another, this.remote);
            String resultUrl = ((ParentItem) result).describe();

            if (resultUrl == null)
            {
                // Without a URL, the item's toString becomes the key, so several new items don't
                // overwrite each other unless their strings are equal.
                resultUrl = another.toString();
            }
            calendars.put(resultUrl, (VCalendarAdapter) result);
            return result;
        }
        return null;
    }

    @Override
    public Item[] getEntities()
    {
        // Updated, changed and then removed URLs get adapters at states 3, 5 and 4. A URL found in
        // several lists keeps the adapter from the last one, and any earlier adapter for it is
        // replaced.
        Iterator<String> urls = remote.getUpdatedUrls();

        while (urls.hasNext())
        {
            String url = urls.next();
            // The third argument fills the adapter's etag, here with getResolvedUrl's value for
            // that URL.
            VCalendarAdapter result = new VCalendarAdapter(remote, url, remote.getResolvedUrl(url), 3);
            calendars.put(url, result);
        }

        urls = remote.getChangedUrls();
        while (urls.hasNext())
        {
            String url = urls.next();
            VCalendarAdapter result = new VCalendarAdapter(remote, url, remote.getResolvedUrl(url), 5);
            calendars.put(url, result);
        }

        urls = remote.getRemovedUrls();
        while (urls.hasNext())
        {
            String url = urls.next();
            VCalendarAdapter result = new VCalendarAdapter(remote, url, remote.getResolvedUrl(url), 4);
            calendars.put(url, result);
        }

        // Returns every mapped adapter, including those from previousEntity and nextEntity, not
        // only the ones built in this call.
        return calendars.values().toArray(new Item[] {});
    }
}
