package app.dav.props;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.parser.ProviderParseException;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

final class DepthHandler extends SerializerBase<Depth>{

	@Override
	public Depth parse(ColumnKeys<Depth> key, Depth value, String text, ConfigBase config){
		// Depth.fromString signals bad text with IllegalArgumentException. It is rethrown as
		// ProviderParseException, which sneakyThrow lets escape without a throws clause.
		try{
			return Depth.fromString(text);
		}catch(IllegalArgumentException e){
			throw sneakyThrow(new ProviderParseException("invalid depth value " + text, e));
		}
	}

	@Override
	public void writeFields(ColumnKeys<Depth> key, Depth value, ElementSerializer serializer, SerializerContext context) throws SerializationException{
		serializer.writeText(value.toString(), context);
	}

	/* rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T{
		throw (T)thrown;
	}

}
