/*
 * Static logging facade with integer levels: 200 error, 300 warn, 400 info, 500 debug and 600
 * verbose. A message passes when its level is at most logLevel. Passing output goes to the
 * installed Logger if there is one, otherwise to android.util.Log. The varargs overloads fill {}
 * placeholders through slf4j's MessageFormatter first. setLogger also forwards native MXTracer
 * output to the same logger, and setLogLevel sets MXTracer's own threshold from the Java level.
 */
package com.belrazo.util;

import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

import logging.Logger;

public class Log {
    /**
     * With the default 400, i, w and e pass while d (500) and v (600) are dropped. A level of 100
     * drops every call, since each call uses at least 200.
     */
    private static int logLevel = 400;
    /**
     * When null, output goes to android.util.Log.
     */
    private static Logger logger = null;

    public static void v(String tag, String msg) {
        logWithThrowable(600, tag, msg, null);
    }

    /**
     * Java prefers this overload over varargs when the third argument is a Throwable, so the
     * format string is logged as is, with any {} left unfilled.
     */
    public static void v(String tag,
                         String format,
                         Throwable t) {
        logWithThrowable(600, tag, format, t);
    }

    /**
     * Example: v(tag, "a={}, b={}", 1, 2) logs "a=1, b=2" when verbose is enabled.
     */
    public static void v(String tag,
                         String format,
                         Object... argArray) {
        logFormatted(600, tag, format, argArray);
    }

    public static void d(String tag,
                         String msg) {
        logWithThrowable(500, tag, msg, null);
    }

    public static void d(String tag,
                         String format,
                         Throwable t) {
        logWithThrowable(500, tag, format, t);
    }

    public static void d(String tag,
                         String format,
                         Object... argArray) {
        logFormatted(500, tag, format, argArray);
    }

    public static void i(String tag,
                         String msg) {
        logWithThrowable(400, tag, msg, null);
    }

    public static void i(String tag,
                         String format,
                         Throwable t) {
        logWithThrowable(400, tag, format, t);
    }

    public static void i(String tag,
                         String format,
                         Object... argArray) {
        logFormatted(400, tag, format, argArray);
    }

    public static void w(String tag,
                         String msg) {
        logWithThrowable(300, tag, msg, null);
    }

    public static void w(String tag,
                         String format,
                         Throwable t) {
        logWithThrowable(300, tag, format, t);
    }

    public static void w(String tag,
                         String format,
                         Object... argArray) {
        logFormatted(300, tag, format, argArray);
    }

    public static void e(String tag,
                         String msg) {
        logWithThrowable(200, tag, msg, null);
    }

    public static void e(String tag,
                         String format,
                         Throwable t) {
        logWithThrowable(200, tag, format, t);
    }

    public static void e(String tag,
                         String format,
                         Object... argArray) {
        logFormatted(200, tag, format, argArray);
    }

    /**
     * 设置用于输出本端日志的各个level的代理类
     *
     * @param logger 代理类
     */
    public static void setLogger(final Logger logger) {
        // A new native listener is installed on each non-null call. It reads Log.logger when each
        // message arrives, not this parameter.
        Log.logger = logger;

        if (logger != null) {
            MXTracer.setNativeLogListener(new OnNativeLogListener() {
                @Override
                public void onOutputLocalLog(String tag,
                                             MXLogLevel level,
                                             String msg) {
                    // Native levels other than Error, Warn and Info are dropped, and so is
                    // everything once setLoggerForUnitTest has removed the logger.
                    if (Log.logger == null) {
                        return;
                    }
                    // Native messages skip isLoggable; their filtering comes only from the
                    // MXTracer level set in setLogLevel.
                    switch (level) {
                        case Error:
                            Log.logger.e(tag, msg);
                            break;
                        case Warn:
                            Log.logger.w(tag, msg);
                            break;
                        case Info:
                            Log.logger.d(tag, msg); //Native Info 对应 Java Debug
                            break;
                    }
                }
            });
        } else {
            // A null logger detaches native forwarding entirely, unlike setLoggerForUnitTest.
            MXTracer.setNativeLogListener(null);
        }
    }

