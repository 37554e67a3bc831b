package app.contacts.provider.store;

import java.io.IOException;

import app.client.xml.ColumnKeys;
import app.client.xml.XmlModel;


/**
 * Stores values of the element descriptors of one model as one document.
 */
public interface StoreProcedure
{
	/**
	 * Starts a new document of the given model.
	 */
	void begin(XmlModel model);

	/**
	 * Puts the value of a descriptor of the model into the document.
	 */
	<T> void put(ColumnKeys<T> key, T value);

	/**
	 * Stores the document in place of the stored one.
	 * 
	 * @param compressed
	 *            <code>true</code> to store it gzip compressed.
	 */
	void commit(XmlModel model, boolean compressed) throws IOException;
}
