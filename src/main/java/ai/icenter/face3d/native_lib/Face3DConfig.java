package ai.icenter.face3d.native_lib;

/**
 * Settings handed to the native init; the camera screen creates it with 120.
 */
public class Face3DConfig {
    /**
     * Stored as given; no range is checked here.
     */
    public final int value;

    public Face3DConfig(int value) {
        this.value = value;
    }
}
