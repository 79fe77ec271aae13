package com.lc.ibps.api.base.query;

/**
 * How a group of where clauses joins the group around it.
 */
public enum FieldRelation {
    AND, OR, NOT
}
