/*
 * Holds the service base address, redirect address and API credentials as mutable static strings.
 */
package com.iflytek.domain.config;

public class ApiConstants {

    public static String baseUrl;

    public static String redirectUrl;

    public static String apiKey;

    public static String apiSecret;

}
