/*
 * One-method interface reporting whether the implementer is currently active.
 */
package org.dmfs.android.davpush;

public interface Availability {

    public boolean isActive();
}
