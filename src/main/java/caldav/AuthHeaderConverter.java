/*
 * Turns one challenge string into a WWW-Authenticate header with surrounding whitespace trimmed;
 * AuthChallengeInterceptor uses it to build the separate headers it adds.
 */
package caldav;

import h.a.n.d.c_2;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Converts authentication challenges to {@link Header} instances.
 */
class AuthHeaderConverter implements c_2<CharSequence, Header> {
	final AuthChallengeInterceptor splitter;


	AuthHeaderConverter(AuthChallengeInterceptor splitter)
	{
		this.splitter = splitter;
	}


	@Override
	public Header value(CharSequence value)
	{
		return new BasicHeader("WWW-Authenticate", value.toString().trim());
	}
}
