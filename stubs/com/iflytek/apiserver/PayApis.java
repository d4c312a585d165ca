/*
 * Pay APIs of the API server stand-in (ApiServer): work orders, coin recharge orders and the answers the app needs to
 * hand an order to Alipay or WeChat. No payment platform is reachable here: an order stays unpaid until the platform's
 * notification comes, which only the billing stand-ins or a test can send (notifyPaid, or GET/POST
 * <host>pay_notify?out_trade_no=..&trade_status=TRADE_SUCCESS served by Media). Free orders are paid when made; the coins
 * of a user are what paid recharge orders and invitation awards added less what orders paid with coins spent.
 */
package com.iflytek.apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.iflytek.apiserver.ApiServer.ApiError;
import com.iflytek.apiserver.ApiServer.Call;

public class PayApis {

    static final int ALIPAY = 1, WXPAY = 2, COINS = 3, FREE = 4;

    static void register(final ApiServer s) {
        s.apis.put("pay_order_gen", c -> {
            JSONObject u = c.user();
            JSONObject old = bySn(s, "pay_orders", u, c.str("sn"));
            if (old != null) {
                return genReply(s, old);
            }
            JSONObject o = new JSONObject();
            JSONArray speakers = new JSONArray();
            int real = 0, source = 0, words = 0;
            if (c.str("video_tpl_id") != null) {
                JSONObject w = s.find("video_works", "id", c.str("works_id"));
                if (w == null || !u.getString("id").equals(w.getString("user_id")) || w.getString("order_id") != null) {
                    throw new ApiError("10001", "作品不存在");
                }
                JSONObject price = null;
                for (JSONObject p : ContentApis.select(s, "video_prices", p -> p.getString("video_tpl_id").equals(c.str("video_tpl_id")))) {
                    if (price == null || p.getIntValue("level") == c.params.getIntValue("level")) {
                        price = p;
                    }
                }
                if (price == null) {
                    throw new ApiError("10001", "模板不存在");
                }
                // a work to be rendered in idle time costs the price's idle amount
                real = price.getIntValue(w.getIntValue("idle_synth") == 1 ? "discount_amount" : "real_amount");
                source = price.getIntValue("source_amount");
                o.put("video_tpl_id", c.str("video_tpl_id"));
                o.put("level", price.getIntValue("level"));
            } else {
                JSONObject w = s.find("user_works", "id", c.str("works_id"));
                if (w == null || w.getString("order_id") != null) {
                    throw new ApiError("10001", "作品不存在");
                }
                for (Object x : ContentApis.array(c.params, "pay_order_speakers")) {
                    JSONObject sp = (JSONObject) x;
                    int n = ContentApis.words(sp.getString("content"));
                    JSONObject tier = ContentApis.price(s, sp.getString("speaker_id"), n);
                    if (tier == null) {
                        throw new ApiError("10001", "主播不存在");
                    }
                    sp = (JSONObject) sp.clone();
                    sp.put("id", String.valueOf(WorksApis.IDS.incrementAndGet()));
                    sp.put("total_words", n);
                    sp.put("real_amount", tier.getIntValue("real_amount"));
                    sp.put("source_amount", tier.getIntValue("source_amount"));
                    speakers.add(sp);
                    real += tier.getIntValue("real_amount");
                    source += tier.getIntValue("source_amount");
                    words += n;
                }
                if (speakers.isEmpty()) {
                    throw new ApiError("10001", "请选择主播");
                }
            }
            String id = String.valueOf(WorksApis.IDS.incrementAndGet());
            for (Object sp : speakers) {
                ((JSONObject) sp).put("pay_order_id", id);
            }
            o.put("id", id);
            o.put("order_no", "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
            o.put("sn", c.str("sn"));
            o.put("order_name", c.str("order_name"));
            o.put("user_id", u.getString("id"));
            o.put("works_id", c.str("works_id"));
            o.put("works_type", c.str("works_type"));
            o.put("gen_type", c.str("gen_type"));
            o.put("source_type", c.str("source_type"));
            o.put("pay_type", c.params.getIntValue("pay_type"));
            o.put("source_amount", source);
            o.put("real_amount", real);
            o.put("pay_amount", real);
            o.put("total_words", words);
            o.put("order_status", 0);
            o.put("create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            o.put("payOrderSpeakers", speakers);
            ContentApis.table(s, "pay_orders").add(o);
            if (real <= 0) {
                paid(s, o, FREE);
            }
            return genReply(s, o);
        });
        s.apis.put("pay_order_list", c -> ContentApis.page(c, mine(s, c, "pay_orders", "order_status"), "payOrders"));
        s.apis.put("pay_order_detail", c -> new JSONObject().fluentPut("payOrder", order(s, own(s, c, "pay_orders", c.str("pay_order_id")))));
        s.apis.put("pay_order_coins_confirm", c -> {
            JSONObject o = own(s, c, "pay_orders", c.str("pay_order_id"));
            if (o.getIntValue("order_status") == 0) {
                if (coins(s, c.user()) < o.getIntValue("real_amount")) {
                    throw new ApiError("10002", "声币余额不足，请先充值");
                }
                paid(s, o, COINS);
            }
            return new JSONObject().fluentPut("payOrder", order(s, o));
        });
        s.apis.put("pay_order_prepayment", c -> {
            JSONObject o = target(s, c, c.str("pay_source"), c.str("target"));
            o.put("prepay_id", "wx" + no(o));
            return new JSONObject().fluentPut("prepay_id", o.getString("prepay_id"))
                    .fluentPut("code_url", "weixin://wxpay/bizpayurl?pr=" + o.getString("prepay_id"));
        });
        s.apis.put("pay_order_qry_message", c -> {
            boolean recharge = "1".equals(c.str("pay_source"));
            JSONObject o = s.find(recharge ? "recharge_orders" : "pay_orders", recharge ? "recharge_no" : "order_no", c.str("order_no"));
            if (o == null || !c.user().getString("id").equals(o.getString("user_id"))) {
                throw new ApiError("10001", "订单不存在");
            }
            return new JSONObject().fluentPut("order_status", status(o));
        });
        s.apis.put("app_alipay_no", c -> {
            JSONObject o = target(s, c, "1".equals(c.str("order_type")) ? "1" : "2", c.str("target_id"));
            if (!no(o).equals(c.str("out_trade_no"))) {
                throw new ApiError("10001", "订单号不符");
            }
            String info = "partner=\"" + s.data.getJSONObject("pay_platform").getString("alipay_partner") + "\"&out_trade_no=\"" + no(o)
                    + "\"&subject=\"" + c.str("subject") + "\"&body=\"" + c.str("body") + "\"&total_fee=\"" + yuan(o.getIntValue("real_amount"))
                    + "\"&notify_url=\"" + s.host() + "pay_notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
            try {
                info += "&sign=\"" + ApiServer.md5(info + s.data.getString("synth_key")) + "\"&sign_type=\"MD5\"";
            } catch (GeneralSecurityException e) {
                throw new ApiError("40001", "签名失败");
            }
            return new JSONObject().fluentPut("app_alipay_no", info);
        });
        s.apis.put("app_weixin_pry_info", c -> {
            JSONObject o = target(s, c, c.str("pay_source"), c.str("target"));
            o.put("prepay_id", "wx" + no(o));
            JSONObject p = s.data.getJSONObject("pay_platform"), info = new JSONObject();
            info.put("prepay_id", o.getString("prepay_id"));
            info.put("app_id", p.getString("weixin_app_id"));
            info.put("partner_id", p.getString("weixin_partner_id"));
            info.put("nonce", Long.toHexString(System.nanoTime()));
            info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            info.put("package_string", "Sign=WXPay");
            try {
                info.put("signature", ApiServer.md5(info.toJSONString() + s.data.getString("synth_key")));
            } catch (GeneralSecurityException e) {
                throw new ApiError("40001", "签名失败");
            }
            return new JSONObject().fluentPut("appWeiXinPayInfo", info);
        });
        s.apis.put("recharge_template_list", c -> ContentApis.page(c, ContentApis.select(s, "recharge_templates", t -> true), "rechargeTemplates"));
        s.apis.put("recharge_order_gen", c -> {
            JSONObject u = c.user();
            JSONObject o = bySn(s, "recharge_orders", u, c.str("sn"));
            if (o == null) {
                JSONObject t = ContentApis.found(s, "recharge_templates", "id", c.str("recharge_template_id"), "充值套餐不存在");
                o = new JSONObject();
                o.put("id", String.valueOf(WorksApis.IDS.incrementAndGet()));
                o.put("recharge_no", "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.getString("id"));
                o.put("user_id", u.getString("id"));
                o.put("sn", c.str("sn"));
                o.put("pay_type", c.params.getIntValue("pay_type"));
                o.put("source_amount", t.getString("source_amount"));
                o.put("real_amount", t.getString("real_amount"));
                o.put("pay_amount", t.getString("real_amount"));
                o.put("coins", t.getIntValue("coins"));
                o.put("recharge_status", 0);
                o.put("create_at", System.currentTimeMillis());
                ContentApis.table(s, "recharge_orders").add(o);
            }
            return new JSONObject().fluentPut("rechargeOrder", o);
        });
        s.apis.put("recharge_order_list", c -> ContentApis.page(c, mine(s, c, "recharge_orders", "recharge_status"), "rechargeOrders"));
        s.apis.put("recharge_order_detail", c -> {
            JSONObject o = (JSONObject) own(s, c, "recharge_orders", c.str("recharge_order_id")).clone();
            o.put("surplus_coins", String.valueOf(coins(s, c.user())));
            return new JSONObject().fluentPut("rechargeOrder", o);
        });
        s.apis.put("recharge_order_total_coins", c -> new JSONObject().fluentPut("total", coins(s, c.user())));
        s.apis.put("recharge_recommend_list", c -> {
            JSONObject me = c.user();
            JSONObject award = s.data.getJSONObject("recommend_award");
            List<JSONObject> records = new ArrayList<JSONObject>();
            for (JSONObject u : ContentApis.select(s, "users", u -> me.getString("id").equals(u.getString("recommender_id")))) {
                JSONObject r = new JSONObject();
                r.put("recommending_user_id", me.getString("id"));
                r.put("recommending_user_phone", me.getString("phone"));
                r.put("recommending_user_award_amount", award.getIntValue("recommending_award_amount"));
                r.put("recommended_user_id", u.getString("id"));
                r.put("recommended_user_phone", u.getString("phone") == null ? u.getString("nickname")
                        : u.getString("phone").substring(0, 3) + "****" + u.getString("phone").substring(7));
                r.put("recommended_user_award_amount", award.getString("recommended_award_amount"));
                r.put("recommended_time", u.getLongValue("recommended_time"));
                records.add(r);
            }
            JSONObject body = ContentApis.page(c, records, "rechargeRecommends");
            body.put("total_user_count", records.size());
            body.put("total_coin_amount", records.size() * award.getIntValue("recommending_award_amount"));
            return body;
        });
    }

    /** The payment platform's notification that the order with this number (or prepay id) is paid; false when no such order. */
    public static boolean notifyPaid(ApiServer s, String tradeNo) {
        synchronized (s) {
            for (String table : new String[] {"pay_orders", "recharge_orders"}) {
                for (JSONObject o : ContentApis.select(s, table, o -> tradeNo != null && (tradeNo.equals(no(o)) || tradeNo.equals(o.getString("prepay_id"))))) {
                    if (status(o) == 0) {
                        paid(s, o, o.getIntValue("pay_type"));
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /** Coins of a user, in cents: what paid recharge orders and invitation awards added less what orders paid with coins spent. */
    static int coins(ApiServer s, JSONObject user) {
        JSONObject award = s.data.getJSONObject("recommend_award");
        int total = user.getString("recommender_id") != null ? award.getIntValue("recommended_award_amount") : 0;
        total += ContentApis.select(s, "users", u -> user.getString("id").equals(u.getString("recommender_id"))).size()
                * award.getIntValue("recommending_award_amount");
        for (JSONObject o : ContentApis.select(s, "recharge_orders", o -> user.getString("id").equals(o.getString("user_id")))) {
            total += o.getIntValue("recharge_status") == 1 ? o.getIntValue("coins") : 0;
        }
        for (JSONObject o : ContentApis.select(s, "pay_orders", o -> user.getString("id").equals(o.getString("user_id")))) {
            total -= o.getIntValue("order_status") == 1 && o.getIntValue("pay_type") == COINS ? o.getIntValue("real_amount") : 0;
        }
        return total;
    }

    private static void paid(ApiServer s, JSONObject o, int payType) {
        o.put(o.containsKey("recharge_no") ? "recharge_status" : "order_status", 1);
        o.put("pay_type", payType);
        o.put("pay_time", System.currentTimeMillis());
        o.put("pay_no", "T" + System.currentTimeMillis() + o.getString("id"));
        if (!o.containsKey("recharge_no")) {
            WorksApis.orderPaid(s, o);
        }
    }

    private static JSONObject genReply(ApiServer s, JSONObject o) {
        JSONArray discounts = new JSONArray();
        for (int source = 1; source <= 3; source++) {
            discounts.add(new JSONObject().fluentPut("discount_source", source).fluentPut("discount_type", "discount")
                    .fluentPut("discount", "10").fluentPut("pay_amount", o.getString("real_amount")).fluentPut("desc_info", ""));
        }
        return new JSONObject().fluentPut("payOrder", order(s, o)).fluentPut("payOrderSpeakers", o.getJSONArray("payOrderSpeakers"))
                .fluentPut("payDiscounts", discounts);
    }

    private static JSONObject order(ApiServer s, JSONObject o) {
        JSONObject out = (JSONObject) o.clone();
        out.remove("payOrderSpeakers");
        return out;
    }

    private static JSONObject target(ApiServer s, Call c, String source, String id) throws ApiError {
        JSONObject o = own(s, c, "1".equals(source) ? "recharge_orders" : "pay_orders", id);
        if (status(o) != 0) {
            throw new ApiError("10001", "订单已支付");
        }
        return o;
    }

    private static JSONObject bySn(ApiServer s, String table, JSONObject user, String sn) {
        for (JSONObject o : ContentApis.select(s, table, o -> sn != null && sn.equals(o.getString("sn")) && user.getString("id").equals(o.getString("user_id")))) {
            return o;
        }
        return null;
    }

    private static List<JSONObject> mine(ApiServer s, Call c, String table, String statusField) throws ApiError {
        String uid = c.user().getString("id"), status = c.str(statusField);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : ContentApis.select(s, table, o -> uid.equals(o.getString("user_id")) && (status == null || status.equals(o.getString(statusField))))) {
            out.add(order(s, o));
        }
        Collections.reverse(out);
        return out;
    }

    private static JSONObject own(ApiServer s, Call c, String table, String id) throws ApiError {
        JSONObject o = s.find(table, "id", id);
        if (o == null || !c.user().getString("id").equals(o.getString("user_id"))) {
            throw new ApiError("10001", "订单不存在");
        }
        return o;
    }

    private static String no(JSONObject o) {
        return o.containsKey("recharge_no") ? o.getString("recharge_no") : o.getString("order_no");
    }

    private static int status(JSONObject o) {
        return o.getIntValue(o.containsKey("recharge_no") ? "recharge_status" : "order_status");
    }

    private static String yuan(int cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }
}
