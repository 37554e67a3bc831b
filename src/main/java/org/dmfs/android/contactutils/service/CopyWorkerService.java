package org.dmfs.android.contactutils.service;

import static app.sync.contacts.ContactSyncSetup.savePreference;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.dmfs.android.contactutils.broadcast.CopyProgressBroadcastManager;
import org.dmfs.android.contactutils.gui.ProgressNotifier;
import org.dmfs.android.contactutils.service.CopyExecutor.CopyExecutorListener;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.sync.contact.copy.job.AccountJob;
import app.sync.contact.copy.job.CancelJob;
import app.sync.contact.copy.job.CleanupJob;
import app.sync.contact.copy.job.CopyJob;
import app.sync.contact.copy.job.InsertJob;
import app.sync.contact.copy.job.Job;
import app.sync.model.CopiedContactStore;

/**
 * This is the service that runs in the background (or foreground) and inserts records from the copy store to the provider. It takes care of
 * displaying/hiding the notification, sending broadcast events to update progress and manages copy jobs as well as cancel tasks.
 */
@TargetApi(9)
public class CopyWorkerService extends Service implements Job.JobListener
{

	/**
	 * Tag passed with status messages.
	 */
	private final static String TAG = "ContactCopyWorkerService";

	/**
	 * Authority for which we receive contact copy jobs.
	 */
	private final static String AUTHORITY_CONTACTS = "com.android.contacts";

	/**
	 * State for the service. Contains the different modes this service can be. <br/>
	 * <br/>
	 * <ul>
	 * <li><b>WAITING:</b> Service is waiting. It will show a waiting progress notification.</li>
	 * <li><b>COPYING:</b> Service is actively working. It will show a progress notification.</li>
	 * <li><b>COMPLETE:</b> State after copying is finished.</li>
	 * <li><b>STOPPING:</b> Service is currently stopping. Progress dialog events are ignored.</li>
	 * <li><b>STOPPED:</b> State after the cleanup job has finished. Progress dialog events are ignored.</li>
	 * </ul>
	 * 
	 */
	enum WorkerState
	{
		WAITING,
		COPYING,
		COMPLETE,
		STOPPING,
		STOPPED
	}

	/**
	 * Current service state.
	 */
	WorkerState state;

	/**
	 * Helps building notifications.
	 */
	ProgressNotifier notificationHelper;

	/**
	 * Sends broadcasts for copy progress updates.
	 */
	CopyProgressBroadcastManager progressBroadcaster;

	/**
	 * Database for copied contacts.
	 */
	private CopiedContactStore database;

	/**
	 * Copy executor is the actual contact copy algorithm.
	 */
	private CopyExecutor copyExecutor;

	/**
	 * If set to true, the service will show a notification. If set to false, no notification will be shown.
	 */
	boolean showNotification;

