/*
 * Wizard step that asks the user to exempt the app from unused-app restrictions and then moves on.
 * The step holds the current item and the next-step factory, parcels both through their boxed
 * forms, and hands them to its fragment as Arguments. The fragment queries
 * UnusedAppRestrictionsStatus when its view is created, and again after the user returns from the
 * app's system settings screen. A code outside unusedResultCodes, or a failed query, navigates
 * forward; a code in that list keeps the screen and reveals its content.
 */
package com.taltevel.smoothsetup.microfragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.taltevel.smoothsetup.R;
import com.taltevel.smoothsetup.utils.AppName;
import com.taltevel.smoothsetup.utils.UnusedAppRestrictionsStatus;

import h.a.a.fragment.FragmentFactory;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.dmfs.android.microfragments.FragmentEnvironment;
import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microfragments.MicroFragmentEnvironment;
import org.dmfs.android.microfragments.MicroFragmentHost;
import org.dmfs.android.microfragments.transitions.ForwardTransition;

import org.dmfs.android.microwizard.box.Boxable;
import org.dmfs.android.microwizard.box.ParcelableValue;

public final class UnusedAppRestrictionsRequestMicroFragment<T extends Boxable<T>> implements MicroFragment<UnusedAppRestrictionsRequestMicroFragment.UnusedAppRestrictionsFragment.Arguments<T>>
{

    /**
     * Builds the following step from the current item.
     */
    private final FragmentFactory<T> next;
    /**
     * Item passed on to the next step's factory; it is Boxable so that it can be parcelled.
     */
    private final T current;

    public UnusedAppRestrictionsRequestMicroFragment(T current, FragmentFactory<T> next)
    {
        this.current = current;
        this.next = next;
    }

    @Override
    public String title(Context context)
    {
        return context.getString(R.string.unused_app_restrictions_title);
    }


    /**
     * Returning true asks the host to skip this step when the user navigates back.
     */
    @Override
    public boolean skipOnBack()
    {
        return true;
    }


    @Override
    public Fragment fragment(Context context, MicroFragmentHost microFragmentHost)
    {
        // A new fragment is made on each call; it reads its arguments from the environment, not
        // from this call.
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
            public FragmentFactory<T> next()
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
        // The write order must match createFromParcel: the current item first, then the next-step
        // factory.
        dest.writeParcelable(current.boxed(), flags);
        dest.writeParcelable(next.boxed(), flags);
    }


    /**
     * Status codes that keep this screen open; any other code moves to the next step.
     */
    public final static List<Integer> unusedResultCodes = Arrays.asList(3, 4, 5);


    public static final Parcelable.Creator<UnusedAppRestrictionsRequestMicroFragment<?>> CREATOR =
        new Parcelable.Creator<UnusedAppRestrictionsRequestMicroFragment<?>>()
        {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public UnusedAppRestrictionsRequestMicroFragment<?> createFromParcel(Parcel source)
            {
                // Raw types are needed because T is unknown when unparcelling; values are read in
                // the order writeToParcel wrote them.
                return new UnusedAppRestrictionsRequestMicroFragment(
                    new ParcelableValue<Boxable>(source).value(),
                    new ParcelableValue<FragmentFactory>(source).value()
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

            FragmentFactory<T> next();
        }

        private View rootView;
        private MicroFragmentEnvironment<Arguments<T>> environment;
        /**
         * The latest status query, disposed together with the view.
         */
        private Disposable subscription;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Must be set before subscribeToRequests runs, because its error fallback and nextStep
            // read the arguments through it.
            environment = new FragmentEnvironment<>(this);
            rootView = inflater.inflate(R.layout.unused_app_restrictions, container, false);
            rootView.findViewById(R.id.settings_button)
                .setOnClickListener(this::openSettings);

            String appName = new AppName(requireContext()).value();
            ((TextView) rootView.findViewById(R.id.explanation)).setText(requireContext().getString(R.string.unused_app_restrictions_explanation, appName));
            ((TextView) rootView.findViewById(R.id.hint)).setText(requireContext().getString(R.string.unused_app_restrictions_hint, appName));

            // The first check shows no hint; only the check after returning from settings passes
            // true.
            subscribeToRequests(false);

            return rootView;
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 1 matches openSettings. The result code is ignored, and the status is
            // queried again instead.
            if (requestCode == 1)
            {
                subscribeToRequests(true);
            }
        }


        private void openSettings(View v)
        {
            // Opens the system details screen for this app's own package.
            startActivityForResult(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireActivity().getPackageName(), null)),
                1);
        }


        @Override
        public void onDestroyView()
        {
            super.onDestroyView();
            // Disposing keeps a pending query from touching rootView or navigating after the view
            // is gone.
            if (subscription != null && !subscription.isDisposed())
            {
                subscription.dispose();
            }
        }


        private void subscribeToRequests(boolean showHint)
        {
            // Traced: code 3 is dropped by the filter, so the Maybe completes empty and
            // updateLayout runs; code 0 passes, maps to the next factory and navigates forward.
            // observeOn with the main executor puts updateLayout and navigateForward on the main
            // thread. The error-fallback factory is read eagerly when this method runs.
            subscription = new UnusedAppRestrictionsStatus(requireContext())
                .filter(code -> !unusedResultCodes.contains(code))
                .observeOn(Schedulers.from(ContextCompat.getMainExecutor(requireContext())))
                .doOnComplete(() -> updateLayout(showHint))
                .map(this::nextStep)
                .onErrorResumeWith(Maybe.just(environment.microFragment().parameter().next()))
                .subscribe(this::navigateForward);
        }


        /**
         * The status code is ignored; every code that passes the filter leads to the same next
         * factory.
         */
        private FragmentFactory<T> nextStep(Integer result)
        {
            return environment.microFragment().parameter().next();
        }

        private void updateLayout(boolean showHint)
        {
            // The hint shows only after a return from settings; the content is made fully opaque
            // either way.
            if (showHint)
            {
                rootView.findViewById(R.id.hint)
                    .setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.content)
                .setAlpha(1.0f);
        }

        /**
         * Runs on the main thread through observeOn and hands the host a forward transition to the
         * next step.
         */
        private void navigateForward(FragmentFactory<T> next)
        {
            // The next step is built from the current item of the arguments.
            environment.host()
                .execute(requireContext(),
                    new ForwardTransition<>(
                        next.createFragment(requireActivity(), environment.microFragment().parameter().getItem())));
        }

    }

}
