package caldav;

import h.a.l.SeparatedParts;
import h.a.n.f.c.e_2;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * This interceptor splits header fields with multiple authentication challenges to separated header fields.
 * <p>
 * After this interceptor has run, there should be separate {@code "WWW-Authenticate"} header fields for each authentication challenge.
 */
class AuthChallengeInterceptor implements HttpResponseInterceptor
{
	final DavClient client;


	AuthChallengeInterceptor(DavClient client)
	{
		this.client = client;
	}


	@Override
	public void process(HttpResponse response, HttpContext context)
	{
		// getHeaders returns an array, so headers added below are not revisited by this loop.
		for (Header header : response.getHeaders("WWW-Authenticate"))
		{
			String value = header.getValue();
			if (value.contains(","))
			{
				// multiple challenges in one field, so we split the "WWW-Authenticate" header fields
				response.removeHeader(header);
				// Comma tokens pass through ValueJoiner before conversion, so one header is
				// added for each item it yields rather than for each comma.
				for (Header split : new e_2<CharSequence, Header>(new AuthHeaderConverter(this), new ValueJoiner(new e_2<CharSequence, CharSequence>(token -> token.toString().trim(), new SeparatedParts(value, ',')))))
				{
					response.addHeader(split);
				}

			}
		}
	}
}
