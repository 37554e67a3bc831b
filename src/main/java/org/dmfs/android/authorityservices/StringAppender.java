package org.dmfs.android.authorityservices;

/**
 * Appends a {@link CharSequence} to the given {@link StringBuilder}.
 * 
 */
public final class StringAppender implements h.a.n.d.BiFunction
{

    public final static StringAppender INSTANCE = new StringAppender();


    private StringAppender()
    {
    }


    /**
     * Appends in place and returns the same builder, with no separator between values.
     */
    @Override
    public final Object value(Object accumulator, Object value)
    {
        return ((StringBuilder) accumulator).append((CharSequence) value);
    }

}
