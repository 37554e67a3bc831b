package app.sync.contacts;

import java.util.Comparator;

/**
 * Comparator to compare two account objects and place them logically on the list based on their label.
 */
class AccountComparator implements Comparator<AccountEntry> {

	/**
	 * Orders by String.compareTo on labels, so case matters; entries with a null label sort
	 * first.
	 */
	@Override
	public int compare(AccountEntry newEntry, AccountEntry oldEntry) {
		if (newEntry.label == null || oldEntry.label == null) {
			if (newEntry.label == oldEntry.label) {
				return 0;
			}
			return newEntry.label == null ? -1 : 1;
		}
		return newEntry.label.compareTo(oldEntry.label);
	}
}
