package h.a.n.f.c;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The elements of an {@link Iterable} grouped into clusters of elements that a {@link Comparator} considers equal. The clusters come in the order in
 * which their first elements occur, the elements of each cluster in the order of the {@link Iterable}.
 */
public final class Clusters<T> implements Iterable<Iterable<T>>
{
	private final Comparator<? super T> comparator;
	private final Iterable<? extends T> delegate;


	public Clusters(Comparator<? super T> comparator, Iterable<? extends T> delegate)
	{
		this.comparator = comparator;
		this.delegate = delegate;
	}


	@Override
	public Iterator<Iterable<T>> iterator()
	{
		Map<T, List<T>> clusterMap = new TreeMap<>(comparator);
		List<Iterable<T>> clusters = new ArrayList<>();
		for (T element : delegate)
		{
			List<T> cluster = clusterMap.get(element);
			if (cluster == null)
			{
				cluster = new ArrayList<>();
				clusterMap.put(element, cluster);
				clusters.add(cluster);
			}
			cluster.add(element);
		}
		return clusters.iterator();
	}
}
