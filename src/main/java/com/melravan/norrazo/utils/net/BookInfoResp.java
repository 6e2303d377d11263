package com.melravan.norrazo.utils.net;

import java.util.List;

/**
 * Response body of the book query: data lists the server's book packages, each with its size and
 * its package and support versions.
 */
public class BookInfoResp extends Resp {

    /**
     * This is null when the JSON has no data field.
     */
    private List<BookInfo> data;

    public List<BookInfo> getData() {
        return data;
    }

    /**
     * Fields left out of the JSON stay 0.
     */
    public static class BookInfo {
        /**
         * Gson sets these fields by reflection, so their names must match the JSON keys.
         */
        int bookId;
        long size;
        int version;
        int supportVersion;

        public int getBookId() {
            return bookId;
        }

        public long getSize() {
            return size;
        }

        public int getVersion() {
            return version;
        }

        public int getSupportVersion() {
            return supportVersion;
        }
    }
}
