/*
 * Loads bitmaps from disk and builds JPEG paths inside the app's private imageDir folder.
 */
package com.telviren.innovation.sample.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * Returns null for a null path and, as BitmapFactory does, for a file it cannot decode.
     */
    public static Bitmap loadBitmap(String filePath){
        if(filePath == null){
            return null;
        }
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * getDir creates the folder if absent, and ".jpg" is always appended, so pass the name without
     * extension.
     */
    public static String getImagePath(Context context, String fileName) {
        return new ContextWrapper(context)
                .getDir("imageDir", Context.MODE_PRIVATE)
                .getAbsolutePath() + "/" + fileName +".jpg";
    }
}
