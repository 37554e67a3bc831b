package h.a.v;

/**
 * A duration of whole days and seconds with a sign. Days are calendar days in the time zone of the date-time they are
 * added to.
 */
public final class b_2
{
	final int sign;
	final int days;
	final int seconds;


	public b_2(int sign, int days, int seconds)
	{
		this.sign = sign;
		this.days = days;
		this.seconds = seconds;
	}


	public b_2(int sign, int days)
	{
		this(sign, days, 0);
	}
}
