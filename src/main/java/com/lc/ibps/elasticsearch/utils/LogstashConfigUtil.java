/*
 * Renders a configuration text from a Freemarker template chosen by database type. createConfig
 * reads the template from the classpath, asks createVars for the variable map and renders it with
 * the FreemarkerEngine bean. createVars fills the JDBC settings, substituting the defaults in
 * Constants for null arguments, then adds the Elasticsearch host ports and any extra variables
 * from the ElasticsearchConfigure bean. Constants holds the template location, the variable names
 * the template sees and the default values.
 */
package com.lc.ibps.elasticsearch.utils;

import cn.hutool.core.io.resource.ClassPathResource;

import com.lc.ibps.base.core.engine.freemarker.FreemarkerEngine;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.elasticsearch.config.ElasticsearchConfigure;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 将db分析结果输送elasticsearch的工具类。
 */
public class LogstashConfigUtil {

    /**
     * @param dbType                数据库类型。如：mysql/oracle/
     * @param jdbcDriverClass       默认com.mysql.jdbc.Driver
     * @param jdbcConnectionString  默认jdbc:mysql://127.0.0.1:3306/ibps?useUnicode=true&characterEncoding=utf-8&autoReconnect=true
     * @param jdbcUser              默认root
     * @param jdbcPassword          默认root
     * @param tableName             deploy_ds
     * @param primaryKeyFieldName   deploy_ds.pk_
     * @param dateColumns           默认create_time_ and update_time_
     * @return
     */
    public static String createConfig(String dbType, String jdbcDriverClass, String jdbcConnectionString,
                                      String jdbcUser, String jdbcPassword, String tableName, String primaryKeyFieldName, List<String> dateColumns) {
        FreemarkerEngine freemarkerEngine = AppUtil.getBean(FreemarkerEngine.class);
        //读取模板内容
        String templateContent = readFtlContent(dbType, Constants.TEMPLATE_NAME);

        // The template is read before createVars checks for the ElasticsearchConfigure bean, so a
        // missing template fails first.
        Map<String, Object> vars = createVars(jdbcDriverClass, jdbcConnectionString, jdbcUser, jdbcPassword, tableName,
                primaryKeyFieldName, dateColumns);
        try {
            // Template and I/O errors from rendering are wrapped in BaseException.
            return freemarkerEngine.parseByStringTemplate(templateContent, vars);
        } catch (TemplateException | IOException e) {
            throw new BaseException(e);
        }
    }

    private static String readFtlContent(String dbType, String fileName) {
        // Example with / as separator: dbType mysql gives
        // template/logstash/jdbc/mysql/output.to.elasticsearch.ftl; dbType is used verbatim as a
        // directory name.
        String path = Constants.TEMPLATE_DIR + File.separator + dbType + File.separator + fileName;
        InputStream is = new ClassPathResource(path).getStream();
        // The whole template is read as UTF-8 text.
        return FileUtil.readFile(is, "UTF-8", true);
    }

