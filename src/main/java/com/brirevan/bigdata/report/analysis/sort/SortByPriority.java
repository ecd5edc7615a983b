/*
 * Fulfils the sort interface for priority conditions by returning the given list object itself, in
 * its original order. The stored condition is never consulted.
 */
package com.brirevan.bigdata.report.analysis.sort;

import com.brirevan.bigdata.report.analysis.conditions.PriorityCondition;
import com.brirevan.bigdata.report.analysis.interfaces.ISort;
import com.brirevan.bigdata.report.db.DbRecord;

import java.util.List;

/**
 * 按优先级：记录不带优先级，保持原顺序
 */
public class SortByPriority implements ISort<List<DbRecord>> {
    private final PriorityCondition condition;

    public SortByPriority(PriorityCondition condition) {
        this.condition = condition;
    }

    @Override
    public List<DbRecord> doSort(List<DbRecord> data) {
        return data;
    }
}
