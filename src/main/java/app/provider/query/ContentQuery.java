package app.provider.query;

import java.io.IOException;

import app.client.xml.ColumnKeys;
import app.client.xml.XmlModel;


/**
 * Reads the values of element descriptors from a stored document.
 */
public interface ContentQuery
{
	/**
	 * Reads the stored document of the given model. The following queries of its descriptors answer from it.
	 */
	void query(XmlModel model) throws IOException;

	/**
	 * Returns the value of a descriptor of the document that has been read. A descriptor that is not stored has the value of an
	 * empty element.
	 */
	<T> T query(ColumnKeys<T> key);
}
