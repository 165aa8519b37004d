package com.belrazo.binder.ui.annotation.pageview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.annotation.DrawStyle;
import app.board.CompletionListener;
import app.callback.ShapeCreationCallback;

/**
 * An 800x600 AnnotationView showing a blank 400x300 page, which lands at (200,150)-(600,450) on
 * screen, with a model callback that records what it is told.
 */
public class AnnotationHost implements ShapeCreationCallback {
    public final AnnotationView view;
    /** "added id|layer|tag" and "deleted id|layer" lines, in order. */
    public final List<String> model = new ArrayList<>();
    /** The local file every resource resolves to. */
    public String resourcePath;
    private long downTime;

    public AnnotationHost() {
        DrawStyle.getInstance().setPermissionMode(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        view = new AnnotationView(activity);
        root.addView(view, new FrameLayout.LayoutParams(800, 600));
        idle();
        view.setPageSize(400, 300);
        view.setBackgroundPath("");
        view.setModelCallback(this);
        idle();
    }

    /** Runs what is posted, then draws the view as the screen would. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        view.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.handleTouch(event);
        event.recycle();
        idle();
    }

    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Override
    public void updateElement(String uniqueId, String svgTag, int layer, List<String> resourceNames,
                                 List<String> resourcePaths, CompletionListener<Void> listener) {
        model.add("added " + uniqueId + "|" + layer + "|" + svgTag);
    }

    @Override
    public void deleteElement(String uniqueId, int layer, CompletionListener<Void> listener) {
        model.add("deleted " + uniqueId + "|" + layer);
    }

    @Override
    public void fetchResourcePath(String uniqueId, String resourceName, CompletionListener<String> listener) {
        listener.onCompleted(resourcePath);
    }

    /**
     * A pinch along y = 300: two fingers at x0 and x1 move a third of the way to to0 and to1 (where
     * the detector starts scaling), then the rest, then the second lifts.
     */
    public static void pinch(AnnotationView view, float x0, float x1, float to0, float to1) {
        long down = SystemClock.uptimeMillis();
        int shift = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        pinch(view, down, MotionEvent.ACTION_DOWN, 1, x0, x1);
        pinch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << shift), 2, x0, x1);
        pinch(view, down, MotionEvent.ACTION_MOVE, 2, (2 * x0 + to0) / 3, (2 * x1 + to1) / 3);
        pinch(view, down, MotionEvent.ACTION_MOVE, 2, to0, to1);
        pinch(view, down, MotionEvent.ACTION_POINTER_UP | (1 << shift), 2, to0, to1);
    }

    /** A two-finger gesture event along y = 300: pointer 0 at x0, pointer 1 at x1. */
    private static void pinch(AnnotationView view, long down, int action, int pointers, float x0, float x1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        float[] xs = {x0, x1};
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, properties,
                coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.handleTouch(event);
        event.recycle();
    }
}
