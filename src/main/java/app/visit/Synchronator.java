/*
 * Reconciles the Items of two EntityContainers by pairing entries that share a describe() key,
 * deciding a status for each side, and sorting each pair into a work list. syncWithLimit drives
 * the run. pairEntities and sortPairs fill pairsByKey and the pending lists. Deletions in
 * pendingDirect are handled first, then pendingDestination and pendingSource are applied in
 * batches. Any conflicts left are handed to an EntityHandler, which answers through visit; visit
 * applies the chosen side or sets the cancelled flag that turns runSync into a no-op. When both
 * paired entities are EntityContainers, they are synced by a nested one-way Synchronator.
 */
package app.visit;

import android.text.TextUtils;

import app.sync.log.Log2;
import h.a.x.entity.Item;
import h.a.x.error.ItemException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements RangeVisitor so that a conflict handler can call back visit with a conflict index and
 * a chosen solution.
 */
public class Synchronator implements RangeVisitor
{

	// status values: 1 unchanged, 2 new, 3 modified, 4 deleted, 5 undetermined
	private class EntityPair
	{
		/**
		 * Null while the entity is known only at the destination, until resolveSource or
		 * classifyPair looks up a counterpart.
		 */
		Item	sourceEntity;
		/**
		 * Holds one of the status codes above; 0 is used while no source entity is known yet.
		 */
		int		sourceStatus;

		Item	targetEntity;
		int		targetStatus;


		/**
		 * The dest arguments fill the target fields.
		 */
		public EntityPair(Item sourceEntity, int sourceStatus, Item destEntity, int destStatus)
		{
			this.sourceEntity = sourceEntity;
			this.targetEntity = destEntity;

			this.sourceStatus = sourceStatus;
			this.targetStatus = destStatus;
		}
	}

	// a default handler for conflicts. It should never be called
	private final static EntityHandler	defaultCallback		= new OffsetHandler(1);

	private EntityContainer	source;
	private EntityContainer		destination;

	/**
	 * Pairs for entities that have a non-empty key and are neither new nor key-less deletions. A
	 * target entry is merged into the source entry with the same key. A later source entry with an
	 * equal key replaces the earlier one, because HashMap.put overwrites.
	 */
	private Map<String,EntityPair>	pairsByKey			= new HashMap<String,EntityPair>();

	/**
	 * Pairs where one side is new, or the entry has no key; processBatch handles them last, after
	 * the pendingDestination batches.
	 */
	private List<EntityPair>		pendingSource		= new ArrayList<EntityPair>();
	/**
	 * Pairs where one side is modified and the other is unchanged, or both are modified in one-way
	 * mode; insertBatch handles them in batches and syncs nested content.
	 */
	private List<EntityPair>		pendingDestination	= new ArrayList<EntityPair>();
	/**
	 * Deletions and key-less deleted entries, handled by processPair before any batch runs.
	 */
	private List<EntityPair>		pendingDirect		= new ArrayList<EntityPair>();

	/**
	 * Each key is conflicts.size() at the moment of insertion, so conflicts are numbered 0, 1, 2
	 * in classification order.
	 */
	private Map<Integer,EntityPair>	conflicts			= new HashMap<Integer,EntityPair>();

	/**
	 * Set by visit with solution 4; while it is true, runSync returns without touching either
	 * container.
	 */
	private boolean					cancelled			= false;
	/**
	 * When false, syncNested calls attach instead of starting a nested Synchronator for container
	 * entities.
	 */
	private boolean					nestedAllowed		= true;

	/**
	 * Passed to both containers' run and to every nested Synchronator.
	 */
	private final CancelFlag	syncContext;

	/**
	 * When true, changes flow only from source to destination, and target-only or target-changed
	 * entries are dropped or overridden.
	 */
	private boolean					oneWay				= false;
	private boolean 				overwrite			= false;

	/**
	 * Upper bound on the number of pairs that takeBatch returns; it can change only through
	 * setBatchSize.
	 */
	private int						batchSize			= 25;


	/**
	 * Only stores the references; no work happens until syncWithLimit is called.
	 */
	public Synchronator(EntityContainer source, EntityContainer destination, boolean oneWayFromTarget, boolean overwrite, CancelFlag syncContext)
	{
		this.source = source;
		this.destination = destination;

		this.oneWay = oneWayFromTarget;
		this.overwrite = overwrite;

		this.syncContext = syncContext;
	}


