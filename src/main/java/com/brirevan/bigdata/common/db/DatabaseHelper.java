/*
 * Opens or creates an SQLCipher database for a subclass, creates its registered ORMLite tables and
 * runs the create, upgrade or downgrade callback by comparing the stored version with the subclass
 * version. The subclass supplies the name, version, password, cursor factory and the table list,
 * which registerTables fills through addTable. Once createDatabase finishes, the helper is stored
 * in a static map under the database name, and that map is how BaseDao finds its connection
 * source.
 */
package com.brirevan.bigdata.common.db;

import android.content.Context;

import com.brirevan.bigdata.common.utils.LogUtils;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 加密数据库的打开与建表，按数据库名登记，供DAO使用
 */
public abstract class DatabaseHelper {
    private static final String TAG = "DatabaseHelper";
    /**
     * A ConcurrentHashMap shared across threads; a second helper with the same database name
     * replaces the first.
     */
    private static final Map<String, DatabaseHelper> HELPERS = new ConcurrentHashMap<>();
    private final List<Class<?>> tables = new ArrayList<>();
    private SQLiteDatabase database;
    private File databaseFile;
    private ConnectionSource connectionSource;

    public DatabaseHelper() {
    }

    public abstract String getDbPassword();

    public abstract SQLiteDatabase.CursorFactory getCursorFactory();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public abstract void onDatabaseCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onDatabaseUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    public abstract void onDatabaseDowngrade(SQLiteDatabase database, int oldVersion, int newVersion);

    public abstract void registerTables();

    protected void addTable(Class<?> table) {
        // Skips a class that is already listed, so running registerTables again on a reopen adds
        // no duplicates.
        if (!tables.contains(table)) {
            tables.add(table);
        }
    }

    /**
     * 打开（不存在时创建）数据库，建表并按版本回调
     */
    public synchronized void createDatabase(Context context) {
        File file = context.getDatabasePath(getDatabaseName());
        // Returns early only when this helper already has the same file open; a closed database or
        // a different path leads to a full reopen.
        if (database != null && database.isOpen() && file.equals(databaseFile)) {
            return;
        }
        file.getParentFile().mkdirs();
        // SQLCipher's native libraries must be loaded before any database is opened.
        SQLiteDatabase.loadLibs(context);
        registerTables();
        // With encryption turned off the database is opened with an empty password.
        database = SQLiteDatabase.openOrCreateDatabase(file, DatabaseConfig.getInstance().isEncrypt() ? getDbPassword() : "", getCursorFactory());
        databaseFile = file;
        connectionSource = new AndroidConnectionSource(database.getAndroidDatabase());
        try {
            for (Class<?> table : tables) {
                // Tables are created before the version callbacks, so onDatabaseCreate and
                // onDatabaseUpgrade already see every registered table. A failure ends the loop
                // and is only logged, and the version steps still run.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "create tables failed: " + e);
        }
        int oldVersion = database.getVersion();
        int newVersion = getDatabaseVersion();
        // A stored version of 0 means a new file. For example, with version 3 a new database gets
        // onDatabaseCreate and is then set to 3, a file at version 2 gets onDatabaseUpgrade(2, 3),
        // and equal versions run no callback.
        if (oldVersion == 0) {
            onDatabaseCreate(database, connectionSource);
        } else if (oldVersion < newVersion) {
            onDatabaseUpgrade(database, connectionSource, oldVersion, newVersion);
        } else if (oldVersion > newVersion) {
            onDatabaseDowngrade(database, oldVersion, newVersion);
        }
        database.setVersion(newVersion);
        // Registration comes last, so getHelper returns null until the database is open and
        // versioned.
        HELPERS.put(getDatabaseName(), this);
    }

    public ConnectionSource getConnectionSource() {
        return connectionSource;
    }

    /**
     * @return 数据库名对应的已打开的helper，未打开时为null
     */
    public static DatabaseHelper getHelper(String databaseName) {
        return HELPERS.get(databaseName);
    }
}
