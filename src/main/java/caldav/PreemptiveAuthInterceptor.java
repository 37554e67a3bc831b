/*
 * Request interceptor that sets up authentication before the server asks for it. When the target
 * auth state has no scheme yet and the credentials provider holds credentials for the target host
 * and port, it drops any Authorization header and installs a scheme from the given factory plus
 * those credentials, so the request can carry them without a prior challenge.
 */
package caldav;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AUTH;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class PreemptiveAuthInterceptor implements HttpRequestInterceptor
{
    private final AuthSchemeFactory authFactory;

    public PreemptiveAuthInterceptor(AuthSchemeFactory authFactory)
    {
        this.authFactory = authFactory;
    }

    public void process(final HttpRequest request, final HttpContext context)
    {
        // With a null factory every request passes through untouched.
        if(authFactory != null)
        {
            // apply the factory's auth scheme preemptively
            AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
            // A scheme already in the auth state is kept, so this runs only until one is set.
            if (authState.getAuthScheme() == null)
            {
                HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
                Credentials creds = credsProvider.getCredentials(new AuthScope(targetHost.getHostName(), targetHost.getPort()));
                // Without matching credentials nothing changes and the normal challenge flow
                // applies.
                if (creds != null)
                {
                    // remove Authorization headers from HttpClient
                    request.removeHeaders(AUTH.WWW_AUTH_RESP);

                    // Set the Auth Scheme
                    authState.setAuthScheme(authFactory.newInstance(request.getParams()));
                    authState.setCredentials(creds);

                }
            }
        }
    }
}
