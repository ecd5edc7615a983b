/*
 * Holds the shared time parsing that each time filter in this package builds on. Subclasses turn a
 * record's trigger time text into epoch milliseconds through getTime, then compare it with the
 * bounds of a TimeCondition.
 */
package com.brirevan.bigdata.report.analysis.filter.time;

import com.brirevan.bigdata.report.analysis.interfaces.ISortTimeFilter;
import com.brirevan.bigdata.report.db.DbRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

abstract class ASortTimeFilter implements ISortTimeFilter {
    /**
     * Parses with the JVM default time zone, since none is set on the formatter.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    protected long getTime(DbRecord dbRecord) throws ParseException {
        // Throws ParseException when the trigger time text does not fit the pattern above.
        Date date = format.parse(dbRecord.getTrigTime());
        return date.getTime();
    }

}
