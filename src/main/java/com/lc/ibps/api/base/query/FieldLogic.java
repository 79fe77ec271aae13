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
     * @return the relation that joins the groups nested in this one, and the conditions of an OR group
     */
    FieldRelation getFieldRelation();
}
