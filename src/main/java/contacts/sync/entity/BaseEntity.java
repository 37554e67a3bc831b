package contacts.sync.entity;

import app.visit.CancelFlag;
import contacts.groups.RawContactEditor;
import h.a.x.entity.Item;

import java.io.IOException;

/**
 * An abstract base for contact data entities.
 *
 */
public abstract class BaseEntity implements Item
{

	/**
	 * The id of this entity.
	 */
	protected long entryId = -1;

	/**
	 * A status value, 5 when loaded from the provider, 6 when created from an {@link Item}.
	 */
	protected int version = 5;

	/**
	 * Flag if this entity is dirty.
	 */
	protected boolean dirty = false;

	/**
	 * Flag if this entity is deleted.
	 */
	protected boolean deleted = false;


	/**
	 * Create a new instance of {@link BaseEntity}.
	 */
	protected BaseEntity()
	{
	}


	/**
	 * Create a new instance of {@link BaseEntity}.
	 *
	 * @param item
	 *            The {@link Item} to use.
	 * @throws Exception
	 *             In case of an incompatible {@link Item}.
	 */
	protected BaseEntity(Item item) throws Exception
	{
		// An incompatible item is rejected before attach, whose casts to the subclass's item
		// interface would otherwise fail.
		if (!isCompatible(item))
		{
			throw new IOException("incompatible syncClass");
		}

		// -1 marks a row not yet in the provider, so writeTo inserts instead of updating. writeTo
		// refuses -2.
		this.entryId = -1;
		// 6 marks entities built from an Item, 5 those loaded from a cursor; size2 reports this
		// value.
		this.version = 6;
		attach(item);
	}


	@Override
	public String key()
	{
		return null;
	}


	@Override
	public String findValue(String name){return null;}


	@Override
	public boolean hasFlag(int flags)
	{
		// True only when flags is 0; any set bit makes the check fail.
		return ((0 & flags) == flags);
	}


	abstract public boolean writeTo(RawContactEditor writer, CancelFlag cancelFlag) throws IOException;


	@Override
	public int size2()
	{
		return this.version;
	}


	/**
	 * Mark the dataset as deleted.
	 */
	public void markDeleted()
	{
		// Setting dirty as well lets writeTo get past its dirty check and queue the deletion.
		this.deleted = true;
		this.dirty = true;
	}


	@Override
	public boolean isValid(){return false;}

	/**
	 * Check if the given {@link Item} is compatible.
	 *
	 * @param item
	 *            The {@link Item} to check.
	 * @return <code>true</code> if the given {@link Item} is compatible and can be used with {@link #attach(Item)}, <code>false</code> otherwise.
	 */
	abstract protected boolean isCompatible(Item item);


	/**
	 * Check if the {@link BaseEntity} is dirty.
	 *
	 * @return <code>true</code> if the {@link BaseEntity} is dirty, <code>false</code> otherwise.
	 */
	public boolean isDirty()
	{
		return this.dirty;
	}

}
