/*
 * Lists the attachments of one calendar event and opens an attachment's URL when it is tapped. A
 * cursor loader queries the calendar's extended properties for rows of that event whose name ends
 * in "Attachment". The loaded cursor is swapped into the adapter, and a reset swaps it out again.
 * The adapter turns each row into an attachment object, shows its name and size, and stores the
 * object as the row's view tag, which the click handler reads back.
 */
package org.dmfs.caldav.lib;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import org.dmfs.android.retentionmagic.RetentionFragment;
import app.sync.log.Log2;

/**
 * A {@link RetentionFragment} that displays a list of attachments for a particular event.
 * 
 */
public class AttachmentListFragment extends RetentionFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{
	/**
	 * Creates a new fragment for the given event id.
	 * 
	 * @param eventId
	 *            The id of the event.
	 * @return A new instance of an {@link AttachmentListFragment}.
	 */
	public final static AttachmentListFragment newInstance(long eventId)
	{
		AttachmentListFragment frag = new AttachmentListFragment();
		Bundle args = new Bundle();
		// "eventid" is the same key named in the retention annotation on mEventId.
		args.putLong("eventid", eventId);
		frag.setArguments(args);
		return frag;
	}

	@org.dmfs.android.retentionmagic.annotations.RetainKey(key = "eventid")
	private long mEventId;
	private CursorAdapter adapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.managed_attachment_list, container, false);

		ListView listview = (ListView) view.findViewById(android.R.id.list);
		listview.setOnItemClickListener(this);

		// The adapter starts without a cursor; the cursor arrives in onLoadFinished() via swapCursor.
		adapter = new AttachmentAdapter(getActivity(), null);
		// onCreateLoader ignores the loader id and arguments, so id 0 and null only identify this
		// single loader.
		getLoaderManager().initLoader(0, null, this);
		listview.setAdapter(adapter);

		Log2.debug("", "" + mEventId);
		return view;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0)
	{
		adapter.swapCursor(null);
	}


	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor)
	{
		adapter.swapCursor(cursor);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1)
	{
		// The event id is concatenated into the selection, while the name pattern is a bound
		// argument. For event 42 the selection reads "event_id=42 and name like ?", and
		// "%Attachment" matches any name ending in "Attachment".
		return new CursorLoader(getActivity(), CalendarContract.ExtendedProperties.CONTENT_URI, null, "event_id=" + mEventId + " and name like ?", new String[] { "%Attachment" },
			null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// open the attachment
		app.calendar.entity.Attachment attachment = (app.calendar.entity.Attachment) view.getTag();
		// Rows that failed conversion carry a null tag, and attachments without a URL are skipped,
		// so tapping either does nothing.
		if (attachment != null && !TextUtils.isEmpty(attachment.getUrl()))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(attachment.getUrl()));
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Inflates rows from a fixed layout and fills them from the current cursor row. The row's name
	 * and size go into the title and text2 views.
	 */
	private final class AttachmentAdapter extends CursorAdapter
	{

		private final Context mContext;
		private final LayoutInflater inflater;


		public AttachmentAdapter(Context context, Cursor c)
		{
			super(context, c, false);
			// The application context is kept only for formatting strings, so the adapter holds no
			// reference to the activity.
			mContext = context.getApplicationContext();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		/**
		 * Chooses the unit by powers of 1024. A size of 0 gives "", 500 uses the bytes string,
		 * 2048 uses the kilobyte string with 2.0, and 3145728 uses the megabyte string with 3.0. A
		 * negative size falls into the bytes branch.
		 */
		private String formatSize(long size)
		{
			if (size == 0)
			{
				return "";
			}

			if (size < 1024)
			{
				return mContext.getString(R.string.attachment_size_bytes, size);
			}

			if (size < 1024 * 1024)
			{
				return mContext.getString(R.string.attachment_size_kbytes, size / 1024.f);
			}

			return mContext.getString(R.string.attachment_size_mbytes, size / (1024 * 1024.f));
		}


		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{

			final app.calendar.entity.Attachment attachment;

			try
			{
				// Reads the row the cursor currently points at. If the resulting attribute is not
				// an Attachment, the cast throws, and the row is shown blank like any other
				// failure.
				attachment = (app.calendar.entity.Attachment) app.calendar.entity.ExtendedAttribute.fromCursor(cursor);
			}
			catch (Exception e)
			{
				// A row that cannot be converted is shown empty and carries no attachment tag.
				Log2.debug("", "could not read attachment: " + e);
				view.setTag(null);
				((TextView) view.findViewById(android.R.id.title)).setText("");
				((TextView) view.findViewById(android.R.id.text2)).setText("");
				return;
			}

			view.setTag(attachment);

			String name = attachment.getFileName();
			// The fallback applies only when there is no file name but there is a URL. Otherwise
			// the title stays as given, possibly empty.
			if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(attachment.getUrl()))
			{
				// fall back to last segment of the url
				if (attachment instanceof app.calendar.entity.LinkedAttachment)
				{
					// attachments of this type show the full url
					name = attachment.getUrl();
				}
				else
				{
					name = Uri.parse(attachment.getUrl()).getLastPathSegment();
				}
			}

			final TextView title = (TextView) (view.findViewById(android.R.id.title));
			title.setText(name);
			title.setSelected(true);

			TextView text = (TextView) (view.findViewById(android.R.id.text2));
			text.setText(formatSize(attachment.getSize()));
		}


		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{

			return inflater.inflate(R.layout.managed_attachment_list_item, parent, false);
		}
	}
}
