package xml.writer;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * An element that is written as soon as its document (or its parent) is written. Children and texts added before that
 * are kept and written with it; children added later are written at once, closing the child added before.
 */
public class XmlElement extends XmlNode {

	private final String namespaceUri;
	private final String localName;
	private final boolean hasNamespace;

	private List<XmlAttribute> attributes;
	private List<XmlNode> pendingChildren;

	private XmlNamespace namespace;
	private NamespaceTracker tracker;
	private Writer writer;
	/**
	 * The child that was written last and is still open.
	 */
	private XmlNode openChild;

	public XmlElement(String namespaceUri, String localName) {
		super();
		this.namespaceUri = namespaceUri;
		// An empty URI counts as no namespace, like in XmlAttribute.
		this.hasNamespace = (null != namespaceUri && namespaceUri.length() > 0);
		this.localName = localName;
	}

	public void addChild(XmlElement child) {
		addNode(child);
	}

	public void setText(String text) {
		addNode(new TextNode(text));
	}

	/**
	 * Attributes can only be set before the element is written.
	 */
	public void setAttribute(String name, String value) throws WriterStateException, IOException {
		if (this.state != 0) {
			throw new WriterStateException("Can not set attribute - the element has been written already!");
		}
		if (null == attributes) {
			attributes = new ArrayList<XmlAttribute>(4);
		}
		attributes.add(new XmlAttribute(name, value));
	}

	private void addNode(XmlNode node) {
		if (this.state == 0) {
			if (null == pendingChildren) {
				pendingChildren = new ArrayList<XmlNode>(8);
			}
			pendingChildren.add(node);
			return;
		}
		try {
			writeChild(node);
		} catch (Throwable e) {
			// Any failure, checked ones included, is rethrown without being declared.
			throw sneakyThrow(e);
		}
	}

	private void writeChild(XmlNode node) throws WriterStateException, IOException {
		if (this.state != 2) {
			throw new WriterStateException("Can not add a child - the element is closed!");
		}
		if (null != openChild) {
			openChild.close();
		}
		// the depth is known only now, a child may have been built before its parent was added anywhere
		node.setDepth(getDepth() + 1);
		node.bindNamespaces(tracker);
		node.write(writer);
		openChild = node;
	}

	@Override
	final void bindNamespaces(NamespaceTracker tracker) {
		this.tracker = tracker;
		// namespaces new at this depth are declared on this element
		tracker.markScope(getDepth() - 1);
		if (hasNamespace) {
			this.namespace = tracker.namespaceFor(namespaceUri);
		}
		if (null != attributes) {
			for (XmlAttribute attribute : attributes) {
				attribute.resolveNamespace(tracker);
			}
		}
	}

	@Override
	final void write(Writer out) throws WriterStateException, IOException {
		if (this.state != 0) {
			throw new WriterStateException("Can not open element - it's already open!");
		}
		this.state = 2;
		this.writer = out;

		out.write('<');
		writeName(out);
		Set<XmlNamespace> declarations = tracker.getScope(getDepth());
		if (null != declarations) {
			for (XmlNamespace ns : declarations) {
				out.write(' ');
				ns.writeDeclaration(out);
			}
		}
		if (null != attributes) {
			for (XmlAttribute attribute : attributes) {
				out.write(' ');
				attribute.write(out);
			}
		}
		out.write('>');

		if (null != pendingChildren) {
			for (XmlNode child : pendingChildren) {
				writeChild(child);
			}
			pendingChildren = null;
		}
	}

	/**
	 * Closes the open child and writes the end tag. Closing an element that was never written does nothing.
	 */
	@Override
	final void close() {
		if (this.state != 2) {
			return;
		}
		try {
			if (null != openChild) {
				openChild.close();
				openChild = null;
			}
			writer.write("</");
			writeName(writer);
			writer.write('>');
			this.state = 3;
			// the namespaces declared on this element go out of scope
			tracker.popScopes(getDepth());
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private void writeName(Writer out) throws IOException {
		if (hasNamespace && namespace.hasPrefix) {
			namespace.writePrefix(out);
			out.write(':');
		}
		out.write(localName);
	}

	/* rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
