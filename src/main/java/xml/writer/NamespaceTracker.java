package xml.writer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class NamespaceTracker {

	private final Map<String, XmlNamespace> prefixMap;
	private final List<Set<XmlNamespace>> scopes;

	private int scope;
	private int prefixCounter;

	/**
	 * initializes an empty namespace tracker.
	 */
	NamespaceTracker() {
		this.prefixMap = new HashMap<String, XmlNamespace>();
		this.scopes = new ArrayList<Set<XmlNamespace>>();
		this.scope = 0;
		this.prefixCounter = 0;
	}

	private XmlNamespace createNamespace(String uri) {
		String prefix = nextPrefix();
		XmlNamespace namespace = new XmlNamespace(prefix, uri);

		/*
		 * If the namespace declaration declares a prefix, add it to the prefix
		 * map and make it part of the current scope. If not, it will not be
		 * trackable and is accepted for the current element only.
		 */
		if (null != prefix) {
			// Keyed by URI, so namespaceFor returns the same prefix for a repeated URI until its
			// scope is popped.
			prefixMap.put(uri, namespace);
			ensureScope(this.scope).add(namespace);
		}
		return namespace;
	}

	private String nextPrefix() {
		/* in case we ran out of prefixes... */
		if (prefixCounter >= 456976) {
			return null;
		}

		/* generates prefixes of up to 4 letters */
		int counter = ++this.prefixCounter;
		byte[] prefixBytes = new byte[4];
		int length = 0;
		do {
			// Lowest digit first, starting from counter 1: 1 gives "A", 2 gives "B", 27 gives
			// "AA".
			prefixBytes[length] = (byte) (((int) 'A') + ((counter - 1) % 26));
			counter = (counter - 1) / 26;
			length++;
		} while (counter > 0);

		// and convert to a string
		return new String(prefixBytes, 0, length);
	}

	private Set<XmlNamespace> ensureScope(int scope) {
		// fill up the scopes
		int capacity = this.scopes.size();
		// Pads the list with null entries up to the requested index.
		while (capacity < scope) {
			this.scopes.add(null);
			capacity++;
		}

		Set<XmlNamespace> set;
		if (capacity <= scope || null == (set = this.scopes.get(scope))) {
			set = new HashSet<XmlNamespace>();
			// A padding entry is replaced; inserting would shift the sets of deeper scopes.
			if (capacity <= scope) {
				this.scopes.add(set);
			} else {
				this.scopes.set(scope, set);
			}
		}

		return set;
	}

	final XmlNamespace namespaceFor(String uri) {
		XmlNamespace namespace = this.prefixMap.get(uri);
		if (null != namespace) {
			return namespace;
		}
		return createNamespace(uri);
	}

	final void reset() {
		// re-init the complete tracker.
		popScopes(0);
		// Prefix generation restarts, so the next prefix is "A" again.
		this.prefixCounter = 0;
	}

	final void popScopes(int scope) {
		// clear out all scopes from the given index on.
		for (int idx = scopes.size() - 1; idx >= scope; --idx) {

			final Set<XmlNamespace> s = this.scopes.get(idx);
			// Padding entries are null and are skipped.
			if (s == null) {
				continue;
			}

			for (XmlNamespace ns : s) {
				// remove namespace from tracker
				this.prefixMap.remove(ns.uri);
			}
			// Sets are emptied but stay in the list.
			s.clear();
		}

		// popScopes only lowers the current scope. markScope only raises it.
		this.scope = Math.min(scope, this.scope);
	}

	final Set<XmlNamespace> getScope(int index) {
		if (this.scopes.size() > index) {
			return this.scopes.get(index);
		}
		// Returns null for an index that was never reached.
		return null;
	}

	final void markScope(int scope) {
		this.scope = Math.max(scope + 1, this.scope);
	}
}
