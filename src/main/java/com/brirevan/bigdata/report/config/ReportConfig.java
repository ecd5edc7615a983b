package com.brirevan.bigdata.report.config;

import com.brirevan.bigdata.report.analysis.interfaces.ISort;

/**
 * Every field has a default except sort, which stays null until assigned.
 */
public class ReportConfig {
    //环境地址
    public String netEnvironment = "https://report.example/v3/receiveFile";
    //是否开启上报
    public boolean usable = true;
    //剩余的磁盘最小可用空间，单位 字节
    public long minStoreAvailableSize = 5 * 1024 * 1024;
    //是否只允许在 wifi 环境下上报,默认 true.
    public boolean isOnlyWifi = true;
    //是否允许使用 2G 网络的环境下进行上报,默认 false.
    public boolean isAllowMobile2G = false;
    //要上报的提示
    public boolean isReportTip = false;
    //表排序方案
    public ISort sort;
}
