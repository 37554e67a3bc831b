package org.dmfs.android.authorityservices;

import android.accounts.Account;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SyncStatusObserver;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dmfs.android.retentionmagic.RetentionFragment;
import org.dmfs.carddav.lib.R;

/**
 * Shows one list section per sync authority of the account. Each section's adapter arrives
 * asynchronously from that authority's manager service through onResult.
 */
public class AccountAuthoritiesFragment extends RetentionFragment implements AccountSyncBinder.ResultCallback,
        AdapterView.OnItemClickListener, SyncStatusObserver
{
    @org.dmfs.android.retentionmagic.annotations.RetainKey(key = "account")
    Account mAccount;
    ListView listView;

    /**
     * A mapping of authority names to {@link AuthorityConnection}s.
     */
    Map<String, AuthorityConnection> connections = new HashMap<String, AuthorityConnection>(5);
    /**
     * The adapters of the authority sections.
     */
    private CommittableListAdapter[] sections;
    /**
     * String identifiers for the authorities.
     */
    List<String> authorities;
    /**
     * Combines the adapters of all sections in one adapter.
     */
    CompositeListAdapter<CommittableListAdapter> adapter;
    /**
     * Memorizes the scroll state.
     */
    @org.dmfs.android.retentionmagic.annotations.RetainNamespace
    int mFirstListIndex = 0;
    @org.dmfs.android.retentionmagic.annotations.RetainNamespace
    int mPositionFromTop = 0;
    /**
     * A binder to update the headers.
     */
    private final CompositeListAdapter.SectionHeaderBinder sectionBinder = new LastSyncedBinder(this);
    final Runnable refreshTask = new PeriodicRefresher(this);
    private Object statusHandle;


    /**
     * Create a new instance of the fragment with the given {@link Account}.
     *
     * @param account
     *         The {@link Account} that this fragment should represent.
     */
    public static AccountAuthoritiesFragment newInstance(Account account)
    {
        Bundle args = new Bundle();
        // The key must match the "account" key declared on mAccount, which restores the account
        // from these arguments.
        args.putParcelable("account", account);
        AccountAuthoritiesFragment fragment = new AccountAuthoritiesFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_entity_list, container, false);

        listView = (ListView) rootView.findViewById(android.R.id.list);
        // There is one slot per authority, in the same sorted order. Slots stay null until
        // onResult fills them, so authorities must already be loaded here.
        sections = new CommittableListAdapter[authorities.size()];

        adapter = new CompositeListAdapter<CommittableListAdapter>(getActivity(), R.layout.entity_list_section_header);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        // The first refresh is aligned to the next minute boundary. PeriodicRefresher keeps that
        // alignment.
        listView.postDelayed(refreshTask, DateUtils.MINUTE_IN_MILLIS - System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS);

        setHasOptionsMenu(true);

        return rootView;
    }


    /**
     * Callback containing the adapter of an authority.
     *
     * @param authority
     *         The {@link String} identifying the authority.
     * @param adapter
     *         The adapter of the authority.
     */
    @Override
    public void onResult(String authority, CommittableListAdapter adapter)
    {
        if (!isAdded())
        {
            return;
        }
        // The composite adapter is rebuilt from every filled slot on each result, in authority
        // order. Slots still null are left out.
        CompositeListAdapter<CommittableListAdapter> newAdapter = new CompositeListAdapter<CommittableListAdapter>(getActivity(), R.layout.entity_list_section_header);

        // The scroll position is saved before the adapter is swapped, because setting a new
        // adapter resets the list's scroll.
        mFirstListIndex = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        // This is 0 when the list has no children. Otherwise it is the first child's offset below
        // the top padding: top 10 with padding 16 gives -6.
        mPositionFromTop = (view == null) ? 0 : (view.getTop() - listView.getPaddingTop());

        boolean updated = false;

        for (int i = 0, len = sections.length; i < len; ++i)
        {
            // Only a different adapter counts as an update. A repeated result with the same
            // adapter leaves the list untouched.
            if (TextUtils.equals(authorities.get(i), authority) && sections[i] != adapter)
            {
                sections[i] = adapter;
                updated = true;
            }

            if (sections[i] != null)
            {
                newAdapter.addSection(sections[i], sectionBinder, AuthorityUtils.getProviderLabel(getActivity(), authorities.get(i)));
            }
        }

        // Without an update the rebuilt adapter is thrown away and the current one stays.
        if (updated)
        {
            this.adapter = newAdapter;
            listView.setAdapter(newAdapter);

            // restore scroll position
            listView.setSelectionFromTop(mFirstListIndex, mPositionFromTop);
            listView.post(new ListScrollRunnable(this));
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.account_authorities, menu);

        // The open-account item is hidden when no activity on the device handles the account sync
        // settings intent.
        if (accountSyncIntent() == null)
        {
            MenuItem item = menu.findItem(R.id.action_open_account);
            if (item != null)
            {
                item.setVisible(false);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent i;
        int itemId = item.getItemId();
        if (itemId == R.id.action_open_account)
        {
            i = accountSyncIntent();
            startActivity(i);
        }
        else if (itemId == R.id.action_sync_all_now)
        {
            // Pending section changes are committed first. The sync intent is limited to this
            // app's package and carries the account.
            commitAll();
            i = new Intent("android.intent.action.SYNC");
            i.setPackage(getActivity().getPackageName());
            i.putExtra("account", mAccount);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();

        // The sort makes the index into authorities the section index used by sections, onResult
        // and the header binder.
        authorities = AuthorityUtils
                .getSyncAuthorities(mAccount, true, true);

        // and sort it alphabetically
        Collections.sort(authorities);

        if (activity == null || authorities == null)
        {
            return;
        }

        for (String authority : authorities)
        {
            // A sync that also refreshes collections is requested only on first creation, not when
            // state is being restored.
            if (savedInstanceState == null)
            {
                Bundle syncExtras = new Bundle();
                syncExtras.putBoolean("org.dmfs.SYNC_COLLECTIONS", true);
                ContentResolver.requestSync(mAccount, authority, syncExtras);
            }

            // One connection per authority, with this fragment as the result callback.
            connections.put(authority, new AuthorityConnection(activity, mAccount, authority, this));
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // Repeated calls are harmless, since bind does nothing while a connection is binding or
        // connected.
        for (AuthorityConnection connection : connections.values())
        {
            connection.bind();
        }

        View rootView = getView();
        rootView.post(new MasterSyncCheckRunnable(this, rootView));
    }


    @Override
    public void onStop()
    {
        super.onStop();
        // Changes are committed while the services are still bound.
        commitAll();
        for (AuthorityConnection connection : connections.values())
        {
            connection.unbind();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Converts the composite list position into the position inside that section's own
        // adapter.
        adapter.getSectionAdapter(position).onItemClick(adapter.getSectionPosition(position));
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // memorize the scroll indices
        mFirstListIndex = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        mPositionFromTop = (view == null) ? 0 : (view.getTop() - listView.getPaddingTop());
        ContentResolver.removeStatusChangeListener(statusHandle);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Only changes to active syncs are observed. The handle is kept so onPause can remove exactly
        // this listener.
        statusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this);
    }

    /**
     * Something changed in the ContentResolver, so the adapter is outdated and needs refreshing. Note that {@link #onStatusChanged(int)} may be called on
     * a thread that is different from UI thread.
     */
    @Override
    public void onStatusChanged(int which)
    {
        // Posting to the list view moves the refresh onto the UI thread.
        listView.post(new AdapterRefresher(this));
    }

    /**
     * A {@link ServiceConnection} that connects to the authority manager service of a specific authority and requests the adapter of that authority.
     */
    class AuthorityConnection implements ServiceConnection
    {
        /**
         * The activity that uses this connection.
         */
        private final Activity activity;
        /**
         * The {@link Account} whose collections to synchronize.
         */
        private final Account account;
        /**
         * The identifier of the authority.
         */
        private final String authority;
        /**
         * Indicates whether this connection is bound to the service.
         */
        private boolean connected = false;
        /**
         * Indicates whether this connection is currently connecting.
         */
        private boolean binding = false;
        /**
         * The listener that is informed after the result was computed.
         */
        private final AccountSyncBinder.ResultCallback listener;
        /**
         * The connection's intent.
         */
        private final Intent intent;
        /**
         * The authority's manager. It isn't <code>null</code> if the connection is established successfully.
         */
        AccountSyncBinder manager;


        /**
         * Creates a new connection for a given {@link Account} and a given authority IDs.
         *
         * @param activity
         *         The {@link Activity} that uses this connection.
         * @param account
         *         An {@link Account}.
         * @param authority
         *         The authority ID.
         * @param listener
         *         A {@link AccountSyncBinder.ResultCallback} to pass to the service once it's connected.
         */
        public AuthorityConnection(Activity activity, Account account, String authority, AccountSyncBinder.ResultCallback listener)
        {
            this.activity = activity;
            this.authority = authority;
            this.account = account;
            this.listener = listener;
            // The authority is passed as a content URI. bind skips this connection when no intent
            // was produced.
            this.intent = AuthorityService.createIntent(getActivity(), "org.dmfs.action.AUTHORITY_MANAGER",
                    Uri.parse("content://" + authority));
        }


        /**
         * Bind this connection to the service.
         */
        public void bind()
        {
            synchronized (this)
            {
                // The binding flag stops a second bindService while the first is still pending.
                if (!binding && !connected && intent != null)
                {
                    binding = true;
                    activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
                }
            }
        }


        /**
         * Unbind this connection from the service.
         */
        public void unbind()
        {
            synchronized (this)
            {

                // An established or pending connection is unbound.
                if (connected || binding)
                {
                    try
                    {
                        activity.unbindService(this);
                        connected = false;
                        binding = false;
                    }
                    catch (NullPointerException e)
                    {
                    }
                }
            }
        }


        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            synchronized (this)
            {

                // The binder is cast directly to AccountSyncBinder, so the service has to run in
                // this process.
                manager = (AccountSyncBinder) binder;

                connected = true;
                binding = false;

                // Asks the manager for the authority's adapter. The result comes back through
                // listener.onResult.
                manager.showAccountSettings(activity, account, listener);
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            synchronized (this)
            {
                connected = false;
            }
        }
    }


    /**
     * Commit changes on all lists.
     */
    private void commitAll()
    {
        // Sections that have not received a result yet are skipped.
        for (AuthorityConnection connection : connections.values())
        {
            for (CommittableListAdapter section : sections)
            {
                if (section != null)
                {
                    section.commit();
                }
            }
        }
    }


    /**
     * Gets an {@link Intent} to open Android's Account settings.
     *
     * @return An {@link Intent}, or <code>null</code> if none can be found.
     */
    private Intent accountSyncIntent()
    {
        Activity activity = getActivity();
        if (activity == null)
        {
            return null;
        }
        Intent i = new Intent("android.settings.ACCOUNT_SYNC_SETTINGS");

        i.putExtra("account", mAccount);

        // No matching activity gives null, which also hides the menu item.
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(i, 0);
        if (list.size() == 0)
        {
            return null;
        }
        return i;
    }

}
