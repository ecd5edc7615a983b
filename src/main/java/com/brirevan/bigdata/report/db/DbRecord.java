/*
 * ORMLite-mapped row for one behaviour report event, built from a ContentValues payload and stored
 * in the table named by Constants.TABLE_NAME. The ContentValues constructor copies each field by
 * key. Device identity fields depend on the device type: phone records take them directly, while
 * other devices merge them into CacheInfo and read the cached values back. Before the row is
 * saved, the constructor also decrypts moduleDetail for one function name and reformats trigValue
 * for exception events.
 */
package com.brirevan.bigdata.report.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brirevan.bigdata.common.utils.DesUtils;
import com.brirevan.bigdata.common.utils.FormatUtils;
import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.report.cache.CacheInfo;

@DatabaseTable(tableName = Constants.TABLE_NAME)
public class DbRecord {
  /**
   * The database generates this value on insert. transient excludes it from Java serialization,
   * while the annotation still maps it as a column.
   */
  @DatabaseField(generatedId = true, unique = true)
  private transient int id;
  /**
   * 设备编号
   */
  @DatabaseField
  private String machineId = "";
  /**
   * 操作系统版本
   */
  @DatabaseField
  private String osVer = "";
  /**
   * 品牌
   */
  @DatabaseField
  private String brand = "";
  @DatabaseField
  private String deviceVer = "";
  /**
   * 内部型号
   */
  @DatabaseField
  private String innerModel = "";
  /**
   * 用户Id
   */
  @DatabaseField
  private String userId = "";
  /**
   * 名字
   */
  @DatabaseField
  private String userName = "";
  /**
   * 电话号码
   */
  @DatabaseField
  private String phoneNum = "";
  /**
   * 扩展
   */
  @DatabaseField
  private String userExtend = "";
  @DatabaseField
  private String appId = "";
  /**
   * APP的版本
   */
  @DatabaseField
  private String appVer = "";
  /**
   * 数据来源模块
   */
  @DatabaseField
  private String moduleName = "";
  /**
   * app包名
   */
  @DatabaseField
  private String packageName = "";
  /**
   * 功能名称
   */
  @DatabaseField
  private String functionName = "";
  /**
   * 行为类别
   */
  @DatabaseField
  private int eventType = -1;
  /**
   * 触发时间
   */
  @DatabaseField
  private String trigTime = "";
  /**
   * 行为值
   */
  @DatabaseField
  private String trigValue = "";
  /**
   * 上报来源名
   */
  @DatabaseField
  private String activityName = "";
  /**
   * 功能模块描述
   */
  @DatabaseField
  private String moduleDetail = "";
  /**
   * 一次访问的sessionId
   */
  @DatabaseField
  private String sessionId = "";
  /**
   * 扩展字段
   */
  @DatabaseField
  private String extend = "";
  /**
   * SDK的版本号
   */
  @DatabaseField
  private String daVer = "";
  /**
   * 路由器
   */
  @DatabaseField
  private String routerMac = "";
  /**
   * 渠道号
   */
  @DatabaseField
  private String channel = "";
  /**
   * 扩展判断
   */
  @DatabaseField
  private String extendJudgment = "";
  /**
   * Imei
   */
  @DatabaseField
  private String imei = "";
  /**
   * 上传状态
   */
  @DatabaseField
  private int status = 0;
  /**
   * 是否root
   * 0 代表没有
   * 1代表root
   */
  @DatabaseField
  private int rooted = 0;

  /**
   * ORMLite needs this no-arg constructor to instantiate rows it reads; every field keeps its
   * declared default.
   */
  public DbRecord() {
  }

