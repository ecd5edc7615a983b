/*
 * Accepts records whose time is strictly later than the condition's start, with no upper bound.
 */
package com.brirevan.bigdata.report.analysis.filter.time;

import com.brirevan.bigdata.report.analysis.conditions.TimeCondition;
import com.brirevan.bigdata.report.db.DbRecord;

import java.text.ParseException;

public class SinceTheTimeFilter extends ASortTimeFilter {

    @Override
    public boolean eligible(DbRecord dbRecord, TimeCondition timeCondition) throws ParseException {
        // A time equal to the start fails the check.
        return this.getTime(dbRecord) > timeCondition.getFromMillis();
    }
}
