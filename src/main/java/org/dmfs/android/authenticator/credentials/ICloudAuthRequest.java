/*
 * Represents a POST to the iCloud authenticate endpoint and turns the reply into an
 * AuthTokenResponse. The caller executes the request and passes the response to parseResponse.
 * That method maps the status code to exceptions, parses the body as XML with external entities
 * disabled, and takes the values that follow the key elements naming the person id and the token.
 * A missing key leaves its field null rather than failing.
 */
package org.dmfs.android.authenticator.credentials;

import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A POST request to the iCloud authenticate endpoint that parses the token response.
 */
public class ICloudAuthRequest extends HttpRequestBase implements HttpRequest
{

    public ICloudAuthRequest(URI uri)
    {
        setURI(uri);
    }


    /**
     * Finds the next element that is a 'string' or an 'integer' element.
     * 
     * @param node
     *            The node to start from.
     * @return The text content of that element or <code>null</code> if no such element was found.
     */
    private final String getNextValue(Node node)
    {
        // Walks forward over siblings only, skipping text nodes such as whitespace, so
        // <key>dsid</key> <integer>42</integer> yields 42. If a key has no value of its own, the
        // value after a later key is returned.
        while ((node = node.getNextSibling()) != null)
        {
            if (node.getNodeType() == Node.ELEMENT_NODE && ("string".equals(node.getNodeName()) || "integer".equals(node.getNodeName())))
            {
                return node.getTextContent();
            }
        }
        return null;
    }


    public AuthTokenResponse parseResponse(HttpResponse response) throws AuthenticationException, HttpStatusException
    {
        StatusLine statusLine = response.getStatusLine();

        // Only 200 proceeds. A 401 becomes an AuthenticationException, which lets the caller
        // retry, and every other code becomes an HttpStatusException carrying that code.
        switch (statusLine.getStatusCode())
        {
            case HttpStatus.SC_OK:
                // fine
                break;
            case HttpStatus.SC_UNAUTHORIZED:
                throw new AuthenticationException();
            default:
                throw new HttpStatusException("could not get mmeAuthToken, status code " + statusLine.getStatusCode(), statusLine.getStatusCode());
        }

        HttpEntity entity = response.getEntity();

        if (entity == null)
        {
            throw new AuthenticationException("emtpy response");
        }

        String DSID = null;
        String mmeAuthToken = null;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Some parsers reject these feature names. The failure is ignored and parsing
            // continues with their defaults, while setExpandEntityReferences below still applies.
            try
            {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (ParserConfigurationException e)
            {
                // the parser doesn't support these features
            }
            factory.setExpandEntityReferences(false);
            // Any parse or I/O failure from here on is wrapped into an AuthenticationException by
            // the catch below.
            Document document = factory.newDocumentBuilder().parse(entity.getContent());

            NodeList keyNodes = document.getElementsByTagName("key");
            for (int i = 0, count = keyNodes.getLength(); i < count; ++i)
            {
                Node keyNode = keyNodes.item(i);

                // dsPrsID and dsid both fill DSID. When several matching keys occur, the last one
                // in document order wins.
                if ("dsPrsID".equals(keyNode.getTextContent()))
                {
                    DSID = getNextValue(keyNode);
                }
                else if ("dsid".equals(keyNode.getTextContent()))
                {
                    DSID = getNextValue(keyNode);
                }
                else if ("mmeAuthToken".equals(keyNode.getTextContent()))
                {
                    mmeAuthToken = getNextValue(keyNode);
                }
            }
        }
        catch (Exception e)
        {
            throw new AuthenticationException("could not process token response", e);
        }

        return new AuthTokenResponse(DSID, mmeAuthToken);
    }


    /**
     * HttpRequestBase leaves the method name to subclasses, and returning POST makes the client
     * send this request as a POST.
     */
    @Override
    public String getMethod()
    {
        return HttpPost.METHOD_NAME;
    }
}
