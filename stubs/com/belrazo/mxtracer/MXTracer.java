// Stand-in for the binder SDK's native tracer: keeps the log listener and level, and hands each
// native line at or above the level to the listener.
package com.belrazo.mxtracer;

public class MXTracer {
    private static volatile OnNativeLogListener listener;
    private static volatile MXLogLevel level = MXLogLevel.Info;

    public static void setNativeLogListener(OnNativeLogListener nativeLogListener) {
        listener = nativeLogListener;
    }

    public static void setLogLevel(MXLogLevel logLevel) {
        level = logLevel;
    }

    /** Called by the native side (here, the SDK stand-in) for each line it logs. */
    public static void log(String tag, MXLogLevel lineLevel, String line) {
        OnNativeLogListener current = listener;
        if (current != null && lineLevel != MXLogLevel.Off && level != MXLogLevel.Off
                && lineLevel.ordinal() <= level.ordinal()) {
            current.onOutputLocalLog(tag, lineLevel, line);
        }
    }
}
