package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.base.query.WhereClause;

/**
 * A condition on one field: the field, its operator and the value it compares with.
 */
public class DefaultQueryField implements WhereClause {

    private final String field;

    private final QueryOP compare;

    private final Object realValue;

    /**
     * @param field     the field
     * @param compare   the operator
     * @param realValue the value; a List for IN, NOTIN and BETWEEN
     */
    public DefaultQueryField(String field, QueryOP compare, Object realValue) {
        this.field = field;
        this.compare = compare;
        this.realValue = realValue;
    }

    /**
     * @return the field
     */
    public String getField() {
        return field;
    }

    /**
     * @return the operator
     */
    public QueryOP getCompare() {
        return compare;
    }

    /**
     * @return the value
     */
    public Object getRealValue() {
        return realValue;
    }
}
