package com.lc.ibps.api.base.query;

/**
 * A page of a query: its number, from 1, and its size.
 */
public class Page {

    private final int pageNo;

    private final int pageSize;

    /**
     * @param pageNo   the page number, from 1
     * @param pageSize the page size
     */
    public Page(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    /**
     * @return the page number, from 1
     */
    public int getPageNo() {
        return pageNo;
    }

    /**
     * @return the page size
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @return the index of the page's first row, from 0
     */
    public int getStartIndex() {
        return (pageNo - 1) * pageSize;
    }
}
