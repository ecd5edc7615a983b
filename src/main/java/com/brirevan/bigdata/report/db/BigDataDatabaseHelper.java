/*
 * Lazily created singleton that supplies the base DatabaseHelper with the SQLCipher database's
 * name, version, password source and list of tables. The create, upgrade and downgrade callbacks
 * only log and change no schema themselves. DbRecord is the only table it registers.
 */
package com.brirevan.bigdata.report.db;

import com.brirevan.bigdata.common.db.DatabaseHelper;
import com.brirevan.bigdata.common.db.DatabasePassword;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库管理
 */
public class BigDataDatabaseHelper extends DatabaseHelper {
  private static final String TAG = "BigDataDatabaseHelper";

  /**
   * Uses the holder-class idiom: the instance is built on the first call, and class initialization
   * guarantees a single instance across threads.
   */
  public static BigDataDatabaseHelper getInstance() {
    return SingleInstance.INSTANCE;
  }

  @Override
  public String getDbPassword() {
    return DatabasePassword.get();
  }

  @Override
  public SQLiteDatabase.CursorFactory getCursorFactory() {
    // Null means SQLCipher uses its default cursor factory.
    return null;
  }

  @Override
  public String getDatabaseName() {
    return Constants.DATABASE_NAME;
  }

  @Override
  public int getDatabaseVersion() {
    return Constants.DATABASE_VERSION;
  }

  @Override
  public void onDatabaseCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
    LogUtils.d(TAG, "database onCreate");
  }

  @Override
  public void onDatabaseUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
                                   int oldVersion, int newVersion) {
    // Raising DATABASE_VERSION leads here, where the only action is a log line; no existing tables
    // or rows are migrated in this method.
    LogUtils.d(TAG, "database onUpgrade，oldVersion：" + oldVersion + "  newVersion：" + newVersion);
  }

  @Override
  public void onDatabaseDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    LogUtils.d(TAG, "database onDowngrade，oldVersion：" + oldVersion + "  newVersion：" + newVersion);
  }

  @Override
  public void registerTables() {
    // Registering more entity classes here is how further tables would reach the helper.
    addTable(DbRecord.class);
  }

  private static class SingleInstance {
    private static final BigDataDatabaseHelper INSTANCE = new BigDataDatabaseHelper();
  }
}
