package d.b.a.b;

import api.model.account.services.AuthorityService;
import app.model.errors.ModelException;
import h.a.v.a_2;

import java.util.Iterator;


/**
 * The provider of an account, i.e. the set of services the account uses.
 */
public interface d_2
{
	/**
	 * Returns the id of the provider.
	 */
	String c();

	/**
	 * Returns the name of the provider.
	 */
	String name();

	/**
	 * Returns the services of the provider.
	 *
	 * @throws ModelException
	 * 		if the services can not be read.
	 */
	Iterator<AuthorityService> r() throws ModelException;

	/**
	 * Returns the domains of the provider.
	 */
	String[] t();

	/**
	 * Returns the time of the last modification of the provider.
	 */
	a_2 u();
}
