/*
 * Extends Item with startTime(), which returns an android.text.format.Time value.
 */
package h.a.x.entity.event;

import android.text.format.Time;

import h.a.x.entity.Item;

/** Timed item interface. */
public interface TimedItem extends Item
{
	public Time startTime();
}
