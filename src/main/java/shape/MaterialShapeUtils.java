package shape;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;

import java.lang.reflect.Field;

/**
 * The helpers that Material's own MaterialShapeUtils keeps package-private (the treatment
 * factories), and the size that Material's rounded and cut treatments keep in a package-private
 * field. ShapeAppearanceModel, a copy of Material's class outside Material's package, reaches
 * them here.
 */
final class MaterialShapeUtils {

    private MaterialShapeUtils() {
    }

    static CornerTreatment createCornerTreatment(int cornerFamily) {
        switch (cornerFamily) {
            case CornerFamily.ROUNDED:
                return new RoundedCornerTreatment();
            case CornerFamily.CUT:
                return new CutCornerTreatment();
            default:
                return createDefaultCornerTreatment();
        }
    }

    static CornerTreatment createDefaultCornerTreatment() {
        return new RoundedCornerTreatment();
    }

    static EdgeTreatment createDefaultEdgeTreatment() {
        return new EdgeTreatment();
    }

    /**
     * Reads the size a treatment carries in the named field of its Material class (radius of a
     * RoundedCornerTreatment, size of a CutCornerTreatment).
     */
    static float carriedSize(Class<? extends CornerTreatment> owner, String field, CornerTreatment treatment) {
        try {
            Field size = owner.getDeclaredField(field);
            size.setAccessible(true);
            return size.getFloat(treatment);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
