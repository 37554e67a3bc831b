/*
 * Records the source ids of an account's raw contacts in a ContentStore under the KNOWN_SOURCES
 * key, between begin and commit on LOCK. It runs only on one device manufacturer and returns at
 * once on others. SourceIdType supplies the ids through a contacts provider client, which is
 * released in a finally block whether storing succeeds or not. Any failure is logged as a warning
 * and swallowed, so callers never see an exception.
 */
package contacts.groups;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract;

import app.sync.log.Log2;
import app.contacts.provider.store.ContentStore;
import app.contacts.provider.store.StoreProcedure;
import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.XmlModel;
import h.a.a.g.n.query.ProviderQueryRunner;
import h.a.n.l.Procedure;

/**
 * Stores the source ids of the raw contacts of an account.
 */
public final class ContactSourceStoreProcedure implements Procedure<Context> {
    public static final XmlModel LOCK = new XmlModel();

    /**
     * Each key is built with the previous one as its last argument, chaining SOURCE to
     * KNOWN_SOURCES to LOCK; KnownSourcesType writes the list as SOURCE elements and rebuilds it
     * from them.
     */
    public static final ColumnKeys<Iterable<String>> KNOWN_SOURCES = ColumnKeys.of(AttributeName.of("known_sources"), new KnownSourcesType(), LOCK);

    public static final ColumnKeys<String> SOURCE = ColumnKeys.of(AttributeName.of("source"), new SourceType(), KNOWN_SOURCES);

    private final Account m_account;

    public ContactSourceStoreProcedure(Account account) {
        m_account = account;
    }


    @Override
    public void process(Context context) {
        try {
            // Compared case-insensitively with Build.MANUFACTURER.
            if (!"Samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                // only do this on Samsung devices
                return;
            }
            long start = System.currentTimeMillis();
            ContentResolver resolver = context.getContentResolver();

            ContentProviderClient contactsclient = resolver.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);

            try {
                StoreProcedure store = new ContentStore(resolver, m_account);
                store.begin(LOCK);

                store.put(KNOWN_SOURCES, new SourceIdType(new ProviderQueryRunner<>(contactsclient, ContactsContract.RawContacts.CONTENT_URI), m_account));

                store.commit(LOCK, true);
            }
            finally {
                // Release happens only after commit, so the client stays usable for the whole
                // store operation; a null client is skipped.
                if (contactsclient != null) {
                    contactsclient.release();
                }
            }

            Log2.info("ContactsStoreProcedure", "Stored sources in " + (System.currentTimeMillis() - start) + " millis");
        }
        catch (Exception e) {
            Log2.warn("ContactsStoreProcedure", "Not storing contact sources", e);
        }
    }

}
