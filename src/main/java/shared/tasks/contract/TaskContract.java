package shared.tasks.contract;

import android.net.Uri;


/**
 * The contract of a task provider: its task lists and tasks under the authority the sync adapter is called for.
 */
public final class TaskContract
{
	/**
	 * The task lists of the accounts.
	 */
	public final static class TaskLists
	{
		public static Uri getContentUri(String authority)
		{
			return Uri.parse("content://" + authority + "/tasklists");
		}
	}

	/**
	 * The tasks, each in one task list.
	 */
	public final static class Tasks
	{
		/**
		 * The classification of a task that has none: the column stays empty.
		 */
		public final static Integer CLASSIFICATION_DEFAULT = null;


		public static Uri getContentUri(String authority)
		{
			return Uri.parse("content://" + authority + "/tasks");
		}
	}


	private TaskContract()
	{
	}
}
