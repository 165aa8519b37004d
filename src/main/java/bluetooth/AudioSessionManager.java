/*
 * Chooses whether call audio goes to the loudspeaker and whether Bluetooth SCO carries it, and
 * tells SpeakerListeners the settled result. The inputs are the wired-plug broadcast, the
 * Bluetooth headset and SCO callbacks, the proximity sensor and a speaker override. The plug
 * receiver and the Bluetooth callbacks each update a flag and rerun handleWiredHeadsetPlugged,
 * which picks a route by fixed priority and calls setSpeakerOn; the proximity listener reroutes
 * only when no override is set. On Android S and later the switch goes through the
 * communication-device API and is confirmed by its change callback; older versions poll
 * isSpeakerOn on a main-thread handler. Call start before use; stop drops listeners and resets
 * state.
 */
package bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class AudioSessionManager {

    private static final String TAG = "AudioSession";

    /**
     * Bluetooth headset profile events record the connection and reroute; passing false means the
     * SCO branch, if taken, keeps SCO on.
     */
    private final BluetoothHeadsetManager.HeadsetListener headsetListener = new BluetoothHeadsetManager.HeadsetListener() {
        @Override
        public void onHeadsetConnected() {
            headsetConnected = true;
            handleWiredHeadsetPlugged(false);
        }

        @Override
        public void onHeadsetDisconnected() {
            headsetConnected = false;
            handleWiredHeadsetPlugged(false);
        }
    };

    /**
     * Handed to the headset manager only when bluetoothEnabled is true, so otherwise scoConnected
     * stays false and the SCO routing branches never run.
     */
    private final BluetoothHeadsetManager.ScoListener scoListener = new BluetoothHeadsetManager.ScoListener() {
        @Override
        public void onScoConnected() {
            scoConnected = true;
            handleWiredHeadsetPlugged(false);
        }

        @Override
        public void onScoDisconnected() {
            scoConnected = false;
            handleWiredHeadsetPlugged(false);
        }
    };

    /**
     * Told whenever the route settles, with whether audio now goes to the speaker.
     */
    public interface SpeakerListener {
        void onSpeakerChanged(boolean isSpeakerOn);
    }

    /**
     * A plain ArrayList; notifySpeakerChanged iterates a copy, so a listener can add or remove
     * itself during a callback.
     */
    private final List<SpeakerListener> listeners = new ArrayList<>();

    /**
     * Set only on Android S and later, where it takes the place of speakerHandler; stop
     * unregisters it.
     */
    private AudioManager.OnCommunicationDeviceChangedListener deviceListener;

    private final Context context;

    private final AudioManager audioManager;

    private final TelephonyManager telephonyManager;

    private final SensorManager sensorManager;

    private final Sensor proximitySensor;
    /**
     * Created only below Android S; carries the polling messages that confirm a speakerphone
     * switch.
     */
    private Handler speakerHandler;


    private final BluetoothHeadsetManager headsetManager;

    private final boolean bluetoothEnabled;

    private final boolean sensorEnabled;

    private boolean wiredHeadsetPlugged = false;

    private boolean headsetConnected = false;

    private boolean scoConnected = false;

    /**
     * True while the last proximity reading was 0.
     */
    private boolean proximityNear = false;

    /**
     * Tri-state override read by routing: TRUE forces the speaker ahead of every other input,
     * FALSE keeps the speaker off when sensors are enabled and no headset route applies, and null
     * lets the proximity sensor decide; stop resets it to null.
     */
    private Boolean speakerOverride = null;

    /**
     * The client's proximity callback; non-null also means proximityListener is registered with
     * the sensor manager, which is why routing and stop check it.
     */
    private SensorEventListener proximityCallback;

    /**
     * Constructor
     *
     * @param context          android application context
     * @param bluetoothEnabled if the bluetooth supported
     * @param sensorEnabled    if the sensor supported, including proximity and so on.
     */
    public AudioSessionManager(final Context context, boolean bluetoothEnabled, boolean sensorEnabled) {
        this.context = context;
        this.bluetoothEnabled = bluetoothEnabled;
        this.sensorEnabled = sensorEnabled;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (null != sensorManager) {
            this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        } else {
            this.proximitySensor = null;
        }
        // Without Bluetooth support the headset manager still reports headset connects and
        // disconnects, but gets no SCO listener.
        if (bluetoothEnabled) {
            this.headsetManager = new BluetoothHeadsetManager(context, headsetListener, scoListener);
        } else {
            this.headsetManager = new BluetoothHeadsetManager(context, headsetListener, null);
        }
        // On Android S and later the speaker state is learned from the communication-device
        // callback, delivered on the main executor, instead of by polling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            deviceListener = new AudioManager.OnCommunicationDeviceChangedListener() {
                        @Override
                        public void onCommunicationDeviceChanged(@Nullable AudioDeviceInfo audioDeviceInfo) {
                            // A null device means no communication device is chosen: not the speaker.
                            boolean speaker = audioDeviceInfo != null
                                    && audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
                            Log.d(TAG, "onCommunicationDeviceChanged called, speaker is " + speaker);
                            notifySpeakerChanged(speaker);
                        }
                    };
            audioManager.addOnCommunicationDeviceChangedListener(context.getMainExecutor(), deviceListener);
        } else {
            // Below Android S, a poll loop on the main looper; msg.obj holds the wanted speaker
            // state and msg.arg1 the retry count.
            speakerHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    boolean isSpeakerOn = isSpeakerOn();
                    boolean isRequire = (Boolean) msg.obj;
                    int cnt = msg.arg1;
                    Log.d(TAG, "Get loudspeaker status: " + isSpeakerOn + ", require status:" + isRequire);
                    // Retries every 500 ms while the state differs and the count is at most 5.
                    // Trace: a request to turn the speaker on that never takes effect is checked
                    // at counts 0 through 6, about 3 seconds, and listeners then hear false; a
                    // match at any check notifies at once.
                    if (cnt <= 5 && isSpeakerOn != isRequire) {
                        Log.d(TAG, "Try to get loudspeaker status for " + cnt + " time");
                        Message message = obtainMessage();
                        message.obj = isRequire;
                        message.arg1 = cnt + 1;
                        sendMessageDelayed(message, 500);
                    } else {
                        notifySpeakerChanged(isSpeakerOn);
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Switches the loudspeaker only when isSpeakerOn differs from turnOn. The outcome reaches
     * listeners through deviceListener on Android S and later, or through the speakerHandler poll
     * below S.
     */
    private void setSpeakerOn(boolean turnOn) {
        Log.d(TAG, "setSpeakerOn: " + turnOn);
        if (isSpeakerOn() != turnOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (turnOn) {
                    List<AudioDeviceInfo> availableDevices = audioManager.getAvailableCommunicationDevices();
                    if (null != availableDevices) {
                        // Uses the first built-in speaker among the available communication
                        // devices; if none is listed, nothing changes.
                        for (AudioDeviceInfo audioDeviceInfo : availableDevices) {
                            if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                                boolean result = audioManager.setCommunicationDevice(audioDeviceInfo);
                                Log.i(TAG, "setCommunicationDevice() called and returned " + result);
                                break;
                            }
                        }
                    }
                } else {
                    // Turning off clears the chosen device so the system falls back to its default
                    // route.
                    audioManager.clearCommunicationDevice();
                }
            } else {
                audioManager.setSpeakerphoneOn(turnOn);
            }
        }
        // The poll is queued even when no switch was needed, so below S listeners still hear the
        // current state.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) && speakerHandler != null) {
            // Drops any earlier poll chain so only the newest request is confirmed.
            speakerHandler.removeCallbacksAndMessages(null);
            Message message = speakerHandler.obtainMessage();
            message.obj = turnOn;
            message.arg1 = 0;
            speakerHandler.sendMessage(message);
        }
    }

    /**
     * When Bluetooth support is off, also sets the audio mode: normal if audio goes to the
     * speaker, a wired headset or a connected Bluetooth headset, in-communication otherwise.
     * Listeners then get the state in registration order.
     */
    private void notifySpeakerChanged(boolean isSpeakerOn) {
        if (!bluetoothEnabled) {
            audioManager.setMode(isSpeakerOn || wiredHeadsetPlugged || headsetConnected ?
                    AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        }
        Log.d(TAG, "turnOnSpeaker, isSpeakerOn: " + isSpeakerOn);
        for (SpeakerListener listener : new ArrayList<>(listeners)) {
            listener.onSpeakerChanged(isSpeakerOn);
        }
    }

    public void addListener(SpeakerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SpeakerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Picks the route by first match: forced speaker, with SCO turned off if connected; SCO; a
     * connected Bluetooth headset, starting SCO; wired headset; speaker when sensors are disabled;
     * override FALSE; proximity near with a callback set; otherwise speaker. Both Bluetooth
     * branches need bluetoothEnabled, and the argument matters only in the SCO branch.
     */
    private void handleWiredHeadsetPlugged(boolean wiredHeadSetPluggedEvent) {
        Log.i(TAG, "wiredHeadSetPluggedEvent:" + wiredHeadSetPluggedEvent);
        if (Boolean.TRUE.equals(speakerOverride)) {
            setSpeakerOn(true);
            if (scoConnected) {
                audioManager.setBluetoothScoOn(false);
            }
        } else if (bluetoothEnabled && scoConnected) {
            setSpeakerOn(false);
            // SCO is turned off only when the plug receiver reports a headset just plugged in,
            // leaving the audio to the wired headset.
            audioManager.setBluetoothScoOn(!wiredHeadSetPluggedEvent);
        } else if (bluetoothEnabled && headsetConnected) {
            // SCO start is delayed 800 ms on the main looper while the speaker is turned off at
            // once; once SCO connects, the SCO callback reroutes through the branch above.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.belrazo.util.Log.d(TAG, "startBluetoothSco...");
                    audioManager.startBluetoothSco();
                }
            }, 800);
            setSpeakerOn(false);
        } else if (wiredHeadsetPlugged) {
            setSpeakerOn(false);
        } else if (!sensorEnabled) {
            setSpeakerOn(true);
        } else if (Boolean.FALSE.equals(speakerOverride)) {
            setSpeakerOn(false);
        } else if (null != proximityCallback && proximityNear) {
            setSpeakerOn(false);
        } else {
            setSpeakerOn(true);
        }
    }

    private final BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                return;
            }

            final int state = intent.getIntExtra("state", 0);
            final String name = intent.getStringExtra("name");
            final int microphone = intent.getIntExtra("microphone", 0);
            Log.d(TAG, "wired headset(name=" + name + ", microphone=" + microphone + ") plugged state update to " + state);
            // The plug intent's state extra is 1 when plugged; any other value, or a missing extra
            // (default 0), counts as unplugged.
            wiredHeadsetPlugged = (1 == state);
            handleWiredHeadsetPlugged(wiredHeadsetPlugged);
        }
    };

    /**
     * Registered by setProximityListener; it updates proximityNear, may reroute, then forwards the
     * event to the client callback.
     */
    private final SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (null == proximityCallback) {
                return;
            }
            if (Sensor.TYPE_PROXIMITY != event.sensor.getType()) {
                return;
            }
            // A reading of exactly 0 counts as near; any other value counts as far.
            proximityNear = event.values[0] == 0;
            // While a route that ignores proximity is active, the reading is stored but neither
            // routing nor the client callback sees it; with Bluetooth off, a connected headset
            // still blocks it.
            if (Boolean.TRUE.equals(speakerOverride)
                    || wiredHeadsetPlugged
                    || bluetoothEnabled && scoConnected
                    || !bluetoothEnabled && headsetConnected) {
                return;
            }
            // An override of FALSE keeps the current route, so only null reroutes; the client
            // callback runs either way.
            if (null == speakerOverride) {
                handleWiredHeadsetPlugged(false);
            }

            proximityCallback.onSensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (null != proximityCallback) {
                proximityCallback.onAccuracyChanged(sensor, accuracy);
            }
        }
    };

    /**
     * Set proximity listener.
     *
     * @param listener proximity listener, pass null to unregister.
     */
    public void setProximityListener(SensorEventListener listener) {
        if (!sensorEnabled) {
            return;
        }
        if (null == proximitySensor) {
            return;
        }
        // Registers the internal listener only on the change from no callback to one, and
        // unregisters it only on the change back to null; swapping one callback for another keeps
        // the single registration. If sensors are disabled or absent, the call is ignored and the
        // callback stays null.
        if (null == listener) {
            if (null != proximityCallback) {
                sensorManager.unregisterListener(proximityListener);
            }
        } else if (null == proximityCallback) {
            sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
        }
        proximityCallback = listener;
    }

    /**
     * Start monitoring sensor status.
     */
    public void start(boolean useEars) {
        Log.d(TAG, "start...");
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // Read before routing so the first route counts a headset that was already plugged in.
        wiredHeadsetPlugged = audioManager.isWiredHeadsetOn();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Broadcasts are accepted only from senders holding the app's RECEIVER_PERMISSION
            // permission; on Android 13 and later the receiver is also not exported.
            context.registerReceiver(headsetPlugReceiver,
                    new IntentFilter(Intent.ACTION_HEADSET_PLUG),
                    context.getPackageName() + ".RECEIVER_PERMISSION",
                    null,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(headsetPlugReceiver,
                    new IntentFilter(Intent.ACTION_HEADSET_PLUG),
                    context.getPackageName() + ".RECEIVER_PERMISSION", null);
        }

        if (null != headsetManager) {
            // Bluetooth state arrives later through the callbacks, each of which reroutes.
            headsetManager.start();
        }

        // Initial route from the state known so far.
        handleWiredHeadsetPlugged(false);
    }

    /**
     * Stop monitoring sensor status.
     */
    public void stop() {
        Log.d(TAG, "stop...");
        context.unregisterReceiver(headsetPlugReceiver);

        if (null != headsetManager) {
            // SCO is switched off here because the SCO receiver stops reporting once
            // headsetManager.stop runs.
            if (scoConnected) {
                audioManager.setBluetoothScoOn(false);
                scoConnected = false;
            }
            headsetManager.stop();
        }
        // Unregisters only if setProximityListener had registered the internal listener.
        if (null != proximityCallback) {
            sensorManager.unregisterListener(proximityListener);
            proximityNear = false;
        }
        proximityCallback = null;
        // Registered SpeakerListeners are dropped, so callers add them again after the next start.
        listeners.clear();
        speakerOverride = null;
        wiredHeadsetPlugged = false;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (null != speakerHandler) {
            speakerHandler.removeCallbacksAndMessages(null);
        }
        // On Android S and later, removes the device callback added in the constructor.
        if (null != deviceListener) {
            audioManager.removeOnCommunicationDeviceChangedListener(deviceListener);
        }
    }

    /**
     * Get if the speaker is on.
     */
    public boolean isSpeakerOn() {
        // On Android S and later, true only when the chosen communication device is the built-in
        // speaker; a null device counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceInfo audioDeviceInfo = audioManager.getCommunicationDevice();
            return (null != audioDeviceInfo) && (audioDeviceInfo.getType() ==
                    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        } else {
            return audioManager.isSpeakerphoneOn();
        }
    }
}
