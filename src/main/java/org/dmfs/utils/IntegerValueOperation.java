package org.dmfs.utils;

import lib.common.provider.operation.column.ColumnOperation;

public final class IntegerValueOperation<T> extends ColumnOperation<T> {
    public IntegerValueOperation(String columnName, Integer value) {
        // Puts value under columnName through withValue. The first lambda argument is unused.
        super((s, b) -> b.withValue(columnName, value));
    }
}
