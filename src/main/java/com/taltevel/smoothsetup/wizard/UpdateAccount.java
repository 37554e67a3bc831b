/*
 * Wizard step that turns a LoginRequest into an UpdateAccountMicroFragment wired to the next
 * account step. boxed() wraps the single accountStep in WizardBox so the step can travel through a
 * Parcel, and WizardBox's CREATOR rebuilds it through UpdateAccount::new.
 */
package com.taltevel.smoothsetup.wizard;

import android.content.Context;
import android.os.Parcelable;

import com.taltevel.smoothsetup.microfragments.UpdateAccountMicroFragment;
import com.taltevel.smoothsetup.model.Account;
import com.taltevel.smoothsetup.utils.LoginRequest;

import h.a.a.fragment.FragmentFactory;

import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microwizard.box.AbstractSingleBox;
import org.dmfs.android.microwizard.box.Box;


public final class UpdateAccount implements FragmentFactory<LoginRequest>
{

    /**
     * The step that follows this one; it is handed to every fragment created and is the only value
     * stored in the box.
     */
    private final FragmentFactory<Account> accountStep;


    public UpdateAccount(FragmentFactory<Account> accountStep)
    {
        this.accountStep = accountStep;
    }


    @Override
    public MicroFragment<?> createFragment(Context context, LoginRequest config)
    {
        // The context is not used; the fragment gets the request and the follow-up step.
        return new UpdateAccountMicroFragment(config, accountStep);
    }


    @Override
    public Box<FragmentFactory<LoginRequest>> boxed()
    {
        return new WizardBox(accountStep);
    }


    private final static class WizardBox extends AbstractSingleBox<FragmentFactory<Account>, FragmentFactory<LoginRequest>>
    {

        /**
         * Creator that unparcels the single stored factory and hands it to WizardBox::new; Android
         * finds it through this public static CREATOR field.
         */
        public final static Parcelable.Creator<Box<FragmentFactory<LoginRequest>>> CREATOR = new AbstractSingleBox.SingleBoxCreator<>(WizardBox::new, WizardBox[]::new);


        WizardBox(FragmentFactory<Account> accountSetupWizard)
        {
            // Passes the wrapped factory together with UpdateAccount::new, the constructor the
            // base box uses to rebuild this step.
            super(accountSetupWizard, UpdateAccount::new);
        }

    }

}
