/*
 * Exercises ElasticsearchUtil against one node for the whole class and a fresh module context for
 * each test. It covers the bean lookups from the context, a plain search and a paged search, and
 * the hits the demo prints. It also covers the failures on null input, on a missing index and in a
 * context without ElasticsearchConfigure.
 */
package com.lc.ibps.elasticsearch.utils;

import com.lc.ibps.api.base.query.Direction;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.elasticsearch.EmbeddedElasticsearch;
import com.lc.ibps.elasticsearch.model.IbpsSearchRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ElasticsearchUtilTest {

    private static EmbeddedElasticsearch node;

    private AnnotationConfigApplicationContext context;

    @BeforeClass
    public static void startNode() throws Exception {
        node = EmbeddedElasticsearch.startWithEmployees();
    }

    @AfterClass
    public static void stopNode() throws IOException {
        node.close();
    }

    /**
     * Each refresh of a context that holds AppUtil overwrites AppUtil's static context, so opening
     * one per test points static lookups back at a full context, even after errorPaths opened one
     * without ElasticsearchConfigure.
     */
    @Before
    public void open() {
        context = node.context();
    }

    @After
    public void close() {
        context.close();
    }

    /**
     * Keeps the order of the rows, so callers can compare sorted lists; ElasticsearchQueryUtilTest
     * reuses it too.
     */
    static List<Object> accounts(List<Map<String, Object>> rows) {
        return rows.stream().map(row -> row.get("account")).collect(Collectors.toList());
    }

    @Test
    public void templateAndClientComeFromTheContext() {
        // assertSame, because the util must hand out the very beans of the current context, not
        // new ones.
        assertSame(context.getBean("elasticsearchTemplate"), ElasticsearchUtil.template());
        assertSame(context.getBean(RestHighLevelClient.class), ElasticsearchUtil.client());
    }

    @Test
    public void searchAnswersTheSources() {
        // No page is set here; with four documents, the search's default size of ten still returns
        // all of them.
        List<Map<String, Object>> rows = ElasticsearchUtil.searchForMaps(new SearchRequest("ibps"));
        assertEquals(4, rows.size());
        assertTrue(rows.stream().anyMatch(row -> "系统管理员".equals(row.get("name"))));
    }

    @Test
    public void pagedSearchAnswersThePageAndTheTotal() {
        // Page 2 of size 3 starts at index (2 - 1) * 3 = 3, so of the four accounts in ascending
        // order only the fourth remains, while the total still counts all 4.
        QueryFilter queryFilter = new QueryFilter(new Page(2, 3), Collections.singletonList(new FieldSort("ACCOUNT", Direction.ASC)), null);
        List<Map<String, Object>> rows = ElasticsearchUtil.searchForMaps(ElasticsearchQueryUtil.transfer(new String[]{"ibps"}, null, queryFilter));
        assertEquals(Collections.singletonList("zhangsan"), accounts(rows));
        assertEquals(4, ((PageList<?>) rows).getPageResult().getTotalCount());
    }

    @Test
    public void demoPrintsTheHitsOfItsSearch() {
        // System.out is restored in finally, so a failing demo can't leave later output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ElasticsearchUtil.demo();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("account=admin"));
        assertFalse(printed.toString(), printed.toString().contains("zhangsan"));
    }

    @Test
    public void errorPaths() {
        // A null IbpsSearchRequest answers null, while a null SearchResponse and a search of a
        // missing index both end in BaseException.
        assertNull(ElasticsearchUtil.searchForMaps((IbpsSearchRequest) null));
        assertEquals("SearchResponse is null!", assertThrows(BaseException.class, () -> ElasticsearchUtil.sourceAsMaps((SearchResponse) null)).getMessage());
        assertThrows(BaseException.class, () -> ElasticsearchUtil.searchForMaps(new SearchRequest("missing")));
        try (AnnotationConfigApplicationContext withoutConfigure = EmbeddedElasticsearch.context(null)) {
            assertEquals("ElasticsearchRestTemplate is not found!", assertThrows(BaseException.class, ElasticsearchUtil::template).getMessage());
        }
    }
}
