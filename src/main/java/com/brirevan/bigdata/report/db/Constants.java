/*
 * Database file name, schema version and DbRecord's table name.
 */
package com.brirevan.bigdata.report.db;

public interface Constants {
  String DATABASE_NAME = "XtcBehavior.db";
  int DATABASE_VERSION = 6;
  String TABLE_NAME = "XtcBehavior";
}
