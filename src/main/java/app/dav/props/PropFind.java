/*
 * Holds a PROPFIND request body: the propname and allprop flags plus the inherited property map.
 * The setters return this for chaining. reset clears both flags and empties the map while keeping
 * the map object.
 */
package app.dav.props;

import caldav.DavBean;
import app.client.xml.ColumnKeys;
import app.client.xml.serializer.Serializer;

import java.util.Map;

public class PropFind extends DavBean{

	public static final Serializer<PropFind> HANDLER = new PropFindHandler();

	boolean propName = false;
	boolean allProp = false;

	public PropFind setPropName(boolean propName){
		this.propName = propName;
		return this;
	}

	@Override
	public void reset(){
		this.propName = false;
		this.allProp = false;
		final Map<ColumnKeys<?>, Object> properties = this.properties;
		if(properties != null){
			properties.clear();
		}
	}

	public PropFind setAllProp(boolean allProp){
		this.allProp = allProp;
		return this;
	}

	public boolean isAllProp(){
		return this.allProp;
	}

}
