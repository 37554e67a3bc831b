/*
 * Wizard step that takes no input and shows a WaitForReferrerMicroFragment holding two follow-up
 * steps, one fed a ReferrerRequest and one taking no input. boxed() wraps both factories in a
 * two-value WizardBox, and its CREATOR restores the step through WaitForReferrer::new.
 */
package com.taltevel.smoothsetup.wizard;

import android.content.Context;
import android.os.Parcelable;

import com.taltevel.smoothsetup.microfragments.WaitForReferrerMicroFragment;
import com.taltevel.smoothsetup.utils.ReferrerRequest;

import h.a.a.fragment.FragmentFactory;

import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microwizard.box.AbstractDoubleBox;
import org.dmfs.android.microwizard.box.Box;


public final class WaitForReferrer implements FragmentFactory<Void>
{

    /**
     * Follow-up step that receives a ReferrerRequest; it is stored first in the box.
     */
    private final FragmentFactory<ReferrerRequest> referrerStep;
    /**
     * Follow-up step that takes no input; it is stored second in the box.
     */
    private final FragmentFactory<Void> completionStep;


    public WaitForReferrer(FragmentFactory<ReferrerRequest> referrerStep, FragmentFactory<Void> completionStep)
    {
        this.referrerStep = referrerStep;
        this.completionStep = completionStep;
    }


    @Override
    public MicroFragment<?> createFragment(Context context, Void data)
    {
        // Both the context and the Void argument are ignored; only the two stored steps reach the
        // fragment.
        return new WaitForReferrerMicroFragment(referrerStep, completionStep);
    }


    @Override
    public Box<FragmentFactory<Void>> boxed()
    {
        return new WizardBox(referrerStep, completionStep);
    }


    private final static class WizardBox extends AbstractDoubleBox<FragmentFactory<ReferrerRequest>, FragmentFactory<Void>, FragmentFactory<Void>>
    {

        /**
         * Creator that unparcels both factories and hands them to WizardBox::new in the same order
         * the constructor takes them.
         */
        public final static Parcelable.Creator<Box<FragmentFactory<Void>>> CREATOR = new AbstractDoubleBox.a_2<>(WizardBox::new, WizardBox[]::new);


        private WizardBox(FragmentFactory<ReferrerRequest> referrerStep, FragmentFactory<Void> completionStep)
        {
            // Keeps the referrer step first and the completion step second, because
            // WaitForReferrer::new expects its arguments in that order.
            super(referrerStep, completionStep, WaitForReferrer::new);
        }

    }

}
