/*
 * Translates a generic QueryFilter into an Elasticsearch SearchRequest. transfer copies paging
 * into from/size and turns each FieldSort into a sort on a lowercased field name, with a suffix
 * chosen by column type. It hands the filter's FieldLogic tree to transSQL, which walks it
 * recursively into nested bool queries whose leaves come from the rules table keyed by operator.
 * The returned IbpsSearchRequest pairs the request with a PageResult that exists only when the
 * filter has a page.
 */
package com.lc.ibps.elasticsearch.utils;

import com.google.common.collect.ImmutableMap;
import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.Collections;
import com.lc.ibps.base.db.model.DefaultFieldLogic;
import com.lc.ibps.base.db.model.DefaultQueryField;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.elasticsearch.model.IbpsSearchRequest;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.data.util.Pair;

public class ElasticsearchQueryUtil {
    /**
     * Maps a column type to the suffix appended to a sort field: string-like types sort on the
     * keyword sub-field, date and numeric types on the field itself. Keys are lowercase and
     * matched exactly, and a type absent from the map adds no suffix.
     */
    private static Map<String, String> fieldTypeRules =
            ImmutableMap.<String, String>builder()
                    .put("blob", ElasticsearchQueryUtil.KEYWORD)
                    .put("clob", ElasticsearchQueryUtil.KEYWORD)
                    .put("varchar", ElasticsearchQueryUtil.KEYWORD)
                    .put("date", ElasticsearchQueryUtil.EMPTY)
                    .put("datetime", ElasticsearchQueryUtil.EMPTY)
                    .put("numeric", ElasticsearchQueryUtil.EMPTY)
                    .put("number", ElasticsearchQueryUtil.EMPTY)
                    .put("int", ElasticsearchQueryUtil.EMPTY)
                    .build();

