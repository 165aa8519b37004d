/*
 * Robolectric tests for meeting pieces: a screen-share page whose attendee view follows the
 * annotation view's zoom, session events passed by SessionManager to one listener, the Log facade
 * with its level, formatting and MXTracer bridge, and two value types. The listener and the logger
 * are java.lang.reflect.Proxy instances whose handlers append to the shared lines list, so each of
 * those tests compares that list with the calls it expects.
 */
package com.belrazo.meetsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.belrazo.binder.ui.annotation.pageview.AnnotationHost;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.page.Pages;
import com.belrazo.core.R;
import com.belrazo.meetsdk.screenshare.ScreenSharePageView;
import com.belrazo.mxds.MXDSAttendeeView;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.annotation.ToolType;
import logging.Logger;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {
    private final List<String> lines = new ArrayList<>();

    @Test
    public void theAttendeeViewFollowsTheAnnotationViewsZoom() {
        Pages.seed("seed.json");
        ScreenSharePageView page = new ScreenSharePageView(Pages.activity());
        MXDSAttendeeView attendee = new MXDSAttendeeView(page.getContext());
        // Added at index 0 before the page is shown; the assertion below expects it to end up as
        // the first child of ds_attendee_container.
        page.addView(attendee, 0);
        Pages.show(page, Pages.page("share"));
        page.requestLayout();
        Pages.idle();
        assertSame(attendee, ((android.view.ViewGroup) page.findViewById(R.id.ds_attendee_container)).getChildAt(0));
        // the 400x300 page fills half the 800x600 view, and so does the shared screen
        assertEquals(0.5f, attendee.getScaleX(), 0.01f);
        assertEquals(0f, attendee.getTranslationX(), 0.01f);

        AnnotationView annotation = page.findViewById(R.id.ds_annotation_view);
        // After the pinch the attendee scale has grown from 0.5 past 0.75 and is still equal on
        // both axes.
        AnnotationHost.pinch(annotation, 350, 450, 200, 600);
        assertTrue("scale " + attendee.getScaleX(), attendee.getScaleX() > 0.75f);
        assertEquals(attendee.getScaleX(), attendee.getScaleY(), 0.001f);

        // Choosing a drawing tool puts the annotation view into editing.
        page.setAnnotationTool(ToolType.Rect);
        assertTrue(annotation.isEditing());
    }

    @Test
    public void sessionEventsReachTheRegisteredListener() {
        // The handler records the name of each called method and returns the boolean from
        // lines.add, which the listener's void methods ignore.
        MxSession.OnSessionEventListener listener = (MxSession.OnSessionEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MxSession.OnSessionEventListener.class},
                (proxy, method, args) -> lines.add(method.getName()));
        SessionManager.getInstance().setOnSessionEventListener(listener);
        SessionManager.getInstance().onParticipantJoined(null, null);
        SessionManager.getInstance().onSessionEnded(null);
        // Once the listener is cleared, onSessionReconnected reaches nothing, so only two names
        // are recorded.
        SessionManager.getInstance().setOnSessionEventListener(null);
        SessionManager.getInstance().onSessionReconnected(null);
        assertEquals(List.of("onParticipantJoined", "onSessionEnded"), lines);
    }

    @Test
    public void logWritesAtTheLevelSetFormatsAndBridgesNativeLines() {
        // Each logger call is recorded as method name, tag and message, plus the throwable's
        // message when a third argument is passed.
        Logger logger = (Logger) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Logger.class},
                (proxy, method, args) -> lines.add(method.getName() + " " + args[0] + " " + args[1]
                        + (args.length > 2 ? " " + ((Throwable) args[2]).getMessage() : "")));
        Log.setLogger(logger);
        // At level 400, i and w are written and d is dropped; MXTracer's Warn line passes and its
        // Info line does not.
        Log.setLogLevel(400);
        Log.i("t", "shown");
        Log.d("t", "hidden");
        // The two placeholders take 1 and 2 and the trailing exception is passed on separately,
        // giving "w t 1 of 2 boom".
        Log.w("t", "{} of {}", 1, 2, new IllegalStateException("boom"));
        MXTracer.log("core", MXLogLevel.Warn, "native");
        MXTracer.log("core", MXLogLevel.Info, "too low");
        new SessionLogListener(null).e("sdk", "line");
        Log.setLogger(null);
        // With no logger set, this line does not reach the proxy.
        Log.i("t", "to logcat");
        assertEquals(List.of("i t shown", "w t 1 of 2 boom", "w core native"), lines);
    }

    @Test
    public void meetingValueTypes() {
        // Code 2 gives Weak and code 42 gives Good.
        assertEquals(VoipProvider.VoipQuality.Weak, VoipProvider.VoipQuality.valueOf(2));
        assertEquals(VoipProvider.VoipQuality.Good, VoipProvider.VoipQuality.valueOf(42));
        MxSession.GhostSession host = new MxSession.GhostSession(true, 1, "s1");
        // Equality and hashCode depend on the boolean and the string but not on the middle number:
        // 1 and 99 compare equal.
        assertEquals(host, new MxSession.GhostSession(true, 99, "s1"));
        assertEquals(host.hashCode(), new MxSession.GhostSession(true, 99, "s1").hashCode());
        assertNotEquals(host, new MxSession.GhostSession(false, 1, "s1"));
        assertNotEquals(host, new MxSession.GhostSession(true, 1, "s2"));
    }
}