	/**
	 * Collects the non-null entities of each side and passes each list to addEntities: target
	 * entities go to the destination, source entities to the source.
	 */
	private void applyPairs(List<EntityPair> pairs) throws Exception
	{
		List<Item> targetEntities = new ArrayList<Item>();
		List<Item> sourceEntities = new ArrayList<Item>();

		for (EntityPair pair : pairs)
		{
			if (pair.sourceEntity != null)
			{
				sourceEntities.add(pair.sourceEntity);
			}
			// In one-way mode no target entities are collected, so destination.addEntities
			// receives an empty list.
			if (!oneWay && (pair.targetEntity != null))
			{
				targetEntities.add(pair.targetEntity);
			}
		}
		applyEntities(targetEntities, false);
		applyEntities(sourceEntities, true);
	}


	private void applyEntities(List<Item> entities, boolean onSource) throws Exception
	{
		// persist the changes
		(onSource ? source : destination).addEntities(entities);
	}


	/**
	 * Returns up to batchSize leading pairs and removes them from the list. For example, 60 pairs
	 * with batchSize 25 give a batch of 25 and leave 35.
	 */
	private List<EntityPair> takeBatch(List<EntityPair> collection)
	{
		if (collection.size() > 0)
		{
			// The copy is needed because subList is a view of collection, and removeAll on
			// collection would invalidate it.
			List<EntityPair> result = new ArrayList<EntityPair>(collection.subList(0, collection.size() > batchSize ? batchSize : collection.size()));
			collection.removeAll(result);
			return result;
		}
		else
		{
			return new ArrayList<EntityPair>();
		}
	}


	/**
	 * Reads every source entity, then every destination entity, taking the status from size2() and
	 * the key from describe().
	 */
	private void pairEntities() throws Exception
	{
		EntityPair pair;

		for (Item sourceEntity : source.getEntities())
		{
			int state = sourceEntity.size2();
			pair = new EntityPair(sourceEntity, state, null, 0);
			String key = sourceEntity.describe();

			// TextUtils.isEmpty is true for both null and "", so a key-less entry counts as new
			// unless its status is 4.
			if (state == 2 || (TextUtils.isEmpty(key) && state != 4))
			{
				// new entity (entries without key are handled as new unless they are deleted)
				pendingSource.add(pair);
			}
			else if (state == 4 && TextUtils.isEmpty(key))
			{
				pendingDirect.add(pair);
			}
			else
			{
				pairsByKey.put(key, pair);
			}
		}

		for (Item targetEntity : destination.getEntities())
		{
			String key = targetEntity.describe();
			int state = targetEntity.size2();

			if (state == 2 || (TextUtils.isEmpty(key) && state != 4))
			{
				// In one-way mode without overwrite, new and key-less destination entries are
				// dropped here and never reach any list.
				if (!oneWay || overwrite)
				{
					pendingSource.add(new EntityPair(null, 0, targetEntity, 2));
				}
			}
			else if (state == 4 && TextUtils.isEmpty(key))
			{
				if (!oneWay || overwrite)
				{
					pendingDirect.add(new EntityPair(null, 0, targetEntity, 4));
				}
			}
			else
			{
				pair = pairsByKey.get(key);

				if (pair != null)
				{
					// The pair needs no work when both sides are unchanged, or when the source is
					// unchanged in one-way mode without overwrite, so it leaves the map.
					if (pair.sourceStatus == 1
							&& (pair.targetStatus == 1 || (oneWay && !overwrite)))
					{
						pairsByKey.remove(key);
					}
					else
					{
						pair.targetEntity = targetEntity;
						// In one-way mode without overwrite, any target that is not deleted counts
						// as unchanged, so only source changes decide the outcome. For example, a
						// target state of 3 is stored as 1.
						pair.targetStatus = (oneWay && ! overwrite && state != 4) ? 1 : state;
					}
				}
				else
				{
					// A target-only entity; sortPairs later fills its source side through
					// resolveSource.
					pairsByKey.put(key, new EntityPair(null, 0, targetEntity, state));
				}
			}
		}
	}


