/*
 * Hosts the wizard's steps. launch passes the first step as a Parcelable extra, and onCreate shows
 * it on a fresh start. Every later step change goes through execute, which applies the transition
 * to the R.id.microfragment_host container with this activity as host. A lifecycle callback
 * retitles the activity each time a step's fragment starts.
 */
package com.taltevel.smoothsetup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.dmfs.android.microfragments.FragmentEnvironment;
import org.dmfs.android.microfragments.FragmentTransition;
import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microfragments.MicroFragmentHost;
import org.dmfs.android.microfragments.transitions.ForwardTransition;


/**
 * The activity that shows the steps of a wizard, one {@link MicroFragment} at a time, and titles each with the step's title.
 */
public final class MicroFragmentHostActivity extends AppCompatActivity implements MicroFragmentHost
{
	private final static String EXTRA_INITIAL_MICRO_FRAGMENT = "com.taltevel.smoothsetup.INITIAL_MICRO_FRAGMENT";


	/**
	 * Starts the host with the given first step.
	 */
	public static void launch(Activity activity, MicroFragment<?> microFragment)
	{
		// The step travels in the Intent and is read back in onCreate under the same key.
		activity.startActivity(new Intent(activity, MicroFragmentHostActivity.class).putExtra(EXTRA_INITIAL_MICRO_FRAGMENT, microFragment));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smoothsetup_microfragment_host);
		// The false flag limits the callback to fragments held directly by this fragment manager,
		// not nested ones.
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks()
		{
			@Override
			public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f)
			{
				// Runs on every start, including when the user returns to a step, so the title
				// always matches the visible step.
				setTitle(new FragmentEnvironment<>(f).microFragment().title(MicroFragmentHostActivity.this));
			}
		}, false);
		// After recreation the fragment manager restores the steps itself; running the first
		// transition again would stack a duplicate.
		if (savedInstanceState == null)
		{
			MicroFragment<?> initial = getIntent().getParcelableExtra(EXTRA_INITIAL_MICRO_FRAGMENT);
			execute(this, new ForwardTransition<>(initial));
		}
	}


	@Override
	public void execute(Context context, FragmentTransition transition)
	{
		// Steps call this through the host they receive; each transition acts on the support
		// fragment manager inside the host container.
		transition.apply(context, getSupportFragmentManager(), R.id.microfragment_host, this);
	}
}
