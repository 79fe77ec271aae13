input {
  jdbc {
    jdbc_driver_class => "${jdbcDriverClass}"
    jdbc_connection_string => "${jdbcConnectionString}"
    jdbc_user => "${jdbcUser}"
    jdbc_password => "${jdbcPassword}"
    schedule => "* * * * *"
    statement => "SELECT * FROM `${tableName}` WHERE <#list dateColumns as dateColumn>`${dateColumn}` > :sql_last_value<#sep> OR </#list>"
  }
}
output {
  elasticsearch {
    hosts => [<#list elasticsearchHostPorts as hostPort>"${hostPort}"<#sep>, </#list>]
    index => "${tableName?lower_case}"
    document_id => "%{${primaryKeyFieldName?lower_case}}"
  }
}
