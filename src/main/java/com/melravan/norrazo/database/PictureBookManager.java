/*
 * Queues picture-book queries through WorkerBase and answers each one through a ResultListener.
 * Each request packs its arguments into an Object[] and posts it with an action code and the
 * shared Dispatcher. The Dispatcher unpacks the array in the same order and opens the
 * PictureBookDatabase for the named book. It then delivers pages, a single page, a phrase list, or
 * whether an audio file was exported.
 */
package com.melravan.norrazo.database;

import android.os.Looper;
import android.text.TextUtils;

import com.melravan.norrazo.activity.PictureBookActivity;
import com.melravan.norrazo.picturebook.db.PageTable.PageItem;
import com.melravan.norrazo.picturebook.db.PictureBookDatabase;
import com.melravan.norrazo.picturebook.db.SentenceTable.SentenceRecord;
import com.melravan.norrazo.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PictureBookManager extends WorkerBase {

    private static final int ACTION_SENTENCE_LIST = 1;
    private static final int ACTION_SENTENCE = 2;
    private static final int ACTION_PHRASE_LIST = 3;
    private static final int ACTION_CONTAINS = 4;

    private static PictureBookManager instance;

    /**
     * The singleton is created lazily without locking. A call from another thread is only logged.
     */
    public static PictureBookManager getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.error("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new PictureBookManager();
        }

        return instance;
    }

    private final Dispatcher handler2 = new Dispatcher();

    private PictureBookManager() {
    }

    /**
     * Unlike the other request methods, this one logs a warning when the listener is null before
     * dropping the request.
     */
    public void requestContains(int requestId, String bookName, String audioFile, ResultListener listener){
        if (listener == null) {
            Logger.warn();
            return;
        }

        Object[] args = new Object[]{requestId, bookName, audioFile};
        post(ACTION_CONTAINS, handler2, args, listener);
    }

    public void requestPhrases(int requestId, String bookName, long langBits, ResultListener listener) {
        if (listener == null) {
            return;
        }

        Object[] args = new Object[]{requestId, bookName, langBits};
        post(ACTION_PHRASE_LIST, handler2, args, listener);
    }

    public void requestSentences(int requestId, String bookName, long langBits, ResultListener listener) {
        if (listener == null) {
            return;
        }

        Object[] args = new Object[]{requestId, bookName, langBits};
        post(ACTION_SENTENCE_LIST, handler2, args, listener);
    }

    /**
     * This array has four entries, so langBits sits at index 3 rather than 2.
     */
    public void requestSentence(int requestId, String bookName, int pageId, long langBits, ResultListener listener) {
        if (listener == null) {
            return;
        }

        Object[] args = new Object[]{requestId, bookName, pageId, langBits};
        post(ACTION_SENTENCE, handler2, args, listener);
    }

    private class Dispatcher implements TaskHandler {

        @Override
        public void handle(Task task) {
            switch (task.type) {
                case ACTION_SENTENCE_LIST:
                    querySentences(task);
                    break;

                case ACTION_SENTENCE:
                    querySentence(task);
                    break;

                case ACTION_PHRASE_LIST:
                    queryPhrases(task);
                    break;

                case ACTION_CONTAINS:
                    queryContains(task);
                    break;

                default:
                    Logger.error(task.type);
                    break;
            }
        }

        private void queryContains(Task task){
            Object[] args = (Object[]) task.args;
            int requestId = (int) args[0];

            String bookName = (String) args[1];
            String audioFile = (String) args[2];
            // When the book name or the audio file name is empty, nothing is delivered and the
            // listener is never called.
            if(!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(audioFile)){
                PictureBookDatabase database = PictureBookDatabase.getInstance(bookName);
                // The delivered boolean is exportAudio's own result for that file.
                boolean contains = database.exportAudio(audioFile);
                deliver(requestId, task.target, contains);
            }
        }

        private void queryPhrases(Task task) {
            Object[] args = (Object[]) task.args;
            int requestId = (int) args[0];

            String bookName = (String) args[1];
            long langBits = (long) args[2];
            PictureBookDatabase database = PictureBookDatabase.getInstance(bookName);
            List<SentenceRecord> phrases = database.getSentences(langBits);
            // These values start at page 0 and index -1, so the first change of page id gives
            // index 0. For example, page ids [3, 3, 5] give page indexes 0, 0, 1 and positions 0,
            // 1, 2 from datas.size(). A leading record whose page id is 0 keeps index -1.
            // Interleaved ids such as [3, 5, 3] give 0, 1, 2, so the database's order decides the
            // result.
            int lastPage = 0;
            int pageIndex = -1;
            List<PictureBookActivity.PageItem> datas = new ArrayList<>();
            // The page index advances each time the page id of a record changes.
            for(SentenceRecord rec : phrases){
                if(rec.pageId != lastPage){
                    pageIndex++;
                    lastPage = rec.pageId;
                }
                datas.add(new PictureBookActivity.PageItem(rec, pageIndex, datas.size()));
            }
            deliver(requestId, task.target, datas);
        }

        private void querySentence(Task task) {
            Object[] args = (Object[]) task.args;
            int requestId = (int) args[0];

            String bookName = (String) args[1];
            int pageId = (int) args[2];
            long langBits = (long) args[3];
            PictureBookDatabase database = PictureBookDatabase.getInstance(bookName);
            // Fetches one page by its id, whereas querySentences fetches every page of the book.
            PageItem dict = database.getPage(pageId, langBits);
            deliver(requestId, task.target, dict);
        }

        private void querySentences(Task task) {
            Object[] args = (Object[]) task.args;
            int requestId = (int) args[0];

            String bookName = (String) args[1];
            long langBits = (long) args[2];
            PictureBookDatabase database = PictureBookDatabase.getInstance(bookName);
            List<PageItem> dicts = database.getPages(langBits);
            deliver(requestId, task.target, dicts);
        }
    }
}
