package com.lc.ibps.api.base.query;

import java.util.List;

/**
 * A query: its page, its sorts and its where clauses, each of them optional.
 */
public class QueryFilter {

    private final Page page;

    private final List<FieldSort> fieldSortList;

    private final FieldLogic fieldLogic;

    /**
     * @param page          the page, or null
     * @param fieldSortList the sorts, or null
     * @param fieldLogic    the where clauses, or null
     */
    public QueryFilter(Page page, List<FieldSort> fieldSortList, FieldLogic fieldLogic) {
        this.page = page;
        this.fieldSortList = fieldSortList;
        this.fieldLogic = fieldLogic;
    }

    /**
     * @return the page, or null
     */
    public Page getPage() {
        return page;
    }

    /**
     * @return the sorts, or null
     */
    public List<FieldSort> getFieldSortList() {
        return fieldSortList;
    }

    /**
     * @return the where clauses, or null
     */
    public FieldLogic getFieldLogic() {
        return fieldLogic;
    }
}
