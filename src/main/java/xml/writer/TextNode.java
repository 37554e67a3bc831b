/*
 * Text content that is written XML-escaped. A node moves from state 0 to 2 when written and to 3
 * when closed, and each step checks the state before it.
 */
package xml.writer;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class TextNode extends XmlNode {
	
	private List<String> pendingTexts;
	private Writer writer;	
	
	private String text;
	
	public TextNode(String text) {
		super();
		
		this.text = text;
	}
	
	@Override
	final void close() throws WriterStateException {
		// Closing is only allowed after write has opened the node.
		if (this.state != 2) {
			throw new WriterStateException("Can not close text note - it's not open!");
		}
		this.state = 3;
	}
	
	/**
	 * Text carries no names, so there is nothing to bind.
	 */
	@Override
	final void bindNamespaces(NamespaceTracker namespaces) { }

	@Override
	final void write(Writer out) throws WriterStateException, IOException {
		if (this.state != 0) {
			throw new WriterStateException("Can not open text node - it's already open!");
		}
		
		this.state = 2;
		
		/* at first, may write out the text stored so far */ 
		this.writer = out;
		
		if (null != this.text) {
			XmlEscaper.writeEscaped(out, this.text);
		}
		
		// Queued texts follow the constructor text in order and are dropped once written.
		if (null != this.pendingTexts) {
			for (String t : this.pendingTexts) {
				XmlEscaper.writeEscaped(out, t);
			}
			this.pendingTexts = null;
		}
	}
}
