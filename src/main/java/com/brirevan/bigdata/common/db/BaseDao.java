/*
 * Provides generic ORMLite reads and writes for one entity class against a database that
 * DatabaseHelper has already opened and registered under a name. Each operation looks up the
 * helper again through getDao, so a DAO can be built before the database exists and starts working
 * once createDatabase has run. Failures are logged and turned into empty lists, false or zero
 * instead of being thrown, so callers cannot tell an empty table from a missing database.
 */
package com.brirevan.bigdata.common.db;

import com.brirevan.bigdata.common.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 通用DAO，通过数据库名找到已打开的数据库
 */
public class BaseDao<T> {
    private static final String TAG = "BaseDao";
    private final Class<T> clazz;
    private final String databaseName;

    public BaseDao(Class<T> clazz, String databaseName) {
        this.clazz = clazz;
        this.databaseName = databaseName;
    }

    /**
     * Looks up the registered helper by name on every call and builds a Dao for the entity from
     * its connection source. It throws SQLException when createDatabase has not yet registered
     * that name, and every caller catches it.
     */
    private Dao<T, Object> getDao() throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(databaseName);
        if (helper == null) {
            throw new SQLException("database " + databaseName + " is not created");
        }
        return DaoManager.createDao(helper.getConnectionSource(), clazz);
    }

    /**
     * Applies the equality filter, the order and the page window in one query; for example offset
     * 20 with limit 10 returns the third page of ten rows.
     */
    public List<T> queryForPagesByOrder(String whereColumn, Object whereValue, String orderColumn, boolean ascending, long offset, long limit) {
        try {
            return getDao().queryBuilder().orderBy(orderColumn, ascending).offset(offset).limit(limit)
                    .where().eq(whereColumn, whereValue).query();
        } catch (SQLException e) {
            LogUtils.e(TAG, "queryForPagesByOrder: " + e);
            return Collections.emptyList();
        }
    }

    public List<T> queryForAll() {
        try {
            return getDao().queryForAll();
        } catch (SQLException e) {
            LogUtils.e(TAG, "queryForAll: " + e);
            return Collections.emptyList();
        }
    }

    public List<T> queryByColumnName(String column, Object value) {
        try {
            return getDao().queryForEq(column, value);
        } catch (SQLException e) {
            LogUtils.e(TAG, "queryByColumnName: " + e);
            return Collections.emptyList();
        }
    }

    public boolean insert(T data) {
        try {
            // create returns the number of rows written, so only a count of exactly one counts as
            // success.
            return getDao().create(data) == 1;
        } catch (SQLException e) {
            LogUtils.e(TAG, "insert: " + e);
            return false;
        }
    }

    public boolean insertForBatch(final List<T> list) {
        try {
            final Dao<T, Object> dao = getDao();
            // callBatchTasks runs all the creates as one batch, and the catch is widened to
            // Exception because the callable may throw any exception. true means the batch
            // finished; the count returned by each create is not checked.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (T data : list) {
                        dao.create(data);
                    }
                    return null;
                }
            });
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "insertForBatch: " + e);
            return false;
        }
    }

    public boolean deleteById(Object id) {
        try {
            // Succeeds only when exactly one row matched the id.
            return getDao().deleteById(id) == 1;
        } catch (SQLException e) {
            LogUtils.e(TAG, "deleteById: " + e);
            return false;
        }
    }

    public boolean deleteForBatch(List<T> list) {
        try {
            getDao().delete(list);
            return true;
        } catch (SQLException e) {
            LogUtils.e(TAG, "deleteForBatch: " + e);
            return false;
        }
    }

    public boolean clearTableData() {
        try {
            // This goes around getDao, so when no helper is registered the null lookup throws
            // here, and the broad catch below turns that into false.
            TableUtils.clearTable(DatabaseHelper.getHelper(databaseName).getConnectionSource(), clazz);
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "clearTableData: " + e);
            return false;
        }
    }

    public long getCount() {
        try {
            return getDao().countOf();
        } catch (SQLException e) {
            LogUtils.e(TAG, "getCount: " + e);
            // Zero also comes back on failure, so it can mean a missing database as well as an
            // empty table.
            return 0;
        }
    }
}
