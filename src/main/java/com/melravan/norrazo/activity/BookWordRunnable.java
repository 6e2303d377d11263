/*
 * Runnable that, when run, calls start() on the worker held by the given BookWordTask.
 */
package com.melravan.norrazo.activity;

class BookWordRunnable implements Runnable {
    final BookWordTask task;

    BookWordRunnable(BookWordTask bookWordTask) {
        this.task = bookWordTask;
    }

    @Override
    public void run() {
        this.task.worker.start();
    }
}
