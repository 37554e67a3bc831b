package app.sync.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sync.model.CopiedContact;

public class RawContactOps {
	/**
	 * Callers read this projection by index: 1 is MIMETYPE, 3 is IS_SUPER_PRIMARY and 5 to 19 are
	 * DATA1 to DATA15, as used in loadEntityData.
	 */
	public static final String[] DATA_PROJECTION_WITH_SUPER_PRIMARY = { RawContactsEntity._ID, RawContactsEntity.MIMETYPE, RawContactsEntity.IS_PRIMARY,
		RawContactsEntity.IS_SUPER_PRIMARY, RawContactsEntity.DATA_VERSION, RawContactsEntity.DATA1, RawContactsEntity.DATA2, RawContactsEntity.DATA3,
		RawContactsEntity.DATA4, RawContactsEntity.DATA5, RawContactsEntity.DATA6, RawContactsEntity.DATA7, RawContactsEntity.DATA8, RawContactsEntity.DATA9,
		RawContactsEntity.DATA10, RawContactsEntity.DATA11, RawContactsEntity.DATA12, RawContactsEntity.DATA13, RawContactsEntity.DATA14,
		RawContactsEntity.DATA15 };

	/**
	 * Lacks IS_SUPER_PRIMARY, so DATA1 is at index 4 here; MIMETYPE stays at index 1.
	 */
	public static final String[] DATA_PROJECTION = { RawContactsEntity._ID, RawContactsEntity.MIMETYPE, RawContactsEntity.IS_PRIMARY,
		RawContactsEntity.DATA_VERSION, RawContactsEntity.DATA1, RawContactsEntity.DATA2, RawContactsEntity.DATA3, RawContactsEntity.DATA4,
		RawContactsEntity.DATA5, RawContactsEntity.DATA6, RawContactsEntity.DATA7, RawContactsEntity.DATA8, RawContactsEntity.DATA9,
		RawContactsEntity.DATA10, RawContactsEntity.DATA11, RawContactsEntity.DATA12, RawContactsEntity.DATA13, RawContactsEntity.DATA14,
		RawContactsEntity.DATA15 };

	private ContentResolver contentResolver;

	public RawContactOps(Context context) {
		this.contentResolver = context.getContentResolver();
	}

	/**
	 * Keeps the source raw contact aggregated with the raw contact created by an earlier operation
	 * in the same batch, whose result index is passed as the back reference.
	 */
	public static ContentProviderOperation buildSetAggregationException(long sourceRawContactId, int primaryRawContactContactBackRef) {
		ContentValues values = new ContentValues();
		values.put(AggregationExceptions.RAW_CONTACT_ID2, sourceRawContactId);
		values.put(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER);
		return ContentProviderOperation.newUpdate(AggregationExceptions.CONTENT_URI).withValues(values)
			.withValueBackReference(AggregationExceptions.RAW_CONTACT_ID1, primaryRawContactContactBackRef).build();
	}

	/**
	 * The cursor's column 1 must be the mime type. replacementMap names a column to leave out per
	 * mime type; a null value drops the whole row by returning null. The row goes to
	 * primaryRawContactId when given, otherwise to the raw contact created by operation index
	 * back, which then must not be null.
	 */
	public static ContentProviderOperation buildInsertOperation(Cursor cursor, Map<String, String> replacementMap, Long primaryRawContactId, Integer back) {
		// store the mime type for later use
		String mimeType = cursor.getString(1);

		// check if this mime type has a replacement value
		boolean replace = replacementMap.containsKey(mimeType);

		if (replace && replacementMap.get(mimeType) == null) {
			// if there is a replacement and it is null we can skip this row
			return null;
		}

		// create ContentValues object for a new Data entry
		ContentValues contentValues = new ContentValues(21);
		// create builder for Data entry
		ContentProviderOperation.Builder contactContentsBuilder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		if (primaryRawContactId != null) {
			contentValues.put(Data.RAW_CONTACT_ID, primaryRawContactId);
		} else {
			contactContentsBuilder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, back.intValue());
		}

		// iterate over each of the columns in the cursor
		for (String columnName : cursor.getColumnNames()) {
			// if there is a replacement for this mime type, skip the replacement column
			if (replace && replace && replacementMap.get(mimeType).equals(columnName)) {
				continue;
			}

			// skip the data row id, which is in the cursor, but can't be inserted in the new contact
			if (columnName.equals(Data._ID)) {
				continue;
			}

			// put the value from the cursor in the contentValues object
			contentValues.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
		}

