package h.a.r;

/**
 * The credentials of an OAuth2 client.
 */
public interface OAuth2ClientCredentials
{
	/**
	 * The client secret.
	 */
	String a();


	/**
	 * The client id.
	 */
	String b();
}
