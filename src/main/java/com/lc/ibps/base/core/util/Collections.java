package com.lc.ibps.base.core.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class Collections {

    /**
     * @param collection a collection, or null
     * @return true when it holds at least one element
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
