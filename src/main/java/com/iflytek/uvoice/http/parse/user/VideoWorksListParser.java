/*
 * Builds a VideoWorksListResult by handing the whole response content and the result class to the
 * inherited parseToBean.
 */
package com.iflytek.uvoice.http.parse.user;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.PageInfoParser;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

import java.io.IOException;

public class VideoWorksListParser extends PageInfoParser {
    @Override
    public BaseResponse parseString(String content) throws IOException {
        VideoWorksListResult result;
        // If the result class cannot be instantiated or accessed, a freshly constructed
        // VideoWorksListResult is returned instead, so callers still get a non-null result.
        try {
            result = (VideoWorksListResult) parseToBean(content, VideoWorksListResult.class);
        } catch (IllegalAccessException | InstantiationException ex) {
            result = new VideoWorksListResult();
        }
        return result;
    }
}
