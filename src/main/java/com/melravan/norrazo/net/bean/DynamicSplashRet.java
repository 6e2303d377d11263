package com.melravan.norrazo.net.bean;

import com.melravan.norrazo.utils.net.Resp;

/**
 * Reply of DynamicSplashRequest: {status, message, data}, data being the splash entry to show.
 */
public class DynamicSplashRet extends Resp {
    private DynamicInfo data;

    public DynamicInfo getData() {
        return data;
    }

    /**
     * One splash entry: its id (the flashId DynamicPVRequest reports), its type (3 shows no
     * channel brand), the address a click opens and the cover image.
     */
    public static class DynamicInfo {
        /**
         * Ints stay 0 and strings stay null unless set, so url and image may be null.
         */
        private int id;
        private int type;
        private String url;
        private String image;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }
}
