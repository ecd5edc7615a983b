/*
 * Pairs a function name with an optional package name, and Jackson can build it through the
 * no-argument constructor and setters while ignoring unknown JSON properties.
 */
package com.brirevan.bigdata.collector.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterFunctionItem {

    private String functionName;

    private String packageName;

    /**
     * Leaves packageName null, so toString() prints packageName='null'.
     */
    public FilterFunctionItem(String functionName) {
        this.functionName = functionName;
    }

    public FilterFunctionItem(String functionName, String packageName) {
        this.functionName = functionName;
        this.packageName = packageName;
    }

    public FilterFunctionItem() {

    }

    public String getFunctionName() {
        return functionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * For name a and package b the output is FilterFunctionItem{functionName='a',
     * packageName='b'}.
     */
    @Override
    public String toString() {
        return "FilterFunctionItem{" +
                "functionName='" + functionName + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
