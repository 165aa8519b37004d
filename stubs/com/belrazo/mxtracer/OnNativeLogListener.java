// Stand-in for the binder SDK tracer's listener of native log lines.
package com.belrazo.mxtracer;

public interface OnNativeLogListener {
    void onOutputLocalLog(String tag, MXLogLevel level, String log);
}
