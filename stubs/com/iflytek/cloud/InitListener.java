/* Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, Msc.jar and its native library are not served here). */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
