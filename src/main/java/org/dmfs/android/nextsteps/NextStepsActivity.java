package org.dmfs.android.nextsteps;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import app.sync.log.Log2;
import org.dmfs.carddav.lib.ArrayResources;
import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.MenuIds;
import org.dmfs.carddav.lib.ViewIds;

/**
 * An activity that shows the user the next steps to take.
 */
public class NextStepsActivity extends Activity
{
	private final static String TAG = "NextStepsActivity";
	private Account account;
	private LinearLayout nextStepsContainer;


	/**
	 * Start {@link NextStepsActivity} with the given parameters. The activity will only be started if the string-array {@link ArrayResources#org_dmfs_android_nextsteps} in your application's resources has at least one entry.
	 * <p>
	 * The array {@link ArrayResources#org_dmfs_android_nextsteps} should contain one or more fully qualified class names. The classes should extend {@link NextStep}
	 * and must have a public constructor that takes a {@link Context} an the given {@link Account} as parameters.
	 * </p>
	 * 
	 * @param context
	 *            A {@link Context} that is used to start the activity.
	 * @param title
	 *            The title of the activity.
	 * @param message
	 *            The message to show inside the activity. You can use simple html in it.
	 * @param account
	 *            The {@link Account} that will be passed to {@link NextStep#NextStep(Context, Account)}.
	 */
	public static void start(Context context, String title, String message, Account account)
	{
		// The activity is started only if at least one class name is configured, because onCreate
		// finishes immediately on an empty list.
		String[] nextStepClasses = context.getResources().getStringArray(ArrayResources.org_dmfs_android_nextsteps);
		if (nextStepClasses != null && nextStepClasses.length != 0)
		{
			Intent intent = new Intent(context, NextStepsActivity.class);
			intent.putExtra("org.dmfs.android.nextsteps.TITLE", title);
			intent.putExtra("org.dmfs.android.nextsteps.MESSAGE", message);
			intent.putExtra("org.dmfs.android.nextsteps.ACCOUNT", account);
			context.startActivity(intent);
		}
	}


	/**
	 * Every failure is logged and returns null, so one bad entry is skipped instead of aborting
	 * the whole list.
	 */
	private static NextStep createNextStep(Context context, Account account, String className)
	{
		try
		{
			// The entry must be a fully qualified class name with a public constructor taking
			// (Context, Account).
			return (NextStep) Class.forName(className).getConstructor(Context.class, Account.class).newInstance(context, account);
		}
		catch (ClassNotFoundException e)
		{
			Log2.debug(TAG, "could not instantiate next step class");
			return null;
		}
		catch (NoSuchMethodException e)
		{
			Log2.debug(TAG, "could not instantiate next step class");
			return null;
		}
		catch (IllegalArgumentException e)
		{
			Log2.debug(TAG, "could not instantiate next step class");
			return null;
		}
		catch (InstantiationException e)
		{
			Log2.debug(TAG, "could not instantiate next step class");
			return null;
		}
		catch (IllegalAccessException e)
		{
			Log2.debug(TAG, "could not instantiate next step class");
			return null;
		}
		catch (InvocationTargetException e)
		{
			Log2.debug(TAG, "could not instantiate next step class");
			return null;
		}
	}

	/**
	 * Called when an action button is clicked.
	 * <p>
	 * This method will start the intent returned by the {@link NextStep#getIntent()} of the given view's tag object. If the calling view doesn't have the {@link NextStep} object as tag the click is ignored.
	 * </p>
	 * 
	 * @param v
	 *            The {@link View} that was clicked on.
	 */
	public void onActionButtonClick(View v)
	{
		Object tag = v.getTag();
		// Only action buttons tagged in onPostExecute carry a NextStep, so clicks on other views
		// are ignored.
		if (tag instanceof NextStep)
		{
			Intent intent = ((NextStep) tag).getIntent();
			if (intent != null)
			{
				startActivity(intent);
			}
		}
	}


