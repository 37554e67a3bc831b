/*
 * Holds one propstat: the property map, a status code, an optional error and a description.
 * statusCode stays -1 until a status element is applied. PropStatHandler.validate then either
 * rejects that value or replaces it.
 */
package app.dav.props;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.Resettable;
import app.client.xml.serializer.Serializer;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class PropStat implements Resettable{

	public static final Serializer<PropStat> HANDLER = new PropStatHandler();

	Map<ColumnKeys<?>, Object> props;
	/**
	 * -1 means no status element has been seen.
	 */
	int statusCode = -1;

	ResourceType resourceType;
	String description;

	@Override
	public void reset(){
		this.statusCode = -1;
		final Map<ColumnKeys<?>, Object> props = this.props;
		if(props != null){
			props.clear();
		}
		this.resourceType = null;
		this.description = null;
	}

	@SuppressWarnings("unchecked")
	public <T> T getProperty(final ColumnKeys<T> key){
		final Map<ColumnKeys<?>, Object> props = this.props;
		// Returns null both when the key is absent and when no prop element has been applied.
		return (props != null) ? (T)props.get(key) : null;
	}

	public Set<ColumnKeys<?>> getPropertyKeys(){
		final Map<ColumnKeys<?>, Object> props = this.props;
		// The result is a read-only view over the live key set, so later changes to props show
		// through it. It is null when props is unset.
		return (props != null) ? Collections.unmodifiableSet(props.keySet()) : null;
	}

	/**
	 * Returns the status code of this propstat
	 * 
	 * @return the status code
	 */
	public int getStatusCode(){
		return this.statusCode;
	}

}
