/*
 * Runs AudioPlayer, AudioSessionManager and BluetoothHeadsetManager against Robolectric shadows.
 * The shadows stand in for media players with scripted lengths and errors, a proximity sensor, the
 * audio manager's communication device and system broadcasts. The main looper advances only when a
 * test idles it, so callbacks, receivers and scheduled media events fire only at those points.
 * Each test records what the listeners report and compares it in order.
 */
package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import com.belrazo.binder.ui.annotation.pageview.AnnotationHost;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Listener calls in arrival order.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Runs the tasks due now without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling right after sending lets the receivers run before the next assertion.
     */
    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        idle();
    }

    @Test
    public void playsTheNextClipAfterOneCompletedOrFailed() {
        // Telephony and a proximity sensor are set up before play; the near reading below relies
        // on them.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        for (String clip : new String[]{"/clips/one.3gp", "/clips/two.3gp"}) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo();
            // Each clip runs 1000 ms; the second one fails at 500 ms.
            info.duration = 1000;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), info);
            if (clip.endsWith("two.3gp")) {
                info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each new player. EMULATE makes calls in a wrong state act as they would on a
        // device.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        AudioPlayer player = AudioPlayer.getInstance(context);
        player.play("/clips/one.3gp");
        assertTrue(player.isPlaying());
        // a near reading pauses the clip and holds the screen dark until the clip ends
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[]{0}).setTimestamp(1).build());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Three seconds pass the 1000 ms clip. After it ends, playback, the wake lock and the
        // sensor listener must all be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(player.isPlaying());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // The listener is set only now, so the first clip's end recorded nothing.
        player.setListener(new AudioPlayer.PlaybackListener() {
            public void onStopped() { }
            public void onProgress(float max, float progress) { }
            public void onFinished() { events.add("finished"); }
        });
        player.play("/clips/two.3gp");
        assertTrue(player.isPlaying());
        // The first recorded player must hold the second clip.
        assertEquals(DataSource.toDataSource("/clips/two.3gp"), players.get(0).getDataSource());
        // One second passes the 500 ms error, which must be reported once as onFinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("finished"), events);
        player.release();
        assertFalse(player.isPlaying());
    }

    @Test
    public void tapOnAnAudioBubblePlaysAndStopsItsClip() throws Exception {
        // A real temp file gets default media info, so the shadow player can prepare it.
        File clip = File.createTempFile("voice", ".3gp");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo());
        AnnotationHost host = new AnnotationHost();
        host.resourcePath = clip.getAbsolutePath();
        // A group whose rect covers page (50,50) to (100,100), holding an audio element.
        host.view.addSvg("b1", 0, "<g id=\"audioBubble1\"><rect x=\"50\" y=\"50\" width=\"50\" height=\"50\"/>"
                + "<audio xlink:href=\"voice.3gp\"/></g>");
        host.idle();

        // Page (75,75) lies on the rect. The first tap starts the clip and the second one stops
        // it; each is followed by 500 ms of idling.
        host.tap(275, 225);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AudioPlayer player = AudioPlayer.getInstance(context);
        assertTrue(player.isPlaying());
        host.tap(275, 225);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(player.isPlaying());
    }

    @Test
    public void wiredHeadsetMovesAudioOffTheSpeakerAndListenersAreTold() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        shadowOf(audioManager).addAvailableCommunicationDevice(speaker, false);
        AudioSessionManager session = new AudioSessionManager(context, false, true);
        session.addListener(on -> events.add("speaker " + on));
        // The listener is added before start, so the first speaker report is captured.
        session.start(true);
        // the device reports each change of the communication device
        shadowOf(audioManager).callOnCommunicationDeviceChangedListeners(audioManager.getCommunicationDevice());
        idle();
        // The speaker is on after start.
        assertTrue(session.isSpeakerOn());

        // A wired headset with a microphone (state 1, microphone 1) is plugged in; afterwards the
        // speaker must be off.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        shadowOf(audioManager).callOnCommunicationDeviceChangedListeners(audioManager.getCommunicationDevice());
        idle();
        assertFalse(session.isSpeakerOn());
        // Exactly one report per change, in order.
        assertEquals(List.of("speaker true", "speaker false"), events);
        session.stop();
    }

    @Test
    public void bluetoothHeadsetIsFollowedUntilStopped() {
        // Grants the Bluetooth permissions the manager needs to reach the headset profile.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        // Gives the adapter a headset proxy to hand to the manager.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET,
                Shadow.newInstanceOf(BluetoothHeadset.class));
        BluetoothHeadsetManager manager = new BluetoothHeadsetManager(context,
                new BluetoothHeadsetManager.HeadsetListener() {
                    public void onHeadsetConnected() { events.add("connected"); }
                    public void onHeadsetDisconnected() { events.add("disconnected"); }
                },
                new BluetoothHeadsetManager.ScoListener() {
                    public void onScoConnected() { events.add("sco"); }
                    public void onScoDisconnected() { events.add("no sco"); }
                });
        manager.start();
        // Idling delivers the proxy connection before any broadcast is sent.
        idle();
        broadcast(headset(BluetoothProfile.STATE_CONNECTED));
        broadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        broadcast(headset(BluetoothProfile.STATE_DISCONNECTED));
        // Each broadcast maps to exactly one listener call.
        assertEquals(List.of("connected", "sco", "disconnected"), events);

        // closing the proxy disconnects the headset; later broadcasts reach nobody
        manager.stop();
        broadcast(headset(BluetoothProfile.STATE_CONNECTED));
        broadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        // stop adds a single "disconnected", and the two later broadcasts add nothing.
        assertEquals(List.of("connected", "sco", "disconnected", "disconnected"), events);
    }

    /**
     * A headset connection-state broadcast carrying the given profile state.
     */
    private static Intent headset(int state) {
        return new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, state);
    }
}
