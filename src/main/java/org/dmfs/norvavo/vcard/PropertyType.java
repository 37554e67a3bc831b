package org.dmfs.norvavo.vcard;

/**
 * Used internally to map properties, labels and property types.
 * 
 */
final class PropertyType
{
	/**
	 * The {@link VCardEntity} sub-class that maps to the given property.
	 */
	final Class<? extends VCardEntity> entityClass;

	/**
	 * The name of the property.
	 */
	final String name;

	/**
	 * The {@link TypeMapper} associated to this property.
	 */
	final TypeMapper mapper;
	
	/**
	 * A type id, only set for properties without a mapper.
	 */
	final int typeId;
	
	/**
	 * The order of the property, <code>-1</code> if none is given.
	 */
	final int order;
	
	
	/**
	 * No mapper and no type id; order -1 means no order is given.
	 */
	PropertyType(Class<? extends VCardEntity> entityClass, String name)
	{
		this.entityClass = entityClass;
		this.name = name;
		this.mapper = null;
		this.typeId = 0;
		this.order = -1;
	}
	
	/**
	 * For properties without a mapper, where typeId fixes the type.
	 */
	PropertyType(Class<? extends VCardEntity> entityClass, String name, int typeId, int order)
	{
		this.entityClass = entityClass;
		this.name = name;
		this.mapper = null;
		this.typeId = typeId;
		this.order = order;
	}

	/**
	 * typeId stays 0; type codes come from the mapper.
	 */
	PropertyType(Class<? extends VCardEntity> entityClass, String name, TypeMapper mapper)
	{
		this.entityClass = entityClass;
		this.name = name;
		this.mapper = mapper;
		this.typeId = 0;
		this.order = -1;
	}

}
