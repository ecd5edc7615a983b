/*
 * Callback that receives a report's outcome as a success flag plus a code.
 */
package com.brirevan.bigdata.report.upload;

public interface IReportCallback {

    void onResult(boolean success,int code);
}
