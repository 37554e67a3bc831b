package org.dmfs.caldav.lib;

/**
 * The colours new calendars are given, by the setup screens and by the sync adapters.
 */
public final class CalendarColors
{
	/**
	 * Choose from these colors for calendars.
	 */
	public final static int[] PALETTE = { -1499549, -769226, -43230, -26624, -16121, -5317, -3285959, -7617718, -11751600,
			-16738680, -16728876, -16537100, -14575885, -12627531, -10011977, -6543440, -5434281, -3790808, -2604267,
			-1086464, -28928, -415707, -6382300, -11171025, -13730510, -16750244, -16743537, -16615491, -15374912,
			-14142061, -12245088, -9823334 };


	private CalendarColors()
	{
	}
}
