/*
 * Base contract that the property and event interfaces extend. matches, attach, isRelatedTo and
 * describe declare a plain Exception, so callers must catch Exception.
 */
package h.a.x.entity;

/**
 * Generic item interface.
 */
public interface Item
{
    String key();

    String findValue(String key);

    boolean hasFlag(int flagBit);

    boolean matches(Item other) throws Exception;

    int size2();

    void attach(Item child) throws Exception;

    boolean isValid();

    boolean isRelatedTo(Item other) throws Exception;

    String describe() throws Exception;
}
