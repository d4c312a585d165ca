/* Stand-in for the Baidu autoupdate SDK's check callback (see BDAutoUpdateSDK): both arguments are null when no update is offered. */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
