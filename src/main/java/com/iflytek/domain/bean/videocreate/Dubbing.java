/*
 * Holds a dubbing track description: background music and voice file names, a version, a duration
 * and a list of timed clips whose text resources may carry a placeholder. parser() has to run
 * first: it extracts each clip's id and default text from a "${id:text}" marker and drops clips
 * that yield no id. After that, setResource() on a clip falls back to that default, hasModify()
 * compares current resources against it, and setAdelay() builds an adelay filter fragment per
 * clip. setBgmPath and setVoicePath prefix a directory onto the stored file names, so the names
 * must be set before them.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class Dubbing implements Serializable {

    private String bgm;
    private String voice;
    private String version;
    private int    duration;
    public List<Dubbing.Clip> clips;

    public String mBgmPath;
    public String mVoicePath;

    /**
     * Treats a null clip list as empty, so callers can loop over it without null checks.
     */
    public int clipSize() {
        return clips != null ? clips.size() : 0;
    }

    public String getBgm() {
        return bgm;
    }
    /**
     * Returns null rather than throwing for an index outside 0..clipSize()-1.
     */
    public Clip getClip(int index) {
        if (index >= 0 && index < clipSize()) {
            return (clips.get(index));
        }
        return null;
    }

    public int getDuration() {
        return duration;
    }

    public String getVersion() {
        return version;
    }

    public String getVoice() {
        return voice;
    }

    /**
     * Returns true as soon as one clip has a non-empty resource that differs from its mOriginal;
     * clips with empty resources count as unmodified, while a clip whose mOriginal is still null
     * counts as modified whenever its resource is non-empty.
     */
    public boolean hasModify() {
        if (clipSize() > 0) {
            for (Clip clip : clips) {
                if (StringUtils.isNotEmpty(clip.resource) && !clip.resource.equals(clip.mOriginal)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first "${" and the first "}" are used. Example: resource "Hi ${n1:Tom}!" gives
     * start 3 and end 11, so all is "${n1:Tom}", values are "n1" and "Tom", mId becomes "n1" and
     * mOriginal becomes "Hi Tom!".
     */
    public void parser() {
        if (this.clipSize() > 0) {
            for (int i = 0; i < clips.size(); i++) {
                Clip clip = clips.get(i);
                if (StringUtils.isNotEmpty(clip.resource)) {
                    int start = clip.resource.indexOf ("${");
                    int end   = clip.resource.indexOf ("}");
                    if (start >= 0 && end > start) {
                        String all = clip.resource.substring (start, end + 1);
                        String detail = clip.resource.substring (start + 2, end);
                        String[] values = detail.split (":");
                        if (values.length > 1) {
                            clip.mId = values[0];
                            clip.mOriginal = clip.resource.replace (all, values[1]);
                        }
                    }
                }
                // Clips with no marker, or with a marker lacking ':', have no id and are removed;
                // the i-- keeps the loop on the element that shifted into the removed slot.
                if (StringUtils.isEmpty(clip.mId)) {
                    clips.remove(i);
                    i--;
                }
            }
        }
    }

    public void setBgm(String bgm) {
        this.bgm = bgm;
    }

    /**
     * Plain concatenation with no separator inserted, so path needs its own trailing separator,
     * and bgm must already be set.
     */
    public void setBgmPath(String path) {
        this.mBgmPath = path + this.bgm;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setVoicePath(String path) {
        this.mVoicePath = path + this.voice;
    }

    public static class Clip implements Serializable{
        public int begin;
        public int end;
        public int speed;
        public int gains;
        public double volumn;
        public String type;
        public String resource;
        public String anchor;
        public String mId;
        public String mOriginal;

        public String adelay;
        public String tmpIndex;

        public String mFilePath;
        /**
         * The JSON key "float" is a Java keyword, so it is mapped onto floatX through this
         * annotation and the getFloat/setFloat pair.
         */
        @JSONField(name = "float")
        private String floatX;

        public void setFloat(String floatX) {
            this.floatX = floatX;
        }

        public String getFloat() {
            return this.floatX;
        }

        /**
         * Example: index 2 with begin 500 gives tmpIndex "[a2]" and adelay "[2:a]adelay=500[a2];".
         * A begin of zero or below is raised to 1 first, and that change to begin stays on the
         * clip.
         */
        public void setAdelay(int index) {
            this.tmpIndex = "[a" + index + "]";
            if (begin <= 0) {
                begin = 1;
            }
            adelay = "[" + index + ":a]adelay=" + begin + tmpIndex + ";";
        }

        /**
         * An empty or null value restores the default text captured by parser(), so passing an
         * empty string resets the clip.
         */
        public void setResource(String resource) {
            if (StringUtils.isNotEmpty(resource)) {
                this.resource = resource;
            } else {
                this.resource = mOriginal;
            }
        }
    }
}
