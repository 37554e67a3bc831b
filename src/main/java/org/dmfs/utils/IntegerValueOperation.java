package org.dmfs.utils;

import h.a.a.g.g.d_2;

public final class IntegerValueOperation<T> extends d_2<T> {
    public IntegerValueOperation(String columnName, Integer value) {
        // Puts value under columnName through withValue. The first lambda argument is unused.
        super((s, b) -> b.withValue(columnName, value));
    }
}
