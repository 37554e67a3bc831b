/*
 * Extends Item with listTimes(), which returns a List of android.text.format.Time values.
 */
package h.a.x.entity.event;

import android.text.format.Time;

import h.a.x.entity.Item;

import java.util.List;

/** Timestamp list item interface. */
public interface TimestampListItem extends Item
{
	public List<Time> listTimes();
}