	/**
	 * Inserts one entity into the opposite container with nextEntity, then calls isValid. A
	 * VisitException skips only that entity, so the rest of the batch continues.
	 */
	private void applyPair(EntityPair pair) throws Exception
	{
		if (pair.sourceEntity == null && oneWay)
		{
			// new destination entities are ignored, unless overwriting mode is enabled
			if (overwrite)
			{
				destination.removeEntity(pair.targetEntity);
			}
			return;
		}

		// we apply just a single entity
		try
		{
			Item entity;

			if (pair.sourceEntity != null)
			{
				entity = pair.sourceEntity;
				destination.nextEntity(entity);
			}
			else
			{
				// new target entity, create counterpart on source
				entity = pair.targetEntity;
				source.nextEntity(entity);
			}

			entity.isValid();
		}
		catch (VisitException e)
		{
			// the entity is skipped
		}
	}


	/**
	 * Missing sides are filled before the status decisions, because decideSourceStatus and
	 * decideDestinationStatus dereference both entities.
	 */
	private void sortPairs() throws Exception
	{
		for (String key : pairsByKey.keySet())
		{
			EntityPair pair = pairsByKey.get(key);

			if (pair.sourceEntity == null)
			{
				resolveSource(pair);
			}

			if (pair.targetEntity == null)
			{
				resolveDestination(pair);
			}

			// decide undetermined states; a source that can't tell its own state leaves the target
			// undetermined, so the target is decided after it
			if (pair.sourceStatus == 5)
			{
				decideSourceStatus(pair);
			}
			if (pair.targetStatus == 5)
			{
				decideDestinationStatus(pair);
			}

			// reconcilePair can lower a modified status (3) to unchanged (1), which changes the
			// list that classifyPair picks.
			reconcilePair(pair);
			classifyPair(pair);
		}
	}


	/**
	 * @param pair
	 *            the {@link EntityPair} to process
	 * @throws Exception
	 */
	private void processPair(EntityPair pair) throws Exception
	{
		// In one-way mode, a source that is not deleted replaces the target only with overwrite or
		// a modified source (3). Any other one-way case does nothing. A deleted source, or any
		// two-way call, removes both entities. For example, a two-way pair with source 1 and
		// target 4 loses both sides.
		if (pair.sourceStatus != 4 && oneWay)
		{
			// just update the destination
			if (oneWay && (overwrite || pair.sourceStatus == 3))
			{
				destination.removeEntity(pair.targetEntity);
				if (pair.sourceEntity != null)
				{
					destination.nextEntity(pair.sourceEntity);
				}
			}
		}
		else
		{
			// delete on both sides
			source.removeEntity(pair.sourceEntity);
			destination.removeEntity(pair.targetEntity);
		}
	}


	/**
	 * Adds every entity of the batch first, then applies each pair on its own.
	 */
	private void processBatch(List<EntityPair> pairs) throws Exception
	{
		applyPairs(pairs);

		for (EntityPair pair : pairs)
		{
			applyPair(pair);
		}
	}


	/**
	 * Fills the target side of a source-only pair, choosing a branch from the destination's
	 * features 1 and 2. With both features, only statuses 3, 4 and 5 are accepted. With only
	 * feature 1, the target counts as deleted. With only feature 2, previousEntity looks up a
	 * counterpart. With neither feature, an exception is thrown.
	 */
	private void resolveDestination(EntityPair pair) throws Exception
	{
		if (destination.hasEntity(1) && destination.hasEntity(2))
		{
			switch (pair.sourceStatus)
			{
			case 3:
			case 5:
				if (source.hasEntity(32))
				{
					pair.targetEntity = destination.previousEntity(pair.sourceEntity);
					if (pair.targetEntity != null)
					{
						pair.targetStatus = pair.targetEntity.size2();
					}
					else
					{
						// No counterpart was found, so the source entity is treated as new and
						// goes to pendingSource.
						pair.sourceStatus = 2;
					}
				}
				else
				{
					pair.sourceStatus = 2;
				}
				break;

			case 4:
				pair.targetStatus = 4;
				break;

			default:
				throw (new ItemException("no destination reported for " + pair.sourceEntity.describe()));
			}
		}
		else if (destination.hasEntity(1) && !destination.hasEntity(2))
		{
			if (pair.sourceStatus == 5)
			{
				// convert to modified
				pair.sourceStatus = 3;
			}

			// there is no addressable destination for this entity
			pair.targetStatus = 4;
		}
		else if (!destination.hasEntity(1) && destination.hasEntity(2))
		{
			if (pair.sourceStatus == 5)
			{
				try
				{
					// targetStatus is set before the lookup so that it is already 4 if
					// findCounterpart throws. The exception is passed on below.
					pair.targetStatus = 4;
					pair.targetEntity = destination.previousEntity(pair.sourceEntity);

					if (pair.targetEntity == null)
					{
						pair.sourceStatus = 2;
						pair.targetStatus = 4;
					}
					else
					{
						pair.targetStatus = pair.targetEntity.size2();
					}
				}
				catch (Exception ae)
				{
					throw ae;
				}
			}
			else
			{
				// The target is assumed unchanged before the lookup. If no counterpart is found
				// and the source is not deleted, the source becomes new; for example, a source
				// with status 3 becomes 2.
				pair.targetStatus = 1;
				pair.targetEntity = destination.previousEntity(pair.sourceEntity);
				if (pair.targetEntity == null && pair.sourceStatus != 4)
				{
					pair.sourceStatus = 2;
				}
			}
		}
		else
		{
			throw new ItemException("invalid destination features: " + destination.getDescription());
		}
	}


