/*
 * Lets the user type an email address and, while they type, asks the bound discovery service
 * whether a known server or at least a domain matches. It binds to DiscoveryService in onAttach
 * and unbinds in onDetach. FragmentServiceConnection fills in discoveryService and serviceBound,
 * and text handling is skipped until then. In layouts with a next button, typing only enables that
 * button. Otherwise the automatic-configuration button is shown for a known server, or for a
 * domain once HostResolverTask resolves it. Button clicks go to a SetupHost, which either shows
 * the password step or starts manual setup with empty-password credentials.
 */
package org.dmfs.android.autodiscovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.net.InetAddress;

import org.dmfs.android.authenticator.secrets.StoredSecret;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.carddav.lib.LayoutRes;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.lib.ViewIds;

public class AccountSetupFragment extends Fragment implements TextWatcher, HostResolverTask.HostResolvedListener, View.OnClickListener
{
    private EditText inputField;
    private TextView autoConfigButton;
    private TextView manualConfigButton;
    private TextView nextButton;

    /**
     * Package-private so FragmentServiceConnection can set it; it stays null until the connection
     * is established.
     */
    DiscoveryApi discoveryService;
    /**
     * Together with autoConfigEnabled, this holds the button state the layout started with, so "no
     * match" restores that state rather than a fixed value.
     */
    private int autoConfigVisibility;
    /**
     * One connection object is created per fragment, so the same instance reaches both bindService
     * and unbindService.
     */
    private ServiceConnection serviceConnection = new FragmentServiceConnection(this);
    boolean serviceBound = false;
    private boolean autoConfigEnabled = false;

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Pairs with the bindService call in onAttach.
        getActivity().unbindService(serviceConnection);
        serviceBound = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(LayoutRes.fragment_setup, container, false);
        inputField = (EditText) rootView.findViewById(ViewIds.editText1);

        autoConfigButton = (TextView) rootView.findViewById(ViewIds.button_launch_automatic_configuration);
        autoConfigButton.setOnClickListener(this);
        // Captured right after inflation, before any text handling, so it reflects the layout's
        // own default.
        autoConfigVisibility = autoConfigButton.getVisibility();
        autoConfigEnabled = autoConfigButton.isEnabled();

        manualConfigButton = (TextView) rootView.findViewById(ViewIds.button_launch_manual_configuration);
        manualConfigButton.setOnClickListener(this);
        nextButton = (TextView ) rootView.findViewById(ViewIds.button_next);
        // The next button exists only in some layouts; when it is null, the fragment uses the
        // automatic-configuration button instead.
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }
        inputField.addTextChangedListener(this);

        return rootView;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        Intent intent = new Intent(activity, DiscoveryService.class);
        // Binding is asynchronous, so serviceBound stays false until onServiceConnected runs, and
        // text typed before that is not examined.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }


    @Override
    public void onHostResolved(String host, InetAddress address)
    {
        if (nextButton == null && serviceBound && TextUtils.equals(host, discoveryService.extractDomain(inputField.getText().toString().trim())))
        {
            // A non-null address means the name resolved, so the button is offered with the host
            // name in its label.
            if (address != null)
            {
                autoConfigButton.setVisibility(View.VISIBLE);
                autoConfigButton.setEnabled(true);
                autoConfigButton.setText(getString(StringResourceIds.set_up_account_on_xxx, host));
            }
            else
            {
                autoConfigButton.setVisibility(autoConfigVisibility);
                autoConfigButton.setEnabled(autoConfigEnabled);
            }
        }
    }


    @Override
    public void afterTextChanged(Editable s)
    {
        if (serviceBound)
        {
            String text = s.toString();

            // discover returns the first handler's server for the domain, or null. extractDomain
            // returns null for text without an '@', text ending in '@', or text without any '.'.
            String server = discoveryService.discover(text);
            String domain = discoveryService.extractDomain(text);
            // The order of precedence is: next-button layout, then known server, then a DNS lookup
            // of the domain, then resetting the button.
            if (nextButton != null)
            {
                nextButton.setEnabled(text.length() > 0);
            }
            else if (server != null)
            {
                autoConfigButton.setVisibility(View.VISIBLE);
                autoConfigButton.setEnabled(true);
                autoConfigButton.setText(getString(StringResourceIds.set_up_xxx_account, server));
            }
            else if (domain != null)
            {
                // A new lookup is started for each text change that yields a domain. Results may
                // arrive in any order, and onHostResolved filters them against the current input.
                new HostResolverTask(this).execute(domain);
            }
            else
            {
                autoConfigButton.setVisibility(autoConfigVisibility);
                autoConfigButton.setEnabled(autoConfigEnabled);
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void onClick(View v)
    {
        // Clicks that arrive after the fragment is detached are ignored.
        if(! isAdded())
        {
            return;
        }
        Fragment parentFragment = getParentFragment();
        FragmentActivity activity = getActivity();
        SetupHost setupHost;
        // A parent fragment takes precedence over the activity. If neither implements SetupHost,
        // the click does nothing.
        if (parentFragment != null && parentFragment instanceof SetupHost)
        {
            setupHost = (SetupHost) parentFragment;
        }
        else if (activity != null && activity instanceof SetupHost)
        {
            setupHost = (SetupHost) activity;
        }
        else
        {
            setupHost = null;
        }

        if (setupHost != null)
        {
            String email = inputField.getText().toString().trim();
            if (v.getId() == ViewIds.button_launch_automatic_configuration)
            {
                // next step is auto config, in which the user enters the email password
                setupHost.showPasswordFragment(email);
            }
            else if (v.getId() == ViewIds.button_launch_manual_configuration)
            {
                // The future is completed at once with an empty password and no token, so
                // startAccountSetup finds it done and attaches the secret.
                AuthFuture credentials = new AuthFuture(email);
                StoredSecret secret = new UserCredentialsSecret(getActivity(), email, "", null);
                credentials.setCredentials("password:", secret, null);

                setupHost.startAccountSetup(credentials, null);
            }
            else if (v.getId() == ViewIds.button_next)
            {
                // the next button was pressed, we change behavior depending on the email address
                String server = discoveryService.discover(email);
                String domain = discoveryService.extractDomain(email);

                if (!TextUtils.isEmpty(server) || !TextUtils.isEmpty(domain))
                {
                    // we have server or at least domain -> use auto config
                    setupHost.showPasswordFragment(email);
                }
                else
                {
                    // neither server nor domain -> do manual config
                    AuthFuture future = new AuthFuture(email);
                    StoredSecret secret = new UserCredentialsSecret(getActivity(), email, "", null);
                    future.setCredentials("password:", secret, null);
                    setupHost.startAccountSetup(future, null);
                }
            }

        }
    }

}
