/*
 * Stand-in for the app's API server, which is not reachable here: a small HTTP server on loopback that speaks
 * the protocol of com.iflytek.domain.net (RSA "exchange" for a session key and token, signed multipart calls
 * with AES data, "c/<api>" url calls). State lives in memory, seeded from data.json beside this file; its
 * private key pairs with the certificate res/raw/adsring. APIs are handlers in a map, api name -> Api (UserApis,
 * ContentApis, WorksApis, PayApis); Media serves files, the synthesis server and the payment notification.
 * Start: ApiServer.start(0) in-process (free port, then point the app at host()), or main [port] by hand.
 */
package com.iflytek.apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    public interface Api {
        /** Returns the body (a JSON value, or null); throws ApiError for an answer with another status. */
        Object call(Call call) throws ApiError;
    }

    public static class ApiError extends Exception {
        final String status;

        public ApiError(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static class Call {
        public final String api;
        public final JSONObject params;
        public final ApiServer server;
        public Map<String, String> parts = new HashMap<String, String>();

        Call(String api, JSONObject params, ApiServer server) {
            this.api = api;
            this.params = params;
            this.server = server;
        }

        public String str(String key) {
            return params.getString(key);
        }

        /** The signed-in user named by the uid and token every signed call carries. */
        public JSONObject user() throws ApiError {
            JSONObject u = server.find("users", "id", str("uid"));
            if (u == null || u.getString("token") == null || !u.getString("token").equals(str("token"))) {
                throw new ApiError("40100", "请先登录");
            }
            return u;
        }
    }

    static class Session {
        final String name;
        final long expiresAt;

        Session(String name, long expiresAt) {
            this.name = name;
            this.expiresAt = expiresAt;
        }
    }

    public static final String DIR = System.getProperty("uvoice.api.dir", "stubs/com/iflytek/apiserver");
    private static final int NAME_LENGTH = 16;

    public final JSONObject data;
    public final Map<String, Api> apis = new HashMap<String, Api>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    public final Map<String, JSONObject> wxLogins = new ConcurrentHashMap<String, JSONObject>();
    private final PrivateKey key;
    private final HttpServer http;

    private ApiServer(int port) throws IOException, GeneralSecurityException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DIR, "data.json")), StandardCharsets.UTF_8)
                .replace("{host}", host()));
        String pem = new String(Files.readAllBytes(Paths.get(DIR, "server_key.pem")), StandardCharsets.US_ASCII);
        pem = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END"));
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
        UserApis.register(this);
        ContentApis.register(this);
        WorksApis.register(this);
        PayApis.register(this);
        http.createContext("/", this::handle);
        Media.register(this, http);
        http.start();
    }

    public static ApiServer start(int port) throws IOException {
        try {
            return new ApiServer(port);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8900);
        System.out.println("API server at " + server.host());
    }

    public String host() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public JSONObject find(String table, String field, String value) {
        for (Object o : data.getJSONArray(table)) {
            if (value != null && value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        JSONObject reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("exchange")) {
                reply = exchange(body);
            } else if (path.startsWith("c/")) {
                JSONObject params = JSON.parseObject(query(ex.getRequestURI().getRawQuery()).get("data"));
                reply = reply("0", json(invoke(path.substring(2), params, new HashMap<String, String>())));
            } else {
                reply = signedCall(path, ex, body);
            }
        } catch (ApiError e) {
            reply = reply(e.status, null);
            reply.put("message", e.getMessage());
        } catch (GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            reply = reply("40001", null);
            reply.put("message", "请求无效");
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JSONObject exchange(byte[] blob) throws GeneralSecurityException, ApiError {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < blob.length; i += 256) {
            plain.writeBytes(rsa.doFinal(blob, i, Math.min(256, blob.length - i)));
        }
        byte[] b = plain.toByteArray();
        String name = new String(b, 0, NAME_LENGTH, StandardCharsets.UTF_8);
        int keyLen = b[NAME_LENGTH] & 0xff, at = NAME_LENGTH + 1 + keyLen, saltLen = 0;
        String appKey = new String(b, NAME_LENGTH + 1, keyLen, StandardCharsets.UTF_8);
        while (saltLen + 16 * (saltLen / 16 + 1) < b.length - at) {
            saltLen++;
        }
        byte[] salt = Arrays.copyOfRange(b, at, at + saltLen);
        if (!appKey.equals(data.getString("app_id"))
                || !Arrays.equals(salt, aes(Cipher.DECRYPT_MODE, name, Arrays.copyOfRange(b, at + saltLen, b.length)))) {
            throw new ApiError("40002", "授权校验失败");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        int expire = data.getIntValue("session_expire");
        sessions.put(token, new Session(name, System.currentTimeMillis() + expire * 1000L));
        JSONObject body = new JSONObject();
        body.put("token", token);
        body.put("expire", String.valueOf(expire));
        return reply("0", body.toJSONString());
    }

    private JSONObject signedCall(String api, HttpExchange ex, byte[] body) throws GeneralSecurityException, ApiError {
        Session s = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
        if (s == null || s.expiresAt < System.currentTimeMillis()) {
            throw new ApiError("40003", "授权已失效");
        }
        Map<String, String> f = multipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
        String sign = md5(api + f.get("time") + f.get("data") + f.get("salt") + f.get("version") + f.get("appid"));
        if (!sign.equals(f.get("sign")) || !data.getString("app_id").equals(f.get("appid"))) {
            throw new ApiError("40001", "签名错误");
        }
        if (Math.abs(System.currentTimeMillis() - Long.parseLong(f.get("time"))) > 10 * 60 * 1000) {
            throw new ApiError("40001", "请求已过期");
        }
        byte[] plain = aes(Cipher.DECRYPT_MODE, s.name, Base64.getDecoder().decode(f.get("data")));
        String result = json(invoke(api, JSON.parseObject(new String(plain, StandardCharsets.UTF_8)), f));
        if (result != null && "1".equals(ex.getRequestHeaders().getFirst("Encrypt-Type"))) {
            result = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, s.name, result.getBytes(StandardCharsets.UTF_8)));
        }
        return reply("0", result);
    }

    private Object invoke(String api, JSONObject params, Map<String, String> parts) throws ApiError {
        Api a = apis.get(api);
        if (a == null) {
            throw new ApiError("40004", "接口不存在: " + api);
        }
        Call call = new Call(api, params != null ? params : new JSONObject(), this);
        call.parts = parts;
        return a.call(call);
    }

    private static JSONObject reply(String status, String body) {
        JSONObject r = new JSONObject();
        r.put("status", status);
        r.put("message", "成功");
        r.put("salt", UUID.randomUUID().toString().replace("-", ""));
        r.put("body", body);
        return r;
    }

    private static String json(Object body) {
        return body == null ? null : JSON.toJSONString(body);
    }

    private static byte[] aes(int mode, String name, byte[] in) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return c.doFinal(in);
    }

    static String md5(String s) throws GeneralSecurityException {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> multipart(byte[] body, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        Map<String, String> fields = new HashMap<String, String>();
        if (!m.find()) {
            return fields;
        }
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote("--" + m.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find() && part.endsWith("\r\n")) {
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                boolean file = part.substring(0, head).contains("filename=");
                fields.put(name.group(1), new String(value, file ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] b = in.readAllBytes();
        in.close();
        return b;
    }
}
