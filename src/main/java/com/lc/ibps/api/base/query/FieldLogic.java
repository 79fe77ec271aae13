package com.lc.ibps.api.base.query;

import java.util.List;

/**
 * A group of where clauses under one relation.
 */
public interface FieldLogic {

    /**
     * @return the group's clauses
     */
    List<WhereClause> getWhereClauses();

    /**
     * @return the relation of the groups nested in this one
     */
    FieldRelation getFieldRelation();
}
