/* Stand-in for the Baidu autoupdate SDK's update description (see BDAutoUpdateSDK): the members the app reads. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private long appSize;
    private String appSname;
    private String appVersionName;
    private String appUrl;
    private String appChangeLog;

    public long getAppSize() {
        return appSize;
    }

    public String getAppSname() {
        return appSname;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }
}
