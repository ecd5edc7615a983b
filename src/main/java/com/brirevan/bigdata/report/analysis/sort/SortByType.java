/*
 * Keeps only the records whose event type is in the condition's type collection, in their original
 * order. When the condition asks for all data, the input list is returned as it is.
 */
package com.brirevan.bigdata.report.analysis.sort;

import com.brirevan.bigdata.report.analysis.conditions.BaseCondition;
import com.brirevan.bigdata.report.analysis.conditions.TypeCondition;
import com.brirevan.bigdata.report.analysis.interfaces.ISort;
import com.brirevan.bigdata.report.db.DbRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 按行为类别筛选
 */
public class SortByType implements ISort<List<DbRecord>> {
    private final TypeCondition condition;

    public SortByType(TypeCondition condition) {
        this.condition = condition;
    }

    @Override
    public List<DbRecord> doSort(List<DbRecord> data) {
        if (condition.getType() == BaseCondition.ALL_DATA) {
            return data;
        }
        // Builds a new list, so the input is left unchanged. For example, types {1, 3} over
        // records of types 1, 2 and 3 keep the first and the third.
        List<DbRecord> result = new ArrayList<>();
        for (DbRecord record : data) {
            if (condition.getEventType().contains(record.getEventType())) {
                result.add(record);
            }
        }
        return result;
    }
}
