/*
 * Shows a list of items passed in the launching intent, lets the user pick one or several and
 * optionally rename them, then returns the choice as result extras. onCreate reads names,
 * summaries and colors, or their saved copies, and wraps each original index in a ListEntry that
 * reads those shared lists. The entries go into an ItemAdapter that is sorted by name. The
 * listener classes in this package read and write the activity's package-private fields, such as
 * selectedIndex, adapter, changed and the mode flags. returnResult maps adapter positions back to
 * original indexes through each entry's mPos, because after sorting the two differ.
 */
package org.dmfs.dialogtoolbox.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dmfs.android.retentionmagic.FragmentActivity;
import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.lib.ViewIds;

/**
 * The launching intent supplies these extras: names, which is required, plus summaries, colors,
 * title, back, next, showcolors, multiselect, showsummary, allowmodify, editcolor, keys, key,
 * minsel and select_all.
 */
public class MultiselectActivity extends FragmentActivity
{

    /**
     * Default array of palette colors.
     */
    private final static int[] palette = { 0xFF000000, 0xFF555555, 0xFFAAAAAA, 0xFFFFFFFF, 0xFF800000, 0xFFFF0000, 0xFFFF8080, 0xFF008000, 0xFF00FF00,
            0xFF80FF80, 0xFF000080, 0xFF0000FF, 0xFF8080FF, 0xFF808000, 0xFFFFFF00, 0xFFFFFF80 };

    /**
     * getView inflates the plain row when there is no choice mode and the checkbox row otherwise,
     * so recycled views always match the adapter's single mode.
     */
    private final static int ITEM_LAYOUT = LayoutIds.multiselect_activity_item;
    private final static int CHECKBOX_ITEM_LAYOUT = LayoutIds.multiselect_activity_checkbox_item;

    /**
     * These ids tie the items that ContextMenuListener adds to the switch in
     * onContextItemSelected.
     */
    final static int EDIT_CM_ITEM = 2;
    final static int EDIT_COLOR_CM_ITEM = 3;

    /**
     * Copies no data: each entry reads and writes the activity's shared lists at its original
     * index, so a rename lands in the names list that is returned. getSummary and getColor need
     * those lists, which getView reads only when showsummary or showcolors is set.
     */
    final class ListEntry
    {
        private final int mPos;
        private final List<String> mNames;
        private final List<String> mSummaries;
        private final List<Integer> mColors;


        protected ListEntry(int pos, List<String> names, List<String> summaries,
                List<Integer> colors)
        {
            mPos = pos;
            mNames = names;
            mSummaries = summaries;

            mColors = colors;
        }


        public int getColor()
        {
            return mColors.get(mPos).intValue();
        }


        public void setName(String newName)
        {
            mNames.set(mPos, newName);
        }


        public String getName()
        {
            return mNames.get(mPos);
        }


        public String getSummary()
        {
            return mSummaries.get(mPos);
        }
    }


    /**
     * Binds entries to rows and hides the summary line and the color swatch when they are switched
     * off.
     */
    final class ItemAdapter extends ArrayAdapter<ListEntry>
    {
        private final LayoutInflater mLinflater;
        private final boolean mShowSummary;
        private final boolean mUseCheckbox;


