/*
 * Checks LogstashConfigUtil with a context of AppUtil, FreemarkerEngine and
 * ElasticsearchConfigure, bound from two hosts and one extra variable and with no Elasticsearch
 * node. It covers the rendered mysql config, the variables that createVars fills in, and its
 * failures.
 */
package com.lc.ibps.elasticsearch.utils;

import cn.hutool.core.io.resource.NoResourceException;

import com.google.common.collect.ImmutableMap;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.elasticsearch.EmbeddedElasticsearch;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class LogstashConfigUtilTest {

    private AnnotationConfigApplicationContext context;

    @Before
    public void open() {
        // The comma-separated hosts bind into a list of two, and the extra variable named jdbcUser
        // is expected to win over the user argument.
        context = EmbeddedElasticsearch.context(ImmutableMap.of(
                "ibps.elasticsearch.http-host-ports", "es1:9200,es2:9200",
                "ibps.elasticsearch.logstash-config-varibles[0].name", "jdbcUser",
                "ibps.elasticsearch.logstash-config-varibles[0].value", "logstash"));
    }

    @After
    public void close() {
        context.close();
    }

    @Test
    public void createConfigRendersTheMysqlTemplate() {
        // The table and id column come in upper case; the checks expect the index and document id
        // lower-cased, the user taken from the extra variable, and the date column driving the
        // incremental WHERE on :sql_last_value.
        String config = LogstashConfigUtil.createConfig("mysql", "org.mariadb.jdbc.Driver", "jdbc:mysql://db:3306/ibps",
                "ibps", "secret", "IBPS_PARTY_EMPLOYEE", "ID_", Collections.singletonList("birthday_"));
        assertTrue(config, config.contains("jdbc_driver_class => \"org.mariadb.jdbc.Driver\"\n"
                + "    jdbc_connection_string => \"jdbc:mysql://db:3306/ibps\"\n"
                + "    jdbc_user => \"logstash\"\n    jdbc_password => \"secret\"\n"));
        assertTrue(config, config.contains("\"SELECT * FROM `IBPS_PARTY_EMPLOYEE` WHERE `birthday_` > :sql_last_value\""));
        assertTrue(config, config.contains("hosts => [\"es1:9200\", \"es2:9200\"]\n    index => \"ibps_party_employee\"\n"
                + "    document_id => \"%{id_}\""));
    }

    @Test
    public void createVarsFillsTheDefaultsAndTheConfiguredExtra() {
        // With every optional argument null, defaults fill in the driver, the connection string,
        // the password and the two date columns.
        Map<String, Object> vars = LogstashConfigUtil.createVars(null, null, null, null, "t", "id_", null);
        assertEquals(LogstashConfigUtil.Constants.JDBC_DRIVER_CLASS_DEFAULT_VALUE, vars.get("jdbcDriverClass"));
        assertEquals(LogstashConfigUtil.Constants.JDBC_CONNECTION_STRING_DEFAULT_VALUE, vars.get("jdbcConnectionString"));
        assertEquals("root", vars.get("jdbcPassword"));
        assertEquals("logstash", vars.get("jdbcUser"));
        assertEquals(Arrays.asList("es1:9200", "es2:9200"), vars.get("elasticsearchHostPorts"));

        List<String> defaultDateColumns = Arrays.asList("create_time_", "update_time_");
        assertEquals(defaultDateColumns, vars.get("dateColumns"));
        ((List<String>) vars.get("dateColumns")).add("birthday_");
        // Changing the returned date columns must not reach the next call, so each call needs a
        // fresh default list.
        assertEquals(defaultDateColumns, LogstashConfigUtil.createVars(null, null, null, null, "t", "id_", null).get("dateColumns"));
    }

    @Test
    public void errorPaths() {
        // oracle with a null table ends in BaseException, while db2 with a table fails with
        // hutool's NoResourceException instead.
        assertThrows(BaseException.class, () -> LogstashConfigUtil.createConfig("oracle", null, null, null, null, null, "id_", null));
        assertThrows(NoResourceException.class, () -> LogstashConfigUtil.createConfig("db2", null, null, null, null, "t", "id_", null));
        try (AnnotationConfigApplicationContext withoutConfigure = EmbeddedElasticsearch.context(null)) {
            // Without ElasticsearchConfigure in the current context, createVars refuses with this
            // message.
            BaseException notOpen = assertThrows(BaseException.class, () -> LogstashConfigUtil.createVars(null, null, null, null, "t", "id_", null));
            assertEquals("Elasticsearch is not open!", notOpen.getMessage());
        }
    }
}
