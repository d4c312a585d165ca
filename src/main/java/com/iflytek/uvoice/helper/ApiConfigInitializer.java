package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.domain.config.ApiConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 从随应用发布的 assets/api.properties 读取服务器地址、接口版本、应用 id 和渠道；
 * 系统属性 uvoice.api.host 可改写服务器地址（测试与启动命令指向本机的服务器）。
 */
public class ApiConfigInitializer {

    public static final String HOST_PROPERTY = "uvoice.api.host";

    public static void initialize(Context context) {
        Properties config = new Properties();
        try (InputStream in = context.getAssets().open("api.properties")) {
            config.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A set uvoice.api.host system property takes precedence over the file's host. If
        // api.properties cannot be read, the error is only logged and every field except a
        // property-supplied host becomes null.
        ApiConstants.apiKey = System.getProperty(HOST_PROPERTY, config.getProperty("host"));
        // The file's version, app_id and channel go into baseUrl, apiSecret and redirectUrl
        // respectively.
        ApiConstants.baseUrl = config.getProperty("version");
        ApiConstants.apiSecret = config.getProperty("app_id");
        ApiConstants.redirectUrl = config.getProperty("channel");
    }
}
