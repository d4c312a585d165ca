/*
 * Holds a token with an optional expiry time and reports whether it is still usable.
 */
package com.iflytek.domain.config;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;

public class ExpiringValue implements Serializable {

    public static ExpiringValue instance;

    public String token;
    public String name;
    private long expiresAt;// epoch milliseconds, 0 means no expire date

    public static ExpiringValue getInstance() {
        if (instance == null) {
            instance = new ExpiringValue();
        }
        return instance;
    }

    /**
     * Resets the expiry first, so an empty or non-positive value means no expiry; for example
     * "3600" sets expiresAt to now plus 3,600,000 ms.
     */
    public void setExpireSeconds(String seconds) {
        expiresAt = 0;
        if (StringUtils.isNotEmpty(seconds)) {
            int s = NumberUtils.parseInt(seconds, 0);
            if (s > 0) {
                expiresAt = System.currentTimeMillis() + s * 1000;
            }
        }
    }

    /**
     * Needs a non-empty token, and then counts as valid either with no expiry set or before the
     * expiry moment.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(token)
                && ((expiresAt > 0 && expiresAt > System.currentTimeMillis()) || expiresAt <= 0);
    }

    public void clear() {
        token = null;
        expiresAt = 0;
    }
}
