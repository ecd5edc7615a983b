/*
 * Holds a map from string keys to Boolean flags, starting as an empty HashMap so the getter
 * returns a usable map unless the setter is given null.
 */
package com.brirevan.bigdata.collector.config;

import java.util.HashMap;
import java.util.Map;

public class CollectFilterConfig {
    private Map<String, Boolean> filterFunctionItemMap;

    public CollectFilterConfig() {
        this.filterFunctionItemMap = new HashMap<String, Boolean>();
    }

    public Map<String, Boolean> getFilterFunctionItemMap() {
        return filterFunctionItemMap;
    }

    public void setFilterFunctionItemMap(Map<String, Boolean> filterFunctionItemMap) {
        this.filterFunctionItemMap = filterFunctionItemMap;
    }
}
