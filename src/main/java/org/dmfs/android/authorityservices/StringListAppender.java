/*
 * A fold step that collects strings: it casts the accumulator to an ArrayList, adds the value and
 * returns the same list.
 */
package org.dmfs.android.authorityservices;

import java.util.ArrayList;

/**
 * Appends a String to an ArrayList of Strings.
 * 
 */
public final class StringListAppender implements h.a.n.d.BiFunction
{

    public final static StringListAppender INSTANCE = new StringListAppender();


    private StringListAppender()
    {
    }


    @Override
    public final Object value(Object accumulator, Object value)
    {
        ArrayList<String> list = (ArrayList<String>) accumulator;
        list.add((String) value);
        // The same list is returned, so repeated calls grow one list.
        return list;
    }

}
