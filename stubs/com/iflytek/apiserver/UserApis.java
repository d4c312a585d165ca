/*
 * User APIs of the API server stand-in (ApiServer): accounts live in data "users"; an SMS code is not sent
 * but logged and kept for ApiServer.smsCode(phone) (the telephone network is a device this machine lacks).
 * WeChat sign-in: WeChat's own OAuth server is not here, so the code the WeChat stand-in hands back stands for the
 * WeChat account that approved; user_wx_login binds it to an account (made on first use, without phone), and
 * user_wx_info_get answers that account, or not signed in for a code never sent to user_wx_login.
 */
package com.iflytek.apiserver;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import com.iflytek.apiserver.ApiServer.ApiError;
import com.iflytek.apiserver.ApiServer.Call;

class UserApis {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final ApiServer s) {
        s.apis.put("user_send_sms", c -> {
            String phone = phone(c);
            boolean registered = s.find("users", "phone", phone) != null;
            if ("1".equals(c.str("type")) && registered) {
                throw new ApiError("10001", "该手机号已注册");
            }
            if ("2".equals(c.str("type")) && !registered) {
                throw new ApiError("10001", "该手机号未注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.smsCodes.put(phone, code);
            System.out.println("[ApiServer] 短信验证码 " + phone + ": " + code);
            return null;
        });
        s.apis.put("user_register", c -> {
            String pwd = password(c, "pass_word"), phone = checkCode(c);
            if (s.find("users", "phone", phone) != null) {
                throw new ApiError("10001", "该手机号已注册");
            }
            JSONObject u = new JSONObject();
            u.put("id", String.valueOf(10001 + s.data.getJSONArray("users").size()));
            u.put("phone", phone);
            u.put("pass_word", pwd);
            u.put("u_type", 1);
            u.put("recommend_code", UUID.randomUUID().toString().substring(0, 6).toUpperCase());
            s.data.getJSONArray("users").add(u);
            return info(u);
        });
        s.apis.put("user_login", c -> {
            JSONObject u = s.find("users", "phone", c.str("phone"));
            if (u == null || !u.getString("pass_word").equals(c.str("pass_word"))) {
                throw new ApiError("10001", "手机号或密码错误");
            }
            u.put("token", UUID.randomUUID().toString().replace("-", ""));
            u.put("last_login_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return info(u);
        });
        s.apis.put("user_reset_pwd", c -> {
            String pwd = password(c, "pass_word");
            JSONObject u = s.find("users", "phone", checkCode(c));
            if (u == null) {
                throw new ApiError("10001", "该手机号未注册");
            }
            u.put("pass_word", pwd);
            u.remove("token");
            return null;
        });
        s.apis.put("user_update_pwd", c -> {
            JSONObject u = c.user();
            if (!u.getString("pass_word").equals(c.str("source_pwd"))) {
                throw new ApiError("10001", "原密码错误");
            }
            u.put("pass_word", password(c, "new_pwd"));
            return null;
        });
        s.apis.put("user_detail_qry", c -> info(c.user()));
        s.apis.put("user_bind_recommender", c -> {
            JSONObject u = c.user();
            JSONObject r = s.find("users", "recommend_code", c.str("recommender_code"));
            if (r == null || r == u) {
                throw new ApiError("10001", "推荐码无效");
            }
            if (u.getString("recommender_id") != null) {
                throw new ApiError("10001", "已绑定过推荐人");
            }
            u.put("recommender_id", r.getString("id"));
            u.put("recommender_phone", r.getString("phone"));
            u.put("recommended_time", System.currentTimeMillis());
            return s.data.getJSONObject("recommend_award");
        });
        s.apis.put("user_wx_login", c -> {
            String code = c.str("code");
            if (code == null || code.isEmpty()) {
                throw new ApiError("10001", "微信授权失败");
            }
            JSONObject u = s.find("users", "wx_openid", code);
            if (u == null) {
                u = new JSONObject();
                u.put("id", String.valueOf(10001 + s.data.getJSONArray("users").size()));
                u.put("wx_openid", code);
                u.put("nickname", "微信用户" + u.getString("id"));
                u.put("pass_word", "");
                u.put("u_type", 2);
                u.put("recommend_code", UUID.randomUUID().toString().substring(0, 6).toUpperCase());
                s.data.getJSONArray("users").add(u);
            }
            s.wxLogins.put(code, u);
            return null;
        });
        s.apis.put("user_wx_info_get", c -> {
            JSONObject u = c.str("code") == null ? null : s.wxLogins.remove(c.str("code"));
            if (u == null) {
                throw new ApiError("10001", "微信未登录");
            }
            u.put("token", UUID.randomUUID().toString().replace("-", ""));
            return info(u);
        });
    }

    private static String phone(Call c) throws ApiError {
        String phone = c.str("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new ApiError("10001", "请输入正确的手机号");
        }
        return phone;
    }

    private static String checkCode(Call c) throws ApiError {
        String phone = phone(c);
        String code = c.server.smsCodes.get(phone);
        if (code == null || !code.equals(c.str("validate_code"))) {
            throw new ApiError("10001", "验证码错误");
        }
        c.server.smsCodes.remove(phone);
        return phone;
    }

    private static String password(Call c, String key) throws ApiError {
        String pwd = c.str(key);
        if (pwd == null || pwd.length() < 6) {
            throw new ApiError("10001", "密码至少6位");
        }
        return pwd;
    }

    private static JSONObject info(JSONObject user) {
        JSONObject u = (JSONObject) user.clone();
        u.remove("pass_word");
        JSONObject body = new JSONObject();
        body.put("userInfo", u);
        return body;
    }
}
