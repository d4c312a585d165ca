/* Stand-in for the Baidu autoupdate SDK's UI-action callback (see BDAutoUpdateSDK). */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
