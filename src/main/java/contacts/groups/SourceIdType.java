package contacts.groups;

import android.accounts.Account;
import android.provider.ContactsContract;

import h.a.a.g.c.IsNotNullSelection;
import h.a.a.g.i.CachedRows;
import h.a.a.g.i.QueriedRows;
import h.a.a.g.RowSnapshot;
import h.a.a.g.n.query.AccountQueryRunner;
import h.a.a.g.n.query.AccountScopedQueryRunner;
import h.a.a.g.n.query.LabelledQueryRunner;
import h.a.l.a.DelegatingIterable;
import h.a.n.f.c.e_2;

import lib.common.android.provider.QueryRunner;

/**
 * List of the source ids of the raw contacts of one account.
 */
public final class SourceIdType extends DelegatingIterable<String> {
    protected SourceIdType(QueryRunner<ContactsContract.RawContacts> provider, Account account) {
        // The query is scoped to the account twice, labelled "sourceid" and cached. Only rows with a
        // "sourceid" are read, and each is mapped to that value through ContactIdFunction.INSTANCE.
        super(
                new e_2<RowSnapshot<ContactsContract.RawContacts>, String>(row -> row.values().getValue("sourceid", ContactIdFunction.INSTANCE).value(),
                                new CachedRows<>(new QueriedRows<>(
                                        new AccountQueryRunner<>(account,
                                                new LabelledQueryRunner<>("sourceid",
                                                        new AccountScopedQueryRunner<>(account, provider))),
                                        new h.a.a.g.d.ColumnProjection<>("sourceid"), new IsNotNullSelection<>("sourceid")))));
    }

    static String identity(String s) {
        return s;
    }
}
