package com.belrazo.meetsdk;

import logging.LogSink;

/**
 * The constructor ignores its argument, so listener stays null.
 */
class SessionLogListener implements LogSink {
    SdkEventListener listener;

    SessionLogListener(SdkEventListener listener) {
    }

    @Override
    public void v(String tag, String msg) {

    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
    }

    /**
     * The two-argument d, i, w and e throw NullPointerException. The overloads that take a
     * Throwable, and both v forms, do nothing.
     */
    @Override
    public void d(String tag, String msg) {
        throw null;
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
    }

    @Override
    public void i(String tag, String msg) {
        throw null;
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
    }

    @Override
    public void w(String tag, String msg) {
        throw null;
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
    }

    @Override
    public void e(String tag, String msg) {
        throw null;
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
    }
}
