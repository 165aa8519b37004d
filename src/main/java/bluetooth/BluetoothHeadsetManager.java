/*
 * Watches the Bluetooth headset profile and SCO audio state and reports both through
 * HeadsetListener and ScoListener. start asks the adapter for a headset profile proxy; when the
 * proxy arrives, profileListener registers the connection-state receiver once and reports a
 * headset that is already connected. The SCO receiver is registered in start only when a
 * ScoListener was given. stop unregisters both receivers and closes the proxy, with the registered
 * flags keeping each unregister matched to a register. Without the BLUETOOTH permission at
 * construction, the adapter is null and start and stop do nothing but reset scoState.
 */
package bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.belrazo.util.Log;

final class BluetoothHeadsetManager {

    private static final String TAG = "MXBluetoothManager";

    private final Context context;

    /**
     * Null when the BLUETOOTH permission was not granted at construction; then no proxy or
     * receiver is ever set up.
     */
    private final BluetoothAdapter adapter;

    /**
     * Guards unregisterReceiver, which throws for a receiver that is not registered; set and
     * cleared together with the registration.
     */
    private boolean headsetReceiverRegistered = false;

    private boolean scoReceiverRegistered = false;

    public interface HeadsetListener {
        /**
         * Bluetooth headset has been connected.
         */
        void onHeadsetConnected();

        /**
         * Bluetooth headset has been disconnected.
         */
        void onHeadsetDisconnected();
    }

    public interface ScoListener {
        /**
         * Bluetooth SCO audio has been connected.
         */
        void onScoConnected();

        /**
         * Bluetooth SCO audio has been disconnected.
         */
        void onScoDisconnected();
    }

    /**
     * May be null; every call site checks before notifying.
     */
    private HeadsetListener headsetListener = null;

    private ScoListener scoListener = null;

    /**
     * Non-null from onServiceConnected until onServiceDisconnected or stop.
     */
    private BluetoothHeadset headset = null;

    /**
     * Latest SCO state from the SCO broadcast; stop resets it to disconnected.
     */
    private int scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;

    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Only the headset profile is handled; other profiles are just logged.
            if (BluetoothProfile.HEADSET == profile) {
                Log.d(TAG, "onServiceConnected: HEADSET, " + proxy);
                // The receiver is registered only while no proxy is held, so a repeated
                // onServiceConnected does not register it twice.
                if (null == headset) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(headsetReceiver,
                                new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED),
                                context.getPackageName() + ".RECEIVER_PERMISSION",
                                null,
                                Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(headsetReceiver,
                                new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED),
                                context.getPackageName() + ".RECEIVER_PERMISSION", null);
                    }

                    headsetReceiverRegistered = true;
                }

                headset = (BluetoothHeadset) proxy;
                boolean headsetConnected = false;
                // On Android S and later, listing connected devices needs BLUETOOTH_CONNECT;
                // without it the headset counts as not connected and no event is sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.BLUETOOTH_CONNECT)) {
                        headsetConnected = !headset.getConnectedDevices().isEmpty();
                    }
                } else {
                    headsetConnected = !headset.getConnectedDevices().isEmpty();
                }
                // Only a connected headset is reported here; an empty device list sends nothing.
                if (headsetConnected && null != headsetListener) {
                    headsetListener.onHeadsetConnected();
                }
            } else {
                Log.d(TAG, "onServiceConnected, profile=" + profile + ", " + proxy);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                Log.d(TAG, "onServiceDisconnected: HEADSET");
                if (null != headset) {
                    if (headsetReceiverRegistered) {
                        headsetReceiverRegistered = false;
                        context.unregisterReceiver(headsetReceiver);
                    }
                    headset = null;
                }
                // The listener hears a disconnect whether or not a proxy was held.
                if (null != headsetListener) {
                    headsetListener.onHeadsetDisconnected();
                }
            } else {
                Log.d(TAG, "onServiceDisconnected: " + profile);
            }
        }
    };
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }

            // Missing extras default to disconnected.
            final int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                    BluetoothProfile.STATE_DISCONNECTED);
            final int prevState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE,
                    BluetoothProfile.STATE_DISCONNECTED);
            Log.i(TAG, "headset profile connection state updates from " + prevState + " to " + state);
            // Connecting and disconnecting intermediate states report nothing.
            if (BluetoothAdapter.STATE_CONNECTED == state) {
                if (null != headsetListener) {
                    headsetListener.onHeadsetConnected();
                }
            } else if (BluetoothAdapter.STATE_DISCONNECTED == state) {
                if (null != headsetListener) {
                    headsetListener.onHeadsetDisconnected();
                }
            }
        }
    };
    private final BroadcastReceiver scoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                return;
            }

            // Stored before dispatch, so scoState already holds the new value during the callback.
            scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            final int prevState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE,
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            Log.i(TAG, "SCO audio state updates from " + prevState + " to " + scoState);
            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == scoState) {
                if (null != scoListener) {
                    scoListener.onScoConnected();
                }
            } else if (AudioManager.SCO_AUDIO_STATE_DISCONNECTED == scoState
                    || AudioManager.SCO_AUDIO_STATE_ERROR == scoState) {
                if (null != scoListener) {
                    scoListener.onScoDisconnected();
                }
            }
        }
    };

    /**
     * Constructor
     *
     * @param context  android application context
     * @param listener headset listener
     * @param l        sco listener
     */
    public BluetoothHeadsetManager(Context context, HeadsetListener listener, ScoListener l) {
        this.context = context;
        headsetListener = listener;
        scoListener = l;

        // The adapter is taken only with the BLUETOOTH permission, which decides whether start and
        // stop do anything.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH)) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            adapter = null;
        }
    }

    public void start() {
        if (null != adapter) {
            // Asynchronous: the proxy arrives later in profileListener.onServiceConnected.
            adapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);

            if (null != scoListener) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(scoReceiver,
                            new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED),
                            context.getPackageName() + ".RECEIVER_PERMISSION",
                            null,
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(scoReceiver,
                            new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED),
                            context.getPackageName() + ".RECEIVER_PERMISSION", null);
                }

                scoReceiverRegistered = true;
            }
        }
    }

    public void stop() {
        if (null != adapter) {
            // The flag keeps a stop without a prior start, or a second stop, from unregistering
            // twice.
            if (null != scoListener && scoReceiverRegistered) {
                scoReceiverRegistered = false;
                context.unregisterReceiver(scoReceiver);
            }

            // A proxy exists only after onServiceConnected. Before that there is nothing to close.
            // Its receiver goes with it, so later broadcasts reach nobody.
            if (null != headset) {
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                if (headsetReceiverRegistered) {
                    headsetReceiverRegistered = false;
                    context.unregisterReceiver(headsetReceiver);
                }
                headset = null;
            }
        }
        // Reset even without an adapter, so the next start begins disconnected.
        scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    }
}
