package com.brirevan.bigdata.report.db;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.brirevan.bigdata.common.db.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作
 *
 */
public class ReportDao extends BaseDao<DbRecord> {

  private static volatile ReportDao instance;

  private ReportDao() {
    super(DbRecord.class, Constants.DATABASE_NAME);
  }

  /**
   * Double-checked locking. volatile makes other threads see a fully built instance once it is
   * non-null.
   */
  public static ReportDao getInstance() {
    if (instance == null) {
      synchronized (ReportDao.class) {
        if (instance == null) {
          instance = new ReportDao();
        }
      }
    }
    return instance;
  }

  /**
   * 按触发时间分页查询
   *
   * @param status   上传状态
   * @param page     页数
   * @param pageSize 每页数量
   *
   * @return 查询结果
   */
  public List<DbRecord> queryByPage(int status, long page, long pageSize) {
    // page is zero-based. The offset is page * pageSize, so page 2 with size 50 skips 100 rows.
    // Rows are ordered by trigTime.
    return queryForPagesByOrder("status", status, "trigTime", true, page * pageSize, pageSize);
  }

  /**
   * 查询所有数据
   *
   * @return 查询结果
   */
  public List<DbRecord> queryAll() {
    return queryForAll();
  }

  /**
   * 插入数据
   *
   * @param contentValues 数据
   *
   * @return 是否插入成功
   */
  public boolean insert(@NonNull ContentValues contentValues) {
    return insert(new DbRecord(contentValues));
  }

  /**
   * 批量插入数据
   *
   * @param contentValues 数据
   *
   * @return 是否插入成功
   */
  public boolean bulkInsert(@NonNull ContentValues[] contentValues) {
    List<DbRecord> records = new ArrayList<DbRecord>();
    // A null element produces a record with every field at its default.
    for (ContentValues contentValue : contentValues) {
      records.add(new DbRecord(contentValue));
    }
    return insertForBatch(records);
  }

  /**
   * 删除数据
   *
   * @param record 待删除的记录
   *
   * @return 是否删除成功
   */
  public synchronized boolean deleteById(DbRecord record) {
    // Only the id is used; the other fields of record are ignored.
    return deleteById(Integer.valueOf(record.getId()));
  }


  /**
   * 批量删除数据
   *
   * @param records data
   *
   * @return 是否删除成功
   */
  public boolean bulkDelete(List<DbRecord> records) {
    // A null or empty list returns false without touching the database.
    if (records == null || records.size() <= 0) {
      return false;
    }
    return deleteForBatch(records);
  }

  /**
   * 清空表数据。
   *
   */
  public boolean clearData() {
    return clearTableData();
  }


  public List<DbRecord> queryByStatus(int status) {
    return queryByColumnName("status", status);
  }


  /**
   * 按照状态查询指定个数
   *
   * @param status 上传状态
   * @param limit  个数
   *
   * @return 查询结果
   */
  public List<DbRecord> queryReportByStatus(int status, long limit) {
    // The first limit rows with this status, in the same trigTime order as page 0 of queryByPage.
    return queryForPagesByOrder("status", status, "trigTime", true, 0L, limit);
  }
}
