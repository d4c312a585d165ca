/*
 * Content and config APIs of the API server stand-in (ApiServer): the queries the app browses, answered from the seed
 * tables of data.json (paged where the request pages), the sensitive-word audit, feedback and QR-code scans.
 * Works carry voice and music URLs that Media computes from their text and id.
 */
package com.iflytek.apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.iflytek.apiserver.ApiServer.ApiError;
import com.iflytek.apiserver.ApiServer.Call;

class ContentApis {

    static void register(final ApiServer s) {
        s.apis.put("prog_qry", c -> list("progs", select(s, "progs", p -> p.getString("prog_type").equals(c.str("prog_type")))));
        s.apis.put("category_qry", c -> list("categories", select(s, "categories",
                x -> x.getString("category_type").equals(c.str("category_type"))
                        && same(c.str("parent_category_id"), x.getString("parent_category_id")))));
        s.apis.put("category_qry_by_prog", c -> list("categories", select(s, "categories",
                x -> x.getString("prog_no") != null && same(c.str("prog_no"), x.getString("prog_no")))));
        s.apis.put("banners_qry", c -> list("banners", select(s, "banners", b -> b.getString("prog_no").equals(c.str("prog_no")))));
        s.apis.put("location_qry", c -> list("locations", select(s, "locations", l -> l.getString("area_id").equals(c.str("area_id")))));
        s.apis.put("speakers_qry_by_prog", c -> list("speakers", select(s, "speakers", x -> x.getString("prog_no").equals(c.str("prog_no")))));
        s.apis.put("speakers_qry_by_category", c -> page(c, select(s, "speakers",
                x -> same(c.str("speaker_type"), x.getString("speaker_type")) && same(c.str("category_id"), x.getString("category_id"))),
                "speakers"));
        s.apis.put("speaker_qry", c -> {
            JSONObject body = new JSONObject();
            body.put("speaker", found(s, "speakers", "speaker_no", c.str("speaker_no"), "主播不存在"));
            return body;
        });
        s.apis.put("speaker_works_qry", c -> page(c, works(s, w -> w.getString("speaker_no").equals(c.str("speaker_no"))), "works"));
        s.apis.put("speaker_price_list", c -> page(c, select(s, "speaker_prices", p -> p.getString("speaker_id").equals(c.str("speaker_id"))),
                "speakerPrices"));
        s.apis.put("speker_price_batch_calc", c -> {
            int words = words(c.str("content"));
            List<JSONObject> prices = new ArrayList<JSONObject>();
            for (Object id : array(c.params, "speaker_ids")) {
                JSONObject p = price(s, String.valueOf(id), words);
                if (p != null) {
                    prices.add(p);
                }
            }
            return list("speakerPrices", prices);
        });
        s.apis.put("works_qry", c -> {
            List<JSONObject> w = works(s, x -> x.getString("works_id").equals(c.str("works_id")));
            if (w.isEmpty()) {
                throw new ApiError("10001", "作品不存在");
            }
            JSONObject body = new JSONObject();
            body.put("works", w.get(0));
            return body;
        });
        s.apis.put("works_qry_by_prog", c -> {
            JSONObject body = page(c, works(s, w -> w.getString("prog_no").equals(c.str("prog_no"))), "works");
            body.put("total_works_count", body.get("total_count"));
            if ("1".equals(c.str("need_banners"))) {
                body.put("banners", select(s, "banners", b -> b.getString("prog_no").equals(c.str("prog_no"))));
            }
            return body;
        });
        s.apis.put("works_qry_by_category", c -> {
            JSONObject body = page(c, works(s, w -> w.getString("category_id").equals(c.str("category_id"))), "works");
            body.put("total_works_count", body.get("total_count"));
            return body;
        });
        s.apis.put("text_samples_qry_by_prog", c -> page(c, select(s, "text_samples", t -> t.getString("prog_no").equals(c.str("prog_no"))),
                "textTemplates"));
        s.apis.put("bgmusics_qry_by_category", c -> {
            List<JSONObject> music = new ArrayList<JSONObject>();
            for (JSONObject m : select(s, "bgmusics", m -> same(c.str("category_id"), m.getString("category_id")))) {
                music.add(music(s, m.getString("music_id")));
            }
            return page(c, music, "bgmusics");
        });
        s.apis.put("video_template_list", c -> page(c, select(s, "video_templates", t -> t.getString("prog_no").equals(c.str("prog_no"))),
                "templates"));
        s.apis.put("video_template_detail", c -> {
            JSONObject body = new JSONObject();
            body.put("template", found(s, "video_templates", "id", c.str("video_tpl_id"), "模板不存在"));
            return body;
        });
        s.apis.put("video_price_list", c -> page(c, select(s, "video_prices", p -> p.getString("video_tpl_id").equals(c.str("video_tpl_id"))),
                "videoPrices"));
        s.apis.put("app_base_config", c -> s.data.getJSONObject("app_base_config"));
        s.apis.put("app_cfg_sharing", c -> list("sharingContents", select(s, "app_cfg_sharing",
                x -> same(c.str("content_type"), x.getString("content_type")))));
        s.apis.put("app_cfg_synth_server", c -> list("synth_servers", select(s, "synth_servers", x -> true)));
        s.apis.put("app_upgrade", c -> {
            JSONObject latest = s.data.getJSONObject("app_upgrade");
            int mine = c.params.getIntValue("version_code");
            JSONObject body = new JSONObject();
            body.put("is_need_upgrade", mine >= latest.getIntValue("version_code") ? 0 : mine < latest.getIntValue("force_below") ? 1 : 2);
            body.put("target_version_no", latest.getString("target_version_no"));
            body.put("url", latest.getString("url"));
            body.put("tips", latest.getString("tips"));
            return body;
        });
        s.apis.put("comm_aduit_text", c -> audit(s, c.str("text"), "1".equals(c.str("ignore_punctuation"))));
        s.apis.put("app_feedback", c -> {
            if (c.str("content") == null || c.str("content").trim().isEmpty()) {
                throw new ApiError("10001", "请输入反馈内容");
            }
            JSONObject f = new JSONObject();
            f.put("uid", c.str("uid"));
            f.put("phone", c.str("phone"));
            f.put("content", c.str("content"));
            f.put("create_at", System.currentTimeMillis());
            table(s, "feedbacks").add(f);
            return null;
        });
        s.apis.put("comm_qrcode_scanned", c -> {
            JSONObject u = c.user();
            if (c.str("sn") == null || c.str("res_id") == null) {
                throw new ApiError("10001", "二维码无效");
            }
            JSONObject scan = new JSONObject();
            scan.put("sn", c.str("sn"));
            scan.put("op_type", c.str("op_type"));
            scan.put("res_id", c.str("res_id"));
            scan.put("user_id", u.getString("id"));
            table(s, "qrcode_scans").add(scan);
            return null;
        });
    }

