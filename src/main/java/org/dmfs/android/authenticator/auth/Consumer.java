package org.dmfs.android.authenticator.auth;

/**
 * A consumer of objects of a specific type.
 * 
 * @param <T> type of the consumed objects
 */
public interface Consumer<T>
{
    /**
     * Consume some object
     * @param obj
     *            The object to consume.
     */
    void accept(T obj);
}
