/*
 * Parses and writes response elements. applyValue files each parsed child into the Response,
 * sending propstats through addPropStat so both lookup maps stay in step. writeFields writes the
 * status form or the propstat form, depending on whether a status was set.
 */
package app.dav.props;

import caldav.ClientSettings;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

import java.net.URI;

final class ResponseHandler extends SerializerBase<Response>{

	@SuppressWarnings("unchecked")
	@Override
	public <V> Response applyValue(final ColumnKeys<Response> key, final Response intermediate, final ColumnKeys<V> column, final V value, final ConfigBase config){
		if(column == DavProperties.propstatProp){
			final PropStat propStat = (PropStat)value;
			// Only ClientSettings can enable legacy handling. With any other config, a 404
			// propstat is added like the rest.
			if(propStat.getStatusCode() == 404 && config instanceof ClientSettings && !((ClientSettings)config).isLegacy()){
				// unless legacy handling is on, a 404 propstat is not added to the response
				config.recordValue(DavProperties.propstatProp, propStat);
			}else{
				// The recorded value is what addPropStat returns: the displaced propstat with the
				// same status code, or null.
				config.recordValue(DavProperties.propstatProp, intermediate.addPropStat(propStat));
			}
		}else if(column == DavProperties.hrefProp){
			final URI hrefValue = (URI)value;
			// hrefs keep document order, and resolveUris later replaces the relative ones.
			intermediate.hrefs.add(hrefValue);
		}else if(column == DavProperties.statusProp){
			intermediate.status = (Integer)value;
		}else if(column == DavProperties.locationProp){
			intermediate.location = (URI)value;
		}else if(column == DavProperties.errorProp){
			intermediate.resourceType = (ResourceType)value;
		}else if(column == DavProperties.responsedescriptionProp){
			intermediate.description = value.toString();
		}
		return intermediate;
	}

	@Override
	public Response obtain(ColumnKeys<Response> key, Response intermediate, ConfigBase config){
		if(intermediate != null){
			intermediate.reset();
			return intermediate;
		}else{
			return new Response();
		}
	}

	@Override
	public void writeFields(ColumnKeys<Response> key, Response value, ElementSerializer serializer, SerializerContext context) throws SerializationException{
		// Status form: every href, then the status.
		if(value.status != -1){
			for(URI href: value.hrefs){
				serializer.serializeElement(DavProperties.hrefProp, href, context);
			}
			serializer.serializeElement(DavProperties.statusProp, value.status, context);
		}else{
			// a propstat response shall have exactly one href
			// a propstat response shall have at least one propstat element
			serializer.serializeElement(DavProperties.hrefProp, value.hrefs.get(0), context);
			// Only the first href is written in this form. Propstats follow in HashMap iteration
			// order of their status codes, not document order.
			for(PropStat propStat: value.propStatsByStatus.values()){
				serializer.serializeElement(DavProperties.propstatProp, propStat, context);
			}
		}
		// Optional children follow in a fixed order: error, description, then location.
		if(value.resourceType != null){
			serializer.serializeElement(DavProperties.errorProp, value.resourceType, context);
		}
		if(value.description != null){
			serializer.serializeElement(DavProperties.responsedescriptionProp, value.description, context);
		}
		if(value.location != null){
			serializer.serializeElement(DavProperties.locationProp, value.location, context);
		}
	}

}