	/**
	 * Unlike processBatch, this calls syncNested for each pair, so content flows to the side that
	 * follows.
	 */
	private void insertBatch(List<EntityPair> pairs) throws Exception
	{
		applyPairs(pairs);

		for (EntityPair pair : pairs)
		{
			syncNested(pair);
		}
	}


	/**
	 * Mirrors resolveDestination for a target-only pair, using the source's features 1 and 2. In
	 * the branch with both features, statuses 3 and 5 mark the target as new, which sends the pair
	 * to pendingSource.
	 */
	private void resolveSource(EntityPair pair) throws Exception
	{
		if (source.hasEntity(1) && source.hasEntity(2))
		{
			switch (pair.targetStatus)
			{
			case 3:
			case 5:
				pair.targetStatus = 2;
				break;

			case 4:
				pair.sourceStatus = 4;
				break;

			default:
				throw (new ItemException("no source reported for " + pair.targetEntity.describe()));
			}
		}
		else if (source.hasEntity(1) && !source.hasEntity(2))
		{
			if (pair.targetStatus == 5)
			{
				// convert to modified
				pair.targetStatus = 3;
				// there is no addressable source for this entity
				pair.sourceStatus = 4;
			}
			else
			{
				pair.sourceStatus = 4;
			}
		}
		else if (!source.hasEntity(1) && source.hasEntity(2))
		{
			if (pair.targetStatus == 5)
			{
				// targetStatus is set to modified before the lookup so that it holds if
				// findCounterpart throws. The exception is then passed on.
				pair.targetStatus = 3;

				try
				{
					pair.sourceEntity = source.previousEntity(pair.targetEntity);

					if (pair.sourceEntity == null)
					{
						pair.targetStatus = 2;
						pair.sourceStatus = 4;
					}
					else
					{
						pair.sourceStatus = pair.sourceEntity.size2();
					}
				}
				catch (Exception ae)
				{
					throw ae;
				}
			}
			else
			{
				pair.sourceStatus = 1;

				// With destination feature 64 the lookup is skipped and sourceEntity stays null.
				// classifyPair then looks it up again, unless the pair is new.
				if (!destination.hasEntity(64))
				{
					pair.sourceEntity = source.previousEntity(pair.targetEntity);
					if (pair.sourceEntity == null && pair.targetStatus != 4)
					{
						pair.targetStatus = 2;
					}
				}
			}
		}
		else
		{
			throw new ItemException("invalid source features: " + source.getDescription());
		}
	}


