package com.lc.ibps.elasticsearch.config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;

/**
 * The module's Spring configuration, bound from the settings under "ibps.elasticsearch": the
 * client of the Elasticsearch HTTP hosts, its template, and the extra Logstash variables.
 */
@Configuration
@EnableConfigurationProperties
@ConfigurationProperties(prefix = "ibps.elasticsearch")
public class ElasticsearchConfigure {

    private List<String> httpHostPorts = new ArrayList<>();

    private List<LogstashConfigVarible> logstashConfigVaribles = new ArrayList<>();

    /**
     * @return the client of the configured hosts
     */
    @Bean(destroyMethod = "close")
    public RestHighLevelClient restHighLevelClient() {
        return new RestHighLevelClient(RestClient.builder(httpHostPorts.stream().map(HttpHost::create).toArray(HttpHost[]::new)));
    }

    /**
     * @param restHighLevelClient the client
     * @return the template, under the bean name that ElasticsearchUtil looks up
     */
    @Bean
    public ElasticsearchRestTemplate elasticsearchTemplate(RestHighLevelClient restHighLevelClient) {
        return new ElasticsearchRestTemplate(restHighLevelClient);
    }

    /**
     * @return the Elasticsearch HTTP hosts, as host:port
     */
    public List<String> getHttpHostPortsListString() {
        return httpHostPorts;
    }

    /**
     * @param httpHostPorts the Elasticsearch HTTP hosts, as host:port
     */
    public void setHttpHostPorts(List<String> httpHostPorts) {
        this.httpHostPorts = httpHostPorts;
    }

    /**
     * @return the extra Logstash variables
     */
    public List<LogstashConfigVarible> getLogstashConfigVaribles() {
        return logstashConfigVaribles;
    }

    /**
     * @param logstashConfigVaribles the extra Logstash variables
     */
    public void setLogstashConfigVaribles(List<LogstashConfigVarible> logstashConfigVaribles) {
        this.logstashConfigVaribles = logstashConfigVaribles;
    }

    /**
     * An extra variable of the Logstash templates.
     */
    public static class LogstashConfigVarible {

        private String name;

        private String value;

        /**
         * @return the variable's name
         */
        public String getName() {
            return name;
        }

        /**
         * @param name the variable's name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return its value
         */
        public String getValue() {
            return value;
        }

        /**
         * @param value its value
         */
        public void setValue(String value) {
            this.value = value;
        }
    }
}
