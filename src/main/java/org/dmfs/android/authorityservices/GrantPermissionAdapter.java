/*
 * A one-row list section that names the permission groups behind a set of permissions and offers a
 * button to request those permissions. The constructor wires up a chain of iterables from the
 * permission names to their group infos; getView reads that chain to build the message and passes
 * the raw names to ActivityCompat.requestPermissions. All other adapter methods return fixed
 * values, because the single row never changes, and observers are ignored.
 */
package org.dmfs.android.authorityservices;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.ProviderInfo;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import h.a.l.a.FilteredIterable;
import h.a.l.DistinctIterable;
import h.a.n.f.c.e_2;
import h.a.n.m.d.FoldedValue;

import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.lib.ViewIds;

import java.util.ArrayList;

/**
 * Shows a message about the necessary permission and the necessary groups.
 * 
 */
public final class GrantPermissionAdapter implements CommittableListAdapter
{
    private final Activity activity;

    private final PackageManager packageManager;

    /**
     * Passed to requestPermissions as given, without the de-duplication used for the groups.
     */
    private final Iterable<String> permissionNames;

    /**
     * A list of non <code>null</code> {@link PermissionGroupInfo}s relating to {@link #permissionNames}.
     */
    private final Iterable<PermissionGroupInfo> permissionGroups;


    public GrantPermissionAdapter(Activity activity, String authority, ProviderInfo provider, Iterable<String> permissionNames)
    {
        this.activity = activity;
        this.packageManager = activity.getPackageManager();
        this.permissionNames = permissionNames;

        // get the group name of each permission (empty string if unknown), and get the group info objects (skipping unknown groups)
        this.permissionGroups = new FilteredIterable<>((PermissionGroupInfo group) -> group != null,
            new e_2<>(
                (String groupName) ->
                {
                    try
                    {
                        return packageManager.getPermissionGroupInfo(groupName, 0);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        // An unknown group becomes null, and the non-null filter around this
                        // lambda drops it.
                        return null;
                    }
                },
                new DistinctIterable<>(
                    new e_2<>(
                        // get the groupname or use empty string if no group
                        (String permission) ->
                        {
                            try
                            {
                                return packageManager.getPermissionInfo(permission, 0).group;
                            }
                            catch (PackageManager.NameNotFoundException e)
                            {
                                // An unknown permission maps to the empty string. After the second
                                // de-duplication, two permissions in the same group G give one
                                // lookup of G and one label.
                                return "";
                            }
                        },
                        new DistinctIterable<>(permissionNames)))));

    }


    @Override
    public boolean isPositionSelectable(int position)
    {
        // The row is never selectable, so section code that checks selection never treats it as a
        // choice.
        return false;
    }


    /**
     * The message row has its own button, so a click on the row does nothing.
     */
    @Override
    public void onItemClick(int position)
    {
    }


    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }


    @Override
    public void commit()
    {
    }


    @Override
    public int getCount()
    {
        // There is always exactly one row, the message.
        return 1;
    }


    @Override
    public Object getItem(int position)
    {
        return null;
    }


    @Override
    public long getItemId(int position)
    {
        // A constant id fits hasStableIds returning true, because there is only one row.
        return 0;
    }


    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        if (view == null)
        {
            // A recycled view is reused; it is only inflated when none is given.
            view = LayoutInflater.from(activity).inflate(LayoutIds.list_item_grant_permission, viewGroup, false);
        }

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // The group labels are folded with StringAppender into one StringBuilder and put into the
        // permission_required string.
        textView.setText(activity.getString(StringResourceIds.permission_required,
            new FoldedValue(new StringBuilder(20),
                StringAppender.INSTANCE,
                new e_2<>(
                    (PermissionGroupInfo group) -> group.loadLabel(packageManager),
                    permissionGroups)).value()));

        view.findViewById(ViewIds.button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses request code 0; the result goes to the activity's
                // onRequestPermissionsResult, which AuthoritiesViewActivity uses to rebuild its
                // list.
                ActivityCompat.requestPermissions(
                    activity,
                    (String[]) ((ArrayList) new FoldedValue(new ArrayList<String>(), StringListAppender.INSTANCE, permissionNames).value()).toArray(new String[]{}),
                    0);
            }
        });

        return view;
    }


    @Override
    public int getViewTypeCount()
    {
        return 1;
    }


    @Override
    public boolean hasStableIds()
    {
        // Stable ids are safe here because the single row's id never changes.
        return true;
    }


    @Override
    public boolean isEmpty()
    {
        return false;
    }


    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }


    /**
     * Registering does nothing because the content never changes, so there is nothing to notify.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
    }

}
