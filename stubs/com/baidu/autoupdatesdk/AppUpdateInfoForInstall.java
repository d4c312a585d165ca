/* Stand-in for the Baidu autoupdate SDK's downloaded-package description (see BDAutoUpdateSDK): the app uses it as a parameter type only. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
