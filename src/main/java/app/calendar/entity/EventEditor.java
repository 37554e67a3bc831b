package app.calendar.entity;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Base64;

import contacts.groups.BatchOperations;
import app.sync.log.Log2;

import java.io.IOException;

/**
 * Builds the operations to insert, update or delete an event and its extended properties.
 */
public class EventEditor {
	protected final BatchOperations batch;

	private final String accountName;
	private final String accountType;

	/**
	 * The content provider uri for event operations.
	 */
	private final Uri eventsUri;

	private final Uri extendedPropertiesUri;

	/**
	 * The id of the calendar of the event.
	 */
	private final long calendarId;

	/**
	 * The id of an existing event to edit, or -1.
	 */
	private final long eventId;

	/**
	 * The index of the operation to reference during inserts (e.g. of extended properties before the event exists).
	 */
	private int referenceIndex = -1;

	/**
	 * The operation to persist the current event.
	 */
	private ContentProviderOperation.Builder builder;

	/**
	 * The uid of the event to update.
	 */
	private String sourceId = null;


	/**
	 * Every operation is appended to the shared batch, so back references to earlier operations
	 * depend on the order of the calls made on this editor. An eventId of -1 means there is no
	 * stored row to address.
	 */
	protected EventEditor(final String accountName, final String accountType, final long eventId, final long calendarId, final BatchOperations batch)
	{
		this.batch = batch;

		this.accountName = accountName;
		this.accountType = accountType;

		// When CALLER_IS_SYNCADAPTER is true, the calendar provider requires the account name and
		// type as query parameters. Both URIs therefore carry them.
		this.eventsUri = CalendarContract.Events.CONTENT_URI. //
			buildUpon(). //
			appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName). //
			appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType). //
			appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true"). //
			build();

		this.extendedPropertiesUri = CalendarContract.ExtendedProperties.CONTENT_URI. //
			buildUpon(). //
			appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName). //
			appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType). //
			appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true"). //
			build();

		this.calendarId = calendarId;
		this.eventId = eventId;
	}

	/**
	 * Starts with no event id. The uid is kept as sourceId so that updateEvent can find the row by
	 * its sync id instead.
	 */
	public EventEditor(final String accountName, final String accountType, final String uid, final long calendarId, final BatchOperations batch)
	{
		this(accountName, accountType, -1, calendarId, batch);
		this.sourceId = uid;
	}

	/**
	 * Returns an URI for this extended property.
	 *
	 * @param id The id of the extended property.
	 * @return The URI.
	 */
	private Uri buildExtendedPropertyUri(final long id)
	{
		return ContentUris.withAppendedId(this.extendedPropertiesUri, id);
	}

	/**
	 * Insert a new extended property
	 *
	 * @param name The name of the extended property.
	 * @param value The value of the extended property.
	 * @return always -1.
	 */
	public long insertExtendedProperty(final String name, final String value)
	{
		final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(this.extendedPropertiesUri);
		// A known event id is written directly. Otherwise EVENT_ID comes from the operation at
		// referenceIndex, which only exists after applyPendingOperation or updateEvent has set it.
		if (this.eventId != -1)
		{
			builder.withValue(CalendarContract.ExtendedProperties.EVENT_ID, this.eventId);
		}
		else if (this.referenceIndex != -1)
		{
			// This is resolved when the batch is applied, from the result of the operation at that
			// index in the same batch.
			builder.withValueBackReference(CalendarContract.ExtendedProperties.EVENT_ID, this.referenceIndex);
		}
		builder.withValue(CalendarContract.ExtendedProperties.NAME, name);
		builder.withValue(CalendarContract.ExtendedProperties.VALUE, value);
		this.batch.add(builder.build());
		// The new row id is only known after the batch is applied.
		return -1;
	}

	/**
	 * Remove the extended property
	 *
	 * @param id The id of the extended property.
	 */
	public void deleteExtendedProperty(final long id)
	{
		final ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(buildExtendedPropertyUri(id));
		this.batch.add(builder.build());
	}

	/**
	 * Update another extended property
	 *
	 * @param id The id of the extended property.
	 * @param name The name of the extended property.
	 * @param value The value of the extended property.
	 */
	public void updateExtendedProperty(final long id, final String name, final String value)
	{
		final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(buildExtendedPropertyUri(id));
		builder.withValue(CalendarContract.ExtendedProperties.NAME, name);
		builder.withValue(CalendarContract.ExtendedProperties.VALUE, value);
		this.batch.add(builder.build());
	}


	/**
	 * The eTag goes to SYNC_DATA1, the column EventEntity and CalendarEntity read it from; the title is written by the caller.
	 */
	public ContentProviderOperation.Builder insertEvent(final String uid, final String eTag, final boolean isOriginal) throws IOException
	{
		// An editor inserts at most one event, and never one it already addresses. A second insert
		// would leave earlier back references pointing at the first.
		if (this.eventId != -1 || this.referenceIndex != -1)
		{
			throw new IOException("reference already set");
		}

		// The builder is returned so the caller can add more values before applyPendingOperation
		// adds it to the batch.
		this.builder = ContentProviderOperation.newInsert(this.eventsUri).withYieldAllowed(true);

		this.builder.withValue(CalendarContract.Events.ACCOUNT_TYPE, this.accountType);
		this.builder.withValue(CalendarContract.Events.ACCOUNT_NAME, this.accountName);

		if (uid != null)
		{
			// The uid is stored as URL-safe Base64 without line breaks. updateEvent and
			// EventsSource.previousEntity encode it the same way, so all three must stay in step.
			this.builder.withValue(isOriginal ? CalendarContract.Events.ORIGINAL_SYNC_ID : "_sync_id", Base64.encodeToString(
				uid.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
		}

		this.builder.withValue(CalendarContract.Events.SYNC_DATA1, eTag);
		this.builder.withValue(CalendarContract.Events.CALENDAR_ID, this.calendarId);
		// Writes made by this editor are not marked as local changes.
		this.builder.withValue(CalendarContract.Events.DIRTY, 0);
		return this.builder;
	}

	public void applyPendingOperation()
	{
		// This requires a prior insertEvent, updateEvent or deleteEvent. It records where that
		// operation sits so that later extended property inserts can reference it.
		this.batch.add(this.builder.build());
		this.referenceIndex = this.batch.size() - 1;
	}


	/**
	 * Removes the event from the database
	 */
	public ContentProviderOperation.Builder deleteEvent() throws IOException
	{
		Log2.debug("org.dmfs.calendar.EventEditor", "removing event from db " + this.eventId);
		this.builder = ContentProviderOperation.newDelete(this.eventsUri).withYieldAllowed(true);

		if (this.eventId != -1)
		{
			this.builder.withSelection("_id=?", new String[] { String.valueOf(this.eventId) });
		}
		else if (this.referenceIndex != -1)
		{
			// The "-1" is only a placeholder. Selection argument 0 is replaced by the id produced
			// by the operation at referenceIndex.
			this.builder.withSelection("_id=?", new String[] { "-1" });
			this.builder.withSelectionBackReference(0, this.referenceIndex);
		}
		else
		{
			throw new IOException("No contact to update set!");
		}

		return this.builder;
	}

	public ContentProviderOperation.Builder updateEvent(final String uid, final String eTag, final boolean isOriginal) throws IOException
	{
		if (this.eventId != -1)
		{
			Log2.debug("org.dmfs.calendar.EventEditor", "update by id " + this.eventId + ' ' + uid);
			this.builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(this.eventsUri, this.eventId)).withYieldAllowed(true);
			// This is the index the update will take once applyPendingOperation adds it. It only
			// holds if nothing else is added to the batch in between.
			this.referenceIndex = this.batch.size();
		}
		else if (this.referenceIndex != -1)
		{
			this.builder = ContentProviderOperation.newUpdate(this.eventsUri).withYieldAllowed(true);
			this.builder.withSelection("_id=?", new String[] { "-1" });
			this.builder.withSelectionBackReference(0, this.referenceIndex);
		}
		else if (!TextUtils.isEmpty(this.sourceId))
		{
			this.builder = ContentProviderOperation.newUpdate(this.eventsUri).withYieldAllowed(true);
			Log2.debug("org.dmfs.calendar.EventEditor", "update by source");
			// Matches the row by the Base64 form of the stored sourceId, in either the sync id or the
			// original sync id column.
			this.builder.withSelection(isOriginal ? CalendarContract.Events.ORIGINAL_SYNC_ID + "=?" : "_sync_id=?",
				new String[] { Base64.encodeToString(this.sourceId.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE) });
			this.referenceIndex = this.batch.size();
		}
		else
		{
			throw new IOException("No event to update set!");
		}
		// An empty uid or eTag leaves that column as it is.
		if (!TextUtils.isEmpty(uid))
		{
			this.builder.withValue(isOriginal ? CalendarContract.Events.ORIGINAL_SYNC_ID : "_sync_id", Base64.encodeToString(
				uid.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
		}
		if (!TextUtils.isEmpty(eTag))
		{
			this.builder.withValue(CalendarContract.Events.SYNC_DATA1, eTag);
		}
		this.builder.withValue(CalendarContract.Events.DIRTY, 0);
		return this.builder;
	}

	/**
	 * Returns the index of the operation that other operations reference.
	 *
	 * @return The index or -1 if there is none.
	 */
	public int getReferenceIndex()
	{
		return this.referenceIndex;
	}
}
