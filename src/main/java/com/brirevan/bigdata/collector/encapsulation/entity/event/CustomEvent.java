/*
 * Carries a custom event's function name and a map of extra string fields, which is null until
 * set.
 */
package com.brirevan.bigdata.collector.encapsulation.entity.event;

import java.util.Map;

/**
 * 自定义事件
 */
public class CustomEvent {
    public String functionName;
    private Map<String, String> extend;

    public Map<String, String> getExtend() {
        return extend;
    }

    public void setExtend(Map<String, String> extend) {
        this.extend = extend;
    }
}