    /**
     * set java logger for unit test case.
     */
    public static void setLoggerForUnitTest(final Logger logger) {
        // Leaves the native listener alone: an earlier listener forwards to this logger, or drops
        // messages if it is null.
        Log.logger = logger;
    }

    /**
     * 设置日志级别
     */
    public static void setLogLevel(int logLevel) {
        // The Java threshold is stored as given. 100 maps to Off, 200 to Error, 300 and 400 to
        // Warn, and 500 to Info. Any other value, such as 600, leaves MXTracer's level unchanged.
        Log.logLevel = logLevel;

        switch (logLevel) {
            case 100:
                MXTracer.setLogLevel(MXLogLevel.Off);
                break;
            case 200:
                MXTracer.setLogLevel(MXLogLevel.Error);
                break;
            case 300:
            case 400:
                MXTracer.setLogLevel(MXLogLevel.Warn);
                break;
            case 500:
                MXTracer.setLogLevel(MXLogLevel.Info);
                break;
        }
    }

    /**
     * 查询当前是否能log指定级别的信息
     */
    public static boolean isLoggable(int level) {
        // Lower numbers are more severe. Example: level 500 against logLevel 400 gives false.
        return level <= logLevel;
    }

    private static void logFormatted(int level,
                                     String tag,
                                     String format,
                                     Object... argArray) {
        // The level is checked before formatting, so dropped messages never pay for building the
        // string.
        if (isLoggable(level)) {
            FormattingTuple ft = MessageFormatter.arrayFormat(format, argArray);
            // ft.getThrowable() is a Throwable the formatter took from the arguments, or null.
            logWithThrowable(level, tag, ft.getMessage(), ft.getThrowable());
        }
    }

    private static void logWithThrowable(int level,
                                         String tag,
                                         String msg,
                                         Throwable t) {
        if (isLoggable(level)) {
            if (null == logger) {
                // Only the five known levels produce output; any other value falls through
                // silently.
                switch (level) {
                    case 600:
                        if (null == t) {
                            android.util.Log.v(tag, msg);
                        } else {
                            android.util.Log.v(tag, msg, t);
                        }
                        break;
                    case 500:
                        if (null == t) {
                            android.util.Log.d(tag, msg);
                        } else {
                            android.util.Log.d(tag, msg, t);
                        }
                        break;
                    case 400:
                        if (null == t) {
                            android.util.Log.i(tag, msg);
                        } else {
                            android.util.Log.i(tag, msg, t);
                        }
                        break;
                    case 300:
                        if (null == t) {
                            android.util.Log.w(tag, msg);
                        } else {
                            android.util.Log.w(tag, msg, t);
                        }
                        break;
                    case 200:
                        if (null == t) {
                            android.util.Log.e(tag, msg);
                        } else {
                            android.util.Log.e(tag, msg, t);
                        }
                        break;
                }
            } else {
                // This mirrors the android.util.Log mapping, but sends each message to the
                // installed logger.
                switch (level) {
                    case 600:
                        if (null == t) {
                            logger.v(tag, msg);
                        } else {
                            logger.v(tag, msg, t);
                        }
                        break;
                    case 500:
                        if (null == t) {
                            logger.d(tag, msg);
                        } else {
                            logger.d(tag, msg, t);
                        }
                        break;
                    case 400:
                        if (null == t) {
                            logger.i(tag, msg);
                        } else {
                            logger.i(tag, msg, t);
                        }
                        break;
                    case 300:
                        if (null == t) {
                            logger.w(tag, msg);
                        } else {
                            logger.w(tag, msg, t);
                        }
                        break;
                    case 200:
                        if (null == t) {
                            logger.e(tag, msg);
                        } else {
                            logger.e(tag, msg, t);
                        }
                        break;
                }
            }
        }
    }
}
