package org.dmfs.android.contactutils.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sync.log.Log2;

import org.dmfs.android.contactutils.service.CopyWorkerService;
import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.StringResourceIds;

/**
 * Fragment that displays progress information of a copy job that is executed in {@link CopyWorkerService}.
 * 
 */
public class CopyProgressFragment extends Fragment implements OnClickListener
{

	/**
	 * Reference to status view of current/last running job
	 */
	private TextView statusText;

	/**
	 * The buttons that close the activity.
	 */
	private Button hideButton, cancelButton;

	private ProgressBar progressBar;

	private Context appContext;

	/**
	 * Written by CopyServiceConnection and CopyProgressReceiver. It is checked before unbinding,
	 * because unbindService throws for a connection that is not bound.
	 */
	protected boolean serviceBound;

	private Intent copyIntent;

	protected static final String TAG = "CopyProgressFragment";

	/**
	 * Created once per fragment, so the same instances are registered in onAttach and later
	 * removed or unbound.
	 */
	private BroadcastReceiver progressReceiver = new CopyProgressReceiver(this);

	ServiceConnection serviceConnection = new CopyServiceConnection(this);

	Activity activity;

	/**
	 * True from a waiting broadcast until the next progress update; only in this state does Cancel
	 * drop pending records.
	 */
	protected boolean waiting;

	/**
	 * Set when Cancel dropped pending records; teardown then skips the unregister broadcast.
	 */
	protected boolean cancelled;

	protected int copiedCount;

	protected int totalCount;

	
	private void cancelPendingRecords()
	{
		Intent intent = new Intent("cancel_pending_records");
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}

	final void registerWorkerService()
	{
		Intent intent = new Intent("contact_copy_worker_service_broadcast");
		intent.putExtra("extra_register", true);
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}

	private void unregisterWorkerService()
	{
		Intent intent = new Intent("contact_copy_worker_service_broadcast");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("extra_unregister", true);
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		if (serviceBound)
		{
			activity.unbindService(serviceConnection);
		}
		// Unregister this fragment from the worker service in case the user closes the activity.
		if (!cancelled)
		{
			unregisterWorkerService();
		}

		// Removes all three registrations made in onAttach on the same application-context
		// manager.
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(progressReceiver);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(LayoutIds.sync_progress_view, container, false);

		progressBar = (ProgressBar) v.findViewById(android.R.id.progress);
		statusText = (TextView) v.findViewById(android.R.id.text1);
		hideButton = (Button) v.findViewById(android.R.id.button1);
		cancelButton = (Button) v.findViewById(android.R.id.button2);
		hideButton.setText(getString(StringResourceIds.dialog_hide));
		hideButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		return v;
	}

	/**
	 * Update the progress indicator.
	 * 
	 * @param total
	 *            Total nr of records to copy
	 * @param copied
	 *            Nr of records copied so far
	 * @param status
	 *            unused
	 */
	protected void updateProgress(
			final int total,
			final int copied,
			String status)
	{
		// Views change only when isAdded() is true; the counts below are stored either way.
		if (isAdded())
		{
			progressBar.setIndeterminate(false);
			waiting = false;
			// Float division avoids integer truncation. For example, 3 of 12 gives 3/12*100 = 25.
			// A total of 0 with 0 copied gives NaN, which casts to 0.
			progressBar.setProgress((int) ((float) copied / total * 100.0F));
			String journalEntry = String.format(getString(StringResourceIds.jobs_progress), copied, total);
			statusText.setText(journalEntry);
			// Reads Close once every record is copied, otherwise Hide.
			hideButton.setText(getString(copied == total ? StringResourceIds.dialog_close : StringResourceIds.dialog_hide));

			// Cancel is hidden once copying runs; only showWaiting makes it visible again.
			cancelButton.setVisibility(View.GONE);
		}
		totalCount = total;
		copiedCount = copied;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
		this.appContext = this.activity.getApplicationContext();

		// One receiver handles all three actions; CopyProgressReceiver dispatches on the action.
		LocalBroadcastManager.getInstance(appContext).registerReceiver(progressReceiver, new IntentFilter("contact_copy_progress_broadcast"));
		LocalBroadcastManager.getInstance(appContext).registerReceiver(progressReceiver, new IntentFilter("contact_copy_waiting_broadcast"));
		LocalBroadcastManager.getInstance(appContext).registerReceiver(progressReceiver, new IntentFilter("contact_copy_complete"));

		// setCopyIntent must be called before attach, otherwise this takes the bind-existing path.
		if (copyIntent != null)
		{

			Log2.info(TAG, "Copy intent received. Starting worker service");
			// start the worker service with the copy intent, then bind to it for progress updates;
			// the bind intent carries no action, so onBind does not queue the copy a second time
			activity.startService(copyIntent);
			activity.bindService(new Intent(activity, CopyWorkerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			Log2.info(TAG, "No copy intent received. Binding worker service");
			// no copy intent provided; check if an instance of the worker service is already running and bind to it, otherwise finish the activity

			Intent intent = new Intent(activity, CopyWorkerService.class);
			// Flags 0 bind without auto-create; the activity closes when bindService returns
			// false.
			if (!activity.bindService(intent, serviceConnection, 0))
			{
				this.activity.finish();
			}
		}

	}

	public void setCopyIntent(
			Intent copyIntent)
	{
		this.copyIntent = copyIntent;
	}

	@Override
	public void onClick(
			View v)
	{
		switch (v.getId())
		{
		case android.R.id.button1:
			activity.finish();
			break;

		case android.R.id.button2:
			// Pending records are dropped only while waiting; otherwise Cancel just closes the
			// activity.
			if (waiting)
			{
				cancelPendingRecords();
				cancelled = true;
			}
			activity.finish();
			break;
		}
	}

	/**
	 * Called if the copy job completes. Updates this fragment's UI components (progress bar and button.)
	 */
	protected void showCompleted()
	{

		progressBar.setIndeterminate(false);
		// Fills the bar to max regardless of the last reported count.
		progressBar.setProgress(progressBar.getMax());

		statusText.setText(StringResourceIds.jobs_completed);
		hideButton.setText(getString(StringResourceIds.dialog_close));

	}

	/**
	 * Called if copying is waiting to start.
	 */
	protected void showWaiting()
	{
		progressBar.setIndeterminate(true);
		cancelButton.setVisibility(View.VISIBLE);
		hideButton.setText(getString(StringResourceIds.dialog_hide));
	}

}
