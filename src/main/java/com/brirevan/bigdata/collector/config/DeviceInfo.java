/*
 * Gathers shared string constants, namely key names and file path pieces, where the directory and
 * config path begin with a slash and the attribute file name does not.
 */
package com.brirevan.bigdata.collector.config;

public class DeviceInfo {

    public static final String CRASH_INFO = "crashInfo";

    public static final String USERINFO = "userInfo";

    public static final String BIG_DATA_DIR = "/BigData";

    public static final String WATCH_CONFIG_PATH = "/config.txt";
    //存放设备基本信息的文件路径
    public static final String BASE_ATTR_FILE_PATH="BaseAttrInfo.txt";

    public static final String WATCH_OS_VER = "watch_osVer";//软件版本

    public static final String WATCH_BIND_NUMBER = "watch_bindNumber";//绑定号码watch_bindNumber

    public static final String COLLECT_WATCH_ID = "collect_watchId";//设备id

    public static final String PHONE_CHANNEL_ID = "phone_channelId";//手机渠道号
}
