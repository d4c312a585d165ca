/*
 * Works APIs of the API server stand-in (ApiServer): the synthesis signature, temporary works, the user's audio and
 * video works and their synthesis. A work joins the user's list once its order is paid (PayApis); its synthesis then
 * runs as a job on a timer, queued, then by percent, then done with a voice that Media computes from the text.
 */
package com.iflytek.apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.iflytek.apiserver.ApiServer.ApiError;
import com.iflytek.apiserver.ApiServer.Call;

class WorksApis {

    static final AtomicInteger IDS = new AtomicInteger(20000);
    static final int QUEUED_MS = 400, TICK_MS = 200;
    private static final ScheduledExecutorService JOBS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "synth-jobs");
        t.setDaemon(true);
        return t;
    });

    static void register(final ApiServer s) {
        s.apis.put("works_synth_sign", c -> {
            if (c.str("synth_text_hash_code") == null) {
                throw new ApiError("10001", "缺少合成文本");
            }
            String ts = String.valueOf(System.currentTimeMillis());
            JSONObject body = new JSONObject();
            body.put("time_stamp", ts);
            body.put("sign_text", synthSign(s, ts, c.str("synth_text_hash_code")));
            return body;
        });
        s.apis.put("works_synth_add", c -> {
            JSONArray infos = ContentApis.array(c.params, "synth_infos");
            StringBuilder text = new StringBuilder();
            for (Object o : infos) {
                JSONObject info = (JSONObject) o;
                if (s.find("speakers", "speaker_no", info.getString("speaker_no")) == null) {
                    throw new ApiError("10001", "请选择主播");
                }
                text.append(info.getString("speaking_text") == null ? "" : info.getString("speaking_text"));
            }
            if (ContentApis.words(text.toString()) == 0) {
                throw new ApiError("10001", "请输入合成文本");
            }
            if (text.length() > s.data.getJSONObject("app_base_config").getIntValue("temp_worsk_synth_max_len")) {
                throw new ApiError("10001", "合成文本过长");
            }
            String word = ContentApis.highRisk(s, text.toString());
            if (word != null) {
                throw new ApiError("10003", "合成文本包含违禁词：" + word);
            }
            JSONObject first = infos.getJSONObject(0);
            JSONObject sp = s.find("speakers", "speaker_no", first.getString("speaker_no"));
            JSONObject music = ContentApis.music(s, first.getString("bgmusic_no"));
            JSONObject w = new JSONObject();
            w.put("id", String.valueOf(IDS.incrementAndGet()));
            w.put("uuid", c.str("uuid"));
            w.put("sample_id", c.str("sample_id"));
            w.put("works_type", c.str("text_type"));
            w.put("works_text", text.toString());
            w.put("speaker_no", sp.getString("speaker_no"));
            w.put("speaker_name", sp.getString("speaker_name"));
            w.put("speaker_url", sp.getString("img_url"));
            w.put("speaker_rate", first.getIntValue("speaking_rate"));
            w.put("speaker_volumn", first.getIntValue("speaking_volumn"));
            w.put("bgmusic_no", music.getString("music_id"));
            w.put("bgmusic_name", music.getString("music_name"));
            w.put("bgmusic_url", music.getString("audio_url"));
            w.put("has_multi_speaker", infos.size() > 1 ? "1" : "0");
            w.put("synth_infos", infos);
            JSONObject audit = ContentApis.audit(s, text.toString(), true);
            w.put("sensitive_exist", audit.getIntValue("audit_ret") == 0 ? 1 : 0);
            w.put("sensitive_words", String.join(",", audit.getJSONArray("senstive_words").toJavaList(String.class)));
            w.put("sensitive_words_detail", JSONArray.parseArray(audit.getString("senstive_words_detail")));
            ContentApis.table(s, "user_works").add(w);
            JSONObject body = new JSONObject();
            body.put("temp_works_id", w.getString("id"));
            return body;
        });
        s.apis.put("user_works_qry_list", c -> {
            JSONObject body = ContentApis.page(c, mine(s, c, "user_works"), "userWorksList");
            if (!"1".equals(c.str("need_data_list"))) {
                body.remove("userWorksList");
            }
            return body;
        });
        s.apis.put("user_works_qry_single", c -> {
            JSONObject w = own(s, c, "user_works", c.str("works_id"));
            JSONObject body = new JSONObject();
            body.put("user_works", w);
            body.put("percent", w.getIntValue("percent"));
            body.put("remaining_time", w.getIntValue("remaining_time"));
            return body;
        });
        s.apis.put("user_works_delete", c -> delete(s, c, "user_works"));
        s.apis.put("user_works_offline_save", c -> {
            JSONObject w = own(s, c, "user_works", c.str("works_id"));
            if (c.str("audio_url") == null) {
                throw new ApiError("10001", "缺少作品音频");
            }
            w.put("audio_url", c.str("audio_url"));
            w.put("audio_duration", c.str("audio_duration"));
            w.put("synth_stauts", 1);
            w.put("percent", 100);
            return null;
        });
        s.apis.put("video_works_save", c -> {
            JSONObject u = c.user();
            JSONObject tpl = ContentApis.found(s, "video_templates", "id", c.str("video_tpl_id"), "模板不存在");
            // a works_id saves the user's earlier work again with this attempt's choices
            String id = c.str("works_id");
            JSONObject w = id != null ? own(s, c, "video_works", id) : new JSONObject();
            w.put("id", id != null ? id : String.valueOf(IDS.incrementAndGet()));
            w.put("user_id", u.getString("id"));
            w.put("video_tpl_id", tpl.getString("id"));
            w.put("name", c.str("name") != null ? c.str("name") : tpl.getString("name"));
            w.put("thumb_url", tpl.getString("thumb_url"));
            w.put("speaker_no", tpl.getString("speaker_no"));
            w.put("bgmusic_id", tpl.getString("bgmusic_id"));
            w.put("description", tpl.getString("description"));
            w.put("resolution", tpl.getString("resolution"));
            w.put("video_duration", tpl.getLongValue("video_duration"));
            w.put("materials", c.str("materials"));
            w.put("level", c.params.getIntValue("level"));
            w.put("idle_synth", c.params.getIntValue("idle_synth"));
            w.put("uploaded_url", c.str("video_url"));
            w.put("synth_status", -1);
            w.put("created_at", System.currentTimeMillis());
            String word = ContentApis.highRisk(s, c.str("materials"));
            w.put("sensitive_exist", word != null ? 1 : 0);
            w.put("sensitive_words", word);
            if (id == null) {
                ContentApis.table(s, "video_works").add(w);
            }
            JSONObject body = new JSONObject();
            body.put("works_id", w.getString("id"));
            return body;
        });
        s.apis.put("video_works_list", c -> ContentApis.page(c, mine(s, c, "video_works"), "workses"));
        s.apis.put("video_works_detail", c -> new JSONObject().fluentPut("works", own(s, c, "video_works", c.str("works_id"))));
        s.apis.put("video_works_delete", c -> delete(s, c, "video_works"));
        s.apis.put("video_works_img_save", c -> ContentApis.list("img_paths", Collections.singletonList(upload(s, c, "img", ".jpg", "请选择图片"))));
        s.apis.put("video_works_upload", c -> new JSONObject().fluentPut("video_url",
                upload(s, c, "video", String.valueOf(c.parts.get("video")).startsWith("RIFF") ? ".avi" : ".mp4", "请选择视频")));
        s.apis.put("user_works_audio_upload", c -> new JSONObject().fluentPut("audio_url", upload(s, c, "audio", ".mp3", "缺少作品音频")));
    }

    /** Keeps a file part of the call for Media to serve; answers its URL. */
    private static String upload(ApiServer s, Call c, String part, String ext, String missing) throws ApiError {
        JSONObject u = c.user();
        String data = c.parts.get(part);
        if (data == null || data.isEmpty()) {
            throw new ApiError("10001", missing);
        }
        JSONObject file = new JSONObject();
        file.put("name", UUID.randomUUID().toString().replace("-", "") + ext);
        file.put("user_id", u.getString("id"));
        file.put("data", Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.ISO_8859_1)));
        ContentApis.table(s, "uploads").add(file);
        return s.host() + "media/upload/" + file.getString("name");
    }

    static String synthSign(ApiServer s, String ts, String textHash) throws ApiError {
        try {
            return ApiServer.md5(s.data.getString("synth_key") + ts + textHash);
        } catch (GeneralSecurityException e) {
            throw new ApiError("40001", "签名失败");
        }
    }

    /** Called once a work's order is paid: the work joins the user's list and its synthesis starts. */
    static void orderPaid(ApiServer s, JSONObject order) {
        if (order.getString("video_tpl_id") != null) {
            JSONObject w = s.find("video_works", "id", order.getString("works_id"));
            w.put("order_id", order.getString("id"));
            if (w.getString("uploaded_url") != null) {
                w.put("video_url", w.getString("uploaded_url"));
                w.put("synth_status", 1);
            } else {
                w.put("synth_status", 0);
                run(s, w, w.getIntValue("idle_synth") == 1 ? 6000 : 3000, true);
            }
            return;
        }
        JSONObject w = s.find("user_works", "id", order.getString("works_id"));
        w.put("order_id", order.getString("id"));
        w.put("user_id", order.getString("user_id"));
        w.put("works_name", order.getString("order_name"));
        w.put("fee_status", 1);
        w.put("create_at", System.currentTimeMillis());
        w.put("synth_stauts", 2);
        w.put("percent", 0);
        if (!"2".equals(order.getString("gen_type"))) {
            run(s, w, 1000 + 20 * ContentApis.words(w.getString("works_text")), false);
        }
    }

    /** The synthesis job of a work: queued for a moment, then percent by percent over the given time, then done. */
    private static void run(final ApiServer s, final JSONObject w, final int millis, final boolean video) {
        final long start = System.currentTimeMillis();
        final ScheduledFuture<?>[] job = new ScheduledFuture<?>[1];
        job[0] = JOBS.scheduleAtFixedRate(() -> {
            synchronized (s) {
                long elapsed = System.currentTimeMillis() - start;
                int percent = elapsed < QUEUED_MS ? 0 : (int) Math.min(100, (elapsed - QUEUED_MS) * 100 / (millis - QUEUED_MS));
                if (video) {
                    w.put("synth_duration_left", Math.max(0, millis - elapsed));
                } else {
                    w.put("percent", percent);
                    w.put("remaining_time", Math.max(0, (millis - elapsed + 999) / 1000));
                }
                if (percent >= 100) {
                    done(s, w, video);
                    job[0].cancel(false);
                }
            }
        }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    private static void done(ApiServer s, JSONObject w, boolean video) {
        String id = w.getString("id");
        if (video) {
            w.put("video_url", s.host() + "media/video/" + id + ".avi");
            w.put("synth_status", 1);
            return;
        }
        JSONArray portions = new JSONArray();
        long end = 0;
        for (Object o : w.getJSONArray("synth_infos")) {
            JSONObject info = (JSONObject) o;
            end += Media.voiceMillis(info.getString("speaking_text"), info.getIntValue("speaking_rate"));
            JSONObject p = new JSONObject();
            p.put("portion_index", portions.size());
            p.put("speaker_no", info.getString("speaker_no"));
            p.put("text_content", info.getString("speaking_text"));
            p.put("audio_duration", end);
            portions.add(p);
        }
        w.put("works_text_portion", portions);
        w.put("audio_url", s.host() + "media/voice/user/" + id + ".mp3");
        w.put("audio_duration", end);
        w.put("synth_stauts", 1);
    }

    /** The signed-in user's rows of a table that belong to a paid order, newest first. */
    private static List<JSONObject> mine(ApiServer s, Call c, String table) throws ApiError {
        final String uid = c.user().getString("id");
        List<JSONObject> rows = ContentApis.select(s, table, w -> uid.equals(w.getString("user_id")) && (w.getString("order_id") != null
                || table.equals("video_works")));
        List<JSONObject> out = new ArrayList<JSONObject>(rows);
        Collections.reverse(out);
        return out;
    }

    private static JSONObject own(ApiServer s, Call c, String table, String id) throws ApiError {
        String uid = c.user().getString("id");
        JSONObject w = s.find(table, "id", id);
        if (w == null || !uid.equals(w.getString("user_id"))) {
            throw new ApiError("10001", "作品不存在");
        }
        return w;
    }

    private static Object delete(ApiServer s, Call c, String table) throws ApiError {
        JSONArray ids = ContentApis.array(c.params, "works_ids");
        if (ids.isEmpty()) {
            throw new ApiError("10001", "请选择要删除的作品");
        }
        for (Object id : ids) {
            ContentApis.table(s, table).remove(own(s, c, table, String.valueOf(id)));
        }
        return null;
    }
}
