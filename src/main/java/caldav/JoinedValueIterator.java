package caldav;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Iterator that collects values of another iterator up to one that matches the start pattern of {@link ValueJoiner} and returns them in reverse order,
 * joined with commas.
 */
class JoinedValueIterator implements Iterator<CharSequence>
{
    final Iterator iterator;

    final ValueJoiner joiner;

    JoinedValueIterator(ValueJoiner joiner, Iterator iterator)
    {
        this.joiner = joiner;
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext()
    {
        return iterator.hasNext();
    }

    /**
     * Prepends values until one matches startPattern at its start, so the inputs "c", "b", "x"
     * (where "x" matches) give "x,b,c". If no value matches, everything left is joined.
     */
    @Override
    public CharSequence next()
    {
        List<CharSequence> list = new LinkedList<>();
        while (iterator.hasNext())
        {
            CharSequence val = (CharSequence) iterator.next();
            list.add(0, val);

            if (ValueJoiner.startPattern.matcher(val).lookingAt())
            {
                break;
            }
        }

        // assemble text
        StringBuilder result = new StringBuilder(128);
        // Never empty, because next() follows a true hasNext() and the loop always takes at least
        // one value.
        result.append(list.remove(0));
        for (CharSequence s : list)
        {
            result.append(",").append(s);
        }

        return result;
    }
}
