/*
 * Files and side hosts of the API server stand-in (ApiServer), all computed but the font:
 *   <host>media/...   images (PNG), voices and music (MPEG audio, 16 kHz mono as the synth server's tts/mp316k1c),
 *                     videos (uncompressed AVI), template material packages (zip), uploaded files, H5 pages, the
 *                     captions' font (uvoice.ttf beside this file, a copy of DejaVu Sans Bold) and the upgrade's package (apk);
 *   <host>synth       the synthesis server the app streams from: POST the GBK text with the Authorization that
 *                     works_synth_sign signed and Synth-Param "Vid=..;Volume=..;Speed=..", get the voice of that text;
 *   <host>pay_notify  the payment platform's notification (out_trade_no or prepay_id, trade_status=TRADE_SUCCESS).
 * A voice is a tone per character whose pitch follows the character and the speaker, silence for punctuation and
 * [pNNN]/[ddNNN] pauses, its pace set by the speed; it is coded as MPEG-2 Layer I frames, which any MP3 decoder reads.
 */
package com.iflytek.apiserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Media {

    static final int FRAME_MS = 24, MUSIC_SECONDS = 12;
    private static final Pattern PAUSE = Pattern.compile("\\[(?:p|dd|sd)(\\d+)\\]");

    static void register(final ApiServer s, HttpServer http) {
        http.createContext("/media/", ex -> serve(ex, () -> media(s, ex.getRequestURI().getPath().substring(7))));
        http.createContext("/synth", ex -> serve(ex, () -> synth(s, ex)));
        http.createContext("/pay_notify", ex -> serve(ex, () -> {
            Map<String, String> q = form(ex);
            String status = q.getOrDefault("trade_status", q.get("result_code"));
            boolean ok = ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status) || "SUCCESS".equals(status))
                    && PayApis.notifyPaid(s, q.getOrDefault("out_trade_no", q.get("prepay_id")));
            return new Reply("text/plain", (ok ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
        }));
    }

    private interface Body {
        Reply get() throws IOException;
    }

    private static class Reply {
        final String type;
        final byte[] data;

        Reply(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private static void serve(HttpExchange ex, Body body) throws IOException {
        Reply r;
        try {
            r = body.get();
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = null;
        }
        if (r == null) {
            ex.sendResponseHeaders(404, -1);
        } else if (r.type.startsWith("!")) {
            byte[] m = r.type.substring(1).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(403, m.length);
            ex.getResponseBody().write(m);
        } else {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(200, r.data.length);
            ex.getResponseBody().write(r.data);
        }
        ex.close();
    }

    private static Reply media(ApiServer s, String path) throws IOException {
        String[] p = path.split("/");
        String name = p[p.length - 1], id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        synchronized (s) {
            switch (p[0]) {
                case "image":
                    return new Reply("image/png", png(id));
                case "music":
                    return s.find("bgmusics", "music_id", id) == null ? null : new Reply("audio/mpeg", music(id));
                case "voice":
                    JSONObject row = "works".equals(p[1]) ? s.find("works", "works_id", id)
                            : "speaker".equals(p[1]) ? s.find("speakers", "speaker_no", id) : s.find("user_works", "id", id);
                    if (row == null) {
                        return null;
                    }
                    String text = row.getString(row.containsKey("speaker_desc") ? "speaker_desc" : "works_text");
                    String speaker = row.getString("speaker_no");
                    return new Reply("audio/mpeg", voice(text, speaker, row.getIntValue("speaker_rate")));
                case "video":
                    return new Reply("video/avi", avi(id));
                case "package":
                    JSONObject tpl = s.find("video_templates", "id", id);
                    return tpl == null ? null : new Reply("application/zip", pack(tpl));
                case "upload":
                    JSONObject up = s.find("uploads", "name", name);
                    return up == null ? null : new Reply(name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".avi") ? "video/avi"
                            : name.endsWith(".mp4") ? "video/mp4" : "image/jpeg", Base64.getDecoder().decode(up.getString("data")));
                case "apk":
                    return new Reply("application/vnd.android.package-archive", apk(s.data.getJSONObject("app_upgrade")));
                case "font":
                    return new Reply("font/ttf", Files.readAllBytes(Paths.get(ApiServer.DIR, "uvoice.ttf")));
                case "page":
                    return new Reply("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>讯飞配音</title></head><body><h1>讯飞配音</h1><p>"
                            + id + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                default:
                    return null;
            }
        }
    }

    private static Reply synth(ApiServer s, HttpExchange ex) throws IOException {
        byte[] text = ex.getRequestBody().readAllBytes();
        Matcher auth = Pattern.compile("md5 ts=(\\d+),sign=(\\w+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        try {
            if (!auth.matches() || Math.abs(System.currentTimeMillis() - Long.parseLong(auth.group(1))) > 10 * 60 * 1000
                    || !auth.group(2).equals(WorksApis.synthSign(s, auth.group(1), hex(MessageDigest.getInstance("MD5").digest(text))))) {
                return new Reply("!合成签名无效", null);
            }
        } catch (GeneralSecurityException | ApiServer.ApiError e) {
            return new Reply("!合成签名无效", null);
        }
        Map<String, String> param = new HashMap<String, String>();
        for (String kv : String.valueOf(ex.getRequestHeaders().getFirst("Synth-Param")).split(";")) {
            String[] pair = kv.split("=", 2);
            param.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
        }
        String encoding = ex.getRequestHeaders().getFirst("Synth-Encoding");
        String str = new String(text, Charset.forName(encoding != null ? encoding : "gbk"));
        int speed = 0;
        try {
            speed = Integer.parseInt(param.get("Speed"));
        } catch (NumberFormatException e) {
            speed = 0;
        }
        return new Reply("audio/mpeg", voice(str, param.get("Vid"), speed));
    }

    /** How long the voice of a text lasts at that speed (-500..500, 0 normal), in milliseconds. */
    static long voiceMillis(String text, int speed) {
        return voiceFrames(text, null, speed, null) * (long) FRAME_MS;
    }

    static byte[] voice(String text, String speaker, int speed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        voiceFrames(text, speaker, speed, out);
        return out.toByteArray();
    }

    private static int voiceFrames(String text, String speaker, int speed, ByteArrayOutputStream out) {
        String t = text == null ? "" : text;
        int shift = speaker == null ? 0 : Math.abs(speaker.hashCode()) % 3, perChar = Math.max(3, 8 - speed / 50), frames = 0;
        for (int i = 0; i < t.length(); ) {
            Matcher pause = PAUSE.matcher(t).region(i, t.length());
            int band = 0, n;
            if (pause.lookingAt()) {
                n = Integer.parseInt(pause.group(1)) / FRAME_MS;
                i = pause.end();
            } else {
                int ch = t.codePointAt(i);
                i += Character.charCount(ch);
                boolean quiet = Character.isWhitespace(ch) || !Character.isLetterOrDigit(ch);
                band = quiet ? 0 : 2 + shift + (ch * 7) % 12;
                n = quiet ? 5 : perChar;
            }
            for (int f = 0; f < n; f++) {
                frame(out, band, f == 0 || f == n - 1 ? 9 : 6);
            }
            frames += n;
        }
        return frames;
    }

    static byte[] music(String id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] scale = {3, 4, 5, 7, 8, 10, 12};
        long seed = id.hashCode();
        for (int f = 0; f < MUSIC_SECONDS * 1000 / FRAME_MS; f++) {
            if (f % 10 == 0) {
                seed = seed * 6364136223846793005L + 1442695040888963407L;
            }
            frame(out, scale[(int) ((seed >>> 33) % scale.length)], f % 10 == 9 ? 11 : 8);
        }
        return out.toByteArray();
    }

    /** One MPEG-2 Layer I frame, 16 kHz mono at 32 kbit/s (96 bytes, 384 samples): a tone in one subband, or silence. */
    private static void frame(ByteArrayOutputStream out, int band, int scalefactor) {
        if (out == null) {
            return;
        }
        long[] bits = new long[2];
        byte[] f = new byte[96];
        put(f, bits, 0xFFF, 12);
        put(f, bits, 0, 1);
        put(f, bits, 3, 2);
        put(f, bits, 1, 1);
        put(f, bits, 1, 4);
        put(f, bits, 2, 2);
        put(f, bits, 0, 2);
        put(f, bits, 3, 2);
        put(f, bits, 0, 6);
        for (int sb = 0; sb < 32; sb++) {
            put(f, bits, band > 0 && sb == band ? 7 : 0, 4);
        }
        if (band > 0) {
            put(f, bits, scalefactor, 6);
            for (int i = 0; i < 12; i++) {
                put(f, bits, (int) Math.round(100 * Math.cos(Math.PI * i / 6)) & 0xFF ^ 0x80, 8);
            }
        }
        out.write(f, 0, f.length);
    }

    private static void put(byte[] f, long[] at, int value, int n) {
        for (int i = n - 1; i >= 0; i--, at[0]++) {
            if ((value >> i & 1) != 0) {
                f[(int) (at[0] / 8)] |= (byte) (0x80 >> (at[0] % 8));
            }
        }
    }

    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, (x + y) / 16 % 2 == 0 ? c.getRGB() : c.darker().getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** An uncompressed 32x32 AVI of 10 frames at 5 fps: a bar that moves over a colour taken from the name. */
    static byte[] avi(String name) {
        int w = 32, h = 32, frames = 10, size = w * h * 3;
        Color c = Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.5f, 0.8f);
        ByteArrayOutputStream movi = new ByteArrayOutputStream();
        for (int f = 0; f < frames; f++) {
            byte[] px = new byte[size];
            for (int i = 0; i < w * h; i++) {
                int rgb = i % w / 3 == f ? 0xFFFFFF : c.getRGB();
                px[i * 3] = (byte) rgb;
                px[i * 3 + 1] = (byte) (rgb >> 8);
                px[i * 3 + 2] = (byte) (rgb >> 16);
            }
            chunk(movi, "00db", px);
        }
        ByteArrayOutputStream hdrl = new ByteArrayOutputStream(), strl = new ByteArrayOutputStream();
        chunk(hdrl, "avih", le(200000, size * 5, 0, 0, frames, 0, 1, size, w, h, 0, 0, 0, 0));
        chunk(strl, "strh", cat("vidsDIB ".getBytes(StandardCharsets.US_ASCII), le(0, 0, 0, 1, 5, 0, frames, size, -1, 0, 0, 0)));
        chunk(strl, "strf", le(40, w, h, 1 | 24 << 16, 0, size, 0, 0, 0, 0));
        chunk(hdrl, "LIST", cat("strl".getBytes(StandardCharsets.US_ASCII), strl.toByteArray()));
        ByteArrayOutputStream avi = new ByteArrayOutputStream();
        avi.writeBytes("AVI ".getBytes(StandardCharsets.US_ASCII));
        chunk(avi, "LIST", cat("hdrl".getBytes(StandardCharsets.US_ASCII), hdrl.toByteArray()));
        chunk(avi, "LIST", cat("movi".getBytes(StandardCharsets.US_ASCII), movi.toByteArray()));
        ByteArrayOutputStream riff = new ByteArrayOutputStream();
        chunk(riff, "RIFF", avi.toByteArray());
        return riff.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String id, byte[] data) {
        out.writeBytes(id.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(data.length));
        out.writeBytes(data);
        if (data.length % 2 == 1) {
            out.write(0);
        }
    }

    private static byte[] le(int... values) {
        byte[] b = new byte[values.length * 4];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (values[i / 4] >> (i % 4 * 8));
        }
        return b;
    }

    private static byte[] cat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** The offered version's package: a zip holding a manifest of that version. */
    private static byte[] apk(JSONObject upgrade) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.The.voice.of.God\" versionCode=\"" + upgrade.getIntValue("version_code")
                    + "\" versionName=\"" + upgrade.getString("target_version_no") + "\"/>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** The material package of a template rendered on the device: its config, layers, dubbing, subtitle, image and music. */
    static byte[] pack(JSONObject tpl) throws IOException {
        String title = "${title:" + tpl.getString("name") + "}";
        JSONObject image = new JSONObject().fluentPut("type", "image").fluentPut("edit_ref", "photo1.png").fluentPut("width", 320)
                .fluentPut("height", 180).fluentPut("position", 0);
        JSONObject voice = new JSONObject().fluentPut("type", "").fluentPut("resource", title).fluentPut("anchor", tpl.getString("speaker_no"))
                .fluentPut("min_length", 1).fluentPut("max_length", 20).fluentPut("speed", 0).fluentPut("begin", 0).fluentPut("end", 5000);
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        files.put("config.txt", new JSONObject().fluentPut("version", tpl.getString("version")).fluentPut("renderer", "fastcv")
                .fluentPut("output_width", 320).fluentPut("output_height", 180).fluentPut("output_fps", 15)
                .fluentPut("duration", tpl.getIntValue("video_duration")).fluentPut("materials", new Object[] {image, voice})
                .toJSONString().getBytes(StandardCharsets.UTF_8));
        files.put("video.txt", ("{\"layers\":[{\"type\":\"image\",\"resource\":\"${photo1}\",\"defaultimage\":\"photo1.png\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        files.put("dubbing.txt", new JSONObject().fluentPut("bgm", "bgm.mp3").fluentPut("voice", "voice.mp3").fluentPut("version", "1")
                .fluentPut("duration", tpl.getIntValue("video_duration")).fluentPut("clips", new Object[] {voice})
                .toJSONString().getBytes(StandardCharsets.UTF_8));
        files.put("subtitle.txt", ("[0-5000]" + title + "\n").getBytes(StandardCharsets.UTF_8));
        files.put("photo1.png", png("photo1" + tpl.getString("id")));
        files.put("bgm.mp3", music(tpl.getString("bgmusic_id")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : ((raw == null ? "" : raw) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
