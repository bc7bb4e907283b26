/*
 * Declares the native version string used as the scan prefix, and an enum that turns integer codes
 * from the native face processor into named positioning states.
 */
package ai.icenter.face3d.native_lib;

import java.util.HashMap;
import java.util.Map;

public class Utils {
    public static native String getVersion();

    public enum FaceStatus {
        INVALID(-1),
        NO_FACE(0),
        FIT(1),
        TOO_FAR(2),
        TOO_NEAR(3),
        TIME_EXCEED(4),
        NOT_STRAIGHT(5),
        AWAY_FROM_LEFT(6),
        AWAY_FROM_TOP(7),
        AWAY_FROM_RIGHT(8),
        AWAY_FROM_BOTTOM(9),
        AWAY_FROM_CENTER(10);
        public final int code;
        /**
         * Filled once in the static block from every constant, so codes must stay unique; get
         * returns null for an unknown code.
         */
        public static final Map<Integer, FaceStatus> codeLookup = new HashMap<>();
        static {
            for (FaceStatus status : values()) {
                codeLookup.put(status.code, status);
            }
        }
        FaceStatus(final int code) {
            this.code = code;
        }
    }
}
