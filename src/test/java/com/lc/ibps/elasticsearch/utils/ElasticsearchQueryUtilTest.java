/*
 * Checks how ElasticsearchQueryUtil.transfer turns where clauses into a search, with one family of
 * operators per test, against four employees indexed once for the class and aged 40, 30, 25 and
 * 35. The tests expect upper-case field names in clauses and sorts to reach the lower-case keys of
 * the sources. They read each result as a list of accounts in ascending order.
 */
package com.lc.ibps.elasticsearch.utils;

import com.google.common.collect.ImmutableMap;
import com.lc.ibps.api.base.query.Direction;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.base.query.WhereClause;
import com.lc.ibps.base.db.model.DefaultFieldLogic;
import com.lc.ibps.base.db.model.DefaultQueryField;
import com.lc.ibps.elasticsearch.EmbeddedElasticsearch;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class ElasticsearchQueryUtilTest {

    private static final String[] INDEX = {"ibps"};

    private static final String[] TYPE = {"ibps_party_employee"};

    private static EmbeddedElasticsearch node;

    private static AnnotationConfigApplicationContext context;

    /**
     * The data is only read, so one node and one context serve all tests; stop closes the context
     * before its node.
     */
    @BeforeClass
    public static void start() throws Exception {
        node = EmbeddedElasticsearch.startWithEmployees();
        context = node.context();
    }

    @AfterClass
    public static void stop() throws IOException {
        context.close();
        node.close();
    }

    /**
     * Searches with the clauses under the relation, sorted by account, and answers the accounts.
     */
    private static List<Object> accounts(FieldRelation relation, WhereClause... whereClauses) {
        // The page is null, and the expectations count on every matching row coming back, up to
        // all four.
        QueryFilter queryFilter = new QueryFilter(null, Collections.singletonList(new FieldSort("ACCOUNT", Direction.ASC)),
                new DefaultFieldLogic(relation, Arrays.asList(whereClauses)));
        return ElasticsearchUtilTest.accounts(ElasticsearchUtil.searchForMaps(ElasticsearchQueryUtil.transfer(INDEX, TYPE, queryFilter)));
    }

    private static DefaultQueryField where(String field, QueryOP compare, Object value) {
        return new DefaultQueryField(field, compare, value);
    }

    @Test
    public void termsTakeSeveralValues() {
        // NOTIN answers the complement of IN over the same list: the four accounts less the two
        // listed.
        assertEquals(Arrays.asList("admin", "lisi"), accounts(FieldRelation.AND, where("ACCOUNT", QueryOP.IN, Arrays.asList("admin", "lisi"))));
        assertEquals(Arrays.asList("wangwu", "zhangsan"), accounts(FieldRelation.AND, where("ACCOUNT", QueryOP.NOTIN, Arrays.asList("admin", "lisi"))));
    }

    @Test
    public void rangesAndBetween() {
        // GREAT_EQUAL 35 keeps the ages 40 and 35; BETWEEN takes a two-element list and includes
        // both ends, so 25 and 30 both match.
        assertEquals(Arrays.asList("admin", "wangwu"), accounts(FieldRelation.AND, where("AGE", QueryOP.GREAT_EQUAL, 35)));
        assertEquals(Arrays.asList("lisi", "zhangsan"), accounts(FieldRelation.AND, where("AGE", QueryOP.BETWEEN, Arrays.asList(25, 30))));
    }

    @Test
    public void wildcardAndMatch() {
        // LIKE matches anywhere in the value: two accounts contain "an" and the other two don't.
        assertEquals(Arrays.asList("wangwu", "zhangsan"), accounts(FieldRelation.AND, where("ACCOUNT", QueryOP.LIKE, "an")));
        assertEquals(Arrays.asList("admin", "lisi", "wangwu"), accounts(FieldRelation.AND, where("ACCOUNT", QueryOP.NOTLIKE, "zhangsan")));
    }

    @Test
    public void existsAndEmpty() {
        // NOTNULL keeps both employees that have an email field, including the one whose email is
        // empty; IS_EMPTY keeps only the one whose email is the empty string.
        assertEquals(Arrays.asList("admin", "zhangsan"), accounts(FieldRelation.AND, where("EMAIL", QueryOP.NOTNULL, "")));
        assertEquals(Collections.singletonList("zhangsan"), accounts(FieldRelation.AND, where("EMAIL", QueryOP.IS_EMPTY, "")));
    }

    @Test
    public void sortWithATypeMap() {
        // A null FieldLogic adds no condition, so all four come back, ordered by the ages 40, 35,
        // 30 and 25.
        QueryFilter queryFilter = new QueryFilter(null, Collections.singletonList(new FieldSort("AGE", Direction.DESC)), null);
        assertEquals(Arrays.asList("admin", "wangwu", "zhangsan", "lisi"), ElasticsearchUtilTest.accounts(
                ElasticsearchUtil.searchForMaps(ElasticsearchQueryUtil.transfer(INDEX, TYPE, queryFilter, ImmutableMap.of("age", "int")))));
    }

    @Test
    public void nestedGroupsUnderOrAndNot() {
        // OR joins plain conditions and nested groups alike, giving the same two accounts both
        // ways.
        assertEquals(Arrays.asList("admin", "lisi"), accounts(FieldRelation.OR,
                where("ACCOUNT", QueryOP.EQUAL, "admin"), where("ACCOUNT", QueryOP.EQUAL, "lisi")));
        assertEquals(Arrays.asList("admin", "lisi"), accounts(FieldRelation.OR,
                new DefaultFieldLogic(FieldRelation.AND, Collections.singletonList(where("ACCOUNT", QueryOP.EQUAL, "admin"))),
                new DefaultFieldLogic(FieldRelation.AND, Collections.singletonList(where("ACCOUNT", QueryOP.EQUAL, "lisi")))));
        // Under NOT the plain condition still has to hold and only the nested group is negated:
        // actived gives three accounts, and excluding the admin group leaves two.
        assertEquals(Arrays.asList("wangwu", "zhangsan"), accounts(FieldRelation.NOT, where("STATUS", QueryOP.EQUAL, "actived"),
                new DefaultFieldLogic(FieldRelation.AND, Collections.singletonList(where("ACCOUNT", QueryOP.EQUAL, "admin")))));
    }

    @Test
    public void errorPaths() {
        // A null operator should throw UnsupportedOperationException, and BETWEEN with one value
        // instead of a list should throw IllegalArgumentException.
        assertThrows(UnsupportedOperationException.class, () -> accounts(FieldRelation.AND, where("AGE", null, 30)));
        assertThrows(IllegalArgumentException.class, () -> accounts(FieldRelation.AND, where("AGE", QueryOP.BETWEEN, 30)));
    }
}
