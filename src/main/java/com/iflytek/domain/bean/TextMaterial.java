/*
 * Extends Material with a text slot whose editable part is substituted into an original sentence.
 * The constructor reads one of two JSON layouts, chosen by the replaceable flag. One layout has
 * string-typed min and max, original and a replaceable array. The other has min_length and
 * max_length, playback attributes, and a resource string containing a placeholder. setDestinate
 * later builds destinate by swapping the first editable part in original for user input, and
 * getInputMax works out how long that input may be from max.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;

public class TextMaterial extends Material {

    public String destinate; //目标文字
    public String original; //原句

    public String[] replaceable; //原句中的可修改部分
    public int gains;
    public float volumn;
    public String anchor;
    public int speed;
    public int begin;
    public int end;
    public String mfloat;
    public int min;
    public int max;

    public String mDesReplaceable;

    public TextMaterial(JSONObject obj, boolean replaceable, String videoTitle) {
        super(obj, replaceable, videoTitle);
        // In this layout min and max arrive as strings parsed by NumberUtils, and every array
        // element is stored through toString.
        if(replaceable){
            if (obj.containsKey("min")) {
                min = NumberUtils.toInt(obj.getString("min"));
            }
            if (obj.containsKey("max")) {
                max = NumberUtils.toInt(obj.getString("max"));
            }
            if (obj.containsKey("original")) {
                original = obj.getString("original");
            }
            if (obj.containsKey("replaceable")) {
                JSONArray replace_arr = obj.getJSONArray("replaceable");
                if (replace_arr != null) {
                    int len = replace_arr.size();
                    this.replaceable = new String[len];
                    for (int i = 0; i < len; i++) {
                        this.replaceable[i] = replace_arr.get(i).toString();
                    }
                }
            }
        }else{
            // In this layout fastjson's typed getters read the lengths and attributes directly,
            // and the editable part is taken from the resource placeholder.
            if(obj.containsKey("min_length")){
                min = obj.getIntValue("min_length");
            }
            if(obj.containsKey("max_length")){
                max = obj.getIntValue("max_length");
            }
            if (obj.containsKey("speed")) {
                speed = obj.getIntValue("speed");
            }
            if (obj.containsKey("anchor")) {
                anchor = obj.getString("anchor");
            }
            if (obj.containsKey("volumn")) {
                volumn = obj.getFloat("volumn");
            }
            if (obj.containsKey("gains")) {
                gains = obj.getIntValue("gains");
            }
            if (obj.containsKey("begin")) {
                begin = obj.getIntValue("begin");
            }
            if (obj.containsKey("end")) {
                end = obj.getIntValue("end");
            }
            if (obj.containsKey("float")) {
                mfloat = obj.getString("float");
            }
            if (obj.containsKey("resource")) {
                // resource holds a "${key:default}" placeholder whose default becomes the editable part
                String resource = obj.getString("resource");
                // Example: "Hi ${name:Tom}!" gives start 3, end 13, match "${name:Tom}", repString
                // "name:Tom", replaceable ["Tom"] and original "Hi Tom!". end is the first "}"
                // anywhere, so a "}" before "${" sets nothing. "name:" splits to one piece and
                // also sets nothing, and "a:b:c" keeps only "b".
                int start = resource.indexOf("${");
                int end = resource.indexOf("}");
                if(start>=0 && end > start){
                    String match = resource.substring(start, end+1);
                    String repString = resource.substring(start+2, end);
                    String[] strs = repString.split(":");
                    if(strs.length > 1){
                        this.replaceable = new String[1];
                        this.replaceable[0] = strs[1];
                        original = resource.replace(match, strs[1]);
                    }
                }
            }
        }
    }

    /**
     * True when mDesReplaceable is non-empty; setDestinate stores its argument there unchanged.
     */
    public boolean hasModify(){
        return StringUtils.isNotEmpty(mDesReplaceable);
    }

    //针对于目标取original
    @JSONField(serialize = false)
    public int getInputMax(){
        // Allows max minus the fixed text around the editable part. Example: max 10, original "Hi
        // Tom!" (7 chars) and replaceable "Tom" (3 chars) give 10 - 7 + 3 = 6. A negative result,
        // or a missing original or editable part, yields 0.
        int result = 0;
        if(replaceable != null && replaceable.length>0 && StringUtils.isNotEmpty(original)){
            result = max - original.length() + replaceable[0].length();
        }
        if(result < 0){
            result = 0;
        }
        return result;
    }

    @JSONField(serialize = false)
    public int getLocalInputMax(){
        // Unlike getInputMax, this treats max as the whole limit and only clamps negatives to 0.
        if(max < 0){
            return 0;
        }
        return max;
    }

    @JSONField(serialize = false)
    public String getShowText(){
        // Returns an empty string rather than null when there is no editable part.
        return (replaceable!=null && replaceable.length>0) ? replaceable[0] : "";
    }

    @JSONField(serialize = false)
    public void setDestinate(String destinate){
        // String.replace swaps every occurrence of replaceable[0], so original "Tom and Tom" with
        // input "Ann" gives "Ann and Ann". Null or empty input clears destinate, while
        // mDesReplaceable keeps exactly what was passed.
        mDesReplaceable = destinate;
        if(StringUtils.isNotEmpty(destinate)){
            if(replaceable!=null && replaceable.length>0 && StringUtils.isNotEmpty(original)){
                this.destinate = original.replace(replaceable[0],destinate);
            }else{
                this.destinate = destinate;
            }
        }else{
            this.destinate = null;
        }
    }
}
