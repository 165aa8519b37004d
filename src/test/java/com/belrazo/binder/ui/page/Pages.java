package com.belrazo.binder.ui.page;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.isdk.impl.MxBinderSdkImpl;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import binder.entity.EntityBase;
import binder.entity.FirstPageEntity;
import binder.entity.Page;

/**
 * The binder of src/test/resources/pages/seed.json in the SDK stand-in, and a host activity that
 * shows page views at 800x600.
 */
public final class Pages {
    private Pages() {
    }

    /** Seeds the stand-in with a fresh copy of the named file, so no earlier change remains. */
    public static void seed(String name) {
        try {
            File seed = new File(Pages.class.getResource("/pages/" + name).getFile());
            File copy = File.createTempFile("seed", ".json", seed.getParentFile());
            copy.deleteOnExit();
            Files.copy(seed.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.setProperty(MxBinderSdkImpl.SEED_PROPERTY, copy.getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends EntityBase> T entity(T entity, String id) {
        entity.setObjectId("binder");
        entity.setItemId(id);
        return entity;
    }

    public static Page page(String id) {
        return entity(new Page(), id);
    }

    public static FirstPageEntity file(String id) {
        return entity(new FirstPageEntity(), id);
    }

    public static FragmentActivity activity() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Shows the view, tagged with its page as PageFragment tags it, in a new activity. */
    public static <T extends PageView> T show(T view, Object tag) {
        view.setTag(tag);
        FrameLayout root = new FrameLayout(view.getContext());
        ((FragmentActivity) view.getContext()).setContentView(root);
        root.addView(view, new FrameLayout.LayoutParams(800, 600));
        idle();
        return view;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
