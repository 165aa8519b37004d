/*
 * Lazily creates one shared SDK instance under double-checked locking and, at creation, routes
 * native log output into the app log by level. The native library is loaded in the static
 * initializer, so it is in place before getInstance runs.
 */
package cyvevia;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.util.Log;

public abstract class BinderSdkHolder {
    /**
     * volatile makes the double-checked read see a fully constructed instance.
     */
    private volatile static MxBinderSdk instance = null;
    static {
        System.loadLibrary("mxisdkcore");//加载库文件
    }
    public static MxBinderSdk getInstance() {
        if (instance == null) {
            // The lock is the MxBinderSdk class object, not this holder.
            synchronized (MxBinderSdk.class) {
                if (instance == null) {
                    instance = new MxBinderSdkImpl();

                    // Registered once, only by the thread that creates the instance.
                    MXTracer.setNativeLogListener(new OnNativeLogListener() {
                        @Override
                        public void onOutputLocalLog(String key, MXLogLevel level, String log) {
                            // Info goes to debug; levels other than Info, Warn and Error are
                            // dropped.
                            switch (level) {
                                case Info:
                                    Log.d(key, log);
                                    break;
                                case Warn:
                                    Log.w(key, log);
                                    break;
                                case Error:
                                    Log.e(key, log);
                                    break;
                                default:
                                break;
                            }
                        }
                    });
                }
            }
        }

        return instance;
    }
}