  /**
   * Builds a record from a report payload. A null payload returns at once and leaves every field
   * at its default: empty strings, eventType -1, and status and rooted 0.
   */
  public DbRecord(ContentValues values) {
    if (values == null) return;

    // The identity values are read into locals first because their handling depends on the device
    // type.
    String machineId = values.getAsString("machineId");
    String osVer= values.getAsString("osVer");
    String UserId = values.getAsString("userId");
    String Imei = values.getAsString("imei");

    //区分手机和手表上报,手机上报不缓存信息
    if (com.brirevan.bigdata.common.constants.Constants.deviceType.equals("phone")) {
      // On a phone the identity values are stored as given, so a missing key stores null, and
      // CacheInfo is neither read nor written.
      this.machineId = machineId;
      this.osVer = osVer;
      this.userId =  UserId;
      this.imei = Imei;
    }

    //非手机上报使用缓存信息
    else {
      // Only a non-empty machine id that does not contain the text unknow updates the cache. For
      // example, "unknown" is ignored and the id cached earlier is used instead.
      if (!TextUtils.isEmpty(machineId)) {
        if (! machineId.contains("unknow")) {
          CacheInfo.setmId(machineId);
        }
      }

      // The OS version follows the same rule: empty values and values containing unknow leave the
      // cached one in place.
      if (!TextUtils.isEmpty(osVer)) {
        if (! osVer.contains("unknow")) {
          CacheInfo.setOsVer(osVer);
        }
      }

      // User id and imei skip the unknow check, so any non-empty value replaces the cached one.
      if (!TextUtils.isEmpty( UserId)) {
        CacheInfo.setUserId(UserId);
      }

      if (!TextUtils.isEmpty(Imei)) {
        CacheInfo.setImei(Imei);
      }

      // Reading back from CacheInfo means an event that lacks these keys still carries the
      // identity cached by an earlier event. An event that supplies them both updates the cache
      // and uses the new values.
      this.machineId = CacheInfo.getmId();
      this.osVer = CacheInfo.getOsVer();
      this.userId = CacheInfo.getUserId();
      this.imei = CacheInfo.getImei();
    }

    // The remaining strings are copied as they are. getAsString returns null for absent keys, so
    // missing keys replace the empty-string defaults with null.
    this.deviceVer = values.getAsString("deviceVer");
    this.innerModel = values.getAsString("innerModel");
    this.brand = values.getAsString("brand");
    this.userName = values.getAsString("userName");
    this.phoneNum = values.getAsString("phoneNum");
    this.userExtend = values.getAsString("userExtend");
    this.appId = values.getAsString("appId");
    this.appVer = values.getAsString("appVer");
    this.moduleName = values.getAsString("moduleName");
    this.packageName = values.getAsString("packageName");
    this.activityName = values.getAsString("activityName");
    // An absent or non-integer eventType becomes 0, not the field default -1, so such a record is
    // never treated as an exception event unless that constant is 0.
    this.eventType = values.getAsInteger("eventType") == null ? 0 : values.getAsInteger("eventType");
    // functionName must be assigned before the check below, because the check reads the field
    // rather than the payload.
    this.functionName = values.getAsString("functionName");
    this.moduleDetail = values.getAsString("moduleDetail");
    // For this one function name, moduleDetail is decrypted with DesUtils. If decryption throws,
    // the error is logged and the undecrypted text is kept.
    if ("URL监控".equals(functionName)) {
      try {
        moduleDetail = new DesUtils().decrypt(moduleDetail);
      } catch (Exception e) {
        LogUtils.e(e);
      }
    }
    this.trigTime = values.getAsString("trigTime");
    this.trigValue = values.getAsString("trigValue");
    // Must run after both eventType and trigValue are assigned, because it reads both; called
    // earlier, it would see eventType from the payload's default or an empty trigValue.
    formatExceptionLog();
    this.sessionId = values.getAsString("sessionId");
    this.extend = values.getAsString("extend");
    this.daVer = values.getAsString("daVer");
    this.routerMac = values.getAsString("routerMac");
    this.channel = values.getAsString("channel");
    this.extendJudgment = values.getAsString("extendJudgment");
    // A missing status or rooted value becomes 0, matching the field defaults; per the field note,
    // rooted is 1 for a rooted device.
    this.status = values.getAsInteger("status") == null ? 0 : values.getAsInteger("status");
    this.rooted = values.getAsInteger("rooted") == null ? 0 : values.getAsInteger("rooted");
  }

  /**
   * Rewrites trigValue in place through FormatUtils, and only for exception events; every other
   * event type keeps its value unchanged.
   */
  private void formatExceptionLog() {
    if (eventType == com.brirevan.bigdata.common.constants.Constants.EVENT_EXCEPTION) {  //异常日志
      trigValue = FormatUtils.formatExceptionLog(trigValue);
    }
  }

  public String getActivityName() {
    return activityName;
  }

  public String getAppId() {
    return appId;
  }

  public String getAppVer() {
    return appVer;
  }

  public String getBrand() {
    return brand;
  }

  public String getChannel() {
    return channel;
  }

  public String getDaVer() {
    return daVer;
  }

  public String getDeviceVer() {
    return deviceVer;
  }

  public int getEventType() {
    return eventType;
  }

  public String getExtend() {
    return extend;
  }

  public String getExtendJudgment() {
    return extendJudgment;
  }

  public String getFunctionName() {
    return functionName;
  }