	/**
	 * Without destination feature 1, feature 16 together with relatedness yields unchanged, and
	 * anything else yields modified. With feature 1, the result depends on the source status. A
	 * source status of 2 throws, since a keyed target already exists.
	 */
	private void decideDestinationStatus(EntityPair pair) throws Exception
	{
		if (!destination.hasEntity(1))
		{
			if (destination.hasEntity(16)
					&& pair.targetEntity.isRelatedTo(pair.sourceEntity))
			{
				pair.targetStatus = 1;
			}
			else
			{
				pair.targetStatus = 3;
			}
			return;
		}

		switch (pair.sourceStatus)
		{
		case 1:
			if (pair.targetEntity.isRelatedTo(pair.sourceEntity))
			{
				pair.targetStatus = 1;
			}
			else
			{
				pair.targetStatus = 3;
			}
			break;

		case 2:
			throw (new ItemException("source reports existing entity as new: " + pair.targetEntity.describe()));

		case 3:
			// unchanged only if the target refers to the source key
			if (!pair.targetEntity.hasFlag(1) || !pair.sourceEntity.hasFlag(2) ||
					!TextUtils.equals(pair.targetEntity.key(), pair.sourceEntity.findValue(pair.targetEntity.describe())))
			{
				pair.targetStatus = 3;
				break;
			}
			pair.targetStatus = 1;
			break;

		// The same key cross-check as for a modified source, so a deleted source still leaves the
		// target at 1 or 3.
		case 4:
			// unchanged only if the target refers to the source key
			if (!pair.targetEntity.hasFlag(1) || !pair.sourceEntity.hasFlag(2) ||
					!TextUtils.equals(pair.targetEntity.key(), pair.sourceEntity.findValue(pair.targetEntity.describe())))
			{
				pair.targetStatus = 3;
				break;
			}
			pair.targetStatus = 1;
			break;

		case 5:
			if (pair.targetEntity.isRelatedTo(pair.sourceEntity))
			{
				pair.sourceStatus = 1;
				pair.targetStatus = 1;
			}
			else
			{
				pair.sourceStatus = 3;
				pair.targetStatus = 3;
			}
			break;

		default:
			// this state should never occur
			throw (new Exception("invalid status " + pair.sourceStatus + " for " + pair.sourceEntity.describe()));
		}
	}


	/**
	 * Runs before decideDestinationStatus. When both sides are 5, the case for 5 settles both
	 * statuses, and the later check for the target finds nothing left to do.
	 */
	private void decideSourceStatus(EntityPair pair) throws Exception
	{
		if (!source.hasEntity(1))
		{
			if (source.hasEntity(16) && pair.sourceEntity.isRelatedTo(pair.targetEntity))
			{
				pair.sourceStatus = 1;
			}
			else
			{
				pair.sourceStatus = 3;
			}
			return;
		}

		switch (pair.targetStatus)
		{
		case 1:
			if (pair.sourceEntity.isRelatedTo(pair.targetEntity))
			{
				pair.sourceStatus = 1;
			}
			else
			{
				pair.sourceStatus = 3;
			}
			break;

		case 2:
			throw (new ItemException("destination reports existing entity as new: " + pair.sourceEntity.describe()));

		case 3:
			// unchanged only if the source refers to the target key
			if (pair.sourceEntity.hasFlag(1) && pair.targetEntity.hasFlag(2) && 
					TextUtils.equals(pair.sourceEntity.key(), pair.targetEntity.findValue(pair.sourceEntity.describe())))
			{
				pair.sourceStatus = 1;
			}
			else
			{
				pair.sourceStatus = 3;
			}
			break;

		case 4:
			// unchanged only if the source refers to the target key
			if (pair.sourceEntity.hasFlag(1) && pair.targetEntity.hasFlag(2) && 
					TextUtils.equals(pair.sourceEntity.key(), pair.targetEntity.findValue(pair.sourceEntity.describe())))
			{
				pair.sourceStatus = 1;
			}
			else
			{
				pair.sourceStatus = 3;
			}
			break;

		case 5:
			if (pair.sourceEntity.isRelatedTo(pair.targetEntity))
			{
				pair.sourceStatus = 1;
				pair.targetStatus = 1;
			}
			else
			{
				pair.sourceStatus = 3;
				pair.targetStatus = 3;
			}
			break;

		default:
			// this state should never occur
			throw (new Exception("invalid status " + pair.targetStatus + " for " + pair.targetEntity.describe()));
		}
	}


