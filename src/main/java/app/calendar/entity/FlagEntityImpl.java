/*
 * Holds a boolean flag under a string key, given directly or copied from another FlaggedItem.
 * Items match when this key equals the other item's describe, and they are related when the flag
 * also agrees. size2 returns 5 for directly built instances and 6 for copies.
 */
package app.calendar.entity;

import h.a.x.entity.Item;
import h.a.x.entity.event.FlaggedItem;

public class FlagEntityImpl
        implements FlaggedItem
{
    public boolean loaded;
    public String key;

    public boolean flag;
    int version;

    @Override
    public String key() {
        return null;
    }

    @Override
    public String findValue(String key) {
        return null;
    }

    public FlagEntityImpl(String key, boolean flag) {
        this.loaded = false;
        this.version = 5;

        this.key = key;
        this.flag = flag;
    }

    public FlagEntityImpl(Item copy) throws Exception {
        this.loaded = false;
        this.version = 5;

        // If copy is not a FlaggedItem nothing is copied, key stays null, and matches would then
        // throw NullPointerException.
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
            FlaggedItem t = (FlaggedItem) copy;

            this.flag = t.isPinned();
            this.key = copy.describe();

            this.loaded = true;
        }
    }

    @Override
    public boolean isValid() {
        // True only while no FlaggedItem has been attached.
        return !loaded;
    }

    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        return (matches(other)) && (this.flag == ((FlaggedItem) other).isPinned());
    }

    @Override
    public String describe() {
        return this.key;
    }

    public boolean isCompatible(Item other) {
        return other instanceof FlaggedItem;
    }

    public boolean isPinned() {
        return this.flag;
    }
}
