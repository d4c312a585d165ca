/*
 * Keeps the signed-in user's info in one shared instance, persisted as JSON under the key
 * "userinfo" in the app-private file "userinfo". loadUserInfo and saveUserInfo do their file work
 * on new background threads: load sets userInfo only after the call returns, while save updates
 * the field at once. The other getters derive login state, phone, nickname, token and price text
 * from that field.
 */
package com.iflytek.domain.config;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.FileUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserManager {

    private static UserManager instance;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public UserInfo userInfo;
    public int priceCents = -1;
    
    /**
     * Does nothing when a user is already held. The field is set from the worker thread only after
     * the file is read, so callers reading userInfo right after this call may still see null; a
     * missing file is caught and only printed.
     */
    public void loadUserInfo(final Context context) {
        if (context == null) return;
        if (userInfo == null) {
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        FileInputStream input = context.openFileInput("userinfo");
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // Copies the file in 1024-byte chunks until read returns 0 or less.
                        while ((len = input.read(buffer)) > 0) {
                            output.write(buffer, 0, len);
                        }
                        String text = output.toString();
                        if (text == null) return;
                        JSONObject result = JSONObject.parseObject(text);
                        if (result == null) return;
                        if (result.containsKey("userinfo")) {
                            JSONObject info = result.getJSONObject("userinfo");
                            userInfo = new UserInfo(info);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    public void saveUserInfo(final Context context, final UserInfo userInfo) {
        // The field is set before the null checks, so passing null clears the in-memory user
        // without touching the file.
        this.userInfo = userInfo;
        if (userInfo == null || context == null) return;
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    JSONObject root = new JSONObject();
                    // Wraps the user under "userinfo", the same key loadUserInfo looks for;
                    // MODE_PRIVATE replaces any earlier contents.
                    root.put("userinfo", userInfo);
                    FileOutputStream output = context.openFileOutput("userinfo",
                            Context.MODE_PRIVATE);
                    FileUtils.write(output, root.toJSONString().getBytes());
                    FileUtils.close(output);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Logged in means a user is held and its id is non-empty.
     */
    public boolean isLoggedIn() {
        if (userInfo == null || StringUtils.isNotEmpty(userInfo.id) == false) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns the phone only when it is non-empty and exactly 11 characters long; a 10-character
     * value gives null.
     */
    public String getValidPhone() {
        if(userInfo == null 
        		|| StringUtils.isNotEmpty(userInfo.phone) == false || userInfo.phone.length() != 11) {
            return null;
        }
        return userInfo.phone;
    }

    public String getPhone(){
        if (userInfo == null) {
            return null;
        }
        return userInfo.phone;
    }

    /**
     * Falls back to the valid phone when no nickname is set, so the result can still be null.
     */
    public String getNickname() {
        if(userInfo == null || StringUtils.isNotEmpty(userInfo.nickname) == false) {
            return getValidPhone();
        }
        return userInfo.nickname;
    }

    public String getUserId(){
        if (userInfo == null) {
            return null;
        }
        return userInfo.id;
    }

    public String getToken() {
        if(userInfo == null) {
            return null;
        }
        return userInfo.token;
    }

    public String getRecommendCode() {
        if (userInfo == null) {
            return null;
        }

        return userInfo.recommend_code;
    }

    public String getPriceYuan() {
        return PayOrder.getYuan(priceCents);
    }

    /**
     * Reads userInfo without a null check, so it expects a user to be held; true only when u_type
     * is 1.
     */
    public boolean isPremiumUser() {
        return userInfo.u_type == 1;
    }
}
