package org.dmfs.android.authorityservices;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ListAdapter} that holds several other {@link ListAdapter}s as sections.
 * <p>
 * Each Section gets a Header, that identifies the Section buy a String. Moreover you can use the {@link #notifyObservers()} method to fire the the "data
 * changed" event for the sections headers (doesn't have any effects on the sub {@link ListAdapter}s items of the sections).
 * 
 */
public class CompositeListAdapter<T extends ListAdapter> implements ListAdapter
{
    public interface SectionHeaderBinder
    {
        void bindHeader(View view, int sectionIndex);
    }

    /**
     * offset is the overall position of the section's first item, just after its header.
     * viewTypeOffset moves child view types past those of earlier sections.
     */
    private class Section
    {
        public Section(T adapter, SectionHeaderBinder headerBinder, String title, int offset, int sectionIndex, int viewTypeOffset)
        {
            this.adapter = adapter;
            this.headerBinder = headerBinder;
            this.title = title;
            this.offset = offset;
            this.sectionIndex = sectionIndex;
            this.viewTypeOffset = viewTypeOffset;
        }

        final T adapter;
        final SectionHeaderBinder headerBinder;
        final String title;
        int offset;
        int sectionIndex;
        int viewTypeOffset;
    }

    private final List<Section> sections = new ArrayList<Section>(8);

    /**
     * One id per overall position, for headers and items, in display order.
     */
    private final List<Long> itemIds = new ArrayList<Long>(128);

    private boolean showEmptySections = true;

    /**
     * Type 0 is reserved for headers, so child view types start at 1.
     */
    private int viewTypeCount = 1;

    final List<DataSetObserver> observers = new ArrayList<DataSetObserver>(8);

    private final int layoutResId;

    private LayoutInflater inflater;


    /**
     * The lower 32 bits hold the position inside the section. A header stores -1, which comes back
     * as -1 through the int cast.
     */
    public static int getItemPosition(long itemId)
    {
        return (int) (0x00000000FFFFFFFFL & itemId);
    }


    /**
     * Example: section 2, position 5 gives 0x0000000200000005; the header of section 2 (position
     * -1) gives 0x00000002FFFFFFFF.
     */
    private static long makeItemId(long sectionIndex, int position)
    {
        return (sectionIndex << 32) + (0x00000000FFFFFFFFL & position);
    }


    /**
     * Upper 32 bits; the mask clears the bits the arithmetic shift copies from the sign.
     */
    public static long getSectionIndex(long itemId)
    {
        return 0x00000000FFFFFFFFL & (itemId >> 32);
    }


    private DataSetObserver sectionObserver = new AdapterObserver(this);


    /**
     * Create a new instance.
     * 
     * @param context
     *     A {@link Context}.
     * @param layoutResId
     *     The resource id of the Layout to inflate for the header.
     */
    public CompositeListAdapter(Context context, int layoutResId)
    {
        this.layoutResId = layoutResId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rebuildItemIds();
    }


    /**
     * Recomputes every section's offset, view type offset, index and ids from scratch. It has to
     * run after any change to sections or child counts.
     */
    final void rebuildItemIds()
    {
        itemIds.clear();
        viewTypeCount = 1;
        int offset = 0;
        int numSessions = sections.size();

        // Example with empty sections shown: sections of 2 and 0 items give ids header0, 0, 1,
        // header1, offsets 1 and 4, and a count of 4.
        for (int i = 0; i < numSessions; ++i)
        {
            Section session = sections.get(i);
            session.viewTypeOffset = viewTypeCount;
            viewTypeCount += session.adapter.getViewTypeCount();

            int sectionItemCount = session.adapter.getCount();
            // If we're showing the empty sections, then include header. Otherwise include header if the section item
            // count is > 0.
            if (showEmptySections || sectionItemCount > 0)
            {
                offset = offset + 1;
            }
            session.offset = offset;
            offset = session.offset + sectionItemCount;
            session.sectionIndex = i;
            if (showEmptySections || sectionItemCount > 0)
            {
                itemIds.add(makeItemId(session.sectionIndex, -1));
            }
            for (int j = 0, n = session.adapter.getCount(); j < n; ++j)
            {
                itemIds.add(makeItemId(session.sectionIndex, j));
            }
        }
    }


    /**
     * Tell all Observer of the adapter to reload data. Usefull if a the header view have changed, or to refresh lists.
     */
    public void notifyObservers()
    {
        // Ids are not rebuilt here; observers are only told that something changed.
        for (DataSetObserver observer : observers)
        {
            observer.onChanged();
        }
    }


    /**
     * Add a section.
     * 
     * @param adapter
     *     The {@link ListAdapter} to add as section.
     * @param binder
     *     The {@link SectionHeaderBinder} to bind the header view.
     * @param title
     *     The title of the header. This is automatically set as title {@link TextView}.
     */
    public void addSection(T adapter, SectionHeaderBinder binder, String title)
    {
        // The offset and view type offset given here are provisional; rebuildItemIds below
        // recomputes both and also resets viewTypeCount.
        sections.add(
            new Section(
                adapter,
                binder,
                title,
                (!showEmptySections) && (adapter.getCount() <= 0) ? getCount() : getCount() + 1,
                sections.size(),
                viewTypeCount));
        // Through sectionObserver, changes in the child rebuild the ids and reach this adapter's
        // observers.
        adapter.registerDataSetObserver(sectionObserver);
        viewTypeCount += adapter.getViewTypeCount();
        rebuildItemIds();
        // Announces the new section to observers, which also rebuilds the ids a second time.
        sectionObserver.onChanged();
    }


    /**
     * Headers are never enabled, so not all items are.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }


    /**
     * Returns null for a header position.
     */
    public T getSectionAdapter(int pos)
    {
        long id = getItemId(pos);
        if (getItemPosition(id) == -1)
        {
            return null;
        }

        long sectionIndex = getSectionIndex(id);
        Section session = sections.get((int) sectionIndex);
        return session.adapter;
    }


    /**
     * Return the position relative to the section starting point.
     * 
     * @param pos
     *     The overall position.
     * @return The position relative to the section.
     */
    public int getSectionPosition(int pos)
    {
        long id = getItemId(pos);
        if (getItemPosition(id) == -1)
        {
            return -1;
        }

        long sectionIndex = getSectionIndex(id);
        Section session = sections.get((int) sectionIndex);
        return pos - session.offset;
    }


    /**
     * This matches the size of itemIds after a rebuild, because the last offset already counts all
     * earlier headers and items.
     */
    @Override
    public int getCount()
    {
        int numSessions = this.sections.size();
        if (numSessions == 0)
        {
            return 0;
        }

        Section lastSession = this.sections.get(numSessions - 1);
        return lastSession.offset + lastSession.adapter.getCount();
    }


    @Override
    public Object getItem(int pos)
    {
        long id = getItemId(pos);
        if (getItemPosition(id) == -1)
        {
            return null;
        }

        long sectionIndex = getSectionIndex(id);
        Section session = sections.get((int) sectionIndex);
        return session.adapter.getItem(pos - session.offset);
    }


    /**
     * Throws IndexOutOfBoundsException for positions outside 0 to getCount() - 1.
     */
    @Override
    public long getItemId(int pos)
    {
        return itemIds.get(pos);
    }


    @Override
    public int getItemViewType(int pos)
    {
        final long id = getItemId(pos);
        int position = getItemPosition(id);
        final long sectionIndex = getSectionIndex(id);
        // All headers share view type 0.
        if (position == -1)
        {
            return 0;
        }
        final Section session = sections.get((int) sectionIndex);
        return session.viewTypeOffset + session.adapter.getItemViewType(pos - session.offset);
    }


    @Override
    public View getView(int pos, View view, ViewGroup parent)
    {
        final long id = getItemId(pos);
        int position = getItemPosition(id);

        final long sectionIndex = getSectionIndex(id);
        final Section session = sections.get((int) sectionIndex);
        if (position == -1)
        {
            if (view == null)
            {
                view = inflater.inflate(layoutResId, parent, false);
            }
            TextView name = (TextView) view.findViewById(android.R.id.title);
            name.setText(session.title);
            // The binder runs after the title is set, so it can override it.
            session.headerBinder.bindHeader(view, session.sectionIndex);
            return view;
        }
        // take care about the offset
        return session.adapter.getView(pos - session.offset, view, parent);
    }


    @Override
    public int getViewTypeCount()
    {
        return viewTypeCount;
    }


    /**
     * Ids come from section and position, so they move whenever sections shift.
     */
    @Override
    public boolean hasStableIds()
    {
        return false;
    }


    @Override
    public boolean isEmpty()
    {
        // With empty sections shown, the adapter is empty only when it has no sections. Otherwise
        // it is empty only when it has no rows.
        return getCount() == 0 && !showEmptySections || showEmptySections && sections.size() == 0;
    }


    @Override
    public boolean isEnabled(int pos)
    {
        final long id = getItemId(pos);
        final int position = getItemPosition(id);
        final long sectionIndex = getSectionIndex(id);
        final Section session = sections.get((int) sectionIndex);
        // Headers are never enabled; items follow their section adapter.
        return (position != -1 && session.adapter.isEnabled(pos - session.offset));
    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        observers.add(observer);
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        observers.remove(observer);
    }

}
