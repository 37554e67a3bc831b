package h.a.i;

import org.apache.http.HttpMessage;

/**
 * The outgoing request, whose headers a request may amend before it's sent.
 */
public interface OutgoingRequest extends HttpMessage
{
}
