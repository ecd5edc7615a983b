/*
 * Event-type filter holding a list of type codes. getType returns ALL_DATA when the list is null
 * or empty and 0 otherwise.
 */
package com.brirevan.bigdata.report.analysis.conditions;

import java.util.List;

/**
 * 类型做为判断条件
 */
public class TypeCondition extends BaseCondition {

    private List<Integer> dataType;

    public TypeCondition() {
    }

    public List<Integer> getEventType() {
        return dataType;
    }

    @Override
    public int getType() {
        if (dataType == null || dataType.size() == 0) {
            return ALL_DATA;
        }
        return 0;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list change this condition.
     * Returns this for chaining.
     */
    public TypeCondition setEventType(List<Integer> dataType) {
        this.dataType = dataType;
        return this;
    }


}