    /** The audit of comm_aduit_text: audit_ret 0 when listed words are found (level 1 blocks, level 2 warns), 1 when clean. */
    static JSONObject audit(ApiServer s, String text, boolean ignorePunctuation) {
        String t = text == null ? "" : ignorePunctuation ? text.replaceAll("[\\p{P}\\s]", "") : text;
        JSONArray found = new JSONArray();
        JSONArray words = new JSONArray();
        for (JSONObject w : select(s, "sensitive_words", w -> true)) {
            if (t.contains(w.getString("text"))) {
                found.add(w);
                words.add(w.getString("text"));
            }
        }
        JSONObject body = new JSONObject();
        body.put("audit_ret", found.isEmpty() ? 1 : 0);
        body.put("audit_ret_desc", found.isEmpty() ? "审核通过" : "含有敏感词");
        body.put("senstive_words", words);
        body.put("senstive_words_detail", found.toJSONString());
        return body;
    }

    static String highRisk(ApiServer s, String text) {
        for (Object w : JSON.parseArray(audit(s, text, true).getString("senstive_words_detail"))) {
            if (((JSONObject) w).getIntValue("level") == 1) {
                return ((JSONObject) w).getString("text");
            }
        }
        return null;
    }

    /** Words a text is billed for: its characters less pause tags, spaces and punctuation. */
    static int words(String text) {
        return text == null ? 0 : text.replaceAll("\\[(p|dd|sd)\\d+\\]", "").replaceAll("[\\p{P}\\s]", "").length();
    }

