/*
 * Loads one entity row through a CursorLoader and tracks edits to it until commit writes them
 * back. setListener starts the load; onLoadComplete fills values through the subclass's value
 * handlers and marks the binder loaded, and only then do getValue and setValue work. setValue
 * stages changes in pendingValues, and getValue prefers staged values over loaded ones. commit
 * turns the staged values into ContentValues, updates the provider, may request a sync, then
 * merges the staged values into the loaded ones. destroy releases the loader.
 */
package org.dmfs.android.authorityservices;

import app.client.xml.ColumnKeys;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import org.dmfs.android.authorityservices.model.SyncSettings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link Binder} to talk with an entity that is loaded from a content {@link Uri}.
 * <p>
 * You have to implement a map of keys to the handlers that read and write the corresponding values.
 * 
 */
public abstract class CursorEntityBinder extends Binder implements EntityBinder, Loader.OnLoadCompleteListener<Cursor>
{

    // containers
    private Map<ColumnKeys<?>, Object> values = new HashMap<ColumnKeys<?>, Object>(16);
    /**
     * Edits from setValue that are not yet committed; setValue keeps a key here only while its
     * staged value differs from the loaded one.
     */
    private Map<ColumnKeys<?>, Object> pendingValues = new HashMap<ColumnKeys<?>, Object>(16);

    /**
     * Becomes true on the first non-null cursor and is never reset; it guards getValue and
     * setValue.
     */
    private boolean loaded = false;

    /**
     * The service this binder belongs to.
     */
    protected final WeakReference<Service> serviceRef;

    /**
     * The {@link Uri} of the entity.
     */
    protected Uri contentUri;

    /**
     * Null until setListener runs, so destroy before setListener does nothing.
     */
    private CursorLoader loader;

    // the listener
    private LoadListener loadListener;


    /**
     * Create a new instance.
     * 
     * @param service
     *            the parent {@link Service}.
     * @param contentUri
     *            The {@link Uri} of the entity.
     */
    public CursorEntityBinder(Service service, Uri contentUri)
    {
        super();
        // Both arguments are checked at once, so a bad argument fails here and not during a later
        // load or commit.
        if (service == null)
        {
            throw new IllegalArgumentException("The given service must not be null.");
        }
        if (contentUri == null)
        {
            throw new IllegalArgumentException("The given uri must not be null.");
        }

        // Weak, so the binder does not keep the service alive; methods that need the service throw
        // IllegalStateException once it is gone.
        this.serviceRef = new WeakReference<Service>(service);
        this.contentUri = contentUri;
    }


    @Override
    public Drawable getIcon(Context context)
    {
        return null;
    }


    /**
     * {@inheritDoc}
     * <p>
     * Throws an {@link IllegalStateException} when the data has not been loaded yet.
     * 
     */
    @Override
    public final <V> V getValue(ColumnKeys<V> key)
    {
        if (!loaded)
        {
            throw new IllegalStateException("Data is not loaded yet. Register an OnContentLoadedListener to the service to get informed about it.");
        }
        Map<ColumnKeys<?>, Object> container = null;
        // Staged values win. Example: loaded title "Work" and staged "Home" give "Home"; a key in
        // neither map gives null.
        if (pendingValues.containsKey(key))
        {
            container = pendingValues;
        }
        else if (values.containsKey(key))
        {
            container = values;
        }
        else
        {
            return null;
        }

        return (V) container.get(key);
    }


    @Override
    public final <V> V setValue(ColumnKeys<V> key, V value)
    {
        if (!loaded)
        {
            throw new IllegalStateException("Data is not loaded yet. Register an OnContentLoadedListener to the service to get informed about it.");
        }

        // For a read-only key the change is dropped and the current value is returned.
        if (!isWritable(key))
        {
            return getValue(key);
        }

        V oldValue = (V) values.get(key);
        // Setting a key back to its loaded value cancels the staged edit. Example: loaded "A",
        // setValue "B" stages B and returns null; setValue "A" then removes the staged B and
        // returns "A".
        if (oldValue == null && value == null || oldValue != null && oldValue.equals(value))
        {
            pendingValues.remove(key);
            return oldValue;
        }
        else
        {
            // Returns the value staged before, or null if none was staged.
            return (V) pendingValues.put(key, value);
        }

    }

    protected abstract Map<ColumnKeys<?>, h.a.a.l.b.ValueHandler<?>> getValueHandlers();