  /**
   * Returns 0 for a record built in memory and not yet inserted, since the value is generated by
   * the database.
   */
  public int getId() {
    return id;
  }

  public String getImei() {
    return imei;
  }

  public String getMachineId() {
    return machineId;
  }

  public String getModuleDetail() {
    return moduleDetail;
  }

  public String getModuleName() {
    return moduleName;
  }

  public String getOsVer() {
    return osVer;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getPhoneNum() {
    return phoneNum;
  }

  public int getRooted() {
    return rooted;
  }

  public String getRouterMac() {
    return routerMac;
  }

  public String getSessionId() {
    return sessionId;
  }

  /**
   * ReportDao selects rows by this value in queryByStatus, queryByPage and queryReportByStatus.
   */
  public int getStatus() {
    return status;
  }

  /**
   * ReportDao's page queries order rows by this column, so the format of this string decides the
   * order in which records are read.
   */
  public String getTrigTime() {
    return trigTime;
  }

  public String getTrigValue() {
    return trigValue;
  }

  public String getUserExtend() {
    return userExtend;
  }

  public String getUserId() {
    return userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setActivityName(String activityName) {
    this.activityName = activityName;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setAppVer(String appVer) {
    this.appVer = appVer;
  }

  public void setBrand(String brand) {
    this.brand = brand;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public void setDaVer(String daVer) {
    this.daVer = daVer;
  }

  public void setDeviceVer(String deviceVer) {
    this.deviceVer = deviceVer;
  }

  public void setEventType(int eventType) {
    this.eventType = eventType;
  }

  public void setExtend(String extend) {
    this.extend = extend;
  }

  public void setExtendJudgment(String extendJudgment) {
    this.extendJudgment = extendJudgment;
  }

  public void setFunctionName(String functionName) {
    this.functionName = functionName;
  }

  /**
   * Changing the id changes which row ReportDao.deleteById removes, since it deletes by getId().
   */
  public void setId(int id) {
    this.id = id;
  }

  public void setImei(String imei) {
    this.imei = imei;
  }

  public void setMachineId(String machineId) {
    this.machineId = machineId;
  }

  public void setModuleDetail(String moduleDetail) {
    this.moduleDetail = moduleDetail;
  }

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public void setOsVer(String osVer) {
    this.osVer = osVer;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setPhoneNum(String phoneNum) {
    this.phoneNum = phoneNum;
  }

  public void setRooted(int rooted) {
    this.rooted = rooted;
  }

  public void setRouterMac(String routerMac) {
    this.routerMac = routerMac;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  /**
   * Rows are selected for reporting by this value, so a new status only affects those queries once
   * the row is written back.
   */
  public void setStatus(int status) {
    this.status = status;
  }

  public void setTrigTime(String trigTime) {
    this.trigTime = trigTime;
  }

  public void setTrigValue(String trigValue) {
    this.trigValue = trigValue;
  }

  public void setUserExtend(String userExtend) {
    this.userExtend = userExtend;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * Includes every column, among them user name, phone number and imei, so logging the result
   * writes those values out.
   */
  @Override
  public String toString() {
    return "DbRecord{" +
        "id=" + id +
        ", machineId='" + machineId + '\'' +
        ", osVer='" + osVer + '\'' +
        ", brand='" + brand + '\'' +
        ", deviceVer='" + deviceVer + '\'' +
        ", innerModel='" + innerModel + '\'' +
        ", userId='" + userId + '\'' +
        ", userName='" + userName + '\'' +
        ", phoneNum='" + phoneNum + '\'' +
        ", userExtend='" + userExtend + '\'' +
        ", appId='" + appId + '\'' +
        ", appVer='" + appVer + '\'' +
        ", moduleName='" + moduleName + '\'' +
        ", packageName='" + packageName + '\'' +
        ", functionName='" + functionName + '\'' +
        ", eventType=" + eventType +
        ", trigTime='" + trigTime + '\'' +
        ", trigValue='" + trigValue + '\'' +
        ", activityName='" + activityName + '\'' +
        ", moduleDetail='" + moduleDetail + '\'' +
        ", sessionId='" + sessionId + '\'' +
        ", extend='" + extend + '\'' +
        ", daVer='" + daVer + '\'' +
        ", routerMac='" + routerMac + '\'' +
        ", channel='" + channel + '\'' +
        ", extendJudgment='" + extendJudgment + '\'' +
        ", imei='" + imei + '\'' +
        ", status=" + status +
        ", rooted=" + rooted +
        '}';
  }
}
