/*
 * Starts an in-process node seeded with four employees and opens a module context against it, then
 * prints the demo search, one page of a sorted and filtered QueryFilter query with its total, and
 * a rendered mysql Logstash config.
 */
package com.lc.ibps.elasticsearch;

import com.google.common.collect.ImmutableMap;
import com.lc.ibps.api.base.query.Direction;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultFieldLogic;
import com.lc.ibps.base.db.model.DefaultQueryField;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.elasticsearch.utils.ElasticsearchQueryUtil;
import com.lc.ibps.elasticsearch.utils.ElasticsearchUtil;
import com.lc.ibps.elasticsearch.utils.LogstashConfigUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The README's example: the module's jobs against a real Elasticsearch node run in-process.
 */
public class Example {

    /**
     * Runs the demo search, a paged query of the active employees by age, and prints a Logstash
     * config for mysql.
     */
    public static void main(String[] args) throws Exception {
        // The seeding context is already closed by the time startWithEmployees returns, so a
        // second one is opened for the calls below; it closes before the node.
        try (EmbeddedElasticsearch node = EmbeddedElasticsearch.startWithEmployees();
             AnnotationConfigApplicationContext context = node.context()) {
            ElasticsearchUtil.demo();

            // Of the actived employees, aged 40, 30 and 35, page 1 of size 2 sorted by age
            // descending holds the ages 40 and 35.
            QueryFilter queryFilter = new QueryFilter(new Page(1, 2), Collections.singletonList(new FieldSort("AGE", Direction.DESC)),
                    new DefaultFieldLogic(FieldRelation.AND, Collections.singletonList(new DefaultQueryField("STATUS", QueryOP.EQUAL, "actived"))));
            List<Map<String, Object>> rows = ElasticsearchUtil.searchForMaps(ElasticsearchQueryUtil.transfer(new String[]{"ibps"},
                    new String[]{"ibps_party_employee"}, queryFilter, ImmutableMap.of("age", "int")));
            System.out.println(rows + ", total " + ((PageList<?>) rows).getPageResult().getTotalCount());

            // The nulls leave the driver, connection string, user, password and date columns to
            // the defaults of createVars.
            System.out.println(LogstashConfigUtil.createConfig("mysql", null, null, null, null, "ibps_party_employee", "id_", null));
        }
    }
}
