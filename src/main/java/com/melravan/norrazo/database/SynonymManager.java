/*
 * Queues synonym lookups for a word through WorkerBase. requestSynonym packs the request id, word
 * and langBits and posts them with the single action code. The Dispatcher unpacks them in that
 * order, queries SynonymDictionary and delivers the resulting word entry to the listener under the
 * same request id.
 */
package com.melravan.norrazo.database;

import android.os.Looper;

import com.melravan.norrazo.dictionary.synonym.SynonymDictionary;
import com.melravan.norrazo.dictionary.synonym.SynonymQuery;
import com.melravan.norrazo.utils.Logger;

public class SynonymManager extends WorkerBase {

    /**
     * This is the only action this manager posts, so it is the only case the Dispatcher handles.
     */
    private static final int ACTION_SYNONYM = 1;
    private static SynonymManager instance;

    /**
     * The thread check only logs, and creation has no locking, so the main-thread rule is not
     * enforced here.
     */
    public static SynonymManager getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.error("This can only call by UI Thread!");
        }

        // We should return singleton to user, so it is lazy create.
        if (instance == null) {
            instance = new SynonymManager();
        }

        return instance;
    }

    private final Dispatcher handler = new Dispatcher();

    private SynonymManager() {
    }

    /**
     * A null listener drops the request silently, and nothing is posted.
     */
    public void requestSynonym(int requestId, String word, long langBits, ResultListener listener) {
        if (listener != null) {
            Object[] args = new Object[]{requestId, word, langBits};
            post(ACTION_SYNONYM, handler, args, listener);
        }
    }

    private class Dispatcher implements TaskHandler {

        @Override
        public void handle(Task task) {
            switch (task.type) {
                case ACTION_SYNONYM:
                    querySynonym(task);
                    break;

                default:
                    // Unknown action codes are logged and produce no callback.
                    Logger.error(task.type);
                    break;
            }
        }

        /**
         * Indexes 0 to 2 must match the order used in requestSynonym, or the casts will fail.
         */
        private void querySynonym(Task task) {
            Object[] args = (Object[]) task.args;
            int requestId = (int) args[0];

            String word = (String) args[1];
            long langBits = (long) args[2];

            SynonymDictionary dictionary = SynonymDictionary.getInstance();
            SynonymQuery.WordEntry entry = dictionary.queryWord(word, langBits);
            deliver(requestId, task.target, entry);
        }
    }
}
