package com.lc.ibps.elasticsearch.model;

import com.lc.ibps.base.framework.page.PageResult;

import org.elasticsearch.action.search.SearchRequest;

/**
 * A SearchRequest with the PageResult of its page; without a PageResult the search is unpaged.
 */
public class IbpsSearchRequest {

    private final SearchRequest request;

    private final PageResult pageResult;

    /**
     * @param request    the search
     * @param pageResult its page, or null
     */
    public IbpsSearchRequest(SearchRequest request, PageResult pageResult) {
        this.request = request;
        this.pageResult = pageResult;
    }

    /**
     * @return the search
     */
    public SearchRequest getRequest() {
        return request;
    }

    /**
     * @return its page, or null
     */
    public PageResult getPageResult() {
        return pageResult;
    }
}
