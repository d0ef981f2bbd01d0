package sources.main.utils;

import android.os.Environment;

import java.io.File;

/**
 * Files for the camera, the image editor and the sticker cache. All of them lie under the app's
 * external files directory, which the FileProvider paths cover.
 */
public class FileUtils {

    /**
     * The camera writes the photo here; each capture overwrites the previous one.
     */
    public static File getTempFile() {
        File dir = folder("temp");
        return new File(dir, "camera_temp.jpg");
    }

    /**
     * A new, unique output file for each edit.
     */
    public static File genEditFile() {
        File dir = folder(Environment.DIRECTORY_PICTURES + File.separator + "edit");
        // Names stay unique as long as no two edits start in the same millisecond.
        return new File(dir, "edit_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Downloaded sticker originals.
     */
    public static File getStickerFolder() {
        return folder(Environment.DIRECTORY_PICTURES + File.separator + "sticker");
    }

    private static File folder(String name) {
        // Missing parent folders are created on first use, and later calls reuse the folder.
        File dir = new File(ContextUtils.getContext().getExternalFilesDir(null), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