    /**
     * One clause builder per supported operator, each given the group's bool and a pair of
     * lowercased field and value. Exact-match operators query field + KEYWORD, while range,
     * wildcard, match and exists operators use the bare field. Range bounds are passed as the
     * value's toString, and IN/NOTIN cast the value to List. Example: LIKE on name with abc adds
     * must wildcard name:*abc*.
     */
    private static Map<QueryOP, BiConsumer<BoolQueryBuilder, Pair<String, Object>>> rules =
            ImmutableMap.<QueryOP, BiConsumer<BoolQueryBuilder, Pair<String, Object>>>builder()
                    .put(QueryOP.IN, (q, p) -> q.must(QueryBuilders.termsQuery(p.getFirst() + ElasticsearchQueryUtil.KEYWORD, (List<?>) p.getSecond())))
                    .put(QueryOP.NOTIN, (q, p) -> q.mustNot(QueryBuilders.termsQuery(p.getFirst() + ElasticsearchQueryUtil.KEYWORD, (List<?>) p.getSecond())))
                    .put(QueryOP.NOT_EQUAL, (q, p) -> q.mustNot(QueryBuilders.termQuery(p.getFirst() + ElasticsearchQueryUtil.KEYWORD, p.getSecond())))
                    .put(QueryOP.EQUAL, (q, p) -> q.must(QueryBuilders.termQuery(p.getFirst() + ElasticsearchQueryUtil.KEYWORD, p.getSecond())))
                    .put(QueryOP.LESS, (q, p) -> q.must(QueryBuilders.rangeQuery(p.getFirst()).lt(p.getSecond().toString())))
                    .put(QueryOP.LESS_EQUAL, (q, p) -> q.must(QueryBuilders.rangeQuery(p.getFirst()).lte(p.getSecond().toString())))
                    .put(QueryOP.GREAT, (q, p) -> q.must(QueryBuilders.rangeQuery(p.getFirst()).gt(p.getSecond().toString())))
                    .put(QueryOP.GREAT_EQUAL, (q, p) -> q.must(QueryBuilders.rangeQuery(p.getFirst()).gte(p.getSecond().toString())))
                    .put(QueryOP.LEFT_LIKE, (q, p) -> q.must(QueryBuilders.wildcardQuery(p.getFirst(), ElasticsearchQueryUtil.WILDCARD + p.getSecond())))
                    .put(QueryOP.RIGHT_LIKE, (q, p) -> q.must(QueryBuilders.wildcardQuery(p.getFirst(), p.getSecond() + ElasticsearchQueryUtil.WILDCARD)))
                    .put(QueryOP.LIKE, (q, p) -> q.must(QueryBuilders.wildcardQuery(p.getFirst(), ElasticsearchQueryUtil.WILDCARD + p.getSecond() + ElasticsearchQueryUtil.WILDCARD)))
                    .put(QueryOP.NOTLIKE, (q, p) -> q.mustNot(QueryBuilders.matchQuery(p.getFirst(), p.getSecond())))
                    .put(QueryOP.IS_EMPTY, (q, p) -> q.must(QueryBuilders.termQuery(p.getFirst() + ElasticsearchQueryUtil.KEYWORD, ElasticsearchQueryUtil.EMPTY)))
                    .put(QueryOP.NOTEMPTY, (q, p) -> q.mustNot(QueryBuilders.termQuery(p.getFirst() + ElasticsearchQueryUtil.KEYWORD, ElasticsearchQueryUtil.EMPTY)))
                    .put(QueryOP.NOTNULL, (q, p) -> q.must(QueryBuilders.existsQuery(p.getFirst())))
                    .put(QueryOP.IS_NULL, (q, p) -> q.mustNot(QueryBuilders.existsQuery(p.getFirst())))
                    .put(QueryOP.BETWEEN, (q, p) -> {
                        // BETWEEN needs a List value; anything else is rejected before any clause
                        // is added.
                        if (!(p.getSecond() instanceof List)) {
                            throw new IllegalArgumentException("the value of queryField must be List");
                        }
                        List<Object> objList = (List<Object>) p.getSecond();
                        // Only the first two elements are read, as inclusive bounds, so a shorter
                        // list throws; [10, 20] gives gte "10" and lte "20".
                        q.must(QueryBuilders.rangeQuery(p.getFirst()).gte(objList.get(0).toString()).lte(objList.get(1).toString()));
                    })
                    .build();

    private final static String EMPTY = "";

    private final static String WILDCARD = "*";

    private final static String KEYWORD = ".keyword";


    /**
     * Without a type map every sort field is treated as varchar and so gets the KEYWORD suffix.
     */
    public static IbpsSearchRequest transfer(String[] index, String[] type, QueryFilter queryFilter) {
        return ElasticsearchQueryUtil.transfer(index, type, queryFilter, null);
    }