	/**
	 * Threadpool for jobs.
	 */
	private final TaskThreadPool jobExecutor = new TaskThreadPool(1, 1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

	/**
	 * Current count of active progress dialogs.
	 */
	int dialogCount;

	/**
	 * Accounts whose sync is awaited before their copy job starts.
	 */
	ArrayList<Account> pendingAccounts;

	/**
	 * The total number of contacts to copy.
	 */
	int totalContacts = 0;

	/**
	 * Progress counter, increased by one for each copied batch.
	 */
	int copiedCount = 0;

	/**
	 * The binder of this service.
	 */
	private final IBinder binder = new LocalBinder();

	/**
	 * This is the callback which will be called by the copy executor. It updates the state and sends broadcast messages to update a progress dialog.
	 */
	private CopyExecutorListener copyCallback;

	/**
	 * The {@link BroadcastReceiver} for this service wrapped in the {@link CopyWorkerReceiver} class.
	 */
	private BroadcastReceiver receiver;

	/**
	 * The actual binder for this service. Will be returned in {@link #onBind(Intent)}.
	 * 
	 */
	public class LocalBinder extends Binder
	{
	}

	/**
	 * This is the constructor. Creates a service callback and the broadcast receiver.
	 * 
	 * @see CopyWorkerReceiver
	 * @see ServiceCallback
	 */
	public CopyWorkerService()
	{
		// The receiver is only created here. It is registered in onCreate, so it sees no broadcast
		// before then.
		state = WorkerState.WAITING;
		showNotification = false;
		pendingAccounts = new ArrayList<Account>();
		copyCallback = new ServiceCallback(this);
		receiver = new CopyWorkerReceiver(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding with the "insert_records" action also queues an insert job. A bound client can
		// start a copy without a separate start command.
		if (intent != null && "insert_records".equals(intent.getAction()))
		{
			handleIntent(intent);
		}
		return binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		database = new CopiedContactStore(this);
		// One executor and one record iterator serve every CopyJob this service instance queues.
		copyExecutor = new CopyExecutor(this, new CursorRecordIterator(this), copyCallback);
		notificationHelper = new ProgressNotifier(getApplicationContext());
		progressBroadcaster = new CopyProgressBroadcastManager(this);

		/*
		 * Register the receiver for all actions.
		 */
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		// Each action gets its own filter and CopyWorkerReceiver dispatches by action. A new
		// action needs a filter here and a branch there.
		broadcastManager.registerReceiver(receiver, new IntentFilter("contact_copy_worker_service_broadcast"));
		broadcastManager.registerReceiver(receiver, new IntentFilter("account_synced"));
		broadcastManager.registerReceiver(receiver, new IntentFilter("shutdown"));
		broadcastManager.registerReceiver(receiver, new IntentFilter("cleanup"));
		broadcastManager.registerReceiver(receiver, new IntentFilter("cancel_pending_records"));
		
		savePreference(TAG, "WorkerService onCreate");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// This undoes the registrations from onCreate, so the receiver stops reaching this
		// destroyed instance.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			handleIntent(intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handle an intent that has been received while the service was not running or is running.
	 * 
	 * @param intent
	 *            The intent to handle.
	 */
	private void handleIntent(Intent intent)
	{
		savePreference(TAG, "WorkerService onStart");
		String action = intent.getAction();

		/*
		 * We received an insert request with all data we need to start the insertion jobs.
		 */
		if ("insert_records".equals(action))
		{
			// A new insert request resets the state to WAITING, even from COMPLETE or STOPPING.
			state = WorkerState.WAITING;
			if (intent.hasExtra("extra_show_notification"))
			{
				showNotification = intent.getBooleanExtra("extra_show_notification", false);
				updateNotification();
			}
			// The intent must carry a "source_accounts" array and a "destination_account". Both
			// are dereferenced unconditionally.
			startInsertJob(intent);
		}
		/*
		 * Cleanup intent.
		 */
		else if ("cleanup".equals(action))
		{
			cleanup(intent);
		}
		else if ("boot".equals(action))
		{
			state = WorkerState.WAITING;
			handleBoot(intent);
		}

		/*
		 * If no jobs are tracked, post a foreground notification, remove it again and stop the service unless an account sync is awaited.
		 */
		if (jobExecutor.tasks.size() == 0)
		{
			// When no job is tracked, foreground notification 2 is posted and removed at once
			// before stopping. Id 2 keeps it apart from progress notification 1.
			startForeground(2, notificationHelper.getBuilder(2).build());
			stopForeground(true);
			if (pendingAccounts.size() == 0)
			{
				stopSelf();
			}
		}
	}

	/**
	 * Handle the boot event.
	 */
	private void handleBoot(Intent intent)
	{
		savePreference(TAG, "onBoot");
		if (intent.hasExtra("extra_show_notification"))
		{
			showNotification = intent.getBooleanExtra("extra_show_notification", false);
			updateNotification();
		}

		/*
		 * Find all target accounts and sync those which should be copied to.
		 */
		database.open();
		Account[] accounts = database.getDestAccounts(true);
		database.close();

		// If there are destination accounts, each gets a sync request and the waiting state is
		// re-sent per account. If there are none, copying starts at once.
		if (accounts != null && accounts.length > 0)
		{
			for (Account account : accounts)
			{
				pendingAccounts.add(account);
				ContentResolver.requestSync(account, AUTHORITY_CONTACTS, new Bundle());
				state = WorkerState.WAITING;
				progressBroadcaster.sendWaitingBroadcast();
				updateNotification();
			}
		}
		else
		{
			startCopyJob();
		}
	}

	/**
	 * Inserts all records from the copy store into the destination account.
	 * 
	 * @param intent
	 *            The received intent.
	 */
	private void startInsertJob(Intent intent)
	{
		savePreference(TAG, "starting insert job");
		Parcelable[] sourceAccounts = intent.getParcelableArrayExtra("source_accounts");
		Account[] srcAccounts = new Account[sourceAccounts.length];

		for (int i = 0; i < sourceAccounts.length; i++)
		{
			srcAccounts[i] = (Account) sourceAccounts[i];
		}

		Account destAccount = intent.getParcelableExtra("destination_account");
		// Waiting for a sync needs both the "initial_sync" flag and a destination account.
		boolean waitForSync = intent.getBooleanExtra("initial_sync", false) && destAccount != null;
		boolean mergeSourceRawContacts = intent.getBooleanExtra("merge_source_raw_contacts", true);
		boolean shouldMergeDestination = intent.getBooleanExtra("should_merge_destination", true);
		boolean shouldOverridePhotos = intent.getBooleanExtra("shoul_override_photos", true);

		/*
		 * If we need to sync the destination account, we have to enqueue it, so we know which accounts we have to wait for.
		 */
		if (waitForSync)
		{
			// The account is recorded before the sync request, so CopyWorkerReceiver can match the
			// "account_synced" broadcast and start copying.
			pendingAccounts.add(destAccount);
			savePreference(TAG, destAccount.name.hashCode() + " is waiting for sync");
		}

		/*
		 * Enqueue the task.
		 */
		savePreference(TAG, "Start Insert job for " + (destAccount == null ? "no account" : String.valueOf(destAccount.name.hashCode())));
		Job task = new InsertJob(this, srcAccounts, destAccount, mergeSourceRawContacts, waitForSync, shouldMergeDestination, shouldOverridePhotos);
		task.setListener(this);
		// The insert job is submitted before the copy job queued below. Running in submission
		// order, the copy job sees the inserted records.
		jobExecutor.submitTracked(task);

		/*
		 * If the destination account should not be synced, we can start the copy job directly. Otherwise, we have to send out a sync request and then wait for
		 * the sync to complete. If the sync is completed the copy job will be started.
		 */
		if (!waitForSync)
		{
			savePreference(TAG, "not waiting for sync, will start directly");
			startCopyJob();

		}
		else
		{
			savePreference(TAG, "Sync started");
			// No copy job is queued here. It is queued when the matching "account_synced"
			// broadcast removes this account from pendingAccounts.
			ContentResolver.requestSync(destAccount, AUTHORITY_CONTACTS, new Bundle());
		}
	}

	/**
	 * Start the copy job. This will fetch all records that have to be copied from the copy store and will copy them.
	 */
	final void startCopyJob()
	{
		Job task = new CopyJob(copyExecutor);
		task.setListener(this);
		jobExecutor.submitTracked(task);
	}

	/**
	 * Sets the service state to {@link WorkerState#STOPPING} and enqueues a cancel job.
	 */
	final void cancelPendingRecords(Intent intent)
	{
		// The state is set to STOPPING first, so progress dialog events are ignored from now on.
		state = WorkerState.STOPPING;

		// A critical account stops all running jobs first.
		boolean criticalAccount = intent.getBooleanExtra("critical_account", false);
		if (criticalAccount)
		{
			// Tracked jobs are cancelled before the cancel job is submitted, so the cancel job
			// itself is not cancelled.
			shutdown();
		}

		enqueueCancelJob();
	}

	/**
	 * Enqueues a cancel job to the current jobs.
	 */
	private void enqueueCancelJob()
	{
		Job task = new CancelJob(this);
		task.setListener(this);
		jobExecutor.submitTracked(task);
	}

	/**
	 * Sets the service state to {@link WorkerState#STOPPING}, updates the notification, sends a complete broadcast and cancels all jobs.
	 */
	final void shutdown()
	{
		state = WorkerState.STOPPING;
		updateNotification();
		progressBroadcaster.sendCompleteBroadcast();
		jobExecutor.cancelAll();
	}

	/**
	 * Handles the cleanup event. Enqueues a cleanup job an sets the service state to {@link WorkerState#STOPPING}.
	 * 
	 * @param intent
	 *            The received event.
	 */
	final void cleanup(Intent intent)
	{
		state = WorkerState.STOPPING;
		boolean criticalAccount = intent.getBooleanExtra("critical_account", false);

		if (criticalAccount)
		{
			// As in cancelPendingRecords, the shutdown happens before the cleanup job is
			// submitted, so the cleanup job survives the cancel.
			shutdown();
		}
		enqueueCleanupJob();
	}

	/**
	 * Enqueues a cleanup job. After this job is finished the service ignores progress dialog events and will stop after the jobs have finished.
	 */
	private void enqueueCleanupJob()
	{
		Job task = new CleanupJob(this);
		task.setListener(this);
		jobExecutor.submitTracked(task);
	}

	/**
	 * Updates a notification. The behaviour depends on the current state of the service:
	 * 
	 * <ul>
	 * <li><b>WAITING:</b> Shows a waiting notification.</li>
	 * <li><b>COPYING:</b> Shows a progress notification.</li>
	 * <li><b>COMPLETE:</b> Shows the completed notification and leaves the foreground state.</li>
	 * <li><b>STOPPING:</b> Shows the completed notification and leaves the foreground state.</li>
	 * <li><b>STOPPED:</b> Shows the completed notification and leaves the foreground state.</li>
	 * </ul>
	 * 
	 */
	final void updateNotification()
	{
		// A notification is shown only when enabled and no progress dialog is registered. A
		// negative dialogCount also counts as no dialog.
		if (showNotification && dialogCount <= 0)
		{
			switch (state)
			{
				case WAITING:
					notificationHelper.showWaiting(1);
					// Reusing id 1 replaces the current notification instead of adding a second
					// one.
					startForeground(1, notificationHelper.getBuilder(1).build());
					break;
				case COPYING:
					notificationHelper.showProgress(1, totalContacts, copiedCount);
					startForeground(1, notificationHelper.getBuilder(1).build());
					break;
				case COMPLETE:
				case STOPPING:
				case STOPPED:
					notificationHelper.showCompleted(1);
					// Passing false leaves the completed notification visible after leaving the
					// foreground.
					stopForeground(false);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * This method is called by all jobs after they finished execution. It will check which jobs have been completed and will do the following tasks:
	 * <ul>
	 * <li>{@link InsertJob}: Queries the number of contacts to copy and sets the state to {@link WorkerState#WAITING}.</li>
	 * <li>{@link AccountJob}: Queries the number of contacts to copy for progress updates.</li>
	 * <li>{@link CopyJob}: Sets the state to {@link WorkerState#COMPLETE} if it was {@link WorkerState#COPYING}.</li>
	 * <li>{@link CleanupJob}: Sets the state to {@link WorkerState#STOPPED} and sends a complete broadcast.</li>
	 * </ul>
	 * The service stops when it is complete or stopped and no jobs or account syncs are pending.
	 * 
	 * @see Job.JobListener#onJobFinished(Job)
	 */
	@Override
	public void onJobFinished(Job job)
	{
		if (job != null)
		{
			// The finished job is untracked before any state change, so later checks of the
			// tracked jobs no longer include it.
			jobExecutor.untrack(job);

			if (job instanceof InsertJob)
			{
				initCopyCounts();
				// Totals are re-read and copiedCount reset, so the next copy run reports progress
				// against the new pending count.
				state = WorkerState.WAITING;
			}
			else if (job instanceof AccountJob)
			{
				initCopyCounts();
			}
			else if (job instanceof CopyJob)
			{
				// A CopyJob that never entered COPYING leaves the state as is, so a waiting
				// service keeps running.
				if (state == WorkerState.COPYING)
				{
					state = WorkerState.COMPLETE;
				}
			}
			else if (job instanceof CleanupJob)
			{
				state = WorkerState.STOPPED;
				progressBroadcaster.sendCompleteBroadcast();
				updateNotification();
			}
		}

		// The service stops only when finished or stopped, no job waits in the pool queue and no
		// account sync is still awaited.
		if ((state == WorkerState.COMPLETE || state == WorkerState.STOPPED) && jobExecutor != null && jobExecutor.getQueue().size() == 0
				&& pendingAccounts.size() == 0)
		{
			savePreference(TAG, "Completed all jobs. Stop service.");
			stopSelf();
		}
	}

	/**
	 * Initializes the number of contacts to copy.
	 */
	private void initCopyCounts()
	{
		database.open();
		// Progress is measured against this total, and the count restarts at zero.
		totalContacts = database.countPending(false, true);
		copiedCount = 0;
		database.close();
	}

	/**
	 * Enqueues a new account job. When it has finished, the number of contacts to copy is queried again.
	 * 
	 * @param account
	 *            The account to enqueue the job for.
	 */
	void enqueueAccountJob(Account account)
	{
		Job task = new AccountJob(this, account);
		task.setListener(this);
		jobExecutor.submitTracked(task);
	}
}