        public ItemAdapter(Context context, List<ListEntry> items,
                boolean showSummary, boolean useCheckbox)
        {
            // ArrayAdapter gets ITEM_LAYOUT here, but getView below does its own inflation and
            // picks the layout from mUseCheckbox.
            super(context, ITEM_LAYOUT, items);
            mLinflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mShowSummary = showSummary;
            mUseCheckbox = useCheckbox;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ListEntry el = getItem(position);

            if (el == null)
            {
                return null;
            }

            View view;
            if (convertView == null)
            {
                view = (View) mLinflater.inflate(mUseCheckbox ? CHECKBOX_ITEM_LAYOUT : ITEM_LAYOUT,
                        parent, false);
            }
            else
            {
                view = convertView;
            }

            TextView text = (TextView) view.findViewById(android.R.id.text1);
            TextView descr = (TextView) view.findViewById(android.R.id.text2);

            if (text != null)
            {
                text.setText(el.getName());
            }
            // The summary line is filled only when the showsummary extra was true; otherwise the
            // second line is hidden.
            if (mShowSummary)
            {
                if (descr != null)
                {
                    descr.setText(el.getSummary());
                }
            }
            else
            {
                descr.setVisibility(View.GONE);
            }

            View color = view.findViewById(ViewIds.color);
            // When showcolors is set, the swatch is painted with the entry's ARGB color.
            if (mShowColors)
            {
                if (color != null)
                {
                    color.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(el.getColor()));
                }
            }
            else
            {
                if (color != null)
                {
                    color.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }

    /**
     * Read from the showcolors extra in onCreate, before the adapter draws any row.
     */
    private boolean mShowColors;

    /**
     * Set when the next extra is non-empty. When true, a tap only records the row; when false, a
     * tap returns at once.
     */
    boolean hasNextButton = false;

    /**
     * Whether the names and summaries can be modified in this activity.
     */
    boolean allowModify = false;

    /**
     * Whether to allow choice of color for item.
     */
    boolean editColor = false;
    /**
     * Read from the multiselect extra. It switches between the keys list result and the single key
     * result.
     */
    private boolean multiselect;

    /**
     * Whether anything has changed.
     */
    boolean changed = false;

    /**
     * List items from processed intent.
     */
    private final ArrayList<ListEntry> items = new ArrayList<ListEntry>();

    /**
     * Names from processed intent.
     */
    private ArrayList<String> names;

    /**
     * Summaries from processed intent.
     */
    private ArrayList<String> summaries;

    /**
     * Selected item index from processed intent.
     */
    int selectedIndex;

    /**
     * Colors from processed intent.
     */
    private ArrayList<Integer> colors;

    /**
     * Adapter for this activity.
     */
    ItemAdapter adapter;

    /**
     * Its checked positions are adapter positions, not original indexes.
     */
    private ListView mListView;

    /**
     * The normal click listener.
     */
    AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    /**
     * Listener for long press
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

    @org.dmfs.android.retentionmagic.annotations.RetainNamespace
    private int mColorIndex = -1;

    /**
     * Receives the adapter position of the row picked for color editing, even though the parameter
     * is named argb.
     */
    private void setColorIndex(int argb)
    {
        mColorIndex = argb;
    }

    @org.dmfs.android.retentionmagic.annotations.RetainNamespace(classNS = "", permanent = true)
    private String mPaletteId = null;

    /**
     * From the minsel extra, default 0. It is the fewest checked rows that returnResult accepts in
     * multiselect mode.
     */
    private int mMinSelection;

    /**
     * In single mode, position is an adapter position. In multiselect mode, position is ignored
     * and the checked rows are collected instead.
     */
    void returnResult(int position)
    {
        Intent data = new Intent();
        if (!multiselect)
        {
            ListEntry el = adapter.getItem(position);
            // mPos turns the sorted adapter position back into the caller's original index.
            data.putExtra("key", el.mPos);
        }
        else
        {
            ArrayList<Integer> selection = new ArrayList<Integer>();
            // This array is keyed by adapter position, so the loop walks the rows in sorted order.
            SparseBooleanArray selBools = mListView.getCheckedItemPositions();
            int size = items.size();
            for (int i = 0; i < size; i++)
            {
                if (selBools.get(i) == true)
                {
                    ListEntry el = adapter.getItem(i);
                    selection.add(el.mPos);
                }
            }
            // Example: with 5 items and minsel 2, one checked row makes the method return without
            // finishing. With minsel 7, the limit cannot be reached and is skipped.
            if (selection.size() < mMinSelection && mMinSelection <= size)
            {
                return;
            }
            data.putIntegerArrayListExtra("keys", selection);
        }

        // allowModify is also forced true when only editcolor was requested, so names are returned
        // in that case too.
        if (allowModify)
        {
            data.putStringArrayListExtra("names", names);
        }
        if (editColor)
        {
            data.putIntegerArrayListExtra("colors", colors);
        }

        // Lets the caller skip writing back unchanged lists.
        data.putExtra("changed_color_or_name", changed);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Linear search that maps an original index to its sorted position, or returns -1 when no
     * entry has it. The default key of -1 gives -1, because mPos is never negative.
     */
    private int adapterPositionOf(int key)
    {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++)
        {
            if (adapter.getItem(i).mPos == key)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Cancels with an empty result intent and no selection.
     */
    public void onBackClick(View v)
    {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * In multiselect mode, pos stays 0 because returnResult reads the checked rows instead.
     */
    public void onNextClick(View v)
    {
        int pos = 0;
        // in single selection mode a valid selected index is required
        if (!multiselect)
        {
            // selectedIndex is -1 when the intent key matched no entry and nothing has been tapped
            // since.
            if (selectedIndex < 0)
            {
                return;
            }
            pos = selectedIndex;
        }
        returnResult(pos);
    }

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.multiselect_activity);

        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        if(!TextUtils.isEmpty(title))
        {
            setTitle(title);
        }

        mShowColors = intent.getBooleanExtra("showcolors", false);
        multiselect = intent.getBooleanExtra("multiselect", false);

        String backText = intent.getStringExtra("back");
        if (!TextUtils.isEmpty(backText))
        {
            Button back = (Button) findViewById(ViewIds.multiselect_activity_back);
            back.setVisibility(View.VISIBLE);
            back.setText(backText);
        }

        String nextText = intent.getStringExtra("next");
        if (!TextUtils.isEmpty(nextText))
        {
            Button next = (Button) findViewById(ViewIds.multiselect_activity_next);
            next.setVisibility(View.VISIBLE);
            next.setText(nextText);
            // This must be set before the adapter and the choice mode are created below, because
            // both depend on it.
            hasNextButton = true;
        }
        else if (multiselect)
        {
        }

        names = intent.getStringArrayListExtra("names");
        summaries = intent.getStringArrayListExtra("summaries");

        colors = intent.getIntegerArrayListExtra("colors");
        // Saved lists replace the intent's, so renames survive recreation of the activity.
        if (savedInstanceState != null)
        {
            names = savedInstanceState.getStringArrayList("names");
            summaries = savedInstanceState.getStringArrayList("summaries");
            colors = savedInstanceState.getIntegerArrayList("colors");
            changed = savedInstanceState.getBoolean("changed", false);
        }
        // The names extra is required; its size sets the item count.
        int size = names.size();
        for (int pos = 0; pos < size; pos++)
        {
            // Every entry shares the same three list objects.
            items.add(new ListEntry(pos, names, summaries, colors));
        }

        mListView = (ListView) findViewById(ViewIds.multiselect_activity_list);

        adapter = new ItemAdapter(this, items,
                intent.getBooleanExtra("showsummary", false), (multiselect || hasNextButton));
        mListView.setAdapter(adapter);
        // Sorting happens after setAdapter, so from here on adapter positions differ from original
        // indexes.
        adapter.sort(new NameComparator(this));

        if (multiselect)
        {
            this.mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        else
        {
            // A next button gives single choice with a visible check. Without one, there is no
            // choice mode and a tap returns immediately.
            this.mListView.setChoiceMode(hasNextButton ? ListView.CHOICE_MODE_SINGLE
                    : ListView.CHOICE_MODE_NONE);
            this.mListView.setOnItemClickListener(itemClickListener);
        }

        allowModify = intent.getBooleanExtra("allowmodify", false);
        editColor = intent.getBooleanExtra("editcolor", false);
        // The sum exceeds 1 only when both flags are set; then a context menu offers both actions.
        if ((allowModify ? 1 : 0) + (editColor ? 1 : 0) > 1)
        {
            mListView.setOnCreateContextMenuListener(new ContextMenuListener(this));
        }
        else if (intent.getBooleanExtra("allowmodify", false)
                || intent.getBooleanExtra("editcolor", false))
        {
            // With exactly one flag, a long press opens the rename dialog, even when the flag was
            // only editcolor.
            mListView.setLongClickable(true);
            mListView.setOnItemLongClickListener(itemLongClickListener);
            allowModify = true;
        }

        if (multiselect)
        {
            // Keys are original indexes. Each is mapped to its sorted position, and unknown keys
            // are skipped.
            ArrayList<Integer> selection = intent.getIntegerArrayListExtra("keys");
            if (selection != null)
            {
                for (int pos : selection)
                {
                    int adapterPos = adapterPositionOf(pos);
                    if (adapterPos >= 0)
                    {
                        mListView.setItemChecked(adapterPos, true);
                    }
                }
            }
        }
        else
        {
            selectedIndex = adapterPositionOf(intent.getIntExtra("key", -1));
        }
        mMinSelection = intent.getIntExtra("minsel", 0);
        // Example: 3 items with minsel 3 or more checks all 3 rows, because fewer could never pass
        // returnResult's check. select_all does the same.
        if (mMinSelection >= items.size()
                || intent.getBooleanExtra("select_all", false))
        {
            selectedIndex = 0;
            int s = items.size();
            for (int i = 0; i < s; i++)
            {
                mListView.setItemChecked(i, true);
            }
        }

        if (savedInstanceState != null)
        {
            // The saved value is an adapter position, so it replaces the one just derived from the
            // intent key.
            selectedIndex = savedInstanceState.getInt("key", -1);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            // The home button is handled in onOptionsItemSelected as a cancel.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // menuInfo.position is the adapter position of the long-pressed row.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem
                .getMenuInfo();

        switch (menuItem.getItemId())
        {
            case EDIT_CM_ITEM:
                editItemName(menuInfo.position);
                return true;

            case EDIT_COLOR_CM_ITEM:
                setColorIndex(menuInfo.position);

                return true;

            default:
                return false;
        }
    }


    /**
     * pos is an adapter position. OK writes the text into the entry through EditConfirmListener;
     * Cancel changes nothing.
     */
    void editItemName(int pos)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ListEntry el = adapter.getItem(pos);

        builder.setTitle(getString(StringResourceIds.multiselect_activity_edit_name));

        final EditText text = new EditText(this);
        text.setText(el.getName());
        builder.setView(text);

        builder.setPositiveButton(android.R.string.ok, new EditConfirmListener(this, el, text));
        builder.setNegativeButton(android.R.string.cancel, new CancelListener(this));

        builder.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // names holds any renames, and onCreate restores it in place of the intent's list.
        outState.putStringArrayList("names", names);
        outState.putStringArrayList("summaries", summaries);
        // Under key this stores an adapter position, unlike the intent's key extra, which is an
        // original index.
        outState.putInt("key", selectedIndex);
        outState.putIntegerArrayList("colors", colors);
        outState.putBoolean("changed", changed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up button cancels exactly like onBackClick.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
