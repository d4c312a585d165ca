/*
 * A two-level cache for serializable server results and app state: a small in-memory LRU sits in
 * front of a disk cache, and static methods reach both through a lazily created singleton. Each
 * typed save/get pair builds a string key, often by formatting a type, offset or id onto a fixed
 * prefix, and then calls put or getObject. put fills memory only when keepInMemory is set, and it
 * queues the disk write on a three-thread pool when a disk cache exists. getObjectAs checks memory
 * first, then reads disk on the calling thread, and copies the result back into memory only for
 * keys marked as kept. If the singleton cannot be obtained, these methods return false or null
 * instead of throwing.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.OfflineParamHolder;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;
import com.iflytek.uvoice.http.result.CategoryQryResult;
import com.iflytek.uvoice.http.result.LocationQryResult;
import com.iflytek.uvoice.http.result.ProgQryResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.WorksQryByCategoryResult;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppCache {
    /**
     * Holds at most 10 entries, because the support LruCache counts each entry as size 1 unless
     * sizeOf is overridden. On overflow the least recently used entry is dropped from memory only.
     */
    private final LruCache<String, Object> memoryCache;
    /**
     * Records the keys put with keepInMemory true; only these keys are copied back into
     * memoryCache after a disk read. The set lives in this instance alone, so it starts empty on
     * each process start, and remove does not take keys out of it.
     */
    private final HashSet<String> persistedKeys = new HashSet<String>();
    /**
     * The code treats this as possibly null: put, getObjectAs and remove each check it before use.
     */
    private final DiskCache diskCache;
    /**
     * Set once, either by init or lazily by getInstance; later init calls keep the first instance
     * and ignore their context.
     */
    private static AppCache instance;
    /**
     * Shared: ResultCache uses this pool for its own disk writes, and post runs arbitrary tasks on
     * it, so long-running posted tasks can delay queued cache writes.
     */
    public ExecutorService executor;

    private AppCache(Context context) {
        // With three core threads, up to three writes or posted tasks run at once, and they finish
        // in no fixed order.
        executor = Executors.newScheduledThreadPool(3);
        // The name is the package name plus ".forever", which differs from the name ResultCache
        // opens and wipes on each of its init calls.
        diskCache = DiskCache.openInDir(context, context.getPackageName()
                + ".forever");
        memoryCache = new LruCache<String, Object>(10);
    }

    /**
     * Falls back to the application context when init was never called. A null context raises
     * NullPointerException, which the static helpers catch and turn into false or null.
     */
    public static AppCache getInstance() {
        if (instance == null) {
            // This is the application context, not an activity, so the cache singleton does not
            // hold on to a screen's context.
            Context context = UVoiceApplication.getInstance().getApplicationContext();
            if (context == null) {
                throw new NullPointerException("还没有调用初始化函数,并且无法通过Application初始化");
            } else {
                init(context);
                return instance;
            }
        }
        return instance;
    }

    /**
     * 保存分享配置信息
     */
    public static void saveSharingConfig(App_cfg_sharingResult config,
                                         int type) {
        // The int type is formatted into the key, so type 3 gives "sharingconfig_3" and each share
        // type gets its own entry. A null config writes nothing.
        if (config != null) {
            // Stored with keepInMemory false, like almost every helper here, so each later read of
            // this key goes to disk on the caller's thread.
            AppCache.put(String.format("sharingconfig_%s", type), config, false);
        }
    }

    /**
     * 获取分享配置信息
     */
    public static App_cfg_sharingResult getSharingConfig(int type) {
        Object object = AppCache.getObject(String.format("sharingconfig_%s", type));
        App_cfg_sharingResult result = null;
        // If a value of another class is stored under the key, the method returns null instead of
        // throwing ClassCastException; the same pattern is used by every typed getter below.
        if (object != null && object instanceof App_cfg_sharingResult) {
            result = (App_cfg_sharingResult) object;
        }
        return result;
    }

    /**
     * Only the first call creates the instance. Calling it early means getInstance never needs its
     * application-context fallback.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AppCache(context);
        }
    }

    /**
     * Returns true once the disk write is queued, not when it finishes. Returns false when the
     * singleton or the disk cache is unavailable. With keepInMemory set, the value is already in
     * memory before the return, even if false is then returned because no disk cache exists.
     */
    public static boolean put(final String key, final Serializable value,
                              int duration, boolean keepInMemory) {
        AppCache appCache;
        try {
            appCache = getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (appCache == null) {
            return false;
        }
        // Adding the key to persistedKeys is what lets getObjectAs refill memory from disk after
        // the LRU evicts this entry.
        if (keepInMemory) {
            appCache.memoryCache.put(key, value);
            appCache.persistedKeys.add(key);
        }
        DiskCache cache = appCache.diskCache;
        if (cache != null) {
            CacheWriteTask task = new CacheWriteTask(key, value, duration,
                    cache);
            // The write runs on the pool. A read of the same key issued right after a put with
            // keepInMemory false goes to disk and can run before this task does.
            appCache.executor.execute(task);
            return true;
        }
        return false;
    }

    public static boolean put(final String key, final Serializable value,
                              boolean keepInMemory) {
        // The duration -1 is passed unchanged to DiskCache.putObject, which decides what it means.
        return put(key, value, -1, keepInMemory);
    }

    /**
     * 保存基础配置信息
     */
    public static void saveAppBaseConfig(AppBaseConfigResult config) {
        if (config != null) {
            AppCache.put("app_base_config", config, false);
        }
    }

    /**
     * 获取基础配置信息
     */
    public static AppBaseConfigResult getAppBaseConfig() {
        // The key is fixed, so there is a single base-config entry, and each save replaces it.
        Object object = AppCache.getObject("app_base_config");
        AppBaseConfigResult result = null;
        if (object != null && object instanceof AppBaseConfigResult) {
            result = (AppBaseConfigResult) object;
        }
        return result;
    }

    public static Object getObject(String key) {
        // A null class means no type filter: whatever is cached under the key is returned.
        return getObjectAs(key, null);
    }

    /**
     * With clazz set, only an exact class match counts, so a subclass fails. For example, if
     * memory holds an ArrayList and clazz is List.class, the memory entry is removed and disk is
     * read. The disk result is then returned even if its class also differs, but it is not put
     * back in memory.
     */
    public static Object getObjectAs(String key, Class<?> clazz) {
        Object result = null;
        AppCache appCache;
        try {
            appCache = getInstance();
            if (appCache == null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        LruCache<String, Object> memoryCache = appCache.memoryCache;
        // The LruCache get also marks the entry as most recently used, which protects it from the
        // next eviction.
        Object value = memoryCache.get(key);
        if (value != null) {
            if (clazz == null) {
                return value;
            } else if (value.getClass() == clazz) {
                return value;
            } else {
                // Evicting the mismatched entry lets the disk copy be tried, and stops the same
                // miss from repeating on the next lookup.
                memoryCache.remove(key);
            }
        }
        DiskCache cache = appCache.diskCache;
        if (cache != null) {
            // The elapsed disk-read time, in milliseconds, is logged as a warning on every disk
            // lookup, whether it hits or misses.
            long startLoad = System.currentTimeMillis();
            result = cache.getObject(key);
            // only keys saved with keepInMemory are promoted back to the memory cache
            if (appCache.persistedKeys.contains(key) && result != null) {
                // A disk result of the wrong class is still returned by this method but is not
                // cached in memory.
                if (clazz == null || result.getClass() == clazz) {
                    memoryCache.put(key, result);
                }
            }
            long endLoad = System.currentTimeMillis();
            Log.w("jdoe", "加载数据耗时：" + (endLoad - startLoad) + ", key = " + key);
        }
        return result;
    }

    /**
     * 保存我的作品
     */
    public static void saveMyWorks(
            Qry_user_works_listResult queryMyworksListResult, String offset) {
        // The offset string is part of the key, so each page is stored separately. A null offset
        // formats as the text "null", giving "myworks_result_null".
        if (queryMyworksListResult != null) {
            AppCache.put(String.format("myworks_result_%s", offset),
                    queryMyworksListResult, false);
        }
    }

    public static Qry_user_works_listResult getMyWorks(String offset) {
        // Must use the same prefix as saveMyWorks; a mismatch would turn every read into a miss.
        Object object = AppCache.getObject(String.format("myworks_result_%s",
                offset));
        Qry_user_works_listResult result = null;
        if (object != null && object instanceof Qry_user_works_listResult) {
            result = (Qry_user_works_listResult) object;
        }
        return result;
    }

    public static void saveConsumptionOrders(
            Pay_order_listResult consumptionOrders, String offset) {
        if (consumptionOrders != null) {
            // Pages are keyed by offset; for example, offset "20" gives "consumption_orders_20".
            AppCache.put(String.format("consumption_orders_%s", offset),
                    consumptionOrders, false);
        }
    }

    public static Pay_order_listResult getConsumptionOrders(String offset) {
        Object object = AppCache.getObject(String.format(
                "consumption_orders_%s", offset));
        Pay_order_listResult result = null;
        if (object != null && object instanceof Pay_order_listResult) {
            result = (Pay_order_listResult) object;
        }
        return result;
    }

    public static void saveBgmusicResult(
            Bgmusics_qry_by_categResult bgmusicQryResult, String categoryid) {
        if (bgmusicQryResult != null) {
            // The category id picks the entry, so the music lists for different categories never
            // overwrite each other.
            AppCache.put(String.format("bgmusic_result_%s", categoryid),
                    bgmusicQryResult, false);
        }
    }

    public static Bgmusics_qry_by_categResult getBgmusicResult(String cateogryid) {
        Object object = AppCache.getObject(String.format("bgmusic_result_%s",
                cateogryid));
        Bgmusics_qry_by_categResult result = null;
        if (object != null && object instanceof Bgmusics_qry_by_categResult) {
            result = (Bgmusics_qry_by_categResult) object;
        }
        return result;
    }

    public static void saveVirtualAnchors(SpeakersQryByCategResult virtualAnchors) {
        if (virtualAnchors != null) {
            // A single fixed key, with no category in it; the by-category and by-program variants
            // below use their own prefixes.
            AppCache.put("virtualanchorlist", virtualAnchors, false);
        }
    }

    public static SpeakersQryByCategResult getVirtualAnchors() {
        Object object = AppCache.getObject("virtualanchorlist");
        SpeakersQryByCategResult result = null;
        if (object != null && object instanceof SpeakersQryByCategResult) {
            result = (SpeakersQryByCategResult) object;
        }
        return result;
    }

    public static void saveVirtualAnchorsByCategory(
            SpeakersQryByCategResult virtualAnchors, String categoyid) {
        if (virtualAnchors != null) {
            // The key is "virtualanchorlist_byctg_" plus the id, which keeps it apart from the
            // plain "virtualanchorlist" entry even though the stored type is the same.
            AppCache.put(
                    String.format("virtualanchorlist_byctg_%s", categoyid),
                    virtualAnchors, false);
        }
    }

    public static SpeakersQryByCategResult getVirtualAnchorsByCategory(
            String categoryid) {
        Object object = AppCache.getObject(String.format(
                "virtualanchorlist_byctg_%s", categoryid));
        SpeakersQryByCategResult result = null;
        if (object != null && object instanceof SpeakersQryByCategResult) {
            result = (SpeakersQryByCategResult) object;
        }
        return result;
    }

    public static void saveVirtualAnchorsByProg(
            SpeakersQryByProgResult virtualAnchors, String progid) {
        if (virtualAnchors != null) {
            // Program-keyed anchors use a different result type than the category-keyed ones, and
            // their getter filters on it.
            AppCache.put(String.format("virtualanchorlist_byprog_%s", progid),
                    virtualAnchors, false);
        }
    }

    public static SpeakersQryByProgResult getVirtualAnchorsByProg(String progid) {
        Object object = AppCache.getObject(String.format(
                "virtualanchorlist_byprog_%s", progid));
        SpeakersQryByProgResult result = null;
        if (object != null && object instanceof SpeakersQryByProgResult) {
            result = (SpeakersQryByProgResult) object;
        }
        return result;
    }

    public static void saveRealAnchors(SpeakersQryByCategResult virtualAnchors) {
        if (virtualAnchors != null) {
            // Same result type as saveVirtualAnchors but a different key, so the two lists never
            // overwrite each other.
            AppCache.put("realanchorlist", virtualAnchors, false);
        }
    }

    public static SpeakersQryByCategResult getRealAnchors() {
        Object object = AppCache.getObject("realanchorlist");
        SpeakersQryByCategResult result = null;
        if (object != null && object instanceof SpeakersQryByCategResult) {
            result = (SpeakersQryByCategResult) object;
        }
        return result;
    }

    public static void saveVideoTemplateDetail(
            Video_template_detailResult video_template_detailResult,
            String progid) {
        if (video_template_detailResult != null) {
            // Keyed per program id; a null id is stored under "videodetail_result_null".
            AppCache.put(String.format("videodetail_result_%s", progid),
                    video_template_detailResult, false);
        }
    }

    public static Video_template_detailResult getVideoTemplateDetail(
            String progid) {
        Object object = AppCache.getObject(String.format(
                "videodetail_result_%s", progid));
        Video_template_detailResult result = null;
        if (object != null && object instanceof Video_template_detailResult) {
            result = (Video_template_detailResult) object;
        }
        return result;
    }

    public static void saveBgmusicCategory(
            CategoryQryResult categoryQryResult) {
        if (categoryQryResult != null) {
            // There is one fixed key; clearBgmusicCategory deletes this same entry.
            AppCache.put("bgmusic_category", categoryQryResult, false);
        }
    }

    public static CategoryQryResult getBgmusicCategory() {
        Object object = AppCache.getObject("bgmusic_category");
        CategoryQryResult result = null;
        if (object != null && object instanceof CategoryQryResult) {
            result = (CategoryQryResult) object;
        }
        return result;
    }

    public static void clearBgmusicCategory() {
        // Removes from memory and disk directly on the caller's thread, not through the write
        // pool.
        AppCache.remove("bgmusic_category");
    }

    /**
     * Loads the whole holder (or makes a new one), appends the item and saves the holder again.
     * Duplicates are not checked, so adding the same parameter twice stores it twice.
     */
    public static void addOfflineRequest(OfflineQryParm target) {
        if (target != null) {
            OfflineParamHolder holder = getOfflineRequest();
            if (holder == null) {
                holder = new OfflineParamHolder();
            }
            holder.offlineQueryParams.add(target);
            saveOfflineRequest(holder);
        }
    }

    /**
     * An empty list is never written, so saving an emptied holder leaves any existing entry as it
     * was; removeOfflineRequest clears first for that reason. This is the only helper here that
     * saves with keepInMemory true, so this key is served from memory and refilled from disk.
     */
    public static void saveOfflineRequest(OfflineParamHolder reqs) {
        if (reqs != null && reqs.offlineQueryParams != null) {
            if (!reqs.offlineQueryParams.isEmpty()) {
                AppCache.put("offline_work_request", reqs, true);
            }
        }
    }

    /**
     * Matches on works_id and removes only the first match. Entries with an empty works_id are
     * skipped, and a removeReq with a null works_id never matches, because equals(null) is false.
     */
    public static void removeOfflineRequest(OfflineQryParm removeReq) {
        if (removeReq != null) {
            OfflineParamHolder holder = getOfflineRequest();
            if (holder != null) {
                if (holder.offlineQueryParams.isEmpty()) {
                    return;
                }
                int size = holder.offlineQueryParams.size();
                for (int i = 0; i < size; i++) {
                    OfflineQryParm offReq = holder.offlineQueryParams.get(i);
                    if (StringUtils.isNotEmpty(offReq.works_id)) {
                        if (offReq.works_id.equals(removeReq.works_id)) {
                            // Returning right after the removal keeps the loop from indexing past
                            // the now shorter list with the old size.
                            holder.offlineQueryParams.remove(offReq);
                            // Clearing before saving matters when this was the last entry:
                            // saveOfflineRequest skips empty lists, so without the clear the old
                            // list, still holding the entry, would stay stored.
                            clearOfflineRequest();
                            saveOfflineRequest(holder);
                            return;
                        }
                    }
                }
            }
        }
    }

    public static void clearOfflineRequest() {
        AppCache.remove("offline_work_request");
    }

    public static OfflineParamHolder getOfflineRequest() {
        // Because the key was put with keepInMemory, this read is usually served from memory
        // without touching disk.
        Object object = AppCache.getObject("offline_work_request");
        OfflineParamHolder result = null;
        if (object != null && object instanceof OfflineParamHolder) {
            result = (OfflineParamHolder) object;
        }
        return result;
    }

    public static void saveLocation(LocationQryResult locationQryResult) {
        if (locationQryResult != null) {
            // One fixed key, so only the most recent location result is kept.
            AppCache.put("location_qry", locationQryResult, false);
        }
    }

    public static LocationQryResult getLocation() {
        Object object = AppCache.getObject("location_qry");
        LocationQryResult result = null;
        if (object != null && object instanceof LocationQryResult) {
            result = (LocationQryResult) object;
        }
        return result;
    }

    public static void saveRechargeRecords(
            Recharge_order_listResult rechargeRecordList, String offset) {
        if (rechargeRecordList != null) {
            // Each offset page gets its own key; for example, offset "0" gives
            // "recharge_record_list_0".
            AppCache.put(String.format("recharge_record_list_%s", offset),
                    rechargeRecordList, false);
        }
    }

    public static Recharge_order_listResult getRechargeRecords(String offset) {
        Object object = AppCache.getObject(String.format(
                "recharge_record_list_%s", offset));
        Recharge_order_listResult result = null;
        if (object != null && object instanceof Recharge_order_listResult) {
            result = (Recharge_order_listResult) object;
        }
        return result;
    }

    public static void saveSynthServer(App_cfg_synth_serverResult synthServer) {
        if (synthServer != null) {
            AppCache.put("appsynthserver", synthServer, false);
        }
    }

    public static App_cfg_synth_serverResult getSynthServer() {
        // String.format with no format specifiers returns the text unchanged, which is the same
        // key saveSynthServer writes.
        Object object = AppCache.getObject(String.format("appsynthserver"));
        App_cfg_synth_serverResult result = null;
        if (object != null && object instanceof App_cfg_synth_serverResult) {
            result = (App_cfg_synth_serverResult) object;
        }
        return result;
    }

    public static void saveUserWorks(
            User_works_qry_singleResult userWorksQrySingleResult, String works_id) {
        if (userWorksQrySingleResult != null) {
            // Keyed by works_id, so each single-work result has its own entry.
            AppCache.put(String.format("userworks_result_%s", works_id),
                    userWorksQrySingleResult, false);
        }
    }

    public static User_works_qry_singleResult getUserWorks(String works_id) {
        Object object = AppCache.getObject(String.format(
                "userworks_result_%s", works_id));
        User_works_qry_singleResult result = null;
        if (object != null && object instanceof User_works_qry_singleResult) {
            result = (User_works_qry_singleResult) object;
        }
        return result;
    }

    public static void saveBanners(Banners_qryResult result, int bannertype) {
        if (result != null) {
            // The int banner type becomes part of the key; for example, type 1 gives "banners_1".
            AppCache.put(String.format("banners_%s", bannertype), result, false);
        }
    }

    public static Banners_qryResult getBanners(int bannertype) {
        Banners_qryResult result = null;
        Object object = AppCache.getObject(String.format("banners_%s",
                bannertype));
        if (object != null && object instanceof Banners_qryResult) {
            result = (Banners_qryResult) object;
        }
        return result;
    }

    public static void saveRechargeRecommend(
            Recharge_recommend_listResult result, String offset) {
        if (result != null) {
            // Keyed by offset like the other paged lists, with the prefix
            // "recharge_recommendlist_".
            AppCache.put(String.format("recharge_recommendlist_%s", offset),
                    result, false);
        }
    }

    public static Recharge_recommend_listResult getRechargeRecommend(
            String offset) {
        Object object = AppCache.getObject(String.format(
                "recharge_recommendlist_%s", offset));
        Recharge_recommend_listResult result = null;
        if (object != null && object instanceof Recharge_recommend_listResult) {
            result = (Recharge_recommend_listResult) object;
        }
        return result;
    }

    public static void saveVideoProg(ProgQryResult result) {
        if (result != null) {
            // "video_prog", "recommend_prog" and "textsample_prog" all hold ProgQryResult under
            // separate fixed keys, so saving one does not replace the others.
            AppCache.put("video_prog", result, false);
        }
    }

    public static ProgQryResult getVideoProg() {
        Object object = AppCache.getObject(String.format("video_prog"));
        ProgQryResult result = null;
        if (object != null && object instanceof ProgQryResult) {
            result = (ProgQryResult) object;
        }
        return result;
    }

    public static void saveRecommendProg(ProgQryResult result) {
        if (result != null) {
            AppCache.put("recommend_prog", result, false);
        }
    }

    public static ProgQryResult getRecommendProg() {
        Object object = AppCache.getObject(String.format("recommend_prog"));
        ProgQryResult result = null;
        if (object != null && object instanceof ProgQryResult) {
            result = (ProgQryResult) object;
        }
        return result;
    }

    public static void saveCategoryByProg(CategoryQryByProgResult result,
                                          String pgrogId) {
        if (result != null) {
            // The key is "categoryqry_byprog_" plus the program id; getCategoryByProg builds the
            // same string.
            AppCache.put(String.format("categoryqry_byprog_%s", pgrogId),
                    result, false);
        }
    }

    public static CategoryQryByProgResult getCategoryByProg(String progId) {
        Object object = AppCache.getObject(String.format(
                "categoryqry_byprog_%s", progId));
        CategoryQryByProgResult result = null;
        if (object != null && object instanceof CategoryQryByProgResult) {
            result = (CategoryQryByProgResult) object;
        }
        return result;
    }

    public static void saveSampleByCategory(
            WorksQryByCategoryResult worksQryByCategoryResult, String categoryId) {
        if (worksQryByCategoryResult != null) {
            // This prefix, "sample_categoryresult_", differs from "sample_result_" used by
            // saveSampleByProg, so category and program ids cannot collide.
            AppCache.put(String.format("sample_categoryresult_%s", categoryId),
                    worksQryByCategoryResult, false);
        }
    }

    public static WorksQryByCategoryResult getSampleByCategory(String categoryId) {
        Object object = AppCache.getObject(String.format(
                "sample_categoryresult_%s", categoryId));
        WorksQryByCategoryResult result = null;
        if (object != null && object instanceof WorksQryByCategoryResult) {
            result = (WorksQryByCategoryResult) object;
        }
        return result;
    }

    public static void saveSampleByProg(WorksQryByProgResult worksQryByProgResult,
                                        String progId) {
        if (worksQryByProgResult != null) {
            AppCache.put(String.format("sample_result_%s", progId),
                    worksQryByProgResult, false);
        }
    }

    public static WorksQryByProgResult getSampleByProg(String progId) {
        Object object = AppCache.getObject(String
                .format("sample_result_%s", progId));
        WorksQryByProgResult result = null;
        if (object != null && object instanceof WorksQryByProgResult) {
            result = (WorksQryByProgResult) object;
        }
        return result;
    }

    public static void savePlatformWorks(WorksQryResult worksQryResult,
                                         String progId) {
        if (worksQryResult != null) {
            // getWorks reads back this entry, using the same "works_result_" prefix.
            AppCache.put(String.format("works_result_%s", progId),
                    worksQryResult, false);
        }
    }

    public static WorksQryResult getWorks(String progId) {
        Object object = AppCache.getObject(String
                .format("works_result_%s", progId));
        WorksQryResult result = null;
        if (object != null && object instanceof WorksQryResult) {
            result = (WorksQryResult) object;
        }
        return result;
    }

    public static void saveVideoSamples(
            VideoTemplateListResult videoTemplateListResult, String progId) {
        if (videoTemplateListResult != null) {
            // Keyed by program id; getVideoSamples formats the identical key.
            String key = String.format("video_sample_result_%s", progId);
            AppCache.put(key, videoTemplateListResult, false);
        }
    }

    public static VideoTemplateListResult getVideoSamples(String progId) {
        Object object = AppCache.getObject(String.format(
                "video_sample_result_%s", progId));
        VideoTemplateListResult result = null;
        if (object != null && object instanceof VideoTemplateListResult) {
            result = (VideoTemplateListResult) object;
        }
        return result;
    }

    public static void saveDraft(CreateDraft draft) {
        if (draft != null) {
            // One draft slot: each save replaces the previous draft, and clearDraft deletes it.
            AppCache.put("create_draft", draft, false);
        }
    }

    public static CreateDraft getDraft() {
        Object object = AppCache.getObject("create_draft");
        CreateDraft result = null;
        if (object != null && object instanceof CreateDraft) {
            result = (CreateDraft) object;
        }
        return result;
    }

    public static void clearDraft() {
        AppCache.remove("create_draft");
    }

    public static void saveTextSampleProg(ProgQryResult result) {
        if (result != null) {
            AppCache.put("textsample_prog", result, false);
        }
    }

    public static ProgQryResult getTextSampleProg() {
        Object object = AppCache.getObject(String.format("textsample_prog"));
        ProgQryResult result = null;
        if (object != null && object instanceof ProgQryResult) {
            result = (ProgQryResult) object;
        }
        return result;
    }

    public static void saveVideoWorksList(
            VideoWorksListResult videoWorksListResult, String profId) {
        if (videoWorksListResult != null) {
            // Keyed by the given id with the prefix "video_works_result_".
            AppCache.put(String.format("video_works_result_%s", profId),
                    videoWorksListResult, false);
        }
    }

    public static VideoWorksListResult getVideoWorksList(String profId) {
        Object object = AppCache.getObject(String.format(
                "video_works_result_%s", profId));
        VideoWorksListResult result = null;
        if (object != null && object instanceof VideoWorksListResult) {
            result = (VideoWorksListResult) object;
        }
        return result;
    }

    /**
     * Removes the key from memory and disk. Memory removal happens first, so a concurrent
     * getObjectAs falls through to disk until the disk removal completes. A null or failed
     * singleton makes this a no-op.
     */
    public static void remove(final String key) {
        AppCache appCache;
        try {
            appCache = AppCache.getInstance();
            if (appCache == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        appCache.memoryCache.remove(key);
        if (appCache.diskCache != null)
            appCache.diskCache.remove(key);
    }

    /**
     * Runs any task on the same pool as the cache writes. Returns false only when the singleton
     * cannot be obtained.
     */
    public static boolean post(Runnable r) {
        AppCache appCache;
        try {
            appCache = getInstance();
            if (appCache == null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        appCache.executor.execute(r);
        return true;
    }

    public static void saveVideoWorksDetail(
            VideoWorksDetailResult videoWorksDetailResult, String worksId) {
        if (videoWorksDetailResult != null) {
            // Keyed by works id, separate from "userworks_result_" entries that may use the same
            // id.
            AppCache.put(String.format("videoworksdetail_result_%s", worksId),
                    videoWorksDetailResult, false);
        }
    }

    public static VideoWorksDetailResult getVideoWorksDetail(String worksId) {
        Object object = AppCache.getObject(String.format(
                "videoworksdetail_result_%s", worksId));
        VideoWorksDetailResult result = null;
        if (object != null && object instanceof VideoWorksDetailResult) {
            result = (VideoWorksDetailResult) object;
        }
        return result;
    }

}
