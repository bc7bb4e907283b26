package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.telviren.innovation.sample.common.ImageUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A saved image is found again under its name, by the SDK and by the sample. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void savedImageIsFoundUnderItsName() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        String path = FileUtils.saveBitmap(context, bitmap, "front_preview");

        assertTrue(path.endsWith("/front_preview.jpg"));
        assertTrue(new File(path).length() > 0);
        assertEquals(path, FileUtils.getImagePath(context, "front_preview"));
        assertEquals(path, ImageUtils.getImagePath(context, "front_preview"));
        Bitmap read = BitmapFactory.decodeFile(path);
        assertNotNull(read);
        assertEquals(8, read.getWidth());
    }
}
