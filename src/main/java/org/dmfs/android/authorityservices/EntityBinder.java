package org.dmfs.android.authorityservices;

import app.client.xml.ColumnKeys;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;


/**
 * A {@link IBinder} to talk to a service that handle a entity.
 * 
 */
public interface EntityBinder extends IBinder
{
    /**
     * The callback handler for {@link EntityBinder}.
     * 
     */
    interface LoadListener
    {
        /**
         * Call when the service doesn't load his data
         */
        void onNoData();


        /**
         * Call when data changed.
         */
        void onDataChanged();
    }


    /**
     * Get the icon to represent this entity in the settings screen.
     * 
     * @param context
     *     the context
     * @return The icon.
     */
    public Drawable getIcon(Context context);


    /**
     * Get the value of a given key.
     * 
     * @param key
     *     the key
     * @return The value.
     */
    public <V> V getValue(ColumnKeys<V> key);


    /**
     * Set the value of a given key.
     * 
     * @param key
     *     The requested key.
     * @param value
     *     The requested value.
     * @return The previous value if changed, otherwise the requested value.
     */
    public <V> V setValue(ColumnKeys<V> key, V value);


    /**
     * Check if the given key is writable
     * 
     * @param key
     *     The requested key
     * @return
     */
    public boolean isWritable(ColumnKeys<?> key);


    /**
     * Commit all changes.
     */
    public void commit();


    /**
     * Set the callback handler to get {@link LoadListener#onNoData()}.
     * 
     * @param listener
     */
    public void setListener(LoadListener listener);


    /**
     * Close all cursors and unregister listeners.
     */
    public void destroy();

}
