/*
 * Carries the common envelope of an API reply: status code, message, salt and a body string.
 * requestSuccess() and needReauthorize() compare the status with the two constants, and merge()
 * copies all four envelope fields from another response. The annotations keep these methods from
 * being treated as JSON properties when reading.
 */
package com.iflytek.domain.net;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.network.http.HttpResponse2;

public class BaseResponse extends HttpResponse2 {

    public static final String STATUS_SUCCESS = "0";
    public static final String STATUS_NEEDAUTHORIZE = "40003";

    public String status;
    public String message;
    public String salt;
    public String body;

    @JSONField(deserialize = false)
    public boolean requestSuccess() {
        return STATUS_SUCCESS.equals(status);
    }

    @JSONField(deserialize = false)
    public String getMessage() {
        return message;
    }
    /**
     * Copies the references as they are, so null values in other overwrite this response's fields;
     * a null other changes nothing.
     */
    @JSONField(deserialize = false)
    public void merge(BaseResponse other) {
        if (other == null) {
            return;
        }
        this.status = other.status;
        this.message = other.message;
        this.salt = other.salt;
        this.body = other.body;
    }

    @JSONField(deserialize = false)
    public boolean needReauthorize() {
        return STATUS_NEEDAUTHORIZE.equals(status);
    }
}
