/*
 * Merges video works across pages and reports whether more remain by comparing the held count with
 * total_count.
 */
package com.iflytek.uvoice.http.result.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.net.PagedResponse;

import java.util.ArrayList;

public class VideoWorksListResult extends PagedResponse {
    /**
     * Starts as an empty list, so size is 0 before any page is added.
     */
    public ArrayList<VideoWorks> workses = new ArrayList<>();


    public int mCurIndex;

    /**
     * The annotation with deserialize = false keeps fastjson from using this method when it builds
     * the object from JSON. size and hasMore carry the same mark.
     */
    @JSONField(deserialize = false)
    public void addList(ArrayList<VideoWorks> workses) {
        if(workses != null && !workses.isEmpty()) {
            if(this.workses == null) {
                this.workses = new ArrayList<>();
            }
            this.workses.addAll(workses);
        }
    }

    @Override
    @JSONField(deserialize = false)
    public int size() {
        return workses != null ? workses.size() : 0;
    }

    @Override
    @JSONField(deserialize = false)
    public boolean hasMore() {
        return size() < total_count;
    }
}
