/*
 * Queues example-sentence lookups for a word through WorkerBase. requestSentence packs the request
 * id, word and langBits and posts them with the single action code. The Dispatcher unpacks them in
 * that order, queries SentenceDictionary and delivers its result to the listener under the same
 * request id.
 */
package com.melravan.norrazo.database;

import android.os.Looper;

import com.melravan.norrazo.dictionary.sentence.SentenceDictionary;
import com.melravan.norrazo.dictionary.sentence.SentenceQuery;
import com.melravan.norrazo.utils.Logger;

public class SentenceManager extends WorkerBase {

    private static final int ACTION_SENTENCE = 1;

    private static SentenceManager instance;

    /**
     * The singleton is created lazily without locking. A call from another thread is logged but
     * still returns the instance.
     */
    public static SentenceManager getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.error("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new SentenceManager();
        }

        return instance;
    }

    private final Dispatcher handler = new Dispatcher();

    private SentenceManager() {
    }

    /**
     * A null listener drops the request silently, and nothing is posted.
     */
    public void requestSentence(int requestId, String word, long langBits, ResultListener listener) {
        if (listener != null) {
            Object[] args = new Object[]{requestId, word, langBits};
            post(ACTION_SENTENCE, handler, args, listener);
        }
    }

    private class Dispatcher implements TaskHandler {

        @Override
        public void handle(Task task) {
            switch (task.type) {
                case ACTION_SENTENCE:
                    querySentence(task);
                    break;

                default:
                    // Any other action code is logged and no result is delivered.
                    Logger.error(task.type);
                    break;
            }
        }

        /**
         * The dictionary's result is delivered as returned, including a null if the query yields
         * one.
         */
        private void querySentence(Task task) {
            Object[] args = (Object[]) task.args;
            int requestId = (int) args[0];

            String word = (String) args[1];
            long langBits = (long) args[2];

            SentenceDictionary dictionary = SentenceDictionary.getInstance();
            SentenceQuery.SentenceResult result = dictionary.queryWord(word, langBits);
            deliver(requestId, task.target, result);
        }
    }
}
