/*
 * Wraps WxUserInfoRequest as an ExportTask. The constructor stores the code and sets a 1000 ms
 * delay, createRequest builds the request with the task itself as its listener, and handleResult
 * accepts the reply only when it carries user info.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.helper.task.ExportTask;
import com.iflytek.uvoice.http.result.user.User_loginResult;

/**
 * 获取用户信息的任务
 * 
 */

public class WxUserInfoTask extends ExportTask
{

    /**
     * 微信返回的code
     */
    private String code;

    /**
     * 构造函数
     * 
     * @param code
     */
    public WxUserInfoTask(String code)
    {
        this.code = code;
        // 任务前需要等一秒
        setDelay(1000L);
    }

    @Override
    public SignedMultipartRequest createRequest()
    {
        // Passing this makes the task the request's HttpResponseListener, so the reply comes back
        // to this task.
        return new WxUserInfoRequest(this, code);
    }

    @Override
    public boolean handleResult(BaseResponse baseResult)
    {
        // The cast relies on WxUserInfoRequest creating a User_loginResult; any other type would
        // throw ClassCastException, while null passes the cast.
        User_loginResult realResult = (User_loginResult) baseResult;
        boolean result = true;
        // A null result or one without userInfo counts as failure, so the listener is not called
        // and false is returned.
        if (realResult == null || realResult.userInfo == null)
        {
            result = false;
        }

        // 成功后，调用监听者
        if (result && listener != null)
        {
            // This is the task's own inherited listener, separate from the request's listener,
            // which is this task.
            listener.onSuccess(realResult, this);
        }

        return result;
    }
}
