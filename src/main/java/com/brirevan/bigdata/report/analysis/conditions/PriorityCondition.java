/*
 * Priority filter: getType returns ALL_DATA while the priority is still DEFAULT_VALUE (-1), and 0
 * once any other value is set.
 */
package com.brirevan.bigdata.report.analysis.conditions;

/**
 * 优先级判断条件
 */
public class PriorityCondition extends BaseCondition {
    private int priority = DEFAULT_VALUE;

    @Override
    public int getType() {
        if (priority == DEFAULT_VALUE) {
            return ALL_DATA;
        }
        return 0;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
