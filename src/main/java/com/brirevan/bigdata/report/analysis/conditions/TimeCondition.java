/*
 * Holds a time window and a single time in milliseconds, each starting at BaseCondition's
 * DEFAULT_VALUE to mean unset. getType reports ALL_DATA only when both window ends are unset, and
 * 0 otherwise. timeInMillis plays no part in that choice.
 */
package com.brirevan.bigdata.report.analysis.conditions;

/**
 * 触发时间判断条件
 */
public class TimeCondition extends BaseCondition {
    private long fromMillis = DEFAULT_VALUE;
    private long toMillis = DEFAULT_VALUE;
    private long timeInMillis = DEFAULT_VALUE;

    @Override
    public int getType() {
        if (fromMillis == DEFAULT_VALUE && toMillis == DEFAULT_VALUE) {
            return ALL_DATA;
        }
        return 0;
    }

    public long getFromMillis() {
        return fromMillis;
    }

    public void setFromMillis(long fromMillis) {
        this.fromMillis = fromMillis;
    }

    public long getToMillis() {
        return toMillis;
    }

    public void setToMillis(long toMillis) {
        this.toMillis = toMillis;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }
}