	// checks whether modified entities are actually related to their counterpart
	private void reconcilePair(EntityPair pair) throws Exception
	{
		// && binds tighter than ||, so this reads as (source feature 16 and source modified) or
		// (destination feature 16 and target modified).
		if (source.hasEntity(16) && pair.sourceStatus == 3 || destination.hasEntity(16)
				&& pair.targetStatus == 3)
		{
			// When both sides are modified, only a side with feature 16, where the other side
			// lacks it, can be lowered to unchanged through the key cross-reference. The pair then
			// goes to pendingDestination instead of the conflicts.
			if (pair.sourceStatus == 3 && pair.targetStatus == 3)
			{
				if (source.hasEntity(16) && !destination.hasEntity(16))
				{
					if (pair.targetEntity.hasFlag(2) && pair.sourceEntity.hasFlag(1) &&
							 TextUtils.equals(pair.targetEntity.findValue(pair.sourceEntity.describe()), pair.sourceEntity.key()))
					{
						pair.sourceStatus = 1;
					}
					else
					{
						// nope, it is modified at both sides
						return;
					}
				}
				else if (destination.hasEntity(16) && !source.hasEntity(16))
				{
					if (pair.sourceEntity.hasFlag(2) && pair.targetEntity.hasFlag(1) &&
							TextUtils.equals(pair.sourceEntity.findValue(pair.targetEntity.describe()), pair.targetEntity.key()))
					{
						pair.targetStatus = 1;
					}
					else
					{
						// nope, it is modified at both sides
						return;
					}
				}
				else
				{
					return;
				}
			}
			else if (pair.sourceStatus == 3 && pair.targetStatus != 3)
			{
				if (!source.hasEntity(16))
				{
					return;
				}

				// A related target that is not deleted means nothing really changed, so both sides
				// become unchanged and classifyPair drops the pair.
				if (pair.targetStatus != 4 && pair.sourceEntity.isRelatedTo(pair.targetEntity))
				{
					pair.sourceStatus = 1;
					pair.targetStatus = 1;
				}
				else
				{
					// The null check comes first because the flag and findValue calls below
					// dereference targetEntity.
					if (pair.targetEntity == null || pair.targetStatus != 4)
					{
						return;
					}

					// check if the deleted entity is related to this entity
					if (pair.sourceEntity.hasFlag(1) && pair.targetEntity.hasFlag(2) &&
							TextUtils.equals(pair.targetEntity.findValue(pair.sourceEntity.describe()), pair.sourceEntity.key()))
					{
						pair.sourceStatus = 1;
					}
					else
					{
						return;
					}
				}
			}
			else if (pair.sourceStatus != 3 && pair.targetStatus == 3)
			{
				if (!destination.hasEntity(16))
				{
					return;
				}

				if (pair.targetEntity.isRelatedTo(pair.sourceEntity))
				{
					pair.sourceStatus = 1;
					pair.targetStatus = 1;
				}
				else if (pair.sourceEntity != null && pair.sourceStatus == 4)
				{
					// check if the deleted entity is related to this entity
					if (pair.targetEntity.hasFlag(1) && pair.sourceEntity.hasFlag(2) &&
							TextUtils.equals(pair.sourceEntity.findValue(pair.targetEntity.describe()), pair.targetEntity.key()))
					{
						pair.targetStatus = 1;
					}
					else
					{
						return;
					}
				}
				else
				{
					return;
				}
			}
		}
	}


	/**
	 * Pairs with a new side go to pendingSource before any lookup. Other pairs get a missing side
	 * filled, then their status combination picks a list. Mixed modified and deleted combinations
	 * become conflicts in two-way mode. Any combination not listed throws.
	 */
	private void classifyPair(EntityPair pair) throws Exception
	{
		// now put it into the correct list
		if (pair.sourceStatus == 2 ||
				pair.targetStatus == 2)
		{
			// entity is new at source or target, add to pendingSource
			pendingSource.add(pair);
			return;
		}

		if (pair.sourceEntity == null)
		{
			pair.sourceEntity = source.previousEntity(pair.targetEntity);
		}
		else if (pair.targetEntity == null)
		{
			pair.targetEntity = destination.previousEntity(pair.sourceEntity);
		}

		// entity that is modified on both sides
		if (pair.sourceStatus == 3 && pair.targetStatus == 3)
		{
			if (oneWay)
			{
				// The target is forced to unchanged so that syncNested sees a modified source and
				// lets the source lead.
				pair.targetStatus = 1;
				pendingDestination.add(pair);
			}
			else
			{
				// For example, a two-way pair with source 3 and target 3, classified when two
				// conflicts already exist, is stored under key 2.
				conflicts.put(conflicts.size(), pair);
			}
		}
		// entity that is modified at source and deleted at destination
		else if (pair.sourceStatus == 3 && pair.targetStatus == 4)
		{
			if (oneWay)
			{
				pendingDirect.add(pair);
			}
			else
			{
				conflicts.put(conflicts.size(), pair);
			}
		}
		// entity that is deleted at source and modified at destination
		else if (pair.sourceStatus == 4 &&
				pair.targetStatus == 3)
		{
			if (oneWay)
			{
				// processPair then removes both entities, because the source status is 4.
				pair.targetStatus = 1;
				pendingDirect.add(pair);
			}
			else
			{
				conflicts.put(conflicts.size(), pair);
			}
		}
		else if ((pair.sourceStatus == 4 && pair.targetStatus == 4) ||
				(pair.sourceStatus == 4 && pair.targetStatus == 1))
		{
			pendingDirect.add(pair);
		}
		else if (pair.sourceStatus == 3 &&
				pair.targetStatus == 1)
		{
			pendingDestination.add(pair);
		}
		else if (pair.sourceStatus == 1 &&
				pair.targetStatus == 3)
		{
			pendingDestination.add(pair);
		}
		else if (pair.sourceStatus == 1 &&
				pair.targetStatus == 4)
		{
			pendingDirect.add(pair);
		}
		// entity that is unchanged in both locations needs no resolution
		else if (pair.sourceStatus == 1 && pair.targetStatus == 1)
		{
			// nothing to do
		}
		else
		{
			throw (new ItemException("invalid status combination " + pair.sourceEntity + ": " + pair.sourceStatus + "   " + pair.targetEntity
					+ ": " + pair.targetStatus));
		}
	}