		return contactContentsBuilder.withValues(contentValues).build();
	}

	/**
	 * Checks whether the data row at the current position of the cursor is missing in the given data of a contact (as returned by
	 * {@link #loadEntityData(long)}). Ids, flags, versions and sync columns are not compared.
	 *
	 * @return <code>true</code> if the row is new data, <code>false</code> if it is a group membership or a matching row exists.
	 */
	public static boolean isNewData(Cursor cursor, Map<String, List<ContentValues>> newContact) {
		String mimeType = cursor.getString(1);
		if (mimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
			// at this time, we won't handle group changes
			return false;
		} else if (!newContact.containsKey(mimeType)) {
			// if mimeType is not found in new contact, then this must be new data since there are no old values of that type.
			return true;
		} else {
			for (ContentValues cvt : newContact.get(mimeType)) {
				boolean isSame = true;

				for (String columnName : cursor.getColumnNames()) {
					// Ids, flags, versions, sync columns and a photo's DATA15 are not compared,
					// matching loadEntityData, which never stores DATA15 for photos.
					if (!columnName.equals(Data._ID) && !columnName.equals(Data.CONTACT_ID)
						&& !columnName.equals(RawContacts.AGGREGATION_MODE) && !columnName.equals(RawContacts.DELETED) && !columnName.equals(RawContactsEntity.DATA_ID)
						&& !columnName.equals(Data.IS_PRIMARY) && !columnName.equals(Data.IS_SUPER_PRIMARY) && !columnName.equals(Data.DATA_VERSION)
						&& !columnName.equals(Data.SYNC1) && !columnName.equals(Data.SYNC2) && !columnName.equals(Data.SYNC3)
						&& !columnName.equals(Data.SYNC4) && !(columnName.equals(Data.DATA15) && TextUtils.equals(mimeType, Photo.CONTENT_ITEM_TYPE))) {

						// A column missing from cvt reads as null and only matches a null cursor
						// value.
						String oldContactData = cvt.getAsString(columnName);
						String newContactData = cursor.getString(cursor.getColumnIndex(columnName));
						isSame = isSame && TextUtils.equals(oldContactData, newContactData);
					}
					if (!isSame) {
						break;
					}
				}
				if (isSame) {
					// if we have at least one match, we can consider this old data
					return false;
				}
			}

			// if we iterated through all of the rows and no combination of mapped and fetched rows match, then we must have new data
			return true;
		}
	}

	/**
	 * The first contact's destination decides the account for the whole raw contact; returns null
	 * for null or empty input.
	 */
	public static ContentProviderOperation buildRawContactInsert(CopiedContact[] copiedContacts) {
		if (copiedContacts == null || copiedContacts.length < 1) {
			return null;
		}

		CopiedContact firstContact = copiedContacts[0];

		// if dest account and destAccountType are present, then insert them otherwise make this local only
		ContentValues rawContactValues = new ContentValues(2);

		// Account columns are written when either name or type differs from LOCAL_ACCOUNT; an
		// exact LOCAL_ACCOUNT destination leaves them unset, so the raw contact is created without
		// an account.
		if (!TextUtils.equals(AccountUtils.LOCAL_ACCOUNT.name, firstContact.destAccountName)
			|| !TextUtils.equals(AccountUtils.LOCAL_ACCOUNT.type, firstContact.destAccountType)) {
			rawContactValues.put(RawContacts.ACCOUNT_NAME, firstContact.destAccountName);
			rawContactValues.put(RawContacts.ACCOUNT_TYPE, firstContact.destAccountType);
		}

		return ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValues(rawContactValues).build();
	}

	/**
	 * Query the ContentResolver for the contacts passed in.
	 *
	 * @return the cursor to iterate over the result, or NULL if no contacts were passed in.
	 */
	public Cursor queryEntitiesByIds(CopiedContact[] copiedContactArray) {
		// One placeholder per contact, each bound to srcRawId; rows come back ordered by DATA_ID.
		// Null or empty input returns null without querying.
		if (copiedContactArray != null && copiedContactArray.length > 0) {
			int argLength = copiedContactArray.length;
			StringBuilder where = new StringBuilder("( ");
			String[] selectionArgs = new String[argLength];
			for (int i = 0; i < argLength; i++) {
				CopiedContact contact = copiedContactArray[i];
				where.append(RawContactsEntity._ID).append(" = ? ");
				if (i != argLength - 1) {
					where.append(" OR ");
				}
				selectionArgs[i] = String.valueOf(contact.srcRawId);
			}
			where.append(" ) AND ").append(RawContacts.DELETED).append(" = 0");
			return contentResolver.query(RawContactsEntity.CONTENT_URI, DATA_PROJECTION_WITH_SUPER_PRIMARY, where.toString(), selectionArgs,
				RawContactsEntity.DATA_ID);
		}
		return null;
	}

	/**
	 * Groups the raw contact's data rows by mime type, keeping MIMETYPE and DATA1 to DATA14, plus
	 * DATA15 except for photos, as isNewData expects. Indexes follow
	 * DATA_PROJECTION_WITH_SUPER_PRIMARY.
	 */
	public Map<String, List<ContentValues>> loadEntityData(long rawContactId) {
		// get all the data rows of the raw contact, grouped by mime type
		Map<String, List<ContentValues>> newContact = new HashMap<String, List<ContentValues>>();
		Cursor newContactCursor = contentResolver.query(RawContactsEntity.CONTENT_URI, DATA_PROJECTION_WITH_SUPER_PRIMARY,
			RawContactsEntity._ID + " = " + rawContactId, null, null);
		while (newContactCursor.moveToNext()) {
			ContentValues tupleContact = new ContentValues();
			String mimetype = newContactCursor.getString(1);
			tupleContact.put(RawContactsEntity.MIMETYPE, mimetype);
			tupleContact.put(RawContactsEntity.DATA1, newContactCursor.getString(5));
			tupleContact.put(RawContactsEntity.DATA2, newContactCursor.getString(6));
			tupleContact.put(RawContactsEntity.DATA3, newContactCursor.getString(7));
			tupleContact.put(RawContactsEntity.DATA4, newContactCursor.getString(8));
			tupleContact.put(RawContactsEntity.DATA5, newContactCursor.getString(9));
			tupleContact.put(RawContactsEntity.DATA6, newContactCursor.getString(10));
			tupleContact.put(RawContactsEntity.DATA7, newContactCursor.getString(11));
			tupleContact.put(RawContactsEntity.DATA8, newContactCursor.getString(12));
			tupleContact.put(RawContactsEntity.DATA9, newContactCursor.getString(13));
			tupleContact.put(RawContactsEntity.DATA10, newContactCursor.getString(14));
			tupleContact.put(RawContactsEntity.DATA11, newContactCursor.getString(15));
			tupleContact.put(RawContactsEntity.DATA12, newContactCursor.getString(16));
			tupleContact.put(RawContactsEntity.DATA13, newContactCursor.getString(17));
			tupleContact.put(RawContactsEntity.DATA14, newContactCursor.getString(18));
			if (!TextUtils.equals(mimetype, Photo.CONTENT_ITEM_TYPE)) {
				tupleContact.put(RawContactsEntity.DATA15, newContactCursor.getString(19));
			}
			if (newContact.containsKey(mimetype)) {
				newContact.get(mimetype).add(tupleContact);
			} else {
				List<ContentValues> list = new ArrayList<ContentValues>();
				list.add(tupleContact);
				newContact.put(mimetype, list);
			}
		}
		newContactCursor.close();
		return newContact;
	}

	/**
	 * Query the ContentResolver for the raw contact information of the given CopiedContacts. If the primary raw contact exists and isn't deleted, only
	 * CopiedContacts whose raw contact version is newer than the copied version are returned. Otherwise all found CopiedContacts are returned and their
	 * destRawId is cleared so a new record will be created instead of editing an existing record.
	 */
	public CopiedContact[] findChangedRawContacts(CopiedContact[] copiedContacts, Long primaryRawContactId) {
		StringBuilder where = new StringBuilder();
		int argLength = copiedContacts.length;
		// One extra argument slot for the primary raw contact id when it is given.
		String[] selectionArgs = primaryRawContactId != null ? new String[argLength + 1] : new String[argLength];
		for (int i = 0; i < copiedContacts.length; i++) {
			CopiedContact contact = copiedContacts[i];
			where.append(RawContacts._ID).append(" = ? ");
			if (i < copiedContacts.length - 1) {
				where.append(" OR ");
			}
			selectionArgs[i] = String.valueOf(contact.srcRawId);
		}
		if (primaryRawContactId != null) {
			where.append(" OR ( ").append(RawContacts._ID).append(" = ? AND ").append(RawContacts.DELETED).append(" = 0 )");
			selectionArgs[copiedContacts.length] = String.valueOf(primaryRawContactId);
		}

		Cursor rawContactCursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, RawContacts.VERSION }, where.toString(),
			selectionArgs, null);
		boolean isMergingIntoExisting = false;
		List<CopiedContact> rawIdsWithChanged = new ArrayList<CopiedContact>(copiedContacts.length);
		while (rawContactCursor.moveToNext()) {
			long rawId = rawContactCursor.getLong(0);

			// primaryRawContactId is checked for null first, so unboxing it for the comparison
			// cannot fail.
			if (primaryRawContactId != null && primaryRawContactId == rawId) {
				isMergingIntoExisting = true;
			}
		}
		// The filter below needs the answer from the first pass, so the cursor is rewound and read
		// a second time.
		rawContactCursor.moveToPosition(-1);
		while (rawContactCursor.moveToNext()) {
			long rawID = rawContactCursor.getLong(0);
			int version = rawContactCursor.getInt(1);
			for (int i = 0; i < copiedContacts.length; i++) {
				CopiedContact contact = copiedContacts[i];
				if (contact.srcRawId == rawID) {
					if (!isMergingIntoExisting || contact.srcRawVersion < version) {
						contact.contactVersion = version;
						rawIdsWithChanged.add(contact);
					}
				}
			}
		}

		rawContactCursor.close();
		CopiedContact[] returnValue = new CopiedContact[rawIdsWithChanged.size()];

		for (int i = 0; i < rawIdsWithChanged.size(); i++) {
			CopiedContact copiedContact = rawIdsWithChanged.get(i);
			final Long destRawId;
			if (!isMergingIntoExisting) {
				destRawId = null;
			} else {
				destRawId = copiedContact.destRawId;
			}
			copiedContact.destRawId = destRawId;
			returnValue[i] = copiedContact;
		}
		return returnValue;
	}

}
