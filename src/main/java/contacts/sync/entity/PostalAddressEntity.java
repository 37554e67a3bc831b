/*
 * Mirrors one postal-address data row of a raw contact. The cursor constructor loads the row's
 * columns into fields, and attach copies them from a compatible item and marks the entity dirty.
 * The inherited writeTo then calls writeValues to put every field into an insert or update
 * operation. describe joins the address parts into the identity string that the inherited matches
 * compares, and isRelatedTo also requires the same type and label.
 */
package contacts.sync.entity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import app.visit.entity.property.MultiFieldItem;
import h.a.x.entity.Item;
import org.dmfs.utils.StringUtils;

import java.io.IOException;

/**
 * A contact data entity that represents a contact's postal address.
 *
 */
public class PostalAddressEntity extends DataRowEntity implements MultiFieldItem
{
	private String poBox;
	private String extended;
	private String street;
	private String locality;
	private String region;
	private String postcode;
	private String country;

	/**
	 * The address type.
	 */
	private int type;

	/**
	 * The label of a custom type or <code>null</code>.
	 */
	private String label;


	/**
	 * Create a new instance of {@link PostalAddressEntity}.
	 *
	 * @param cursor
	 *            The {@link Cursor} to use.
	 */
	public PostalAddressEntity(Cursor cursor) throws IOException
	{
		super();

		// A row of any other mime type is rejected, so the cursor must be positioned on a
		// structured-postal row. Only the mime type column is looked up with
		// getColumnIndexOrThrow; the other columns use getColumnIndex.
		if (!StructuredPostal.CONTENT_ITEM_TYPE.equals(cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE))))
		{
			throw new IOException("can not load contact");
		}
		// The row's _id becomes entryId, so writeTo builds an update of this row rather than an
		// insert.
		this.entryId = cursor.getLong(cursor.getColumnIndex(Data._ID));
		this.poBox = cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
		// The NEIGHBORHOOD column is kept as the extended part, which attach fills from quality()
		// and the quality getter returns.
		this.extended = cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
		this.street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
		this.locality = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
		this.region = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
		this.postcode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
		this.country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
		this.type = cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE));
		// The label is read only for TYPE_CUSTOM. For any other type it stays null, and
		// writeValues writes that null label back.
		this.label = type == StructuredPostal.TYPE_CUSTOM ? cursor.getString(cursor.getColumnIndex(StructuredPostal.LABEL)) : null;
	}


	/**
	 * Create a new instance of {@link PostalAddressEntity}.
	 *
	 * @param item
	 *            The {@link Item} to use.
	 * @throws Exception
	 *             In case of an incompatible {@link Item}.
	 */
	public PostalAddressEntity(Item item) throws Exception
	{
		super(item);
	}


	@Override
	protected void writeValues(ContentProviderOperation.Builder builder)
	{
		// All nine columns are written on every insert and update, null parts included, so an
		// update replaces the whole address instead of patching only the changed parts.
		builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
		builder.withValue(StructuredPostal.POBOX, poBox);
		builder.withValue(StructuredPostal.NEIGHBORHOOD, extended);
		builder.withValue(StructuredPostal.STREET, street);
		builder.withValue(StructuredPostal.CITY, locality);
		builder.withValue(StructuredPostal.REGION, region);
		builder.withValue(StructuredPostal.POSTCODE, postcode);
		builder.withValue(StructuredPostal.COUNTRY, country);
		builder.withValue(StructuredPostal.TYPE, type);
		builder.withValue(StructuredPostal.LABEL, label);
	}


	@Override
	public void attach(Item item)
	{
		// The cast is unchecked, so callers must pass an item for which isCompatible holds; any
		// other item throws ClassCastException here.
		MultiFieldItem address = (MultiFieldItem) item;

		this.poBox = address.thirdPart();
		this.extended = address.quality();
		this.street = address.firstPart();
		this.locality = address.secondPart();
		this.region = address.yieldValue();
		this.postcode = address.zone();
		this.country = address.nickname();
		this.type = address.getType();
		this.label = address.kindCode();
		// Setting dirty makes the next writeTo queue an operation even when every value is
		// unchanged.
		this.dirty = true;
	}


	@Override
	public boolean isRelatedTo(Item item) throws Exception
	{
		// matches compares only the address parts through describe, so type and label are checked
		// here. TextUtils.equals treats two null labels as equal. Example: a home address and a
		// work address with identical parts match but are not related.
		return matches(item) && type == ((MultiFieldItem) item).getType() && TextUtils.equals(label, ((MultiFieldItem) item).kindCode());
	}


	/**
	 * The identity covers the seven parts, joined with ":" after a fixed prefix; type and label
	 * are left out.
	 */
	@Override
	public String describe()
	{
		// the same identity as the vCard side's address
		return StringUtils.joinAll(":", new String[] { "org.dmfs.sync.entities.contacts.SyncPostal", poBox, extended, street, locality, region,
			postcode, country });
	}


	@Override
	protected boolean isCompatible(Item item)
	{
		// Any MultiFieldItem qualifies, which is what lets attach and isRelatedTo cast without a
		// further check.
		return MultiFieldItem.class.isInstance(item);
	}


	/**
	 * The getters follow the same mapping that attach reads from, for example firstPart is the
	 * street and zone is the postcode. Copying one entity into another through attach therefore
	 * keeps each part in its place.
	 */
	@Override
	public String firstPart()
	{
		return street;
	}


	@Override
	public String secondPart()
	{
		return locality;
	}


	@Override
	public String thirdPart()
	{
		return poBox;
	}


	@Override
	public String nickname()
	{
		return country;
	}


	@Override
	public String quality()
	{
		return extended;
	}


	@Override
	public String yieldValue()
	{
		return region;
	}


	@Override
	public String kindCode()
	{
		return label;
	}


	@Override
	public int getType()
	{
		return type;
	}


	@Override
	public String zone()
	{
		return postcode;
	}
}
