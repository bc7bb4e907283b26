/*
 * Stand-in for the native version call of the face library face3d-native (ai.icenter.face3d.native_lib.Utils), which
 * can't be had here: a Robolectric shadow registered with ShadowFace3DWrapper. The version names the stand-in.
 */
package stub.face3d;

import ai.icenter.face3d.native_lib.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Utils.class, isInAndroidSdk = false)
public class ShadowFace3DUtils {

    @Implementation
    protected static String getVersion() {
        return "face3d-stand-in-1";
    }
}
