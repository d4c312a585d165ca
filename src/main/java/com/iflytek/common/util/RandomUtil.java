package com.iflytek.common.util;

import java.util.UUID;

public class RandomUtil {

    public static String newUuid() {
        return UUID.randomUUID().toString();
    }

    public static String randomString() {
        // A random UUID without hyphens: 32 lowercase hex characters.
        return newUuid().replace("-", "");
    }

    public static String generateId() {
        return randomString();
    }

    public static String randomId() {
        return randomString();
    }

    public static String randomName() {
        return randomString();
    }
}
