/*
 * Supplies a fixed string for callers to use as the database password.
 */
package com.brirevan.bigdata.common.db;

/**
 * 数据库密码
 */
public class DatabasePassword {
    private static final String PASSWORD = "brirevan_bigdata_db";

    public static String get() {
        return PASSWORD;
    }
}
