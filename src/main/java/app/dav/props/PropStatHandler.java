/*
 * Parses and writes propstat elements. obtain hands out a reset or new PropStat, and applyValue
 * stores each child by key. validate runs on the finished element and enforces the status and prop
 * children. writeFields emits prop and status always, then error and description when present.
 */
package app.dav.props;

import caldav.ClientSettings;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.parser.ProviderParseException;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

import java.util.Map;

final class PropStatHandler extends SerializerBase<PropStat>{

	@SuppressWarnings("unchecked")
	@Override
	public <V> PropStat applyValue(final ColumnKeys<PropStat> key, final PropStat intermediate, final ColumnKeys<V> column, final V value, final ConfigBase config){
		if(column == DavProperties.propProp){
			// The props map being replaced, which is null on the first prop, is passed to
			// config.recordValue before the new map is adopted.
			config.recordValue(DavProperties.propProp, intermediate.props);
			intermediate.props = (Map<ColumnKeys<?>, Object>)value;
		}else if(column == DavProperties.statusProp){
			intermediate.statusCode = (Integer)value;
		}else if(column == DavProperties.errorProp){
			intermediate.resourceType = (ResourceType)value;
		}else if(column == DavProperties.responsedescriptionProp){
			intermediate.description = value.toString();
		}
		return intermediate;
	}

	public PropStat obtain(ColumnKeys<PropStat> key, PropStat intermediate, ConfigBase config){
		if(intermediate != null){
			intermediate.reset();
			return intermediate;
		}else{
			return new PropStat();
		}
	}

	@Override
	public PropStat validate(final ColumnKeys<PropStat> key, PropStat intermediate, final ConfigBase config){
		// a propstat must contain a prop element
		final boolean strict;
		// Only ClientSettings can turn strict mode off. Any other config, including null, is
		// treated as strict.
		if(config instanceof ClientSettings){
			strict = ((ClientSettings)config).isStrict();
		}else{
			strict = true;
		}
		// Example: a propstat with a prop but no status becomes status 200 in lenient mode and
		// throws in strict mode.
		if(intermediate.statusCode == -1){
			// without a status element, non-strict parsing assumes status code 200
			if(strict){
				throw sneakyThrow(new ProviderParseException("<propstat> must contain a status element!"));
			}else{
				intermediate.statusCode = 200;
			}
		}
		// Lenient parsing accepts a missing prop and leaves props null.
		if(strict && intermediate.props == null){
			throw sneakyThrow(new ProviderParseException("<propstat> must contain a prop element!"));
		}
		return intermediate;
	}

	@Override
	public void writeFields(ColumnKeys<PropStat> key, PropStat value, ElementSerializer serializer, SerializerContext context) throws SerializationException{
		// props and status are always written, even when props is null.
		serializer.serializeElement(DavProperties.propProp, value.props, context);
		serializer.serializeElement(DavProperties.statusProp, value.statusCode, context);
		if(value.resourceType != null){
			serializer.serializeElement(DavProperties.errorProp, value.resourceType, context);
		}
		if(value.description != null){
			serializer.serializeElement(DavProperties.responsedescriptionProp, value.description, context);
		}
	}

	/* rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T{
		// Never returns normally. The RuntimeException return type only exists so callers can
		// write throw sneakyThrow(...) and satisfy flow analysis.
		throw (T)thrown;
	}

}
