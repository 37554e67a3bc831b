package app.calendar.entity;

import android.text.TextUtils;

import h.a.x.entity.Item;
import h.a.x.entity.event.SummaryItem;

/**
 * Version is 6 after this constructor even when item is not a SummaryItem, in which case key and token
 * stay null.
 */
public class SyncItem implements SummaryItem {

	public String key;
	
	public String token;
	
	int version = 5;

	public boolean synced = false;

	public SyncItem(Item item) throws Exception {
		attach(item);
		version = 6;
	}

	public SyncItem(String key, String token) {
		this.key = key;
		this.token = token;
	}

	@Override
	public String key() {
		return null;
	}

	@Override
	public String findValue(String key) {
		return null;
	}

	@Override
	public boolean hasFlag(int flag) {
		return false;
	}

	@Override
	public boolean matches(Item item) throws Exception {
		return isCompatible(item) && key.equals(item.describe());
	}

	@Override
	public int size2() {
		return version;
	}

	/**
	 * Items that are not SummaryItems leave every field unchanged; synced only becomes true here, so isValid()
	 * stays true until then.
	 */
	@Override
	public void attach(Item item) throws Exception {
		if (isCompatible(item)) {
			token = ((SummaryItem) item).summaryText();
			key = item.describe();
			synced = true;
		}
	}

	@Override
	public boolean isValid() {
		return !synced;
	}

	@Override
	public boolean isRelatedTo(Item item) throws Exception {
		return matches(item) && TextUtils.equals(token, ((SummaryItem) item).summaryText());
	}

	@Override
	public String describe() {
		return key;
	}

	public boolean isCompatible(Item item) {
		return item instanceof SummaryItem;
	}

	@Override
	public String summaryText() {
		return token;
	}
}
