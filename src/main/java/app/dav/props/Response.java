/*
 * Holds one multistatus response: its hrefs, an optional status, location, error and description,
 * and propstats indexed two ways. ResponseHandler fills it through addPropStat and the package
 * fields. getProperty finds a value by looking up which propstat carries its key. A status of -1
 * marks a propstat response and any other value a status-only response; getHref and the writer
 * branch on this.
 */
package app.dav.props;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.Resettable;
import app.client.xml.serializer.Serializer;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Response implements Resettable{

	public static final Serializer<Response> HANDLER = new ResponseHandler();

	/**
	 * Keyed by status code, so it holds at most one propstat per code.
	 */
	Map<Integer, PropStat> propStatsByStatus;
	private Map<ColumnKeys<?>, PropStat> propStatsByProperty;

	// per response one or more hrefs
	List<URI> hrefs = new ArrayList<URI>(16);
	int status = -1;

	String description;

	ResourceType resourceType;

	URI location;

	/**
	 * Every key in the propstat is mapped to it, so a key seen in an earlier propstat now points
	 * to the later one. The propstat replaces any earlier one with the same status code and
	 * returns that one, or null when there was none. Example: after two propstats with status 200,
	 * only the second remains in the status map.
	 */
	PropStat addPropStat(final PropStat propStat){
		Map<ColumnKeys<?>, PropStat> propStatsByProperty = this.propStatsByProperty;
		if(propStatsByProperty == null){
			propStatsByProperty = new HashMap<ColumnKeys<?>, PropStat>(16);
			this.propStatsByProperty = propStatsByProperty;
		}
		final Set<ColumnKeys<?>> keys = propStat.getPropertyKeys();
		if(keys != null){
			for(ColumnKeys<?> key: keys){
				propStatsByProperty.put(key, propStat);
			}
		}
		Map<Integer, PropStat> propStatsByStatus = this.propStatsByStatus;
		if(propStatsByStatus == null){
			propStatsByStatus = new HashMap<>(6);
			this.propStatsByStatus = propStatsByStatus;
		}
		return propStatsByStatus.put(propStat.getStatusCode(), propStat);
	}

	public <T> T getProperty(final ColumnKeys<T> key){
		final Map<ColumnKeys<?>, PropStat> propStatsByProperty = this.propStatsByProperty;
		if(propStatsByProperty == null){
			return null;
		}
		final PropStat propStat = propStatsByProperty.get(key);
		// Returns null when the key is unknown or its propstat holds no value for it.
		return (propStat != null) ? propStat.<T>getProperty(key) : null;
	}

	@Override
	public void reset(){
		// hrefs is created eagerly, so it is cleared rather than null-checked.
		this.hrefs.clear();
		this.status = -1;
		final Map<ColumnKeys<?>, PropStat> propStatsByProperty = this.propStatsByProperty;
		if(propStatsByProperty != null){
			propStatsByProperty.clear();
		}
		// Propstats are reset in place and then removed from the status map.
		final Map<Integer, PropStat> propStatsByStatus = this.propStatsByStatus;
		if(propStatsByStatus != null){
			for(PropStat propStat: propStatsByStatus.values()){
				propStat.reset();
			}
			propStatsByStatus.clear();
		}
		this.description = null;
		this.resourceType = null;
		this.location = null;
	}

	/**
	 * Relative location and hrefs are resolved against baseUri and replaced in place; absolute
	 * ones are kept. Example: base /cal/ with href a.ics gives /cal/a.ics.
	 */
	public void resolveUris(URI baseUri){
		final URI location = this.location;
		if(location != null){
			if(!location.isAbsolute()){
				this.location = baseUri.resolve(location);
			}
		}
		final List<URI> hrefs = this.hrefs;
		for(int i = 0, size = hrefs.size(); i < size; i++){
			final URI href = hrefs.get(i);
			if(!href.isAbsolute()){
				hrefs.set(i, baseUri.resolve(href));
			}
		}
	}

	/**
	 * Gets the href of this propstat response.
	 * 
	 * @return the href
	 */
	public URI getHref(){
		// a propstat response shall have exactly one href
		return (this.status == -1) ? this.hrefs.get(0) : null;
	}

	/**
	 * Gets the status of this propstat response.
	 * 
	 * @return the status
	 */
	public int getStatus(){
		// Returns -1 when no status element was applied, as in a propstat response.
		return this.status;
	}

}