    /**
     * queryFilter must be non-null; type is applied only when it has at least one entry.
     */
    public static IbpsSearchRequest transfer(String[] index, String[] type, QueryFilter queryFilter, Map<String, String> fieldTypeMap) {
        SearchRequest searchRequest = new SearchRequest(index);
        if (Objects.nonNull(type) && type.length > 0) {
            searchRequest.types(type);
        }

        SearchSourceBuilder sourceBuilder = SearchSourceBuilder.searchSource();
        if (Objects.nonNull(queryFilter.getPage())) {
            // from takes the page's start index and size its page size; without a page no paging
            // is set.
            sourceBuilder.from(queryFilter.getPage().getStartIndex());
            sourceBuilder.size(queryFilter.getPage().getPageSize());
        }

        if (Collections.isNotEmpty(queryFilter.getFieldSortList())) {
            for (FieldSort fieldSort : queryFilter.getFieldSortList()) {
                String fieldName = fieldSort.getField().toLowerCase();
                // The lowercased name is looked up in fieldTypeMap (default varchar), and that
                // type picks the suffix from fieldTypeRules (default none). Example: CREATE_TIME_
                // mapped to date sorts on create_time_, while NAME_ with no entry sorts on
                // name_.keyword.
                fieldName += ElasticsearchQueryUtil.fieldTypeRules.getOrDefault(Objects.nonNull(fieldTypeMap) ? fieldTypeMap.getOrDefault(fieldName, "varchar") : "varchar", "");
                // The direction's enum name must match a SortOrder constant, otherwise valueOf
                // throws IllegalArgumentException.
                sourceBuilder.sort(fieldName, SortOrder.valueOf(fieldSort.getDirection().name()));
            }
        }

        if (Objects.nonNull(queryFilter.getFieldLogic()) && Collections.isNotEmpty(queryFilter.getFieldLogic().getWhereClauses())) {
            BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
            // Passing AND attaches the top-level group's bool to queryBuilder with must;
            // queryBuilder is filled in place, so the return value is not needed.
            transSQL(queryFilter.getFieldLogic(), queryBuilder, FieldRelation.AND);
            sourceBuilder.query(queryBuilder);
        }
        searchRequest.source(sourceBuilder);
        PageResult pageResult = null;
        if (Objects.nonNull(queryFilter.getPage())) {
            // The page number and size are kept so that ElasticsearchUtil.searchForMaps can add
            // the total count after the search.
            pageResult = new PageResult();
            pageResult.setPage(queryFilter.getPage().getPageNo());
            pageResult.setLimit(queryFilter.getPage().getPageSize());
        }
        return new IbpsSearchRequest(searchRequest, pageResult);
    }

    /**
     * Builds an inner bool for this group and attaches it to baseQueryBuilder according to
     * relation. Leaf conditions use must or mustNot as their operator dictates; in an OR group each
     * leaf gets its own bool, attached with should. The group's relation decides how each nested
     * group is attached to this group's bool.
     */
    private static QueryBuilder transSQL(FieldLogic fieldLogic, BoolQueryBuilder baseQueryBuilder, FieldRelation relation) {
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        fieldLogic.getWhereClauses().forEach(whereClause -> {
            if (whereClause instanceof DefaultQueryField) {
                DefaultQueryField queryField = (DefaultQueryField) whereClause;
                if (ElasticsearchQueryUtil.rules.containsKey(queryField.getCompare())) {
                    // In an OR group each leaf gets a fresh bool, so a mustNot leaf such as
                    // NOT_EQUAL becomes one should alternative instead of excluding documents from
                    // the whole group. Example: OR of a EQUAL 1 and b NOT_EQUAL 2 gives
                    // should[bool(must a.keyword:1), bool(mustNot b.keyword:2)].
                    BoolQueryBuilder leafBuilder = FieldRelation.OR == fieldLogic.getFieldRelation() ? QueryBuilders.boolQuery() : queryBuilder;
                    ElasticsearchQueryUtil.rules.get(queryField.getCompare()).accept(leafBuilder, Pair.of(queryField.getField().toLowerCase(), queryField.getRealValue()));
                    if (leafBuilder != queryBuilder) {
                        queryBuilder.should(leafBuilder);
                    }
                } else {
                    // An operator missing from rules aborts the whole translation.
                    throw new UnsupportedOperationException("Unsupported operation in es mode");
                }
            }

            // A nested group recurses with this group's relation, so it joins this group's bool by
            // should, must or mustNot; clauses of any other type are skipped.
            if (whereClause instanceof DefaultFieldLogic) {
                DefaultFieldLogic subFieldLogic = (DefaultFieldLogic) whereClause;
                transSQL(subFieldLogic, queryBuilder, fieldLogic.getFieldRelation());
            }
        });

        // The relation passed in, not this group's own, decides how the finished group joins its
        // parent; any other relation value leaves the group unattached.
        switch (relation) {
            case OR:
                baseQueryBuilder.should(queryBuilder);
                break;

            case AND:
                baseQueryBuilder.must(queryBuilder);
                break;

            case NOT:
                baseQueryBuilder.mustNot(queryBuilder);
                break;
            default:
                break;
        }
        return baseQueryBuilder;
    }
}
