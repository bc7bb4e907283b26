package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files of a flow, kept in the app's private directory "imageDir" (the directory the sample's
 * ImageUtils.getImagePath reads from).
 */
public class FileUtils {

    private static File imageDir(Context context) {
        // MODE_PRIVATE creates the directory if it is missing; on disk it is named app_imageDir.
        return new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE);
    }

    /**
     * Writes the bitmap as JPEG to name + ".jpg" in the image directory and gives the path back;
     * null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        File file = new File(getImagePath(context, name));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG, and the whole encoded image is held in memory before
        // writing.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // A file already saved under the same name is overwritten.
        return writeFile(file, jpeg.toByteArray()) ? file.getAbsolutePath() : null;
    }

    /**
     * Writes the bytes to the file; false when they could not be written.
     */
    public static boolean writeFile(File file, byte[] bytes) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    // A failed close is only printed; it does not change the result already
                    // returned.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Path of the image saved under name; the file may not exist.
     */
    public static String getImagePath(Context context, String name) {
        return getFilePath(context, name, "jpg");
    }

    /**
     * Path of the file name + "." + ext in the image directory; the file may not exist.
     */
    public static String getFilePath(Context context, String name, String ext) {
        // E.g. "front" gives .../app_imageDir/front.jpg. The name is used as given, so a slash in
        // it would point into a subdirectory.
        return imageDir(context).getAbsolutePath() + "/" + name + "." + ext;
    }
}
