/*
 * Drives an XmlPull serializer through one document. Namespaces are first collected into the
 * context's prefix set by addPrefix and its wrappers, then writeDocument starts the document,
 * gives each collected namespace a generated letter prefix, and hands the root to the element
 * serializer. The setOutput overloads must be called before writeDocument. Both pluggable
 * serializers receive this writer as their owner, and checked IOExceptions are rethrown unchecked
 * rather than wrapped.
 */
package xml.serial;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashSet;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;

public class SerializationWriter {

	/**
	 * Both serializers share this writer as owner, so they can use its namespace registration
	 * while writing.
	 */
	final AttributeSerializer attributeSerializer = new AttributeWriter(this);
	final ElementSerializer elementSerializer = new ElementSerializerImpl(this);

	/**
	 * Digit alphabet for generated prefixes, so a prefix's length grows with each multiple of 26.
	 */
	private static final char[] LETTERS = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' }; 
	
	public interface AttributeSerializer {
		void writeAttribute(AttributeName name, String value, SerializerContext context)
			throws SerializationException;
	};
	
	public interface ElementSerializer {
		/**
		 * Writes the text of the current element.
		 */
		void writeText(String text, SerializerContext context)
			throws SerializationException;
		
		<T> void serializeElement(ColumnKeys<T> elementKey, T element, SerializerContext context)
			throws SerializationException;
	};
	
	/**
	 * Assigns prefixes in the set's iteration order, so which namespace gets which prefix is not
	 * tied to the order of registration. Nothing happens when no namespace was ever added.
	 */
	private void assignPrefixes(SerializerContext context) throws IOException {
		if (null == context.prefixes) {
			return;
		}
		
		StringBuilder sb = new StringBuilder(8);
		int i = 0;
		for (String namespace : context.prefixes) {
			// Letters are emitted least significant first: i=0 gives "A", i=25 gives "Z", i=26
			// gives 26%26=0 then 1, so "AB", and i=27 gives "BB".
			int x = i;
			do {
				sb.append(LETTERS[x % LETTERS.length]);
				x /= LETTERS.length;
			} while(x > 0);
			
			context.serializer.setPrefix(sb.toString(), namespace);			
			// Clears the buffer so the next prefix does not start with this one's letters.
			sb.setLength(0);
			++i;
		}
	}
	

	public SerializationWriter setOutput(SerializerContext context, OutputStream stream, String encoding) throws SerializationException {
		
		try {
			// A null encoding falls back to UTF-8.
			context.serializer.setOutput(stream, (null == encoding ? "UTF-8" : encoding));
		} catch (IllegalArgumentException e) {
			throw new SerializationException("can't configure serializer", e);
		} catch (IllegalStateException e) {
			throw new SerializationException("can't configure serializer", e);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
		
		return this;
	}
	
	public SerializationWriter setOutput(SerializerContext context, Writer writer) throws SerializationException {
		try {
			context.serializer.setOutput(writer);
		} catch (IllegalArgumentException e) {
			throw new SerializationException("can't configure serializer", e);
		} catch (IllegalStateException e) {
			throw new SerializationException("can't configure serializer", e);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
		
		return this;
	}
	
	/**
	 * Only the namespace of the key's own name is recorded; an empty or null namespace is ignored.
	 */
	public void registerNamespaces(SerializerContext context, ColumnKeys<?> columnKeys) {	
		addPrefix(context, columnKeys.name.namespace);
	}

	/**
	 * Expects setOutput to have been called on the same context first.
	 */
	public <T> void writeDocument(SerializerContext context, ColumnKeys<T> key, T element) throws SerializationException {
		try {
			context.serializer.startDocument(null, null);

			// register the key's namespace
			registerAttribute(context, key.name);
			
			// Prefixes are bound after the root key's namespace is recorded and before the root
			// element is opened, so they are declared on the root tag. Namespaces added after this
			// point get no generated prefix here.
			assignPrefixes(context);
			
			elementSerializer.serializeElement(key, element, context);
			
			context.serializer.endDocument();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void registerAttribute(SerializerContext context, AttributeName attr) {	
		addPrefix(context, attr.namespace);
	}

	/**
	 * The set is created on first use and collapses duplicate namespaces. Null or empty names are
	 * dropped, so the default namespace never gets a prefix.
	 */
	public void addPrefix(SerializerContext context, String name) {
		if (null == name || name.length() <= 0) {
			return;
		}
		if (null == context.prefixes) {
			context.prefixes = new HashSet<String>(8);
		}
		context.prefixes.add(name);
	}

	/* rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
