/*
 * Holds a single Time under a string key, given directly or copied from a TimedItem, and matches
 * by key against the other item's describe. size2 returns 5 for directly built instances and 6 for
 * copies. isValid is true until a TimedItem is attached.
 */
package app.calendar.entity;

import android.text.format.Time;

import h.a.x.entity.Item;
import h.a.x.entity.event.TimedItem;

public class SingleTimeEntity
        implements TimedItem {
    public boolean loaded;
    public String key;

    public Time time;
    int version;

    @Override
    public String key() {
        return null;
    }

    @Override
    public String findValue(String key) {
        return null;
    }

    public SingleTimeEntity(String key, Time time) {
        this.loaded = false;
        this.version = 5;

        this.key = key;
        this.time = time;
    }

    public SingleTimeEntity(Item copy) throws Exception {
        this.loaded = false;
        this.version = 5;

        // A copy that is not a TimedItem leaves key null, so matches would throw
        // NullPointerException.
        attach(copy);
        this.version = 6;
    }

    @Override
    public boolean hasFlag(int flag) {
        return false;
    }

    @Override
    public boolean matches(Item other) throws Exception {
        return isCompatible(other) && this.key.equals(other.describe());
    }

    @Override
    public int size2() {
        return this.version;
    }

    @Override
    public void attach(Item copy) throws Exception {
        if (isCompatible(copy)) {
            TimedItem t = (TimedItem) copy;

            this.time = t.startTime();
            this.key = copy.describe();

            this.loaded = true;
        }
    }

    @Override
    public boolean isValid() {
        return !loaded;
    }

    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        if (matches(other)) {
            // Two null times count as equal. If only one side is null, or Time.equals is false,
            // the items are not related.
            if ((this.time != null) || (((TimedItem) other).startTime() != null)) {
                if ((this.time == null) || (!this.time.equals(((TimedItem) other).startTime()))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public String describe() {
        return this.key;
    }

    public boolean isCompatible(Item other) {
        return other instanceof TimedItem;
    }

    @Override
    public Time startTime() {
        return this.time;
    }
}