	public void onClose(View v)
	{
		finish();
	}


	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// this activity doesn't make sense without next steps, so finish immediately.
		if (getResources().getStringArray(ArrayResources.org_dmfs_android_nextsteps) != null
			&& getResources().getStringArray(ArrayResources.org_dmfs_android_nextsteps).length != 0)
		{
			// Must run before setContentView, because window features cannot be requested once
			// content is set.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			super.onCreate(savedInstanceState);
			setContentView(LayoutIds.next_steps);

			TextView title = (TextView) findViewById(android.R.id.title);
			TextView message = (TextView) findViewById(android.R.id.message);
			nextStepsContainer = (LinearLayout) findViewById(ViewIds.next_steps);

			Intent intent = getIntent();

			String titleText = intent.getStringExtra("org.dmfs.android.nextsteps.TITLE");
			String messageText = intent.getStringExtra("org.dmfs.android.nextsteps.MESSAGE");
			// Null if the extra is missing; it is passed unchanged to every step.
			account = (Account) intent.getParcelableExtra("org.dmfs.android.nextsteps.ACCOUNT");

			title.setText(titleText);
			message.setText(Html.fromHtml(messageText));
			// Makes links in the HTML message clickable.
			message.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else
		{
			// super.onCreate must still be called before finishing, or the framework rejects the
			// activity.
			super.onCreate(savedInstanceState);
			finish();
		}
		Log2.info(TAG, "finished NextSteps");
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.next_steps_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == ViewIds.done)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// Steps are reloaded on every resume, so availability is checked again after the user
		// comes back from a launched step.
		new LoadNextStepsTask(this, account).execute(new Void[] { null });
	}

	private class LoadNextStepsTask extends AsyncTask<Void, Void, List<NextStep>>
	{
		private final WeakReference<NextStepsActivity> activityRef;
		private final Account account;


		public LoadNextStepsTask(NextStepsActivity activity, Account account)
		{
			// Every callback checks this reference and gives up once it has been cleared.
			activityRef = new WeakReference<NextStepsActivity>(activity);
			this.account = account;
		}


		@Override
		protected List<NextStep> doInBackground(Void... params)
		{
			/*
			 * Instantiate the next steps in the background. An indeterminate progress bar is shown in the mean time.
			 */
			String[] nextStepClassesList = getResources().getStringArray(ArrayResources.org_dmfs_android_nextsteps);
			List<NextStep> nextSteps = new ArrayList<NextStep>();
			for (String classname : nextStepClassesList)
			{
				// Checked before each class, so loading stops early once the activity is gone. The
				// null result tells onPostExecute to do nothing.
				NextStepsActivity callingActivy = activityRef.get();
				if (callingActivy == null)
				{
					return null;
				}
				else
				{
					NextStep nextStep = createNextStep(callingActivy, account, classname);
					// Steps that fail to instantiate or report unavailable are dropped. The rest
					// keep the order of the resource array.
					if (nextStep != null && nextStep.isAvailable())
					{
						nextSteps.add(nextStep);
					}
				}
			}
			return nextSteps;
		}


		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(List<NextStep> result)
		{
			NextStepsActivity callingActivity = activityRef.get();
			if (result != null && callingActivity != null)
			{
				/*
				 * Loading the list is done now. Inflate and populate the views and remove the progress bar.
				 */
				LayoutInflater inflater = LayoutInflater.from(callingActivity);
				// Cleared again here because repeated resumes can run overlapping tasks. Without
				// this, each finished task would append its own copy of the list.
				callingActivity.nextStepsContainer.removeAllViews();
				for (NextStep step : result)
				{
					// attachToRoot is false because the item is added explicitly below, after it
					// has been filled.
					View item = inflater.inflate(LayoutIds.next_step_item, callingActivity.nextStepsContainer, false);

					TextView title = (TextView) item.findViewById(android.R.id.text1);
					title.setText(step.getTitle());

					TextView description = (TextView) item.findViewById(android.R.id.text2);
					description.setText(Html.fromHtml(step.getDescription()));
					description.setMovementMethod(LinkMovementMethod.getInstance());

					TextView actionButton = (TextView) item.findViewById(android.R.id.button1);
					View hline = item.findViewById(ViewIds.hline);

					// A step without an intent gets no button. The separator is made INVISIBLE,
					// not GONE, so it still takes up its space.
					if (step.getIntent() == null)
					{
						actionButton.setVisibility(View.GONE);
						if (hline != null)
						{
							hline.setVisibility(View.INVISIBLE);
						}
					}
					else
					{
						// onActionButtonClick reads this tag to find the intent to start.
						actionButton.setTag(step);
						actionButton.setText(step.getActionLabel());
					}
					callingActivity.nextStepsContainer.addView(item);
				}
				// The progress indicator is hidden only when a result is shown. If the activity is
				// gone it is left as is.
				callingActivity.setProgressBarIndeterminateVisibility(false);
			}
		}


		@Override
		protected void onPreExecute()
		{
			NextStepsActivity callingActivity = activityRef.get();
			if (callingActivity == null)
			{
				return;
			}
			// Shows progress and clears stale items on the UI thread before background loading
			// starts.
			callingActivity.setProgressBarIndeterminateVisibility(true);
			callingActivity.nextStepsContainer.removeAllViews();
		}

	};
}
