/*
 * Drives Synchronator between two in-memory Sides of Entry items and reads the outcome back from
 * each Side's entries map. The state each Entry reports through size2 is what the tests vary:
 * unchanged, new, modified or deleted on either side. Side.nextEntity stores a copy marked
 * unchanged under the item's id, previousEntity looks entries up by id and removeEntity deletes by
 * id, so these three calls are where Synchronator's decisions show up.
 */
package app.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import h.a.x.entity.Item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The two-way rules of {@link Synchronator}: changes go to the unchanged side, conflicts are resolved by an {@link OffsetHandler}.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronatorTest
{
	@Test
	public void changesGoToTheOtherSide() throws Exception
	{
		// Per id: a is modified locally and unchanged remotely, b the reverse, c deleted locally,
		// d new and local only; the asserts expect a and d copied to remote, b copied to local, c
		// gone from both.
		Side local = new Side(new Entry("a", 3, "local a"), new Entry("b", 1, "b"), new Entry("c", 4, "c"), new Entry("d", 2, "new d"));
		Side remote = new Side(new Entry("a", 1, "a"), new Entry("b", 3, "remote b"), new Entry("c", 1, "c"));

		// Unlike the one-way test below, the third argument is false here.
		assertTrue(new Synchronator(local, remote, false, false, new CancelFlag()).syncWithLimit(new OffsetHandler(1), -1));

		assertEquals("local a", remote.entries.get("a").value);
		assertEquals("remote b", local.entries.get("b").value);
		assertNull(remote.entries.get("c"));
		assertNull(local.entries.get("c"));
		assertEquals("new d", remote.entries.get("d").value);
	}


	@Test
	public void conflictsFollowTheOffsetHandler() throws Exception
	{
		// Each solution the handler gives for a conflict where both sides modified a: 1 puts the
		// local value on both sides, 2 the remote value on both, 3 leaves each side with its own.
		for (int solution : new int[] { 1, 2, 3 })
		{
			// Fresh sides each round, because a sync replaces the entries in the maps.
			Side local = new Side(new Entry("a", 3, "local"));
			Side remote = new Side(new Entry("a", 3, "remote"));

			assertTrue(new Synchronator(local, remote, false, false, new CancelFlag()).syncWithLimit(new OffsetHandler(solution), -1));

			String expected = solution == 1 ? "local" : "remote";
			assertEquals(expected, remote.entries.get("a").value);
			assertEquals(solution == 3 ? "local" : expected, local.entries.get("a").value);
		}
	}


	@Test
	public void oneWaySyncIgnoresChangesOfTheDestination() throws Exception
	{
		// The remote side is passed first, and the asserts expect it unchanged: neither the
		// modified a nor the new b of the local side reaches it.
		Side remote = new Side(new Entry("a", 1, "a"));
		Side local = new Side(new Entry("a", 3, "local a"), new Entry("b", 2, "new b"));

		new Synchronator(remote, local, true, false, new CancelFlag()).syncWithLimit(new OffsetHandler(1), -1);

		assertEquals("a", remote.entries.get("a").value);
		assertFalse(remote.entries.containsKey("b"));
	}

	/**
	 * An item with an id and a value, in one of the states 1 (unchanged), 2 (new), 3 (modified) or 4 (deleted).
	 */
	private final static class Entry implements Item
	{
		final String id;
		final int state;
		String value;


		Entry(String id, int state, String value)
		{
			this.id = id;
			this.state = state;
			this.value = value;
		}


		/**
		 * key returns the value, not the id; identity for matching is the id in matches.
		 */
		public String key()
		{
			return value;
		}


		public String findValue(String key)
		{
			return null;
		}


		public boolean hasFlag(int flagBit)
		{
			return false;
		}


		public boolean matches(Item other)
		{
			return id.equals(((Entry) other).id);
		}


		/**
		 * The state from the constructor is reported through size2.
		 */
		public int size2()
		{
			return state;
		}


		public void attach(Item child)
		{
			// Only the value is copied, so this entry keeps its own id and state.
			value = ((Entry) child).value;
		}


		public boolean isValid()
		{
			return true;
		}


		public boolean isRelatedTo(Item other)
		{
			// Related means the same id and equal values, so two unchanged copies with equal text
			// count as related.
			return matches(other) && value.equals(((Entry) other).value);
		}


		public String describe()
		{
			return id;
		}
	}

	/**
	 * A side that finds its entries by id (features 1 and 2, like the events of a calendar).
	 */
	private final static class Side implements EntityContainer
	{
		/**
		 * Insertion order is kept, so getEntities returns entries in the order they were given to
		 * the constructor.
		 */
		final Map<String, Entry> entries = new LinkedHashMap<>();


		Side(Entry... entries)
		{
			for (Entry entry : entries)
			{
				this.entries.put(entry.id, entry);
			}
		}


		public String key()
		{
			return null;
		}


		public Item nextEntity(Item item)
		{
			// The copy has state 1 and replaces any entry with the same id, so an entry written by
			// the sync reads as unchanged afterwards.
			Entry copy = new Entry(((Entry) item).id, 1, ((Entry) item).value);
			entries.put(copy.id, copy);
			return copy;
		}


		public Item previousEntity(Item item)
		{
			return entries.get(((Entry) item).id);
		}


		public boolean hasEntity(int feature)
		{
			// True only when the feature has no bits outside 1 and 2: 3 gives true, 4 or 5 give
			// false.
			return (feature & 3) == feature;
		}


		public Item[] getEntities()
		{
			return entries.values().toArray(new Item[0]);
		}


		/**
		 * Does nothing, so the map changes only through the constructor, nextEntity and
		 * removeEntity.
		 */
		public void addEntities(List<Item> items)
		{
		}


		public void removeEntity(Item item)
		{
			// A null item is ignored.
			if (item != null)
			{
				entries.remove(((Entry) item).id);
			}
		}


		public String getDescription()
		{
			return "side";
		}


		public void writeEntry(String s1, String s2)
		{
		}


		public boolean run(CancelFlag flag)
		{
			return false;
		}
	}
}
