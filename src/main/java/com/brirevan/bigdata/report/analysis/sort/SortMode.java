/*
 * Integer codes naming three sort keys: priority level, trigger time and event type.
 */
package com.brirevan.bigdata.report.analysis.sort;

public interface SortMode {

    int PRIORITY_LEVEL = 0;

    int TRIGGER_TIME = 1;

    int EVENT_TYPE = 2;
}
