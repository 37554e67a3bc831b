package contacts.groups;

import android.accounts.Account;
import android.provider.ContactsContract;

import app.contacts.list.base.EntityListBase;
import app.contacts.provider.query.QueryRunner;
import app.contacts.provider.query.Row;
import app.contacts.provider.query.cache.CachedQueryRunner;
import app.contacts.provider.query.column.SourceIdColumn;
import app.contacts.provider.query.mapper.RowMapper;
import h.a.a.g.n.query.AccountQueryRunner;
import h.a.a.g.n.query.AccountScopedQueryRunner;
import h.a.a.g.n.query.LabelledQueryRunner;
import app.contacts.util.iterable.adapter.MappedEntityList;
import app.contacts.util.iterable.decorator.MappedIterable;

/**
 * List of the source ids of the raw contacts of one account.
 */
public final class SourceIdType extends EntityListBase<String> {
    protected SourceIdType(QueryRunner<ContactsContract.RawContacts> provider, Account account) {
        // The query is scoped to the account twice, labelled "sourceid" and cached. Each resulting
        // row is mapped to its "sourceid" value through ContactIdFunction.INSTANCE.
        super(
                new MappedEntityList<Row, ContactsContract.RawContacts, String>(
                        new MappedIterable<Row, String>(row -> row.values().get("sourceid", ContactIdFunction.INSTANCE),
                                new CachedQueryRunner<ContactsContract.RawContacts, Row>(
                                        new AccountQueryRunner<>(account,
                                                new LabelledQueryRunner<>("sourceid",
                                                        new AccountScopedQueryRunner<>(account, provider))),
                                        new SourceIdColumn<>("sourceid"), new RowMapper<ContactsContract.RawContacts>()))));
    }

    static String identity(String s) {
        return s;
    }
}
