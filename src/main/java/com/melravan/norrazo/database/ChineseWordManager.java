/*
 * Queues Chinese word lookups through WorkerBase and answers each one through a ResultListener.
 * Every public request packs its arguments into an Object[] in a fixed order and posts it with an
 * action code and the shared Dispatcher. The Dispatcher switches on that code, unpacks the array
 * in the same order, and queries ChineseWordDatabase. It then passes the result and the request id
 * to deliver, along with the task's target. getInstance is meant for the main thread, but a call
 * from another thread is only logged.
 */
package com.melravan.norrazo.database;

import android.os.Looper;

import com.melravan.norrazo.dict.zh.ChineseWordDatabase;
import com.melravan.norrazo.dict.zh.WordBasics;
import com.melravan.norrazo.dict.zh.WordZhQuery.ChineseWord;
import com.melravan.norrazo.dict.zh.WordZhQuery.WordGroup;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.view.WordChineseDetailView;

import java.util.ArrayList;
import java.util.List;

public class ChineseWordManager extends WorkerBase {

    /**
     * The action codes only need to be distinct within this class, because each manager passes its
     * own Dispatcher alongside the code.
     */
    private static final int ACTION_CHINESE_WORD = 1;
    private static final int ACTION_WORD_INFO = 2;
    private static final int ACTION_WORD_DETAILS = 3;

    private static ChineseWordManager instance;

    /**
     * The singleton is created lazily and without locking. The thread check logs an error but does
     * not stop the call.
     */
    public static ChineseWordManager getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.error("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new ChineseWordManager();
        }

        return instance;
    }

    /**
     * One Dispatcher serves every request type that this manager posts.
     */
    private final Dispatcher handler3 = new Dispatcher();

    private ChineseWordManager() {
    }

    // Query Chinese word according the specified word
    // requestId: A read-only description to current query, all queries should have an ID.
    // word: query word
    // listener: a listener to get the results
    public void requestChineseWord(int requestId, String word, long langBits, ResultListener listener) {
        // With no listener there is nobody to receive a result, so the request is dropped silently
        // and nothing is posted.
        if (listener == null) {
            return;
        }

        // The order here must match the unpacking in queryChineseWord. requestId and langBits are
        // boxed to Integer and Long, which is what the (int) and (long) casts there expect.
        Object[] args = new Object[]{requestId, word, langBits};
        post(ACTION_CHINESE_WORD, handler3, args, listener);
    }

    // Request the basic word info according the specified word.
    public void requestWordInfo(int requestId, String word, long langBits, ResultListener listener) {
        if (listener == null) {
            return;
        }

        Object[] args = new Object[]{requestId, word, langBits};
        post(ACTION_WORD_INFO, handler3, args, listener);
    }

    // Request detail entries for the specified word info.
    public void requestWordDetails(int requestId, List<WordGroup> groups, long langBits, ResultListener listener) {
        if (listener == null) {
            return;
        }

        // The groups list itself is placed in the array, not a copy of it.
        Object[] args = new Object[]{requestId, groups, langBits};
        post(ACTION_WORD_DETAILS, handler3, args, listener);
    }

    private class Dispatcher implements TaskHandler {

        @Override
        public void handle(Task task) {
            switch (task.type) {
                case ACTION_CHINESE_WORD:
                    queryChineseWord(task);
                    break;

                case ACTION_WORD_INFO:
                    queryWordInfo(task);
                    break;

                case ACTION_WORD_DETAILS:
                    queryWordDetails(task);
                    break;

                default:
                    // An unknown action is logged and nothing is delivered, so that request's
                    // listener is never called.
                    Logger.error(task.type);
                    break;
            }
        }

        /**
         * Delivers a flat list in which each group contributes a header item of type 2 carrying
         * its title, followed by one type-1 item per word found. For example, group A with words
         * w1 and w2 plus group B with w3 yields [A, w1, w2, B, w3]. An empty groups list delivers
         * an empty list.
         */
        private void queryWordDetails(Task task) {
            Object[] args = (Object[]) task.args;
            int requestId = (int) args[0];

            List<?> obj = (List<?>) args[1];
            // This is an unchecked cast, so the list elements are only checked when the loop reads
            // them as WordGroup.
            List<WordGroup> groups = (List<WordGroup>) obj;
            long langBits = (long) args[2];
            List<WordChineseDetailView.DetailItem> datas = new ArrayList<>();
            for (WordGroup group : groups) {
                WordChineseDetailView.DetailItem data = new WordChineseDetailView.DetailItem(2, group.title);
                datas.add(data);
                List<WordBasics.BasicsWordInfo> words = ChineseWordDatabase.getInstance().queryWords(group.words, langBits);
                for (WordBasics.BasicsWordInfo word : words) {
                    data = new WordChineseDetailView.DetailItem(1, word.word, word.ext);
                    datas.add(data);
                }
            }
            deliver(requestId, task.target, datas);
        }

        private void queryWordInfo(Task task) {
            Object[] args = (Object[]) task.args;
            int requestId = (int) args[0];

            String word = (String) args[1];
            long langBits = (long) args[2];
            ChineseWordDatabase database = ChineseWordDatabase.getInstance();
            // The result is read without a null check, so queryWordInfo must return an object even
            // on a miss, with an id of zero or less.
            ChineseWord result = database.queryWordInfo(word, langBits);

            // If nothing was found, fall back to the queried word.
            if (result.id <= 0) {
                result.word = word;
            }
            deliver(requestId, task.target, result);
        }

        private void queryChineseWord(Task task) {
            Object[] args = (Object[]) task.args;
            int requestId = (int) args[0];

            String word = (String) args[1];
            long langBits = (long) args[2];
            ChineseWordDatabase database = ChineseWordDatabase.getInstance();
            // A miss is likewise expected to return an object whose id is zero or less, never
            // null.
            WordBasics.BasicsWordInfo result = database.queryWord(word, langBits);

            // If nothing was found, fall back to the queried word.
            if (result.id <= 0) {
                result.word = word;
            }
            deliver(requestId, task.target, result);
        }
    }
}
