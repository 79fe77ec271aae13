package com.lc.ibps.api.base.query;

/**
 * A sort direction.
 */
public enum Direction {
    ASC, DESC
}
