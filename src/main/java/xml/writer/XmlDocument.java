/*
 * Writes an XML declaration and a root element to a writer. One namespace tracker is shared across
 * the document, so namespaces declared up front get their prefixes before the root is bound.
 */
package xml.writer;

import java.io.Writer;

public final class XmlDocument {
	
	private final NamespaceTracker namespaces;
	private XmlElement root;
	private Writer writer;
	
	public XmlDocument(Writer writer) {
		namespaces = new NamespaceTracker();
		this.writer = writer;
	}

	public void reset() {
		// Closing the root comes first; resetting the tracker then restarts prefix generation at
		// "A".
		this.root.close();
		this.namespaces.reset();
	}
	
	public void startDocument(XmlElement root) {
		try {
			writer.write("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
			
			// Binding happens before writing, so the root and its content can emit their prefixes.
			root.bindNamespaces(this.namespaces);
			
			root.write(writer);
			
			this.root = root;
			
		} catch (Throwable e) {
			// Any failure, including a checked WriterStateException or IOException, propagates
			// unchecked.
			throw sneakyThrow(e);
		}
	}
	
	public void declareNamespace(String namespace) {
		namespaces.namespaceFor(namespace);
	}

	/* rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
