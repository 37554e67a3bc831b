/*
 * Builds and writes a MultiStatus. obtain supplies a reset or new instance, and applyValue
 * receives each parsed child and files it by its key. writeFields emits the responses, then the
 * description, then the sync token.
 */
package app.dav.props;

import app.dav.sync.SyncProperties;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

import java.util.ArrayList;
import java.util.List;

final class MultiStatusHandler extends SerializerBase<MultiStatus>{

	@SuppressWarnings("unchecked")
	@Override
	public <V> MultiStatus applyValue(final ColumnKeys<MultiStatus> key, final MultiStatus intermediate, final ColumnKeys<V> column, final V value, final ConfigBase config){
		// Responses are appended in arrival order to a list created on the first one, so a
		// multistatus without responses keeps a null list.
		if(column == DavProperties.responseProp){
			List<Response> responses = intermediate.responses;
			if(responses == null){
				responses = new ArrayList<Response>(32);
				intermediate.responses = responses;
			}
			responses.add((Response)value);
		}else if(column == SyncProperties.syncTokenProp){
			// The sync-token value is stored in the href field, and writeFields writes that field
			// back out as sync-token.
			intermediate.href = value.toString();
		}else if(column == DavProperties.responsedescriptionProp){
			intermediate.description = value.toString();
		}
		// Children under any other key are dropped without error.
		return intermediate;
	}

	@Override
	public MultiStatus obtain(final ColumnKeys<MultiStatus> key, final MultiStatus intermediate, final ConfigBase config){
		// A reused instance has its responses list cleared in place rather than replaced.
		if(intermediate != null){
			intermediate.reset();
			return intermediate;
		}else{
			return new MultiStatus();
		}
	}

	@Override
	public void writeFields(final ColumnKeys<MultiStatus> key, final MultiStatus value, final ElementSerializer serializer, final SerializerContext context) throws SerializationException{
		if(value.responses != null){
			for(Response response: value.responses){
				serializer.serializeElement(DavProperties.responseProp, response, context);
			}
		}
		if(value.description != null){
			serializer.serializeElement(DavProperties.responsedescriptionProp, value.description, context);
		}
		if(value.href != null){
			serializer.serializeElement(SyncProperties.syncTokenProp, value.href, context);
		}
	}

}
