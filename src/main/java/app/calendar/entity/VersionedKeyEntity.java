package app.calendar.entity;

import h.a.x.entity.Item;
import h.a.x.entity.event.WeightedItem;

/**
 * Small utility class to store a named version.
 */
public class VersionedKeyEntity implements WeightedItem {
    /**
     * Returned as the sync state: 5 when created from a name, 6 when copied from another item.
     */
    int version = 5;
    public boolean dirty = false;
    public String key;
    public int sequence;

    public VersionedKeyEntity(Item other) throws Exception {
        // Key and weight are only copied from a WeightedItem. Other items leave them unset.
        attach(other);
        version = 6;
    }

    /**
     * Required constructor.
     *
     * @param name     the unique name of this entity.
     * @param sequence the version number.
     */
    public VersionedKeyEntity(String name, int sequence) {
        this.key = name;
        this.sequence = sequence;
    }

    @Override
    public String key() {
        return null;
    }

    /**
     * Does not contain any other value than key and sequence.
     */
    @Override
    public String findValue(String key) {
        return null;
    }

    @Override
    public boolean hasFlag(int flag) {
        return false;
    }

    /**
     * Returns true for all other weighted items with the same key.
     */
    @Override
    public boolean matches(Item other) throws Exception {
        // Compared against the other item's describe(), which for this class is its key.
        return isSameType(other) && key.equals(other.describe());
    }

    @Override
    public int size2() {
        return version;
    }

    @Override
    public void attach(Item other) throws Exception {
        if (isSameType(other)) {
            sequence = ((WeightedItem) other).getWeight();
            key = other.describe();
            // Marks the entity as attached, so isValid returns false from then on.
            dirty = true;
        }
    }

    /**
     * True if no other entity has been attached to this one.
     */
    @Override
    public boolean isValid() {
        return !dirty;
    }

    /**
     * Compares keys and sequence numbers.
     */
    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        // Requires the same key and an equal weight.
        return matches(other) && sequence == ((WeightedItem) other).getWeight();
    }

    /**
     * The entities key.
     */
    @Override
    public String describe() {
        return key;
    }

    public boolean isSameType(Item other) {
        return other instanceof WeightedItem;
    }

    /**
     * The entities sequence number/weight
     */
    @Override
    public int getWeight() {
        return sequence;
    }
}
