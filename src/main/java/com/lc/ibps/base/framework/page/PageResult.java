package com.lc.ibps.base.framework.page;

/**
 * A page's number and size, and the total count of rows.
 */
public class PageResult {

    private int page;

    private int limit;

    private int totalCount;

    /**
     * @param page the page number, from 1
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * @param limit the page size
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * @return the total count of rows on all pages
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * @param totalCount the total count of rows on all pages
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
