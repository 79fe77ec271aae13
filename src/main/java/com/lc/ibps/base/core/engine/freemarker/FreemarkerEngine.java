package com.lc.ibps.base.core.engine.freemarker;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Renders FreeMarker templates.
 */
@Component
public class FreemarkerEngine {

    private final Configuration configuration = new Configuration(Configuration.VERSION_2_3_30);

    /**
     * Renders a template given as text.
     *
     * @param template the template's text
     * @param vars     its variables
     * @return the rendered text
     */
    public String parseByStringTemplate(String template, Map<String, Object> vars) throws TemplateException, IOException {
        StringWriter writer = new StringWriter();
        new Template("template", template, configuration).process(vars, writer);
        return writer.toString();
    }
}
