package app.calendar.entity;

import android.text.TextUtils;

import h.a.x.entity.event.h_2;
import h.a.x.entity.a_2;

/**
 * Version is 6 after this constructor even when item is not an h_2, in which case key and token
 * stay null.
 */
public class SyncItem implements h_2 {

	public String key;
	
	public String token;
	
	int version = 5;

	public boolean synced = false;

	public SyncItem(a_2 item) throws Exception {
		b(item);
		version = 6;
	}

	public SyncItem(String key, String token) {
		this.key = key;
		this.token = token;
	}

	@Override
	public String a() {
		return null;
	}

	@Override
	public String a(String key) {
		return null;
	}

	@Override
	public boolean a(int flag) {
		return false;
	}

	@Override
	public boolean a(a_2 item) throws Exception {
		return isCompatible(item) && key.equals(item.d());
	}

	@Override
	public int b() {
		return version;
	}

	/**
	 * Items that are not h_2 leave every field unchanged; synced only becomes true here, so c()
	 * stays true until then.
	 */
	@Override
	public void b(a_2 item) throws Exception {
		if (isCompatible(item)) {
			token = ((h_2) item).u();
			key = item.d();
			synced = true;
		}
	}

	@Override
	public boolean c() {
		return !synced;
	}

	@Override
	public boolean c(a_2 item) throws Exception {
		return a(item) && TextUtils.equals(token, ((h_2) item).u());
	}

	@Override
	public String d() {
		return key;
	}

	public boolean isCompatible(a_2 item) {
		return item instanceof h_2;
	}

	@Override
	public String u() {
		return token;
	}
}
