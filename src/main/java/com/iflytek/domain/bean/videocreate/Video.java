/*
 * Describes a video template's layers and an optional mask. parserVideo() derives each layer's mId
 * by dropping the first two characters and the last one of its resource, so a "${logo}" resource
 * yields "logo". Null layers and layers with empty resources are skipped.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class Video  implements Serializable {

    public List<Layer> layers;
    private Mask mask;

    public Mask getMask() {
        return mask;
    }

    public int layerSize() {
        return layers != null ? layers.size() : 0;
    }

    public void parserVideo(){
        if (layerSize() > 0) {
            for (Layer layer : layers) {
                if (null != layer && StringUtils.isNotEmpty(layer.resource)) {
                    layer.mId = layer.resource.substring (2, layer.resource.length() - 1);
                }
            }
        }
    }

    public void setMask(Mask mask) {
        this.mask = mask;
    }

    public static class Layer implements Serializable{
        public String data;
        public String type;
        public String mask;
        public String resource;
        public String defaultimage;
        /**
         * mId is filled only by parserVideo() and is left out when the layer is written to JSON.
         */
        @JSONField (serialize = false)
        public String mId;
    }

    public static class Mask implements Serializable{

        private String resource;
        private String id;

        public String getId() {
            return id;
        }

        public String getResource() {
            return resource;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }
    }
}