    /** The price tier of a speaker for a text of that many words, or null when it has none. */
    static JSONObject price(ApiServer s, String speaker, int words) {
        JSONObject sp = s.find("speakers", "speaker_no", speaker);
        List<JSONObject> tiers = select(s, "speaker_prices", p -> p.getString("speaker_id").equals(speaker));
        if (sp != null && sp.getJSONArray("ext_field") != null) {
            tiers = sp.getJSONArray("ext_field").toJavaList(JSONObject.class);
        }
        JSONObject last = null;
        for (JSONObject p : tiers) {
            last = p;
            if (words >= p.getIntValue("min_num") - 1 && words <= p.getIntValue("max_num")) {
                return p;
            }
        }
        return last;
    }

    /** A sample work as the app gets it: the seed row with its speaker, music and a voice computed from its text. */
    static List<JSONObject> works(ApiServer s, Predicate<JSONObject> which) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject seed : select(s, "works", which)) {
            JSONObject w = (JSONObject) seed.clone();
            JSONObject sp = s.find("speakers", "speaker_no", w.getString("speaker_no"));
            JSONObject m = music(s, w.getString("bgmusic_no"));
            w.put("speaker_name", sp.getString("speaker_name"));
            w.put("speaker_type", sp.getString("speaker_type"));
            w.put("speaker_img_url", sp.getString("img_url"));
            JSONObject cat = s.find("categories", "category_id", w.getString("category_id"));
            if (cat != null) {
                w.put("category_name", cat.getString("category_name"));
            }
            w.put("bgmusic_name", m.getString("music_name"));
            w.put("bgmusic_audio_url", m.getString("audio_url"));
            w.put("audio_url", s.host() + "media/voice/works/" + w.getString("works_id") + ".mp3");
            w.put("audio_duration", String.valueOf(Media.voiceMillis(w.getString("works_text"), 0)));
            out.add(w);
        }
        return out;
    }

    static JSONObject music(ApiServer s, String id) {
        JSONObject m = s.find("bgmusics", "music_id", id);
        if (m == null) {
            return new JSONObject();
        }
        m = (JSONObject) m.clone();
        m.put("audio_url", s.host() + "media/music/" + id + ".mp3");
        m.put("audio_duration", String.valueOf(Media.MUSIC_SECONDS * 1000));
        return m;
    }

    static List<JSONObject> select(ApiServer s, String table, Predicate<JSONObject> which) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : table(s, table)) {
            if (which.test((JSONObject) o)) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    static JSONArray table(ApiServer s, String name) {
        if (!s.data.containsKey(name)) {
            s.data.put(name, new JSONArray());
        }
        return s.data.getJSONArray(name);
    }

    static JSONArray array(JSONObject params, String key) {
        JSONArray a = params.getJSONArray(key);
        return a != null ? a : new JSONArray();
    }

    static JSONObject found(ApiServer s, String table, String field, String value, String missing) throws ApiError {
        JSONObject row = s.find(table, field, value);
        if (row == null) {
            throw new ApiError("10001", missing);
        }
        return row;
    }

    static JSONObject list(String key, List<?> items) {
        JSONObject body = new JSONObject();
        body.put(key, items);
        return body;
    }

    /** One page of a list: page_index counts from 0; a page_size of 0 or none means the whole list. */
    static JSONObject page(Call c, List<?> items, String key) {
        int size = c.params.getIntValue("page_size"), index = Math.max(0, c.params.getIntValue("page_index"));
        int total = items.size(), last = size <= 0 ? 0 : Math.max(0, (total + size - 1) / size - 1);
        int from = size <= 0 ? 0 : Math.min(total, index * size), to = size <= 0 ? total : Math.min(total, from + size);
        JSONObject body = list(key, new ArrayList<Object>(items.subList(from, to)));
        body.put("total_count", total);
        body.put("page_size", size);
        body.put("page_number", index);
        body.put("last_page_number", last);
        body.put("next_page_number", Math.min(index + 1, last));
        body.put("previous_page_number", Math.max(0, index - 1));
        return body;
    }

    private static boolean same(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }
}
