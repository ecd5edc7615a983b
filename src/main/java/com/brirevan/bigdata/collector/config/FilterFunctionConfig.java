/*
 * Plain data holder for one second-level node of the active collection config, filled through
 * setters or by Jackson, which skips unknown JSON fields instead of raising an error.
 */
package com.brirevan.bigdata.collector.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 主动采集配置文件中二级节点
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterFunctionConfig {
    
    private String k;
    
    /**
     * Stored as a String rather than a boolean, so callers compare its text themselves, and it
     * stays null when the source omits it.
     */
    private String isVisible;
    
    private String description;
    
    private String v;
    
    public FilterFunctionConfig(String k) {
        this.k = k;
    }
    
    /**
     * The no-argument constructor lets Jackson create the object before it fills the fields
     * through the setters.
     */
    public FilterFunctionConfig() {
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getIsVisible() {
        return isVisible;
    }
    
    public String getK() {
        return k;
    }
    
    public String getV() {
        return v;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setIsVisible(String isVisible) {
        this.isVisible = isVisible;
    }
    
    public void setK(String k) {
        this.k = k;
    }
    
    public void setV(String v) {
        this.v = v;
    }
    
    @Override
    public String toString() {
        return "FilterFunctionConfig{" +
            "k='" + k + '\'' +
            ", isVisible=" + isVisible +
            ", description='" + description + '\'' +
            ", v='" + v + '\'' +
            '}';
    }
}
