/*
 * Integer column write: the delegate calls withValue(columnName, value) on its second argument and
 * ignores the first.
 */
package org.dmfs.utils;

import h.a.a.g.g.DelegatingData;

public final class IntegerValueOperation<T> extends DelegatingData<T> {
    public IntegerValueOperation(String columnName, Integer value) {
        super((s, b) -> b.withValue(columnName, value));
    }
}
