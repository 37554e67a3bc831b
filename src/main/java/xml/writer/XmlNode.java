/*
 * Base for writable nodes. Each node carries a nesting depth and a state code, which subclasses
 * check and advance in write and close; namespace binding is expected before write.
 */
package xml.writer;

import java.io.IOException;
import java.io.Writer;

public abstract class XmlNode {
	
	private int depth;
	/**
	 * The state code is package-visible so subclasses can check it and change it directly.
	 */
	int state;

	public XmlNode() {
		this.depth = 0;
		this.state = 0;
	}
	
	final int getDepth() { return depth; }
	void setDepth(int value) { this.depth = value; } 
	
	abstract void close() throws WriterStateException;

	abstract void write(Writer out) throws WriterStateException, IOException;

	abstract void bindNamespaces(NamespaceTracker tracker);
}
