package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.WhereClause;

import java.util.List;

/**
 * A group of where clauses, that may itself stand as a clause inside another group.
 */
public class DefaultFieldLogic implements FieldLogic, WhereClause {

    private final FieldRelation fieldRelation;

    private final List<WhereClause> whereClauses;

    /**
     * @param fieldRelation the relation that joins the groups nested in this one, and the conditions of an OR group
     * @param whereClauses  the group's clauses
     */
    public DefaultFieldLogic(FieldRelation fieldRelation, List<WhereClause> whereClauses) {
        this.fieldRelation = fieldRelation;
        this.whereClauses = whereClauses;
    }

    @Override
    public List<WhereClause> getWhereClauses() {
        return whereClauses;
    }

    @Override
    public FieldRelation getFieldRelation() {
        return fieldRelation;
    }
}
