/*
 * Exposes the vCard resources of a CardDAV store as sync items and accepts new or changed items
 * from the sync side. Entries are cached in one map keyed by href or describe string, filled by
 * getEntities, nextEntity and previousEntity. run then lets every cached resource do its work, and
 * addEntities only asks the store to fetch named cards ahead of time.
 */
package vcard.sync;

import android.text.TextUtils;

import caldav.CardDavSync;
import app.sync.log.Log2;
import app.visit.CancelFlag;
import app.visit.EntityContainer;
import h.a.x.entity.Item;
import app.visit.entity.property.ContainerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Container that provides and accepts the vCard resources of a CardDAV store.
 */
public class VCardSource implements EntityContainer
{
    private final CardDavSync store;

    /**
     * Resources keyed by href from the store, or by describe text for resources built from sync
     * items; a later put under the same key replaces the earlier resource.
     */
    private Map<String, VCardResource> entries = new HashMap<String, VCardResource>();

    /**
     * Set by removeEntity and cleared at the end of run.
     */
    private boolean dirty = false;

    public VCardSource(CardDavSync cardDavSync)
    {
        store = cardDavSync;
    }

    @Override
    public String getDescription()
    {
        return "org.dmfs.vcardadapter.VCardSource";
    }

    @Override
    public String key()
    {
        return null;
    }

    @Override
    public void writeEntry(String sync, String clear)
    {
    }

    @Override
    public void addEntities(List<Item> syncEntityList) throws Exception
    {
        List<String> entityNames = new ArrayList<String>();
        for (Item entity : syncEntityList)
        {
            String name = entity.describe();
            // Items with a null or empty describe are skipped, so only real card names are sent to
            // the store.
            if (!TextUtils.isEmpty(name))
            {
                entityNames.add(name);

            }
        }
        Log2.debug("org.dmfs.vcardadapter.VCardSource", "preloading " + entityNames.size() + " entities");
        // The store is asked once for all names together, and not at all when the list is empty.
        if (entityNames.size() > 0)
        {
            store.fetchCards(entityNames);
        }
    }

    @Override
    public boolean run(CancelFlag cancelFlag) throws Exception
    {
        boolean result = false;

        for (VCardResource entity : entries.values())
        {
            // The non-short-circuit OR makes every resource run even after one has returned true;
            // the result is true if any did.
            result |= entity.run(cancelFlag);
        }

        dirty = false;

        return result;
    }

    @Override
    public boolean hasEntity(int query)
    {
        if (store.isIncrementalSync())
        {
            // The query passes only if it uses no bits beyond 0x12, e.g. 0x10 or 0x02 give true
            // but 0x01 gives false; without incremental sync only 0 or 1 pass.
            return (query & 0x12) == query;
        }
        else
        {
            return (query & 1) == query;
        }
    }

    @Override
    public Item[] getEntities()
    {
        // Added, updated and deleted hrefs are stored with status 3, 5 and 4 in that order, so an
        // href listed twice keeps the later status; the returned array also holds every entry
        // cached earlier.
        Iterator<String> added = store.getAddedHrefs();
        while (added.hasNext())
        {
            String href = added.next();
            entries.put(href, new VCardResource(store, href, store.getEtag(href), 3));
        }

        Iterator<String> updated = store.getUpdatedHrefs();
        while (updated.hasNext())
        {
            String href = updated.next();
            entries.put(href, new VCardResource(store, href, store.getEtag(href), 5));
        }

        Iterator<String> deleted = store.getDeletedHrefs();
        while (deleted.hasNext())
        {
            String href = deleted.next();
            entries.put(href, new VCardResource(store, href, store.getEtag(href), 4));
        }

        return entries.values().toArray(new Item[0]);
    }

    @Override
    public void removeEntity(Item entity2)
    {
        if (entity2 != null)
        {
            ((VCardResource) entity2).markDirty();
            dirty = true;
        }
    }

    @Override
    public Item nextEntity(Item sync) throws Exception
    {
        if (ContainerItem.class.isInstance(sync))
        {
            VCardResource nextEntity = new VCardResource(sync, store);
            String describe = nextEntity.describe();
            if (TextUtils.isEmpty(describe))
            {
                // When describe is empty, toString gives the key so the resource still gets a map
                // slot.
                describe = nextEntity.toString();
            }
            entries.put(describe, nextEntity);
            return nextEntity;

        }
        else
        {
            return null;
        }
    }

    @Override
    public Item previousEntity(Item sync) throws Exception
    {
        String describe = sync.describe();
        Item cachedEntity = entries.get(describe);
        if (cachedEntity != null)
        {
            return cachedEntity;
        }

        // An uncached item gets a resource with an empty etag and status 1 under incremental sync
        // or 4 otherwise; caching it makes repeated lookups return the same instance.
        VCardResource entity = new VCardResource(store, describe, "", store.isIncrementalSync() ? 1 : 4);
        entries.put(describe, entity);
        return entity;
    }

}
