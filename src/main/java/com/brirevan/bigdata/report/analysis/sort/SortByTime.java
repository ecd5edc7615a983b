/*
 * Filters behaviour records by trigger time according to a TimeCondition, picking one of five time
 * filters from the bounds the condition sets. A field equal to BaseCondition.DEFAULT_VALUE counts
 * as unset. doSort keeps the records the filter accepts, in input order, and returns the input
 * list itself when the condition asks for all data.
 */
package com.brirevan.bigdata.report.analysis.sort;

import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.report.analysis.conditions.BaseCondition;
import com.brirevan.bigdata.report.analysis.conditions.TimeCondition;
import com.brirevan.bigdata.report.analysis.filter.time.BeforeSomeTimeFilter;
import com.brirevan.bigdata.report.analysis.filter.time.BeforeTheTimeFilter;
import com.brirevan.bigdata.report.analysis.filter.time.DurationTimeFilter;
import com.brirevan.bigdata.report.analysis.filter.time.SinceSomeTimeFilter;
import com.brirevan.bigdata.report.analysis.filter.time.SinceTheTimeFilter;
import com.brirevan.bigdata.report.analysis.interfaces.ISort;
import com.brirevan.bigdata.report.analysis.interfaces.ISortTimeFilter;
import com.brirevan.bigdata.report.db.DbRecord;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 按触发时间筛选：起止时间都有取区间，只有起（止）时间时带时长取其后（前）一段，否则取其后（前）全部
 */
public class SortByTime implements ISort<List<DbRecord>> {
    private final TimeCondition condition;

    public SortByTime(TimeCondition condition) {
        this.condition = condition;
    }

    private ISortTimeFilter getFilter() {
        // Both from and to set picks the duration filter, and from alone picks a since-filter. Any
        // other case, including to alone or neither, picks a before-filter. In the single-bound
        // cases, a set timeInMillis selects the variant that takes a length.
        boolean hasFrom = condition.getFromMillis() != BaseCondition.DEFAULT_VALUE;
        boolean hasTo = condition.getToMillis() != BaseCondition.DEFAULT_VALUE;
        boolean hasDuration = condition.getTimeInMillis() != BaseCondition.DEFAULT_VALUE;
        if (hasFrom && hasTo) {
            return new DurationTimeFilter();
        } else if (hasFrom) {
            return hasDuration ? new SinceSomeTimeFilter() : new SinceTheTimeFilter();
        }
        return hasDuration ? new BeforeSomeTimeFilter() : new BeforeTheTimeFilter();
    }

    @Override
    public List<DbRecord> doSort(List<DbRecord> data) {
        if (condition.getType() == BaseCondition.ALL_DATA) {
            // The same list object is returned, not a copy, so changes the caller makes to the
            // result also change the input.
            return data;
        }
        // The filter is chosen once per call, because the condition does not change during the
        // loop.
        ISortTimeFilter filter = getFilter();
        List<DbRecord> result = new ArrayList<>();
        for (DbRecord record : data) {
            try {
                if (filter.eligible(record, condition)) {
                    result.add(record);
                }
            } catch (ParseException e) {
                LogUtils.e(e);
            }
        }
        return result;
    }
}
