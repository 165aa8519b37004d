/*
 * Runs the example activity under Robolectric on a 640x480 dp mdpi screen with native graphics,
 * draws its window's decor view into a bitmap and writes it as a PNG. The seed property is set
 * before the activity is built, and the main looper is idled before drawing so that posted work
 * runs first.
 */
package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belrazo.isdk.impl.MxBinderSdkImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the example host under Robolectric with native graphics and writes what its screen shows
 * to target/example-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h480dp-mdpi")
public class ExampleScreenshot {
    @Test
    public void showTheBinder() throws IOException {
        // Points the seed property at the binder.json resource on the test classpath, before the
        // activity and its pager exist.
        System.setProperty(MxBinderSdkImpl.SEED_PROPERTY, getClass().getResource("/example/binder.json").getFile());
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() has produced by taking
        // the activity through its start-up calls.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/example-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
        // The only check is that the PNG is not empty; the picture itself is not compared.
        assertTrue(file.length() > 0);
    }
}
