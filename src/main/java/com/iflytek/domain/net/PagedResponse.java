/*
 * Base for paged reply types: paging numbers on top of the envelope, hasMore() and a size() that
 * subclasses define.
 */
package com.iflytek.domain.net;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 分页数据
 */

public abstract class PagedResponse extends BaseResponse {

    public int last_page_number;
    public int next_page_number;
    public int page_number;
    public int page_size;
    public int previous_page_number;
    public int total_count;

    /**
     * Example: page 2 with last page 3 gives true, page 3 of 3 gives false, and both zero give
     * false.
     */
    @JSONField(deserialize = false)
    public boolean hasMore() {
        return this.page_number < this.last_page_number;
    }

    /**
     * An overload rather than an override, so envelope fields are not copied; last_page_number is
     * not copied either.
     */
    @JSONField(deserialize = false)
    public void merge(PagedResponse other) {
        if (other == null) {
            return;
        }
        this.page_number = other.page_number;
        this.next_page_number = other.next_page_number;
        this.previous_page_number = other.previous_page_number;
        this.page_size = other.page_size;
        this.total_count = other.total_count;
    }

    @JSONField(deserialize = false)
    public abstract int size();
}
