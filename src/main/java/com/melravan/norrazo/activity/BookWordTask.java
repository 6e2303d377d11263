package com.melravan.norrazo.activity;

/**
 * Holds the worker thread that BookWordRunnable starts.
 */
class BookWordTask {

    /**
     * Stays null until a thread is assigned.
     */
    Thread worker;
}
