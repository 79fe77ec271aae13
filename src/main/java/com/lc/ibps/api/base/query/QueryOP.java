package com.lc.ibps.api.base.query;

/**
 * The comparison operators of a query field.
 */
public enum QueryOP {
    EQUAL, NOT_EQUAL, LESS, LESS_EQUAL, GREAT, GREAT_EQUAL, LIKE, LEFT_LIKE, RIGHT_LIKE, NOTLIKE,
    IN, NOTIN, IS_NULL, NOTNULL, IS_EMPTY, NOTEMPTY, BETWEEN
}
