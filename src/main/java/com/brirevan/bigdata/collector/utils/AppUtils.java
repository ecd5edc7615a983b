/*
 * Reads facts about an installed Android package through PackageManager: an app id made by hashing
 * this app's package name, its display label, and the version name of this or any named package.
 * The class cannot be instantiated, and failed label or version lookups give an empty string or
 * null instead of throwing.
 */
package com.brirevan.bigdata.collector.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brirevan.bigdata.common.utils.LogUtils;

/**
 * description：用来存放操作APP应用的方法
 */
public class AppUtils {
  private AppUtils() {
  }

  /**
   * 通过包名（package name）和 MD5 获取 appid
   * @param context 上下文
   * @return appId
   */
  public static String getAppId(Context context) throws Exception {
    String appId;
    String packageName = context.getPackageName();

    // Radix 16 prints the hash of the UTF-8 package name as lowercase hex of its absolute value,
    // so leading zero bytes are dropped and the id length can vary.
    MD5Coder md5Coder = new MD5Coder(16);
    appId = md5Coder.encode(packageName.getBytes("UTF-8"));
    return appId;
  }

  /**
   * 获取模块名称
   * @param context 上下文
   * @return 模块名称
   */
  public static String getModuleName(Context context) {
    try {
      PackageManager manager = context.getPackageManager();
      PackageInfo packInfo = manager.getPackageInfo(context.getPackageName(), 0);
      // Loads the label from the app's ApplicationInfo; any exception here or in the lookup is
      // logged and yields an empty string.
      String moduleName = packInfo.applicationInfo.loadLabel(manager).toString();  //模块名字
      if (TextUtils.isEmpty(moduleName)) {
        return "";
      }
      return moduleName;
    } catch (Exception e) {
      LogUtils.e(e);
      return "";
    }
  }

  /**
   * 获取应用版本名
   * @param context 上下文
   * return version name
   */
  public static String getVersionName(Context context) {
    return getVersionName(context, context.getPackageName());
  }

  /**
   * @param context 上下文
   * @param pkgName 要获取版本号的PackageName
   * @return pkgName的版本号，找不到时为null
   */
  @Nullable
  public static String getVersionName(Context context, @NonNull String pkgName) {
    String ret = null;
    // A NameNotFoundException for a package that is not installed is swallowed, so ret stays null
    // and is returned.
    try {
      PackageInfo packageInfo =
          context.getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0);

      if (packageInfo != null) {
        ret = packageInfo.versionName;
      }
    } catch (PackageManager.NameNotFoundException e) {
    }

    return ret;
  }
}