	/**
	 * The source leads when its status is 3, or in one-way mode with overwrite. Otherwise a
	 * one-way run returns, and a two-way run lets the destination lead. For example, a two-way
	 * pair with source 1 and target 3 calls sourceEntity.attach(targetEntity).
	 */
	private void syncNested(EntityPair pair) throws Exception
	{
		if (3 != pair.sourceStatus && !(oneWay && overwrite))
		{
			if (oneWay)
			{
				return;
			}

			// the destination is leading, sync it into the source
			if (EntityContainer.class.isInstance(pair.sourceEntity) && EntityContainer.class.isInstance(pair.targetEntity)
					&& nestedAllowed)
			{
				Synchronator nested = new Synchronator((EntityContainer)pair.targetEntity, (EntityContainer)pair.sourceEntity, true, true, syncContext);

				try
				{
					// A limit of -1 disables both limit checks, since they require 0 < limit. The
					// nested run is one-way, so classifyPair files no conflicts there and nothing
					// reaches defaultCallback.
					nested.syncWithLimit(defaultCallback, -1);
					nested.runSync();
				}
				catch (VisitException ae)
				{
				}
			}
			else
			{
				pair.sourceEntity.attach(pair.targetEntity);
			}
		}
		else
		{
			// the source is leading, sync it into the destination
			if (EntityContainer.class.isInstance(pair.sourceEntity) && EntityContainer.class.isInstance(pair.targetEntity)
					&& nestedAllowed)
			{
				Synchronator nested = new Synchronator((EntityContainer)pair.sourceEntity, (EntityContainer)pair.targetEntity, true, true, syncContext);

				try
				{
					nested.syncWithLimit(defaultCallback, -1);
					nested.runSync();
				}
				catch (VisitException ae)
				{
				}
			}
			else
			{
				pair.targetEntity.attach(pair.sourceEntity);
			}
		}
	}


