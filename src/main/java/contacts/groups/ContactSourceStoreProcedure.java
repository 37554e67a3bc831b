package contacts.groups;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract;

import app.contacts.log.Log2;
import app.contacts.provider.client.wrapper.ProviderClientWrapper;
import app.contacts.provider.store.ContentStore;
import app.contacts.provider.store.StoreProcedure;
import app.contacts.util.procedure.Procedure;
import app.contacts.xml.ColumnKeys;
import app.contacts.xml.XmlModel;

/**
 * Stores the source ids of the raw contacts of an account.
 */
public final class ContactSourceStoreProcedure implements Procedure<Context> {
    /**
     * Root model. KNOWN_SOURCES nests under it, and SOURCE nests under KNOWN_SOURCES.
     */
    public static final XmlModel LOCK = new XmlModel();

    public static final ColumnKeys<Iterable<String>> KNOWN_SOURCES = ColumnKeys.create("known_sources", new KnownSourcesType(), LOCK);

    public static final ColumnKeys<String> SOURCE = ColumnKeys.create("source", new SourceType(), KNOWN_SOURCES);

    private final Account m_account;

    public ContactSourceStoreProcedure(Account account) {
        m_account = account;
    }


    @Override
    public void process(Context context) {
        try {
            // Case-insensitive match, so "samsung" and "SAMSUNG" both pass. Every other
            // manufacturer returns without touching the store.
            if (!"Samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                // only do this on Samsung devices
                return;
            }
            long start = System.currentTimeMillis();
            ContentResolver resolver = context.getContentResolver();

            ContentProviderClient contactsclient = resolver.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);

            StoreProcedure store = new ContentStore(resolver, m_account);
            // begin and commit bracket the put on the same LOCK model.
            store.begin(LOCK);

            store.put(KNOWN_SOURCES, new SourceIdType(new ProviderClientWrapper(contactsclient), m_account));

            store.commit(LOCK, true);

            Log2.info("ContactsStoreProcedure", "Stored sources in " + (System.currentTimeMillis() - start) + " millis");
        }
        catch (Exception e) {
            // Any failure, including one from the provider query, is only logged, so this
            // procedure never throws.
            Log2.warn("ContactsStoreProcedure", "Not storing contact sources", e);
        }
    }

}