    /**
     * 创建变量
     *
     * @param jdbcDriverClass       默认com.mysql.jdbc.Driver
     * @param jdbcConnectionString  默认jdbc:mysql://127.0.0.1:3306/ibps?useUnicode=true&characterEncoding=utf-8&autoReconnect=true
     * @param jdbcUser              默认root
     * @param jdbcPassword          默认root
     * @param tableName             deploy_ds
     * @param primaryKeyFieldName   deploy_ds.pk_
     * @param dateColumns           默认create_time_ and update_time_
     * @return
     */
    public static Map<String, Object> createVars(String jdbcDriverClass, String jdbcConnectionString,
                                                 String jdbcUser, String jdbcPassword, String tableName, String primaryKeyFieldName,
                                                 List<String> dateColumns) {

        ElasticsearchConfigure elasticsearchConfigure = AppUtil.getBean(ElasticsearchConfigure.class);

        // A null configuration bean stops the build with BaseException before any variable is set.
        if (elasticsearchConfigure == null) {
            throw new BaseException("Elasticsearch is not open!");
        }

        Map<String, Object> vars = new HashMap<>();
        // Optional.ofNullable replaces only null with the default; an empty string is kept as
        // given.
        vars.put(Constants.JDBC_DRIVER_CLASS_PROPERTY_NAME, Optional.ofNullable(jdbcDriverClass).orElse(Constants.JDBC_DRIVER_CLASS_DEFAULT_VALUE));
        vars.put(Constants.JDBC_CONNECTION_STRING_PROPERTY_NAME, Optional.ofNullable(jdbcConnectionString).orElse(Constants.JDBC_CONNECTION_STRING_DEFAULT_VALUE));
        vars.put(Constants.JDBC_USER_PROPERTY_NAME, Optional.ofNullable(jdbcUser).orElse(Constants.JDBC_USER_DEFAULT_VALUE));
        vars.put(Constants.JDBC_PASSWORD_PROPERTY_NAME, Optional.ofNullable(jdbcPassword).orElse(Constants.JDBC_PASSWORD_DEFAULT_VALUE));
        // Table name and primary key field have no defaults and are stored even when null.
        vars.put(Constants.TABLE_NAME_PROPERTY_NAME, tableName);
        vars.put(Constants.PRIMARY_KEY_FIELD_NAME_PROPERTY_NAME, primaryKeyFieldName);
        // A null or empty list is replaced by a fresh copy of the default date columns, so an
        // empty list is not passed on from here.
        vars.put(Constants.DATE_COLUMNS_PROPERTY_NAME, (dateColumns == null || dateColumns.size() == 0) ? Constants.createDefaultDateColumns() : dateColumns);

        // elasticsearch节点和端口
        List<String> elasticsearchHostPorts = elasticsearchConfigure.getHttpHostPortsListString();
        // The host ports come from the configuration bean as a list of strings and are stored
        // under elasticsearchHostPorts.
        vars.put(Constants.ELASTICSEARCH_HOST_PORTS_PROPERTY_NAME, elasticsearchHostPorts);

        // 添加其他变量
        List<ElasticsearchConfigure.LogstashConfigVarible> logstashConfigVaribles = elasticsearchConfigure.getLogstashConfigVaribles();
        if (logstashConfigVaribles != null) {
            // Extra variables are put last, so one whose name equals a built-in key such as
            // jdbcUser replaces the value set above.
            for (ElasticsearchConfigure.LogstashConfigVarible logstashConfigVarible : logstashConfigVaribles) {
                vars.put(logstashConfigVarible.getName(), logstashConfigVarible.getValue());
            }
        }
        return vars;
    }

    /**
     * The *_PROPERTY_NAME values are the keys under which createVars stores each value, and so the
     * names the template has to use.
     */
    public static class Constants {

        /**
         * Root directory under which each database type has its own template folder.
         */
        public final static String TEMPLATE_DIR = "template" + File.separator + "logstash" + File.separator + "jdbc";

        public final static String TEMPLATE_NAME = "output.to.elasticsearch.ftl";

        public final static String JDBC_DRIVER_CLASS_PROPERTY_NAME = "jdbcDriverClass";

        public final static String JDBC_DRIVER_CLASS_DEFAULT_VALUE = "com.mysql.jdbc.Driver";

        public final static String JDBC_CONNECTION_STRING_PROPERTY_NAME = "jdbcConnectionString";

        public final static String JDBC_CONNECTION_STRING_DEFAULT_VALUE = "jdbc:mysql://127.0.0.1:3306/ibps?useUnicode=true&characterEncoding=utf-8&autoReconnect=true";

        public final static String JDBC_USER_PROPERTY_NAME = "jdbcUser";

        public final static String JDBC_USER_DEFAULT_VALUE = "root";

        public final static String JDBC_PASSWORD_PROPERTY_NAME = "jdbcPassword";

        public final static String JDBC_PASSWORD_DEFAULT_VALUE = "root";

        public final static String TABLE_NAME_PROPERTY_NAME = "tableName";

        public final static String PRIMARY_KEY_FIELD_NAME_PROPERTY_NAME = "primaryKeyFieldName";

        public final static String DATE_COLUMNS_PROPERTY_NAME = "dateColumns";

        public final static String ELASTICSEARCH_HOST_PORTS_PROPERTY_NAME = "elasticsearchHostPorts";

        /**
         * The default date columns, filled once in the static block below.
         */
        public final static List<String> DATE_COLUMNS_DEFAULT = new ArrayList<>();

        static {
            DATE_COLUMNS_DEFAULT.add("create_time_");
            DATE_COLUMNS_DEFAULT.add("update_time_");
        }

        /**
         * Returns a new list of the default date columns at each call, so changes made through it
         * stay out of every later default.
         */
        public static List<String> createDefaultDateColumns() {
            return new ArrayList<>(DATE_COLUMNS_DEFAULT);
        }
    }
}
