package app.dav.props;

import app.client.xml.parser.Resettable;
import app.client.xml.serializer.Serializer;

import java.net.URI;
import java.util.List;

public class MultiStatus implements Resettable{

	public static final Serializer<MultiStatus> HANDLER = new MultiStatusHandler();
	List<Response> responses;
	String description;
	String href;

	@Override
	public void reset(){
		// The list is cleared in place rather than dropped, so a reused instance keeps its
		// allocation.
		final List<Response> responses = this.responses;
		if(responses != null){
			responses.clear();
		}
		this.description = null;
		this.href = null;
	}

	/**
	 * Returns the responses in the order of the document, <code>null</code> if there are none.
	 */
	public List<Response> getResponses(){
		return this.responses;
	}

	/**
	 * Resolves all relative hrefs.
	 *
	 * @param baseUri the base uri
	 */
	public void resolveHrefs(URI baseUri){
		// Does nothing when no response has been added. Each response resolves its own hrefs and
		// location.
		final List<Response> responses = this.responses;
		if(responses != null){
			for(Response response: responses){
				response.resolveUris(baseUri);
			}
		}
	}

}
