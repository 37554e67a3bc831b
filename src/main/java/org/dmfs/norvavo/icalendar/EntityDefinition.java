package org.dmfs.norvavo.icalendar;

/**
 * Defines a property of a component: the entity class it is parsed into and how often it may occur (max -1 for any number).
 */
public final class EntityDefinition
{
	public final Class<? extends VCalendarEntity> entityClass;
	public final String name;
	public final int min;
	public final int max;


	public EntityDefinition(Class<? extends VCalendarEntity> entityClass, String name, int min, int max)
	{
		this.entityClass = entityClass;
		this.name = name;
		this.min = min;
		this.max = max;
	}
}
