package com.taltevel.smoothsetup.microfragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.IntentCompat;
import androidx.fragment.app.Fragment;

import com.taltevel.smoothsetup.utils.AppName;
import com.taltevel.smoothsetup.utils.UnusedAppRestrictionsStatus;

import disposables.Subscription;

import io.reactivex.rxjava3.core.Maybe;

import java.util.Arrays;
import java.util.List;

import mainthread.UiSchedulers;

import org.dmfs.android.microfragments.FragmentEnvironment;
import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microfragments.MicroFragmentEnvironment;
import org.dmfs.android.microfragments.MicroFragmentHost;
import org.dmfs.android.microfragments.transitions.ForwardTransition;
import org.dmfs.android.microfragments.transitions.Swiped;

import parcel.BoxableValue;
import parcel.ParcelableValue;

import res.Ids;
import res.Layouts;
import res.Strings;

import wizard.WizardStep;

/**
 * Wizard step that asks the user to exempt the app from unused-app restrictions, then moves to
 * next with the same current value.
 */
public final class UnusedAppRestrictionsRequestMicroFragment<T extends BoxableValue<T>> implements MicroFragment<UnusedAppRestrictionsRequestMicroFragment.UnusedAppRestrictionsFragment.Arguments<T>>
{

    private final WizardStep<T> next;
    private final T current;

    public UnusedAppRestrictionsRequestMicroFragment(T current, WizardStep<T> next)
    {
        this.current = current;
        this.next = next;
    }

    @Override
    public String title(Context context)
    {
        return context.getString(Strings.unused_app_restrictions_title);
    }


    @Override
    public boolean skipOnBack()
    {
        // Going back passes over this step instead of showing it again.
        return true;
    }


    @Override
    public Fragment fragment(Context context, MicroFragmentHost microFragmentHost)
    {
        return new UnusedAppRestrictionsFragment<T>();
    }


    @Override
    public UnusedAppRestrictionsFragment.Arguments<T> parameter()
    {
        return new UnusedAppRestrictionsFragment.Arguments<T>()
        {
            @Override
            public T getItem()
            {
                return current;
            }

            @Override
            public WizardStep<T> next()
            {
                return next;
            }
        };
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written as current, then next. createFromParcel reads in the same order, so the two must
        // stay aligned.
        dest.writeParcelable(current.boxed(), flags);
        dest.writeParcelable(next.boxed(), flags);
    }


    /**
     * Status codes that keep the wizard on this step. Any other code leads on to the next step.
     */
    public final static List<Integer> unusedResultCodes = Arrays.asList(3, 4, 5);


    public static final Parcelable.Creator<UnusedAppRestrictionsRequestMicroFragment<?>> CREATOR =
        new Parcelable.Creator<UnusedAppRestrictionsRequestMicroFragment<?>>()
        {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public UnusedAppRestrictionsRequestMicroFragment<?> createFromParcel(Parcel source)
            {
                // Reads current, then next, mirroring writeToParcel. The type argument cannot be
                // recovered from the parcel, so raw types are used.
                return new UnusedAppRestrictionsRequestMicroFragment(
                    new ParcelableValue<>(source).value(),
                    new ParcelableValue<>(source).value()
                );
            }


            @SuppressWarnings("rawtypes")
            @Override
            public UnusedAppRestrictionsRequestMicroFragment[] newArray(int size)
            {
                return new UnusedAppRestrictionsRequestMicroFragment[size];
            }
        };


    /**
     * This {@link Fragment} requests the 'Unused app permissions' exemption from the user
     */
    public final static class UnusedAppRestrictionsFragment<T> extends Fragment
    {

        interface Arguments<T>
        {
            T getItem();

            WizardStep<T> next();
        }

        private View rootView;
        private MicroFragmentEnvironment<Arguments<T>> environment;
        private Subscription subscription;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Must be set before subscribeToRequests, which reads the arguments through it.
            environment = new FragmentEnvironment<>(this);
            rootView = inflater.inflate(Layouts.unused_app_restrictions, container, false);
            rootView.findViewById(Ids.settings_button)
                .setOnClickListener(this::openSettings);

            String appName = new AppName(P()).value();
            ((TextView) rootView.findViewById(Ids.explanation)).setText(P().getString(Strings.unused_app_restrictions_explanation, appName));
            ((TextView) rootView.findViewById(Ids.hint)).setText(P().getString(Strings.unused_app_restrictions_hint, appName));

            // Checks the status right away, so the step can move on without any user action.
            subscribeToRequests(false);

            return rootView;
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 1 matches openSettings. On return the status is checked again, this
            // time showing the hint.
            if (requestCode == 1)
            {
                subscribeToRequests(true);
            }
        }


        private void openSettings(View v)
        {
            startActivityForResult(
                IntentCompat.createManageUnusedAppRestrictionsIntent(P(), I().getPackageName()),
                1);
        }


        @Override
        public void j1()
        {
            // Disposes a pending status check so it cannot navigate or touch the views afterwards.
            super.j1();
            if (subscription != null && !subscription.isDisposed())
            {
                subscription.dispose();
            }
        }


        private void subscribeToRequests(boolean showHint)
        {
            // The predicate passes only codes not listed in unusedResultCodes. showHint is true
            // only after returning from settings.
            subscription = new UnusedAppRestrictionsStatus(P())
                .g(code -> !unusedResultCodes.contains(code))
                .o(UiSchedulers.mainThread())
                .f(() -> updateLayout(showHint))
                .n(this::nextStep)
                .q(Maybe.m(environment.microFragment().parameter().next()))
                .r(this::navigateForward);
        }


        /**
         * The status code itself is unused, because every accepted code leads to the same next
         * step.
         */
        private WizardStep<T> nextStep(Integer result)
        {
            return environment.microFragment().parameter().next();
        }

        private void updateLayout(boolean showHint)
        {
            // The hint is only ever made visible here, never hidden.
            if (showHint)
            {
                rootView.findViewById(Ids.hint)
                    .setVisibility(View.VISIBLE);
            }
            // The content is made fully opaque.
            rootView.findViewById(Ids.content)
                .setAlpha(1.0f);
        }

        private void navigateForward(WizardStep<T> next)
        {
            // The next step is built from the current item of the arguments and shown with a
            // forward swipe.
            environment.host()
                .execute(P(), new Swiped(
                    new ForwardTransition<>(
                        next.microFragment(I(), environment.microFragment().parameter().getItem()))));
        }

    }

}
