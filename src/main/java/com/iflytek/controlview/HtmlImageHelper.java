/*
 * Builds single-image Spanned text by putting a drawable resource id in an HTML img tag and
 * letting Html.fromHtml resolve it through an ImageGetter. The load methods store the caller's
 * Context in the shared singleton field before parsing. SizedImageGetter reads that field while
 * fromHtml runs, loads the drawable and sizes it in dp converted to pixels. The tag icon methods
 * are shortcuts that only pick a resource id, and most of them use the 26 by 16 dp size.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;

public class HtmlImageHelper {
    private Context context;

    private static HtmlImageHelper instance = null;

    /**
     * Lazily creates one shared instance on the first call, without synchronization, so every
     * caller shares the stored context field.
     */
    public static HtmlImageHelper getInstance() {
        if (instance == null) {
            instance = new HtmlImageHelper();
        }

        return instance;
    }

    public Spanned getFreeIcon(Context context) {
        return loadSizedImageSpan(context, ResourceIds.Drawable2.ringtype_free1, 26, 16);
    }

    /**
     * 加载一个图片
     */
    public Spanned loadImageSpan(Context context, int drawableId) {
        // This must be set before fromHtml, because the getter reads it synchronously while the
        // tag is parsed.
        this.context = context;
        // The id is written as the img src string and parsed back to an int in the getter, and the
        // size is fixed at 26 by 16 dp whatever the drawable's own size.
        return Html.fromHtml("<img src='" + drawableId + "' align = 'center'/>",
                new SizedImageGetter(26, 16), null);
    }

    public Spanned loadSizedImageSpan(Context context, int drawableId, int widthBd, int heightBd) {
        // Returns null instead of parsing, so getFreeIcon also returns null for a null context.
        if (context == null) {
            return null;
        }
        this.context = context;
        return Html.fromHtml("<img src='" + drawableId + "' align = 'center'/>",
                new SizedImageGetter(widthBd, heightBd), null);
    }

    /**
     * 获取彩铃标签
     */
    public Spanned getColorRingIcon(Context context) {
        return loadImageSpan(context, ResourceIds.Drawable2.ring_colorring);
    }

    /**
     * 获取新标签
     */
    public Spanned getNewIcon(Context context) {
        return loadImageSpan(context, ResourceIds.Drawable2.ringtype_new);
    }

    /**
     * 获取热门标签
     */
    public Spanned getHotIcon(Context context) {
        return loadImageSpan(context, ResourceIds.Drawable2.ringtype_hot);
    }

    /**
     * 获取短信彩铃标签
     */
    public Spanned getSmsIcon(Context context) {
        return loadImageSpan(context, ResourceIds.Drawable2.icon_sms);
    }

    ImageGetter imageGetter = new ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            int drawableId = 0;
            try {
                drawableId = Integer.parseInt(source);
            } catch (Exception e) {
            }
            if (drawableId > 0) {
                d = context.getResources().getDrawable(drawableId);
                int h = d.getIntrinsicHeight();
                d.setBounds(0, 0, d.getIntrinsicWidth(), h);
            }
            return d;
        }

    };

    private class SizedImageGetter implements ImageGetter {

        private int width;
        private int height;

        public SizedImageGetter(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            if (context == null) {
                return null;
            }
            int drawableId = 0;
            try {
                // A source that is not an integer leaves the id at 0, so no drawable is loaded and
                // the getter returns null.
                drawableId = Integer.parseInt(source);
            } catch (Exception e) {
            }
            if (drawableId > 0) {
                d = context.getResources().getDrawable(drawableId);
                // Bounds are in pixels: at density 2.0, a 26 by 16 dp request becomes 52 by 32
                // pixels.
                int h = DisplayUtil.dpToPx(height, context);
                d.setBounds(0, 0, DisplayUtil.dpToPx(width, context), h);
            }
            return d;
        }

    }
}
