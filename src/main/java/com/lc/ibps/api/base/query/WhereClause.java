package com.lc.ibps.api.base.query;

/**
 * A where clause: a condition on a field, or a group of clauses.
 */
public interface WhereClause {
}
