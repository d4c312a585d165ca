package com.iflytek.uvoice.helper.task;

import com.iflytek.uvoice.helper.pay.AlipayTask;

/**
 * 充值页的支付宝支付，即 AlipayTask。
 */
public class ExportTaskStarter extends AlipayTask {
}
