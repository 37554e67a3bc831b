/*
 * Wizard step that turns a LoginRequest into a ValidateCustomMicroFragment wired to the next login
 * step. boxed() wraps the single loginStep in WizardBox so the step can be parceled, and
 * WizardBox's CREATOR restores it through ValidateCustomAccountLogin::new.
 */
package com.taltevel.smoothsetup.wizard;

import android.content.Context;
import android.os.Parcelable;

import com.taltevel.smoothsetup.microfragments.ValidateCustomMicroFragment;
import com.taltevel.smoothsetup.utils.LoginRequest;

import h.a.a.fragment.FragmentFactory;

import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microwizard.box.AbstractSingleBox;
import org.dmfs.android.microwizard.box.Box;


public final class ValidateCustomAccountLogin implements FragmentFactory<LoginRequest>
{

    /**
     * The step that follows validation; it is given to each fragment created and is the only value
     * the box stores.
     */
    private final FragmentFactory<LoginRequest> loginStep;


    public ValidateCustomAccountLogin(FragmentFactory<LoginRequest> loginStep)
    {
        this.loginStep = loginStep;
    }


    @Override
    public MicroFragment<?> createFragment(Context context, LoginRequest config)
    {
        // The context is unused; the fragment takes the request and the follow-up step.
        return new ValidateCustomMicroFragment(config, loginStep);
    }


    @Override
    public Box<FragmentFactory<LoginRequest>> boxed()
    {
        return new WizardBox(loginStep);
    }


    private final static class WizardBox extends AbstractSingleBox<FragmentFactory<LoginRequest>, FragmentFactory<LoginRequest>>
    {

        /**
         * Creator that unparcels the one stored factory and passes it to WizardBox::new; Android
         * finds it through this public static CREATOR field.
         */
        public final static Parcelable.Creator<Box<FragmentFactory<LoginRequest>>> CREATOR = new AbstractSingleBox.SingleBoxCreator<>(WizardBox::new, WizardBox[]::new);


        WizardBox(FragmentFactory<LoginRequest> accountSetupWizard)
        {
            // Passes the wrapped factory with ValidateCustomAccountLogin::new, the constructor the
            // base box uses to rebuild this step.
            super(accountSetupWizard, ValidateCustomAccountLogin::new);
        }

    }

}
