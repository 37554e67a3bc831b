/*
 * An attribute with an optional namespace. resolveNamespace asks the tracker for the namespace,
 * and write then uses its prefix. Equality and hashing use only the namespace URI and the local
 * name.
 */
package xml.writer;

import java.io.IOException;
import java.io.Writer;

public class XmlAttribute {
	
	public final String namespaceUri;
	public final String localName;
	public final String value;
	public final boolean hasNamespace;
	
	public XmlAttribute(String localName, String value) {
		this(null, localName, value);
	}

	public XmlAttribute(String namespaceUri, String localName, String value) {
		if (null == localName) {
			throw new NullPointerException("An attribute name must not be null!");
		}
		
		this.namespaceUri = namespaceUri;
		// An empty URI counts as no namespace, so such an attribute equals one built without a
		// URI.
		this.hasNamespace = (null != namespaceUri && namespaceUri.length()>0);
		this.localName = localName;	
		this.value = value;
	}
	
	/**
	 * Stays null until resolveNamespace runs, and write dereferences it for a namespaced
	 * attribute.
	 */
	public XmlNamespace namespace;
	
	final void resolveNamespace(NamespaceTracker namespaces) {
		if (hasNamespace) {
			this.namespace = namespaces.namespaceFor(namespaceUri);
		}
	}
	
	final void write(Writer out) throws IOException{
		// A namespace without a prefix writes the bare local name, for example when the tracker
		// has run out of prefixes.
		if (hasNamespace && namespace.hasPrefix) {
			namespace.writePrefix(out);
			out.write(':');
		}
		out.write(this.localName);
		out.write("=\"");
		XmlEscaper.writeEscaped(out, value);
		out.write('\"');
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (null == obj || !(obj instanceof XmlAttribute)) {
			// quick exit on null or different types.
			return false;
		}
		XmlAttribute other = (XmlAttribute)obj;
		// The value is ignored, so two attributes with the same name but different values are
		// equal, and the hash agrees.
		return ((!hasNamespace && !other.hasNamespace) || (hasNamespace && this.namespaceUri.equals(other.namespaceUri)))
				&& this.localName.equals(other.localName);
	}
	
	@Override
	public final int hashCode() {
		return hasNamespace
				? namespaceUri.hashCode() * 31 + localName.hashCode()
				: localName.hashCode();
	}
}
