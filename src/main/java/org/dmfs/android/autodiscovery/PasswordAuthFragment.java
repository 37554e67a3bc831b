/*
 * Screen that asks for the password of the account passed to setAccount. On click, it builds an
 * already completed AuthFuture of type "password:", with a secret and an auth token made from the
 * same password. It hands that future to a DiscoveryListener, checking the parent fragment first
 * and then the activity. The fields marked @RetainNamespace are handled by the RetentionFragment
 * base class.
 */
package org.dmfs.android.autodiscovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.dmfs.android.authenticator.secrets.UserCredentialsAuthToken;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.android.retentionmagic.RetentionFragment;
import org.dmfs.android.retentionmagic.annotations.RetainNamespace;
import org.dmfs.carddav.lib.LayoutRes;
import org.dmfs.carddav.lib.ViewIds;

public class PasswordAuthFragment extends RetentionFragment implements View.OnClickListener
{
    @RetainNamespace
    private String mAccount;
    private EditText inputField;
    @RetainNamespace
    private boolean mSetupLaunched = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(LayoutRes.fragment_password_auth, container, false);
        inputField = (EditText) rootView.findViewById(ViewIds.editText1);
        rootView.findViewById(ViewIds.button2).setOnClickListener(this);
        return rootView;
    }


    /**
     * Returns this so SetupActivity can create and configure the fragment in one expression. It
     * must be called before the user clicks, because onClick builds the future from mAccount.
     */
    public PasswordAuthFragment setAccount(String account)
    {
        mAccount = account;
        return this;
    }


    @Override
    public void onClick(View v)
    {
        if (!isAdded() || mSetupLaunched)
        {
            return;
        }

        // Set before the listener lookup, so clicks are ignored afterwards even if no listener was
        // found.
        mSetupLaunched = true;

        // get the password from the editText
        String password = inputField.getText().toString();

        DiscoveryListener discoveryListener;
        Fragment parentFragment = getParentFragment();
        FragmentActivity activity = getActivity();
        if (parentFragment != null && parentFragment instanceof DiscoveryListener)
        {
            discoveryListener = (DiscoveryListener) parentFragment;
        }
        else if (activity != null && activity instanceof DiscoveryListener)
        {
            discoveryListener = (DiscoveryListener) activity;
        }
        else
        {
            discoveryListener = null;
        }

        if (discoveryListener != null)
        {
            // Completing the future before startDiscovery lets DiscoveryTask's get return without
            // waiting.
            AuthFuture future = new AuthFuture(mAccount);
            future.setCredentials("password:", new UserCredentialsSecret(getActivity(), mAccount, password, null),
                    new UserCredentialsAuthToken(getActivity(), mAccount, password, null));
            discoveryListener.startDiscovery(future);

        }
    }
}
