package com.melravan.norrazo.utils.net;

import java.util.List;

/**
 * Reply of the page-word lookup (LongToucheQueryWordRequest): data.list holds the words found
 * under the touched point of a page image.
 */
public class PageLongClickedResp extends Resp {
    /**
     * This is null when the JSON omits data. Check both data and data.list before reading.
     */
    public WordList data;

    public static class WordList {
        public List<NetWordInfo> list;
    }

    /**
     * One word with its meaning lines (detail, one per line) and its English and American
     * phonetics.
     */
    public static class NetWordInfo {
        public String word;
        public String detail;
        public String evo;
        public String avo;
    }
}
