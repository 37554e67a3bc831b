/*
 * A namespace URI with an optional prefix. Once built it can write its xmlns declaration or its
 * prefix, and two namespaces are equal when both the prefix and the URI match.
 */
package xml.writer;

import java.io.IOException;
import java.io.Writer;

final class XmlNamespace {
	public final String prefix;
	public final String uri;
	public final boolean hasPrefix;

	XmlNamespace(String prefix, String uri) {
		if (null == uri) {
			throw new NullPointerException("Name spaces must not be null!");
		}
		if (0 == uri.length()) {
			// The checked InvalidNamespaceException is thrown without being declared by the
			// constructor.
			throw sneakyThrow(new InvalidNamespaceException("Name spaces must not be empty!"));
		}
		// An empty prefix is stored as null, so "" and null both mean no prefix.
		this.hasPrefix = (null != prefix && prefix.length() > 0);
		this.prefix = hasPrefix ? prefix : null;
		this.uri = uri;
	}
	
	/**
	 * With prefix "A" this writes xmlns:A="uri"; without a prefix it writes a default declaration,
	 * xmlns="uri", with the URI escaped.
	 */
	void writeDeclaration(Writer out) throws IOException {
		out.write("xmlns");
		if (hasPrefix) {
			out.write(':');
			out.write(prefix);
		}
		out.write("=\"");
		XmlEscaper.writeEscaped(out, uri);
		out.write("\"");
	}
	
	void writePrefix(Writer out) throws IOException {
		if (hasPrefix) {
			out.write(prefix);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (null == obj || !(obj instanceof XmlNamespace)) {
			// quick exit on null or different types.
			return false;
		}
		XmlNamespace other = ((XmlNamespace)obj);
		// A namespace with a prefix never equals one without, even when the URIs match.
		return ((hasPrefix && this.prefix.equals(other.prefix)) || (!hasPrefix && !other.hasPrefix)) 
			&& this.uri.equals(other.uri);
	}
	
	@Override
	public int hashCode() {
		return hasPrefix
				? prefix.hashCode() * 31 + uri.hashCode()
				: uri.hashCode();
	}

	/* rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
