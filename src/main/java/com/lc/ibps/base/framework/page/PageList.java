package com.lc.ibps.base.framework.page;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The rows of one page, with the PageResult that holds the total.
 */
public class PageList<E> extends ArrayList<E> {

    private PageResult pageResult;

    /**
     * @param rows the page's rows
     */
    public PageList(Collection<? extends E> rows) {
        super(rows);
    }

    /**
     * @return the page and the total
     */
    public PageResult getPageResult() {
        return pageResult;
    }

    /**
     * @param pageResult the page and the total
     */
    public void setPageResult(PageResult pageResult) {
        this.pageResult = pageResult;
    }
}
