package app.dav.props;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.Resettable;
import app.client.xml.serializer.Serializer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds the properties of set and remove elements.
 * 
 * <pre>
 * <!ELEMENT set (prop)>
 * <!ELEMENT remove (prop)>
 * <!ELEMENT prop ANY>
 * </pre>
 * 
 * Note: currently error element is ignored.
 * 
 */
public class PropertyContainer implements Resettable{

	public static final Serializer<PropertyContainer> HANDLER = new PropertyContainerHandler();
	/**
	 * setProperty and markRemoved keep each key in at most one of these two maps.
	 */
	Map<ColumnKeys<?>, Object> properties;
	Map<ColumnKeys<?>, Object> removedProperties;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset(){
		// Both maps are cleared in place and kept for reuse.
		final Map<ColumnKeys<?>, Object> removedProperties = this.removedProperties;
		if(removedProperties != null){
			removedProperties.clear();
		}
		final Map<ColumnKeys<?>, Object> properties = this.properties;
		if(properties != null){
			properties.clear();
		}
	}

	/**
	 * Marks a property as removed and drops any value set for it.
	 * 
	 * @param key the key
	 */
	public <T> void markRemoved(ColumnKeys<T> key){
		// Only the key matters here, and the stored value is always null. Removing also drops any
		// pending value. For example, setProperty(k, v) followed by markRemoved(k) leaves k only
		// in getRemovedKeys().
		Map<ColumnKeys<?>, Object> removedProperties = this.removedProperties;
		if(removedProperties == null){
			removedProperties = new HashMap<ColumnKeys<?>, Object>(16);
			this.removedProperties = removedProperties;
		}
		removedProperties.put(key, null);
		final Map<ColumnKeys<?>, Object> properties = this.properties;
		if(properties != null){
			properties.remove(key);
		}
	}

	/**
	 * Sets a property.
	 * 
	 * @param key the key
	 * @param value the value
	 */
	public <T> void setProperty(ColumnKeys<T> key, T value){
		// Setting a key cancels an earlier markRemoved for it, so the last call wins.
		Map<ColumnKeys<?>, Object> properties = this.properties;
		if(properties == null){
			properties = new HashMap<ColumnKeys<?>, Object>(16);
			this.properties = properties;
		}
		properties.put(key, value);
		final Map<ColumnKeys<?>, Object> removedProperties = this.removedProperties;
		if(removedProperties != null){
			removedProperties.remove(key);
		}
	}

	/**
	 * Both getters return read-only views of the live maps, or null when nothing was set or
	 * removed.
	 */
	public Set<ColumnKeys<?>> getRemovedKeys(){
		final Map<ColumnKeys<?>, Object> removed = this.removedProperties;
		return (removed != null) ? Collections.unmodifiableSet(removed.keySet()) : null;
	}

	public Map<ColumnKeys<?>, Object> getProperties(){
		final Map<ColumnKeys<?>, Object> properties = this.properties;
		return (properties != null) ? Collections.unmodifiableMap(properties) : null;
	}

}
