/*
 * Plays one audio source at a time through a single MediaPlayer and reports stop, progress and
 * finish events to a PlaybackListener. play resets the player, loads and starts the source on the
 * calling thread, registers this object for proximity events with the AudioSessionManager, and
 * posts a Runnable that reports position until playback ends. Completion, errors and failed starts
 * all share one teardown: proximity tracking is removed, the wake lock is released and the ticker
 * is cancelled. A near proximity reading while playing pauses playback, takes a screen-off wake
 * lock and restarts playback 1.5 seconds later.
 */
package bluetooth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SensorEventListener {

    public static final String TAG = AudioPlayer.class.getSimpleName();

    // singleton
    static AudioPlayer instance = null;

    private MediaPlayer player;

    private String source;
    private Context context;

    // listener
    private PlaybackListener listener;

    // phone listerner
    private AudioSessionManager phoneListener;
    // track play position
    private Handler handler;

    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    /**
     * Lazily creates the shared player; once an instance exists, the context passed on later calls
     * is not used.
     */
    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }
        return instance;
    }

    public AudioPlayer(Context context) {
        // init phone listener
        this.context = context;
        phoneListener = new AudioSessionManager(context, false, hasTelephony(context));

        // create wake lock
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while something is near the
        // proximity sensor, as when the phone is held to the ear.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, AudioPlayer.TAG);
        phoneListener.start(true);

        // create player
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    /**
     * Play audio
     *
     * @param source Path to content
     */
    public void play(String source) {
        // Switching to a different source tells the listener the previous clip stopped, and
        // replaying the same source does not. After a completion source is null, so the next play
        // always reports onStopped.
        if (!source.equals(this.source) && listener != null) {
            listener.onStopped();
        }
        // reset() returns the player to the idle state, which setDataSource requires, whether
        // it is playing, paused or completed.
        player.reset();
        try {
            this.source = source;
            player.setDataSource(source);
            // prepare blocks until the source is ready, and any exception from loading or starting
            // is handled by the catch block below.
            player.prepare();
            player.start();
            if (phoneListener != null) {
                phoneListener.setProximityListener(this);
            }
            // track playback position in background
            handler = new Handler();
            handler.post(progressTicker);
        } catch (Exception e) {
            // A start that fails is reported to the listener as onFinished, the same as a clip
            // that ended.
            if (listener != null) {
                listener.onFinished();
            }
            stopTracking();
            if (handler != null) {
                handler.removeCallbacks(progressTicker);
                handler = null;
            }
        }
    }

    /**
     * Clears the shared instance, so a later getInstance builds a new player instead of returning
     * this one, whose player is now null.
     */
    public void release() {
        source = null;
        stopTracking();

        if (phoneListener != null) {
            phoneListener.stop();
            phoneListener = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }

        if (wakeLock != null) {
            wakeLock = null;
        }

        instance = null;
    }

    public boolean isPlaying() {
        return (player != null && player.isPlaying());
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The failed clip ends as a completed one does. Returning true marks the error as
        // handled, so MediaPlayer does not go on to call onCompletion.
        onCompletion(mp);
        return true;
    }

    /**
     * Callback when MediaPlayer completes
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reset and teardown run whether or not a listener is set.
        source = null;
        // reset returns the player to idle, so the next play can set a new data source.
        mp.reset();
        stopTracking();
        if (handler != null) {
            handler.removeCallbacks(progressTicker);
            handler = null;
        }
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Update listeners of playback progress at regular intervals
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker stops rescheduling itself once the listener or player is null, or once
            // handler has been cleared by completion or a failed start.
            if (listener != null && player != null) {
                listener.onProgress(player.getDuration(), player.getCurrentPosition());
                if (handler != null) {
                    // Reposting every 200 ms means a 10 s clip gives about 50 onProgress calls.
                    handler.postDelayed(progressTicker, 200);
                }
            }
        }
    };

    /**
     * 监听是否拿起电话
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a proximity sensor, values[0] is the distance in centimetres, and an exact 0 is
        // treated as near.
        float distance = event.values[0];
        int sensorType = event.sensor.getType();

        if (sensorType == Sensor.TYPE_PROXIMITY && player != null && player.isPlaying()) {
            if (distance == 0) {
                player.pause();
                acquireWakeLock();
                // Playback restarts 1500 ms after the pause. The wake lock stays held until a far
                // reading arrives while playing, or until stopTracking runs.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            // resume playback from where it was paused
                            player.seekTo(player.getCurrentPosition());
                            player.start();
                        }
                    }
                }, 1500);
            } else {
                // A non-zero reading while playing drops the screen-off lock, so the screen can
                // come back on.
                releaseWakeLock();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void stopTracking() {
        if (phoneListener != null) {
            phoneListener.setProximityListener(null);
        }
        releaseWakeLock();
    }

    public void releaseWakeLock() {
        if (wakeLock != null) {
            // With reference counting off, a single release frees the lock however many times it
            // was acquired, and calling it when the lock is not held does not throw.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    public void acquireWakeLock() {
        // The isHeld check stops repeated near readings from stacking acquisitions.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public interface PlaybackListener {
        void onStopped();

        /**
         * max comes from getDuration and progress from getCurrentPosition, both in milliseconds.
         */
        void onProgress(float max, float progress);

        void onFinished();
    }

    public boolean hasTelephony(Context context) {
        boolean result = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        return result;
    }

}
