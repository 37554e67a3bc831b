package d.b.a;

import app.model.errors.ModelException;
import d.b.a.b.c_2;
import d.b.a.c.b_2;


/**
 * The TalteVel API.
 */
public interface f_2
{
	/**
	 * Asks the API for the sponsoring of an account.
	 */
	c_2 a(b_2 request) throws h.a.j.e.c_2, ModelException;
}