    @Override
    public final void onLoadComplete(Loader<Cursor> loader, Cursor data)
    {
        // Id 1 matches the id registered in setListener; results from other loaders are ignored.
        if (loader != null && 1 == loader.getId())
        {
            // On a null cursor, loaded stays false, so getValue and setValue keep throwing.
            if (data == null)
            {
                if (loadListener != null)
                {
                    loadListener.onNoData();
                }
            }
            else
            {

                data.moveToFirst();
                loaded = true;

                // load all data

                boolean succeed = false;

                for (Map.Entry<ColumnKeys<?>, h.a.a.l.b.ValueHandler<?>> el : getValueHandlers().entrySet())
                {
                    // onDataChanged fires only if at least one handler returns true; |= does not
                    // short-circuit, so every handler still runs.
                    succeed |= ((h.a.a.l.b.ValueHandler) el.getValue()).a(data, values);
                }

                if (loadListener != null && succeed)
                {
                    loadListener.onDataChanged();
                }
            }
        }

    }


    @Override
    public void setListener(LoadListener listener)
    {
        Service service = serviceRef.get();
        if (service == null)
        {
            throw new IllegalStateException("Not connected to service.");
        }

        this.loadListener = listener;

        // Each call builds and starts a new loader for the whole entity Uri with no projection or
        // selection, which loads all columns.
        loader = new CursorLoader(service, contentUri, null, null, null, null);
        loader.registerListener(1, this);

        loader.startLoading();
    }


    /**
     * Return <code>true</code> if values should be synchronized, <code>false</code> otherwise.
     * 
     * @param values
     *            the updated values.
     * @return a {@link boolean}.
     */
    protected abstract boolean shouldSync(ContentValues values);


    /**
     * Return the {@link Uri} to write the changed values to.
     * 
     * @return a {@link Uri}.
     */
    protected abstract Uri getContentUri();


    @Override
    public boolean isWritable(ColumnKeys<?> key)
    {
        // By default every key is writable; subclasses override this to make setValue ignore keys.
        return true;
    }


    /*
     * (non-Javadoc)
     * @see org.dmfs.android.authorityservices.EntityBinder#commit()
     */
    @Override
    public void commit()
    {
        // With nothing staged, commit writes nothing and requests no sync.
        if (pendingValues.size() == 0)
        {
            return;
        }

        Service service = serviceRef.get();
        if (service == null)
        {
            throw new IllegalStateException("Not connected to service.");
        }

        ContentValues values = new ContentValues(10);

        Map<ColumnKeys<?>, h.a.a.l.b.ValueHandler<?>> handlers = getValueHandlers();

        // Each staged key is looked up in the handler map; keys without a handler add nothing.
        for (Map.Entry<ColumnKeys<?>, Object> cv : pendingValues.entrySet())
        {
            h.a.a.l.b.ValueHandler handler = handlers.get(cv.getKey());
            if (handler != null)
            {
                handler.a(pendingValues, values);
            }
        }

        // The PENDING_OPERATIONS handler runs even when that key was not staged.
        h.a.a.l.b.ValueHandler pendingHandler = handlers.get(SyncSettings.PENDING_OPERATIONS);
        if (pendingHandler != null)
        {
            pendingHandler.a(pendingValues, values);
        }

        // If the handlers produced no columns, commit returns before the update and the edits stay
        // staged.
        if (values.size() == 0)
        {
            return;
        }

        // The write goes to getContentUri(), while the sync below uses the authority of
        // contentUri.
        service.getContentResolver().update(getContentUri(), values, null, null);

        if (shouldSync(values))
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("org.dmfs.SYNC_PENDING_OPERATIONS", true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            // getValue cannot throw here: values can only be staged after loading, since setValue
            // throws before that. The extras mark a manual sync of pending operations for the
            // account stored in the entity's values.
            ContentResolver.requestSync(this.getValue(SyncSettings.ACCOUNT), contentUri.getAuthority(), bundle);
        }
        // The merge comes after the update, so if update throws, the edits stay staged for another
        // commit.
        this.values.putAll(pendingValues);
        pendingValues.clear();
    }

    /*
     * (non-Javadoc)
     * @see org.dmfs.android.authorityservices.EntityBinder#destroy()
     */
    @Override
    public void destroy()
    {
        if (loader != null)
        {
            // The listener is unregistered first, so a late load result cannot reach
            // onLoadComplete during teardown.
            loader.unregisterListener(this);
            loader.cancelLoad();
            loader.reset();
        }
    }

}
