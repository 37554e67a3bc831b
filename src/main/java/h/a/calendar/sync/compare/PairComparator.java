/*
 * Compares a value of one type with a value of another type. Each side is mapped to a key by its
 * own function, and the two keys are compared. EventIterable uses it to line up event rows against
 * pairs of event id and attendee e-mails.
 */
package h.a.calendar.sync.compare;

import h.a.n.d.BiFunction;
import h.a.n.d.c_2;

import java.util.Comparator;

public final class PairComparator<Left, Right> implements BiFunction<Left, Right, Integer> {

	public <V extends Comparable<? super V>> PairComparator(c_2<? super Left, ? extends V> left, c_2<? super Right, ? extends V> right) {
		// Natural-order variant that compares the two keys with compareTo.
		this(left, right, (a, b) -> a.compareTo(b));
	}

	public <V> PairComparator(c_2<? super Left, ? extends V> left, c_2<? super Right, ? extends V> right, Comparator<V> comparator) {
		// For example, a row whose key is 7 against a pair whose key is 9 gives a negative result.
		this((l, r) -> comparator.compare(left.value(l), right.value(r)));
	}

	private final BiFunction<? super Left, ? super Right, Integer> comparator;

	private PairComparator(BiFunction<? super Left, ? super Right, Integer> comparator) {
		this.comparator = comparator;
	}

	@Override
	public Integer value(Left left, Right right) {
		return comparator.value(left, right);
	}
}
