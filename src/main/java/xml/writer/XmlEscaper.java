package xml.writer;

import java.io.IOException;
import java.io.Writer;

final class XmlEscaper {

	/**
	 * Returns the first index at or after start whose char is in repl, or -1. A null or empty str
	 * gives -1.
	 */
	public static int indexOfAny(String str, int start, String repl) {
		if (null == str || str.length() == 0) {
			return -1;
		}
		
		int length = str.length();
		int i = start;
		while (i < length) {
			if (repl.indexOf(str.charAt(i)) >=0) {
				return i;
			}
			++i;
		}
		return -1;
	}
	
	public static void writeEscaped(Writer out, String text) throws IOException {
		int idx;
		int offset = 0;
		String invariant;
		
		if (null == text || text.length() == 0) {
			return;
		}
		
		do {
			idx = indexOfAny(text, offset, XML_ESCAPE_CHARS);
			
			if (idx < 0) {
				/* no more escapable characters found - write the residual and exit */
				out.write(text.substring(offset));
				return;
			}
			
			out.write(text.substring(offset, idx));
			
			// Each of the five special chars becomes its entity. For example, a<b writes "a",
			// "&lt;", "b".
			switch (text.charAt(idx)) {
					case '\'': 	invariant = "&apos;"; 	break;
					case '\"': 	invariant = "&quot;"; 	break;
					case '>': 	invariant = "&gt;"; 	break;
					case '<': 	invariant = "&lt;"; 	break;
					case '&': 	invariant = "&amp;"; 	break;
					default: continue;
			}
			
			out.write(invariant);
			
			// Scanning resumes just after the escaped char.
			offset = ++idx;
			
		} while(true);
	}

	private static final String XML_ESCAPE_CHARS = "\"&'<>";
}
