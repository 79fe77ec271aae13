/*
 * Runs Elasticsearch searches through the RestHighLevelClient taken from the Spring template bean
 * and flattens the hits into a list of source maps. When the IbpsSearchRequest carries a
 * PageResult, searchForMaps returns a PageList holding this page's hits together with the total
 * hit count; otherwise it returns a plain list.
 */
package com.lc.ibps.elasticsearch.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.elasticsearch.model.IbpsSearchRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;

/**
 * Elasticsearch 公共方法类
 * #RestHighLevelClient
 */
public class ElasticsearchUtil {

    /**
     * 返回elasticsearch模板
     *
     * @return
     */
    public static ElasticsearchRestTemplate template() {
        // The bean is looked up by the name elasticsearchTemplate and cast; a null result is
        // reported as a BaseException.
        ElasticsearchRestTemplate elasticsearchRestTemplate = (ElasticsearchRestTemplate) AppUtil.getBean("elasticsearchTemplate");
        if (elasticsearchRestTemplate == null) {
            throw new BaseException("ElasticsearchRestTemplate is not found!");
        }
        return elasticsearchRestTemplate;
    }

    /**
     * 返回elasticsearch客户端
     *
     * @return
     */
    public static RestHighLevelClient client() {
        return template().getClient();
    }

    public static List<Map<String, Object>> searchForMaps(SearchRequest request) {
        // Wrapping with no PageResult makes the result a plain list rather than a PageList.
        return searchForMaps(new IbpsSearchRequest(request, null));
    }

    /**
     * 执行搜索请求，并以Map格式返回结果
     *
     * @param ibpsSearchRequest
     * @return
     */
    public static List<Map<String, Object>> searchForMaps(IbpsSearchRequest ibpsSearchRequest) {
        try {
            // A missing wrapper or request yields null, not an empty list.
            if (ibpsSearchRequest == null || ibpsSearchRequest.getRequest() == null) {
                return null;
            }
            SearchRequest request = ibpsSearchRequest.getRequest();
            PageResult pageResult = ibpsSearchRequest.getPageResult();
            boolean pageable = pageResult != null;

            // 获取RestHighLevelClient实例
            RestHighLevelClient restHighLevelClient = client();
            // 执行搜索请求
            SearchResponse searchResponse = restHighLevelClient.search(request, RequestOptions.DEFAULT);

            if (pageable) {
                PageList<Map<String, Object>> pageMaps = new PageList<>(sourceAsMaps(searchResponse));
                // The total hit count is narrowed to int and written into the PageResult taken
                // from the request, so that same object is updated and then attached to the
                // returned PageList.
                pageResult.setTotalCount((int) searchResponse.getHits().getTotalHits());
                pageMaps.setPageResult(pageResult);
                return pageMaps;
            } else {
                return sourceAsMaps(searchResponse);
            }
        } catch (Exception e) {
            // Every exception, including a BaseException raised by client(), is wrapped in a new
            // BaseException.
            throw new BaseException(e);
        }
    }

    public static List<Map<String, Object>> sourceAsMaps(SearchResponse searchResponse) {
        if (searchResponse == null) {
            throw new BaseException("SearchResponse is null!");
        }
        return sourceAsMaps(searchResponse.getHits());
    }

    public static List<Map<String, Object>> sourceAsMaps(SearchHits searchHits) {
        List<Map<String, Object>> maps = new ArrayList<>();
        // Null hits or a zero total give an empty mutable list; otherwise each hit's source map is
        // added in response order.
        if (searchHits != null && searchHits.getTotalHits() > 0) {
            for (SearchHit searchHit : searchHits.getHits()) {
                maps.add(searchHit.getSourceAsMap());
            }
            return maps;
        } else {
            return maps;
        }
    }


    /**
     * 搜索示例
     */
    public static void demo() {
        // Runs a query_string search for the given text over index ibps and type
        // ibps_party_employee and prints the resulting maps.
        String indices = "ibps";
        String types = "ibps_party_employee";
         QueryStringQueryBuilder queryStringQueryBuilder = QueryBuilders.queryStringQuery("管理员");
         SearchSourceBuilder sourceBuilder =new SearchSourceBuilder();
         sourceBuilder.query(queryStringQueryBuilder);
        SearchRequest request = new SearchRequest();
        request.indices(indices);
        request.types(types);
        request.source(sourceBuilder);
        List<Map<String, Object>> maps = searchForMaps(request);
        System.out.println(maps);
    }


}
