/*
 * Collects ContentProviderOperations in a list and submits them as one batch to a content provider
 * authority through ContentResolver.applyBatch. Callers add or replace operations, call execute,
 * then read the ids of written rows from the stored results by operation index. The pending list
 * is cleared after every attempt, successful or not, while the results keep the last successful
 * batch.
 */
package contacts.groups;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import app.sync.log.Log2;

import java.util.ArrayList;
import java.util.List;

public class BatchOperations {
    private final ContentResolver resolver;
    private final String authority;
    private final String tag = "org.dmfs.carddav.syncadapter.BatchOperations";
    /**
     * Stays null until the first successful execute; a failed batch leaves the previous results in
     * place.
     */
    private ContentProviderResult[] results;
    ArrayList<ContentProviderOperation> operations;

    public BatchOperations(ContentResolver resolver, String authority) {
        this.resolver = resolver;
        this.operations = new ArrayList();
        this.authority = authority;
    }

    /**
     * Parses the trailing id of the result URI at this index, so a URI ending in "/42" gives 42;
     * returns -1 if no batch has run yet, the URI is null, or parsing throws.
     */
    public long getResultId(int index) {
        ContentProviderResult[] results = this.results;
        if (results == null) {
            return -1L;
        }
        Uri uri = results[index].uri;
        if (uri == null) {
            return -1L;
        } else {
            try {
                return ContentUris.parseId(uri);
            } catch (Exception e) {
                return -1L;
            }
        }
    }

    /**
     * The index must already exist in the pending list, as ArrayList.set requires.
     */
    public void setOperation(int index, ContentProviderOperation operation) {
        this.operations.set(index, operation);
    }

    public void add(ContentProviderOperation operation) {
        this.operations.add(operation);
    }

    public void setOperations(List<ContentProviderOperation> operations) {
        // Copies the given list, so later changes to the caller's list leave the batch alone.
        this.operations = new ArrayList(operations);
    }

    /**
     * Returns false without calling the resolver when nothing is queued; on
     * OperationApplicationException or RemoteException it logs, drops the queued operations and
     * returns false.
     */
    public boolean execute() {
        if (this.operations.size() == 0) {
            return false;
        } else {
            Log2.info(this.tag, new StringBuilder(33 + String.valueOf(this.operations.size()).length()).append("executing ").append(this.operations.size()).append(" database operations").toString());

            try {
                this.results = this.resolver.applyBatch(this.authority, this.operations);
            } catch (OperationApplicationException | RemoteException e) {
                Log2.error(this.tag, "storing contact data failed", e);
                this.operations.clear();
                return false;
            }

            Log2.debug(this.tag, "execution finished");
            // Clearing here lets the same instance collect the next batch, while results still
            // serve getResultId.
            this.operations.clear();
            return true;
        }
    }

    public int size() {
        return this.operations.size();
    }
}
