/*
 * Wizard step that turns a UsernameLoginRequest into a ProviderLoginMicroFragment wired to the
 * next account step. boxed() wraps the single accountStep in WizardBox so the step can be
 * parceled, and WizardBox's CREATOR restores it through UsernameLogin::new.
 */
package com.taltevel.smoothsetup.wizard;

import android.content.Context;
import android.os.Parcelable;

import com.taltevel.smoothsetup.microfragments.ProviderLoginMicroFragment;
import com.taltevel.smoothsetup.model.Account;
import com.taltevel.smoothsetup.utils.UsernameLoginRequest;

import h.a.a.fragment.FragmentFactory;

import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microwizard.box.AbstractSingleBox;
import org.dmfs.android.microwizard.box.Box;


public final class UsernameLogin implements FragmentFactory<UsernameLoginRequest>
{

    /**
     * The step that follows a successful login; it is passed to every fragment created and is the
     * only value stored in the box.
     */
    private final FragmentFactory<Account> accountStep;


    public UsernameLogin(FragmentFactory<Account> accountStep)
    {
        this.accountStep = accountStep;
    }


    @Override
    public MicroFragment<?> createFragment(Context context, UsernameLoginRequest config)
    {
        // The context is ignored; the fragment receives the request and the follow-up step.
        return new ProviderLoginMicroFragment(config, accountStep);
    }


    @Override
    public Box<FragmentFactory<UsernameLoginRequest>> boxed()
    {
        return new WizardBox(accountStep);
    }


    private final static class WizardBox extends AbstractSingleBox<FragmentFactory<Account>, FragmentFactory<UsernameLoginRequest>>
    {

        /**
         * Creator that unparcels the one stored factory and hands it to WizardBox::new; Android
         * locates it through this public static CREATOR field.
         */
        public final static Parcelable.Creator<Box<FragmentFactory<UsernameLoginRequest>>> CREATOR = new AbstractSingleBox.SingleBoxCreator<>(WizardBox::new, WizardBox[]::new);


        WizardBox(FragmentFactory<Account> accountSetupWizard)
        {
            // Passes the wrapped factory along with UsernameLogin::new, the constructor the base
            // box uses to recreate this step.
            super(accountSetupWizard, UsernameLogin::new);
        }

    }

}
