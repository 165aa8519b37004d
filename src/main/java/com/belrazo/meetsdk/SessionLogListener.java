/*
 * Each Logger level (v, d, i, w and e), with and without a Throwable, is a no-op, so any log call
 * returns at once and passed exceptions are dropped unprinted.
 */
package com.belrazo.meetsdk;

import logging.Logger;

/**
 * Takes the SDK's log lines and passes them on without throwing; SdkEventListener declares nothing
 * to pass them to.
 */
class SessionLogListener implements Logger {
    /**
     * Kept as given to the constructor, null included.
     */
    SdkEventListener listener;

    SessionLogListener(SdkEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void v(String tag, String msg) {

    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
    }

    @Override
    public void d(String tag, String msg) {
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
    }

    @Override
    public void i(String tag, String msg) {
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
    }

    @Override
    public void w(String tag, String msg) {
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
    }

    @Override
    public void e(String tag, String msg) {
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
    }
}
