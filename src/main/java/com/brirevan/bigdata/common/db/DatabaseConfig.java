/*
 * Holds the process-wide flag that decides whether DatabaseHelper opens databases with the
 * subclass password or with an empty one; it is true until init changes it.
 */
package com.brirevan.bigdata.common.db;

import android.content.Context;

/**
 * 数据库框架配置：是否加密数据库
 */
public class DatabaseConfig {
    private static final DatabaseConfig INSTANCE = new DatabaseConfig();
    private boolean encrypt = true;

    public static DatabaseConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @param encrypt 是否使用密码打开数据库
     * @param debug   调试模式
     */
    public void init(Context context, boolean encrypt, boolean debug) {
        this.encrypt = encrypt;
    }

    /**
     * Package-private, so only classes in the db package, DatabaseHelper among them, read it.
     */
    boolean isEncrypt() {
        return encrypt;
    }
}
