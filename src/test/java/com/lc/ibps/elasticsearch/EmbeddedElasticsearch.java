package com.lc.ibps.elasticsearch;

import com.google.common.collect.ImmutableMap;
import com.lc.ibps.base.core.engine.freemarker.FreemarkerEngine;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.elasticsearch.config.ElasticsearchConfigure;
import com.lc.ibps.elasticsearch.utils.ElasticsearchUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.env.Environment;
import org.elasticsearch.http.HttpServerTransport;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * A real Elasticsearch node of the client's version, run in-process on 127.0.0.1 with its HTTP
 * transport on a free port, and the module's Spring context, for the tests and the example.
 */
public class EmbeddedElasticsearch extends Node {

    private EmbeddedElasticsearch(Settings settings) {
        super(new Environment(settings, null), Collections.singletonList(Netty4Plugin.class), true);
    }

    @Override
    protected void registerDerivedNodeNameWithLogger(String nodeName) {
    }

    /**
     * Starts a single-node cluster with its home in a new folder under target, and indexes the
     * employees into it.
     */
    public static EmbeddedElasticsearch startWithEmployees() throws Exception {
        Settings settings = Settings.builder()
                .put("path.home", Files.createTempDirectory(Paths.get("target"), "elasticsearch").toString())
                .put("network.host", "127.0.0.1")
                .put("http.port", "0")
                .put("discovery.type", "single-node")
                .build();
        EmbeddedElasticsearch node = (EmbeddedElasticsearch) new EmbeddedElasticsearch(settings).start();
        try (AnnotationConfigApplicationContext context = node.context()) {
            indexEmployees();
        }
        return node;
    }

    /**
     * Opens the module's context, with ElasticsearchConfigure pointed at this node.
     */
    public AnnotationConfigApplicationContext context() {
        String httpHostPort = injector().getInstance(HttpServerTransport.class).boundAddress().publishAddress().toString();
        return context(ImmutableMap.of("ibps.elasticsearch.http-host-ports", httpHostPort));
    }

    /**
     * Opens a context of AppUtil and FreemarkerEngine, and of ElasticsearchConfigure bound from
     * the given settings unless they are null.
     */
    public static AnnotationConfigApplicationContext context(Map<String, Object> settings) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.register(AppUtil.class, FreemarkerEngine.class);
        if (settings != null) {
            context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("settings", settings));
            context.register(ElasticsearchConfigure.class);
        }
        context.refresh();
        return context;
    }

    /**
     * Indexes four employees into index ibps, type ibps_party_employee, through the context's
     * client; only the first has 管理员 in its name.
     */
    private static void indexEmployees() throws IOException {
        BulkRequest bulk = new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
        bulk.add(employee("1", "name", "系统管理员", "account", "admin", "age", 40, "status", "actived", "email", "admin@ibps.com"));
        bulk.add(employee("2", "name", "张三", "account", "zhangsan", "age", 30, "status", "actived", "email", ""));
        bulk.add(employee("3", "name", "李四", "account", "lisi", "age", 25, "status", "locked"));
        bulk.add(employee("4", "name", "王五", "account", "wangwu", "age", 35, "status", "actived"));
        ElasticsearchUtil.client().bulk(bulk, RequestOptions.DEFAULT);
    }

    private static IndexRequest employee(String id, Object... fields) {
        return new IndexRequest("ibps", "ibps_party_employee", id).source(fields);
    }
}
