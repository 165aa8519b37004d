/*
 * Copies a file into a directory under its own name.
 */
package app.util;

import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public abstract class FileCopyUtil {
    private static final String TAG = "FileCopyUtil";

    /**
     * Returns dst even when the copy is skipped or fails, because an IOException is only logged.
     * For example, "/a/x.png" into "/b" gives "/b/x.png".
     */
    public static File copyToDirectory(String srcPath, String targetPath) {
        File src = new File(srcPath);
        File dst = new File(targetPath, src.getName());

        // Copying is skipped when source and destination are the same file.
        if (!src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            try {
                FileUtils.copyFile(src, dst);
            } catch (IOException e) {
                Log.e(TAG, "copyFileToDirectory: ", e);
            }
        }

        return dst;
    }
}
