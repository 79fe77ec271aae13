package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Holds the Spring ApplicationContext, so that static code can look beans up.
 */
@Component
public class AppUtil implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        AppUtil.context = applicationContext;
    }

    /**
     * @param beanName the bean's name
     * @return the bean, or null when the context lacks it
     */
    public static Object getBean(String beanName) {
        try {
            return context.getBean(beanName);
        } catch (BeansException e) {
            return null;
        }
    }

    /**
     * @param beanClass the bean's type
     * @return the bean, or null when the context lacks it
     */
    public static <T> T getBean(Class<T> beanClass) {
        try {
            return context.getBean(beanClass);
        } catch (BeansException e) {
            return null;
        }
    }
}