	/**
	 * Runs both containers, writes each one's description and key into the other when the feature
	 * pairs 4 and 8 match, then runs both again after the writes. An IOException is printed and
	 * swallowed; other exceptions propagate.
	 */
	public void runSync() throws Exception
	{
		if (cancelled)
		{
			return;
		}

		try
		{
			source.run(syncContext);
			destination.run(syncContext);

			if (source.hasEntity(4)
					&& destination.hasEntity(8))
			{
				destination.writeEntry(source.getDescription(), source.key());
			}

			if (source.hasEntity(8)
					&& destination.hasEntity(4))
			{
				source.writeEntry(destination.getDescription(), destination.key());
			}

			source.run(syncContext);
			destination.run(syncContext);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Values below 1 are ignored. A batch size of 0 would make takeBatch return empty batches, and
	 * the loops in syncWithLimit would never drain their lists.
	 */
	public void setBatchSize(int size)
	{
		if (size >= 1)
		{
			batchSize = size;
		}
	}


	/**
	 * Solution 1 lets the source lead, 2 lets the destination lead, 3 leaves both sides alone, and
	 * 4 cancels the run. The conflict is removed only for solutions 1 to 3.
	 */
	@Override
	public void visit(int entryNum, int solution) throws Exception
	{
		EntityPair pair = this.conflicts.get(entryNum);

		switch (solution)
		{
		case 1: // source is leading
			if (pair.sourceStatus == 3
					&& pair.targetStatus == 3)
			{
				pair.targetStatus = 1;
				syncNested(pair);
			}
			else if (pair.sourceStatus == 3
					&& pair.targetStatus == 4)
			{
				destination.removeEntity(pair.targetEntity);
				// A fresh pair that has only a source makes applyPair call destination.nextEntity
				// with the source entity.
				applyPair(new EntityPair(pair.sourceEntity, 2, null, 0));
			}
			else if (pair.sourceStatus == 4
					&& pair.targetStatus == 3)
			{
				pair.targetStatus = 1;
				// Conflicts exist only in two-way runs, so processPair takes its delete branch
				// here and removes both entities.
				processPair(pair);
			}
			break;

		case 2: // destination is leading
			if (pair.sourceStatus == 3
					&& pair.targetStatus == 3)
			{
				pair.sourceStatus = 1;
				syncNested(pair);
			}
			else if (pair.sourceStatus == 3
					&& pair.targetStatus == 4)
			{
				pair.sourceStatus = 1;
				// As with solution 1 on a deleted source, processPair in a two-way run removes
				// both entities.
				processPair(pair);
			}
			else if (pair.sourceStatus == 4
					&& pair.targetStatus == 3)
			{
				source.removeEntity(pair.sourceEntity);
				// A fresh pair that has only a target makes applyPair call source.nextEntity; the
				// one-way early return cannot apply, because this instance holds conflicts.
				applyPair(new EntityPair(null, 0, pair.targetEntity, 2));
			}
			break;

		case 3: // leave both sides as they are
			break;

		case 4: // cancel the sync
			cancelled = true;
			return;

		default:
			return;
		}

		Log2.debug("org.dmfs.sync.Synchronator", "remove conflict " + entryNum);
		conflicts.remove(entryNum);
	}


	/**
	 * Returns true only when pendingSource was drained. A limit of 0 or less means no limit. For
	 * example, with a limit of 50, a batch size of 25 and 30 destination pairs, two batches leave
	 * processed at 50. The source loop then stops at once, returning false unless pendingSource
	 * was empty.
	 */
	public boolean syncWithLimit(EntityHandler callback, int limit) throws Exception
	{
		// in a first step, we align the source and target entities using their shared key

		Log2.debug("org.dmfs.sync.Synchronator", "pairing entities");
		pairEntities();

		Log2.debug("org.dmfs.sync.Synchronator", "sorting " + pairsByKey.size() + " pairs");

		sortPairs();

		Log2.info("org.dmfs.sync.Synchronator", "r/u/n: " + pendingDirect.size() + "/" + pendingDestination.size() + "/" + pendingSource.size());

		// first deal with pendingDirect
		for (EntityPair pair : pendingDirect)
		{
			processPair(pair);
		}

		pendingDirect.clear();
		pendingDirect = null;

		boolean complete = false;
		int processed = 0;
		while (pendingDestination.size() > 0)
		{
			if ((0 < limit) && (limit <= processed))
			{
				// Returning here skips the pendingSource loop, but conflicts are still resolved.
				resolveConflicts(callback);
				return false;
			}

			insertBatch(takeBatch(pendingDestination));
			// Counts a full batchSize even for a shorter final batch, so the limit is measured in
			// batches.
			processed += batchSize;
		}

		while (true)
		{
			if (pendingSource.size() <= 0)
			{
				complete = true;
				break;
			}

			if ((0 < limit) && (limit <= processed))
			{
				break;
			}

			processBatch(takeBatch(pendingSource));
			processed += batchSize;
		}

		resolveConflicts(callback);

		return complete;
	}


	/**
	 * Iterates over a copy of the keys, because the callback may call visit, which removes entries
	 * from conflicts during the loop.
	 */
	private void resolveConflicts(EntityHandler callback) throws Exception
	{
		// hand every conflict to the callback
		Set<Integer> keys = new HashSet<Integer>(conflicts.keySet());

		Log2.debug("org.dmfs.sync.Synchronator", "conflicts: " + keys.size());
		for (int index : keys)
		{
			EntityPair pair = conflicts.get(index);

			// Uses the target's description when the source side is null.
			Log2.debug("org.dmfs.sync.Synchronator", "conflicting entities " + ((Integer)index).toString() + ": " + (pair.sourceEntity != null ? pair.sourceEntity.describe() : pair.targetEntity.describe()) + "  " + pair.sourceStatus + " " + pair.targetStatus);
			callback.handle(index, pair.sourceEntity, pair.targetEntity, this);
		}
	}
}
