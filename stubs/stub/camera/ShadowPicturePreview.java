/*
 * Camera stand-in (see CameraStandIn): the camera preview TextureView shows the picture the run names, so
 * TextureView.getBitmap gives it at the view's size.
 */
package stub.camera;

import android.graphics.Bitmap;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class ShadowPicturePreview extends ShadowTextureView {

    @Implementation
    protected Bitmap getBitmap(int width, int height) {
        // Unlike Android, which gives null unless the surface texture is available and both sizes
        // are positive.
        return CameraStandIn.picture(width, height);
    }
}
