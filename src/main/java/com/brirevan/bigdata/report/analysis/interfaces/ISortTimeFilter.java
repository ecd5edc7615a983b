/*
 * Contract for checking whether a database record fits the time bounds of a TimeCondition.
 */
package com.brirevan.bigdata.report.analysis.interfaces;

import com.brirevan.bigdata.report.analysis.conditions.TimeCondition;
import com.brirevan.bigdata.report.db.DbRecord;

import java.text.ParseException;

public interface ISortTimeFilter {

    /**
     * Each implementation shown throws ParseException when the record's time text cannot be
     * parsed.
     */
    boolean eligible(final DbRecord data, final TimeCondition timeCondition) throws ParseException;

}
