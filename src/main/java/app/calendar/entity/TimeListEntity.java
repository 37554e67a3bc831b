/*
 * Holds a list of Time values under a string key, given directly or copied from a
 * TimestampListItem. Items match by key against the other item's describe, and they are related
 * when their lists are also equal. size2 returns 5 for directly built instances and 6 for copies,
 * and isValid is true until a TimestampListItem is attached.
 */
package app.calendar.entity;

import android.text.format.Time;

import h.a.x.entity.Item;
import h.a.x.entity.event.TimestampListItem;

import java.util.List;

public class TimeListEntity
        implements TimestampListItem {
    public boolean loaded;
    public String key;

    public List<Time> times;
    int version;

    @Override
    public String key() {
        return null;
    }

    @Override
    public String findValue(String key) {
        return null;
    }

    public TimeListEntity(String key, List<Time> times) {
        this.loaded = false;
        this.version = 5;

        this.key = key;
        this.times = times;
    }

    public TimeListEntity(Item copy) throws Exception {
        this.loaded = false;
        this.version = 5;

        // A copy that is not a TimestampListItem leaves key null, so matches would throw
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
            TimestampListItem t = (TimestampListItem) copy;

            this.times = t.listTimes();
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
            if ((this.times != null) || (((TimestampListItem) other).listTimes() != null)) {
                // Two null lists count as equal. Otherwise List.equals applies, which needs equal
                // size and pairwise equal elements in the same order, so the same times in a
                // different order are not related.
                if ((this.times == null) || (!this.times.equals(((TimestampListItem) other).listTimes()))) {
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
        return other instanceof TimestampListItem;
    }

    @Override
    public List<Time> listTimes() {
        return this.times;
    }
}
