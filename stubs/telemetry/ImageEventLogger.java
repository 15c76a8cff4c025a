// Stand-in for ML Kit's telemetry of image creation (not served): telemetry is not rebuilt, the event goes to the
// device log.
package telemetry;

import android.util.Log;

public final class ImageEventLogger {
    private ImageEventLogger() {
    }

    public static void log(ComponentLogger logger, int format, int source, long startMillis, int height, int width,
            int byteCount, int rotation) {
        Log.d(logger.name, "image format " + format + " source " + source + " " + width + "x" + height + ", "
                + byteCount + " bytes, rotation " + rotation);
    }
}
