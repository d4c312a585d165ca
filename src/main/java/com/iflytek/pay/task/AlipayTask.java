/*
 * Pays an order through the Alipay SDK and turns its result string into a TaskResult status that
 * carries the original request.
 */
package com.iflytek.pay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.iflytek.pay.core.TaskResult;
import com.iflytek.pay.core.result.AlipayResult;
import com.iflytek.pay.task.request.PayRequest;

public class AlipayTask extends BasePayTask<PayRequest> {

    public AlipayTask(Activity activity) {
        super(activity);
    }

    @Override
    public TaskResult<PayRequest> execute(PayRequest request) {
        PayTask alipay = new PayTask(getActivity());
        String result = alipay.pay(request.getOrderInfo());
        AlipayResult payResults = new AlipayResult(result);
        String resultStatus = payResults.getResultStatus();
        // The status comes from parsing the string returned by pay; three codes map to SUCCESS,
        // HANDLING and CANCEl, and any other value, including null, becomes FAILED.
        if (TextUtils.equals(resultStatus, "9000")) {
            return new TaskResult<>(TaskResult.Status.SUCCESS, request);
        } else if (TextUtils.equals(resultStatus, "8000")) {
            return new TaskResult<>(TaskResult.Status.HANDLING, request);
        } else if (TextUtils.equals(resultStatus, "6001")) {
            return new TaskResult<>(TaskResult.Status.CANCEl, request);
        } else {
            return new TaskResult<>(TaskResult.Status.FAILED, request);
        }
    }
}
