package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.dratavo.norvezo.R;
import com.google.android.material.shape.*;

/** Supplies the underlying shape of a widget as a set of corners and edges. */
public class ShapeAppearanceModel {

    /**
     * Relative size 0.5, the same form a fraction attribute of "50%" takes in getCornerSize.
     */
    public static final CornerSize HALF_CORNER_SIZE = new RelativeCornerSize(0.5f);

    /**
     * These fields are assigned only in the constructors; toBuilder and the with* methods return
     * new models and leave this one unchanged.
     */
    CornerTreatment topLeftCorner;
    CornerTreatment topRightCorner;
    CornerTreatment bottomRightCorner;
    CornerTreatment bottomLeftCorner;

    CornerSize topLeftCornerSize;
    CornerSize topRightCornerSize;
    CornerSize bottomRightCornerSize;
    CornerSize bottomLeftCornerSize;

    EdgeTreatment topEdge;
    EdgeTreatment rightEdge;
    EdgeTreatment bottomEdge;
    EdgeTreatment leftEdge;

    /**
     * Each corner gets the default treatment and a 0 px size, and each edge gets the default edge.
     * The builder's no-arg constructor uses the same defaults, so change them together.
     */
    public ShapeAppearanceModel() {
        topLeftCorner = MaterialShapeUtils.createDefaultCornerTreatment();
        topRightCorner = MaterialShapeUtils.createDefaultCornerTreatment();
        bottomRightCorner = MaterialShapeUtils.createDefaultCornerTreatment();
        bottomLeftCorner = MaterialShapeUtils.createDefaultCornerTreatment();

        topLeftCornerSize = new AbsoluteCornerSize(0);
        topRightCornerSize = new AbsoluteCornerSize(0);
        bottomRightCornerSize = new AbsoluteCornerSize(0);
        bottomLeftCornerSize = new AbsoluteCornerSize(0);

        topEdge = MaterialShapeUtils.createDefaultEdgeTreatment();
        rightEdge = MaterialShapeUtils.createDefaultEdgeTreatment();
        bottomEdge = MaterialShapeUtils.createDefaultEdgeTreatment();
        leftEdge = MaterialShapeUtils.createDefaultEdgeTreatment();
    }

    /**
     * Copies references, so the model and the builder share the same treatment and size instances.
     */
    private ShapeAppearanceModel(ShapeAppearanceBuilder builder) {
        topLeftCorner = builder.topLeftCorner;
        topRightCorner = builder.topRightCorner;
        bottomRightCorner = builder.bottomRightCorner;
        bottomLeftCorner = builder.bottomLeftCorner;

        topLeftCornerSize = builder.topLeftCornerSize;
        topRightCornerSize = builder.topRightCornerSize;
        bottomRightCornerSize = builder.bottomRightCornerSize;
        bottomLeftCornerSize = builder.bottomLeftCornerSize;

        topEdge = builder.topEdge;
        rightEdge = builder.rightEdge;
        bottomEdge = builder.bottomEdge;
        leftEdge = builder.leftEdge;
    }

    public static ShapeAppearanceBuilder builder() {
        return new ShapeAppearanceBuilder();
    }

    /**
     * A default of 0 px is used when neither cornerSize nor a per-corner size attribute is set.
     */
    public static ShapeAppearanceBuilder builderFromStyle(
            Context context,
            int shapeAppearanceResId,
            int shapeAppearanceOverlayResId) {
        return builderFromStyleDefault(
                context, shapeAppearanceResId, shapeAppearanceOverlayResId, /* defaultCornerSize= */ 0);
    }

    /**
     * Creates a {@link ShapeAppearanceBuilder} based on the given style or style overlay resource.
     * Attributes will be retrieved from the root style resource first, then the overlay (if given).
     *
     * <p>Each per-corner family and size attribute takes precedence over the overall cornerFamily
     * and cornerSize attributes.
     */
    private static ShapeAppearanceBuilder builderFromStyleDefault(
            Context context,
            int shapeAppearanceResId,
            int shapeAppearanceOverlayResId,
            int defaultCornerSize) {
        return builderFromStyleInternal(
                context,
                shapeAppearanceResId,
                shapeAppearanceOverlayResId,
                new AbsoluteCornerSize(defaultCornerSize));
    }

    /**
     * Size precedence per corner is the per-corner attribute, then cornerSize, then
     * defaultCornerSize. Family precedence is the per-corner attribute, then cornerFamily, then 0.
     * Edges are never read from the style and stay at their defaults.
     */
    private static ShapeAppearanceBuilder builderFromStyleInternal(
            Context context,
            int shapeAppearanceResId,
            int shapeAppearanceOverlayResId,
            CornerSize defaultCornerSize) {
        // Initialize the builder based on the root style.
        int cornerFamilyTopLeft;
        int cornerFamilyTopRight;
        int cornerFamilyBottomLeft;
        int cornerFamilyBottomRight;
        CornerSize cornerSizeTopLeft;
        CornerSize cornerSizeTopRight;
        CornerSize cornerSizeBottomLeft;
        CornerSize cornerSizeBottomRight;

        // If there is an overlay style resource to use, the overlay attributes should take precedence
        // over the base values.
        if (shapeAppearanceOverlayResId != 0) {
            // The base style becomes the theme and the overlay is read as the style, so attributes
            // absent from the overlay resolve through the theme to the base style.
            context = new ContextThemeWrapper(context, shapeAppearanceResId);
            shapeAppearanceResId = shapeAppearanceOverlayResId;
        }

        TypedArray array =
                context.obtainStyledAttributes(shapeAppearanceResId, R.styleable.ShapeAppearance);
        try {
            // Per-corner families fall back to the overall family, not to 0.
            int cornerFamily = array.getInt(R.styleable.ShapeAppearance_cornerFamily, 0);
            cornerFamilyTopLeft = array.getInt(R.styleable.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
            cornerFamilyTopRight = array.getInt(R.styleable.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
            cornerFamilyBottomRight = array.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
            cornerFamilyBottomLeft = array.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);

            // Example: cornerSize 8dp with cornerSizeTopLeft "50%" gives top-left a relative 0.5
            // and the other three corners 8dp in pixels.
            CornerSize cornerSize = getCornerSize(array, R.styleable.ShapeAppearance_cornerSize, defaultCornerSize);
            cornerSizeTopLeft = getCornerSize(array, R.styleable.ShapeAppearance_cornerSizeTopLeft, cornerSize);
            cornerSizeTopRight = getCornerSize(array, R.styleable.ShapeAppearance_cornerSizeTopRight, cornerSize);
            cornerSizeBottomRight = getCornerSize(array, R.styleable.ShapeAppearance_cornerSizeBottomRight, cornerSize);
            cornerSizeBottomLeft = getCornerSize(array, R.styleable.ShapeAppearance_cornerSizeBottomLeft, cornerSize);
        } finally {
            // Recycled in finally so the array is returned even if a read throws.
            array.recycle();
        }

        // Each setter applies the treatment before the size, so the size read from attributes
        // replaces any size the treatment carries.
        ShapeAppearanceBuilder builder =
                new ShapeAppearanceBuilder()
                        .setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft)
                        .setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight)
                        .setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight)
                        .setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft);

        return builder;
    }

    /**
     * Creates a {@link ShapeAppearanceBuilder} based on the given {@code attrs} and style attribute
     * reference, similar to {@link #builderFromStyle(Context, int, int)}.
     */
    public static ShapeAppearanceBuilder builderFromAttributes(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        return builderFromAttributesDefault(
                context, attrs, defStyleAttr, defStyleRes, /* defaultCornerSize= */ 0);
    }

    public static ShapeAppearanceBuilder builderFromAttributesDefault(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes,
            int defaultCornerSize) {
        return builderFromAttributesInternal(
                context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
    }

    public static ShapeAppearanceBuilder builderFromAttributesInternal(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes,
            CornerSize defaultCornerSize) {
        // Only the two resource ids come from the view attributes. A missing id reads as 0, and an
        // overlay id of 0 means the base style is read directly.
        TypedArray array =
                context.obtainStyledAttributes(
                        attrs, R.styleable.MaterialShape, defStyleAttr, defStyleRes);

        int shapeAppearanceResourceId =
                array.getResourceId(R.styleable.MaterialShape_shapeAppearance, 0);
        int shapeAppearanceOverlayResourceId =
                array.getResourceId(R.styleable.MaterialShape_shapeAppearanceOverlay, 0);
        array.recycle();

        return builderFromStyleInternal(
                context,
                shapeAppearanceResourceId,
                shapeAppearanceOverlayResourceId,
                defaultCornerSize);
    }

    /**
     * A missing attribute and any type other than dimension or fraction both yield defaultValue.
     */
    private static CornerSize getCornerSize(
            TypedArray array, int index, CornerSize defaultValue) {
        TypedValue value = array.peekValue(index);
        if (value == null) {
            return defaultValue;
        } else if (value.type == TypedValue.TYPE_DIMENSION) {
            // Dimensions become whole pixels: 4dp at density 2.0 gives 8 px.
            return new AbsoluteCornerSize(
                    TypedValue.complexToDimensionPixelSize(value.data, array.getResources().getDisplayMetrics()));
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            // Fractions are taken against a base of 1, so "25%" gives 0.25.
            return new RelativeCornerSize(value.getFraction(1.0F, 1.0F));
        }
        return defaultValue;
    }

    public EdgeTreatment getBottomEdge() {
        return bottomEdge;
    }

    public CornerTreatment getBottomLeftCorner() {
        return bottomLeftCorner;
    }

    public CornerSize getBottomLeftCornerSize() {
        return bottomLeftCornerSize;
    }

    public CornerTreatment getBottomRightCorner() {
        return bottomRightCorner;
    }

    public CornerSize getBottomRightCornerSize() {
        return bottomRightCornerSize;
    }

    public EdgeTreatment getLeftEdge() {
        return leftEdge;
    }

    public EdgeTreatment getRightEdge() {
        return rightEdge;
    }

    public EdgeTreatment getTopEdge() {
        return topEdge;
    }

    public CornerTreatment getTopLeftCorner() {
        return topLeftCorner;
    }

    public CornerSize getTopLeftCornerSize() {
        return topLeftCornerSize;
    }

    public CornerTreatment getTopRightCorner() {
        return topRightCorner;
    }

    public CornerSize getTopRightCornerSize() {
        return topRightCornerSize;
    }

    /** Returns true if every edge and corner treatment is a normal RoundRectangle. */
    public boolean isRoundRect(RectF bounds) {
        // Edges must be exactly EdgeTreatment; a subclass fails. Corners only need to be a
        // RoundedCornerTreatment or a subclass of it.
        boolean hasSameEdgeClasses =
                leftEdge.getClass().equals(EdgeTreatment.class)
                        && rightEdge.getClass().equals(EdgeTreatment.class)
                        && topEdge.getClass().equals(EdgeTreatment.class)
                        && bottomEdge.getClass().equals(EdgeTreatment.class);

        // Sizes are resolved against bounds and compared with exact float equality, so the same
        // model can pass for one bounds and fail for another.
        float topLeftCornerSize = this.topLeftCornerSize.getCornerSize(bounds);
        boolean hasSameCornerSizes =
                this.topRightCornerSize.getCornerSize(bounds) == topLeftCornerSize
                        && this.bottomLeftCornerSize.getCornerSize(bounds) == topLeftCornerSize
                        && this.bottomRightCornerSize.getCornerSize(bounds) == topLeftCornerSize;

        boolean hasSameCornerClasses =
                topRightCorner instanceof RoundedCornerTreatment
                        && topLeftCorner instanceof RoundedCornerTreatment
                        && bottomRightCorner instanceof RoundedCornerTreatment
                        && bottomLeftCorner instanceof RoundedCornerTreatment;

        return hasSameEdgeClasses && hasSameCornerSizes && hasSameCornerClasses;
    }

    /**
     * The builder starts from this model's instances; building from it never changes this model.
     */
    public ShapeAppearanceBuilder toBuilder() {
        return new ShapeAppearanceBuilder(this);
    }

    /** Returns a new shape appearance model with every corner set to the given size. */
    public ShapeAppearanceModel withCornerRadius(float scale) {
        // Treatments are kept; all four sizes become absolute, replacing any relative ones.
        return toBuilder().setAllCornerSizes(scale).build();
    }

    /** Returns a new shape appearance model by setting all corners to the provided size. */
    public ShapeAppearanceModel withCornerSize(CornerSize cornerSize) {
        return toBuilder().setAllCornerSizes(cornerSize).build();
    }

    /** Creates a new shape appearance model by applying the provided operator to each corner size. */
    public ShapeAppearanceModel withTransformedCornerSizes(
            CornerSizeUnaryOperator op) {
        // The operator is called once per corner, in the order top-left, top-right, bottom-left,
        // bottom-right, and its result is stored as returned.
        return toBuilder()
                .setTopLeftCornerSize(op.apply(getTopLeftCornerSize()))
                .setTopRightCornerSize(op.apply(getTopRightCornerSize()))
                .setBottomLeftCornerSize(op.apply(getBottomLeftCornerSize()))
                .setBottomRightCornerSize(op.apply(getBottomRightCornerSize()))
                .build();
    }

    /** A unary operator to transform corner sizes. */
    public interface CornerSizeUnaryOperator {
        CornerSize apply(CornerSize cornerSize);
    }

    /**
     * Builder for creating {@code ShapeAppearanceModel} instances.
     */
    public static final class ShapeAppearanceBuilder {
        private CornerTreatment topLeftCorner;
        private CornerTreatment topRightCorner;
        private CornerTreatment bottomRightCorner;
        private CornerTreatment bottomLeftCorner;

        private CornerSize topLeftCornerSize;
        private CornerSize topRightCornerSize;
        private CornerSize bottomRightCornerSize;
        private CornerSize bottomLeftCornerSize;
        private EdgeTreatment topEdge;
        private EdgeTreatment rightEdge;
        private EdgeTreatment bottomEdge;
        private EdgeTreatment leftEdge;

        /**
         * Must match the defaults in ShapeAppearanceModel's no-arg constructor.
         */
        public ShapeAppearanceBuilder() {
            topLeftCorner = MaterialShapeUtils.createDefaultCornerTreatment();
            topRightCorner = MaterialShapeUtils.createDefaultCornerTreatment();
            bottomRightCorner = MaterialShapeUtils.createDefaultCornerTreatment();
            bottomLeftCorner = MaterialShapeUtils.createDefaultCornerTreatment();

            topLeftCornerSize = new AbsoluteCornerSize(0);
            topRightCornerSize = new AbsoluteCornerSize(0);
            bottomRightCornerSize = new AbsoluteCornerSize(0);
            bottomLeftCornerSize = new AbsoluteCornerSize(0);

            topEdge = MaterialShapeUtils.createDefaultEdgeTreatment();
            rightEdge = MaterialShapeUtils.createDefaultEdgeTreatment();
            bottomEdge = MaterialShapeUtils.createDefaultEdgeTreatment();
            leftEdge = MaterialShapeUtils.createDefaultEdgeTreatment();
        }

        public ShapeAppearanceBuilder(ShapeAppearanceModel shapeAppearanceModel) {
            // When built, these fields just copy over the instances from the ShapeAppearanceModel
            this.topLeftCorner = shapeAppearanceModel.topLeftCorner;
            this.topRightCorner = shapeAppearanceModel.topRightCorner;
            this.bottomRightCorner = shapeAppearanceModel.bottomRightCorner;
            this.bottomLeftCorner = shapeAppearanceModel.bottomLeftCorner;

            this.topLeftCornerSize = shapeAppearanceModel.topLeftCornerSize;
            this.topRightCornerSize = shapeAppearanceModel.topRightCornerSize;
            this.bottomRightCornerSize = shapeAppearanceModel.bottomRightCornerSize;
            this.bottomLeftCornerSize = shapeAppearanceModel.bottomLeftCornerSize;

            this.topEdge = shapeAppearanceModel.topEdge;
            this.rightEdge = shapeAppearanceModel.rightEdge;
            this.bottomEdge = shapeAppearanceModel.bottomEdge;
            this.leftEdge = shapeAppearanceModel.leftEdge;
        }

        /** Returns the size carried by a rounded or cut treatment, or -1 if it carries none. */
        private static float getTreatmentSize(CornerTreatment cornerTreatment) {
            if (cornerTreatment instanceof RoundedCornerTreatment) {
                return MaterialShapeUtils.carriedSize(RoundedCornerTreatment.class, "radius", cornerTreatment);
            } else if (cornerTreatment instanceof CutCornerTreatment) {
                return MaterialShapeUtils.carriedSize(CutCornerTreatment.class, "size", cornerTreatment);
            }
            return -1;
        }

        /**
         * Sets the size of the top-left corner to the given {@code radius}.
         *
         * @see #setTopLeftCornerSize(CornerSize)
         */
        public ShapeAppearanceBuilder setTopLeftCornerSize(float radius) {
            // Replaces any earlier size, relative or absolute, with an absolute one.
            topLeftCornerSize = new AbsoluteCornerSize(radius);
            return this;
        }

        /** Sets a {@link CornerSize} to be used for the top-left corner. */
        public ShapeAppearanceBuilder setTopLeftCornerSize(CornerSize topLeftCornerSize) {
            this.topLeftCornerSize = topLeftCornerSize;
            return this;
        }

        /**
         * Sets the corner treatment for the top-left corner.
         *
         * @param cornerFamily The family of the corner treatment to create
         * @param cornerSize Indicates the effective size of a corner shape as a Corner Size
         */
        public ShapeAppearanceBuilder setTopLeftCorner(int cornerFamily, CornerSize cornerSize) {
            // The treatment is set first so the given cornerSize overrides any size the treatment
            // carries.
            return setTopLeftCorner(MaterialShapeUtils.createCornerTreatment(cornerFamily))
                    .setTopLeftCornerSize(cornerSize);
        }

        /**
         * Sets the corner treatment for the top-left corner and, if the treatment carries a size,
         * the top-left corner size too.
         */
        public ShapeAppearanceBuilder setTopLeftCorner(CornerTreatment topLeftCorner) {
            // A carried size overwrites the current top-left size as an absolute value. To keep a
            // relative size, set it after this call.
            this.topLeftCorner = topLeftCorner;
            float size = getTreatmentSize(topLeftCorner);
            if (size != -1) {
                setTopLeftCornerSize(size);
            }
            return this;
        }

        /**
         * Sets the corner treatment for the top-right corner.
         *
         * @see #setTopLeftCorner(CornerTreatment)
         */
        public ShapeAppearanceBuilder setTopRightCorner(int cornerFamily,
                                                        CornerSize cornerSize) {
            // Same order as the top-left form: the explicit size wins over one carried by the
            // treatment.
            return setTopRightCorner(MaterialShapeUtils.createCornerTreatment(cornerFamily))
                    .setTopRightCornerSize(cornerSize);
        }

        /**
         * Sets the corner treatment for the top-right corner.
         *
         * @see #setTopLeftCorner(CornerTreatment)
         */
        public ShapeAppearanceBuilder setTopRightCorner(CornerTreatment topRightCorner) {
            // A carried size overwrites the current top-right size; set a relative size afterwards
            // if needed.
            this.topRightCorner = topRightCorner;
            float size = getTreatmentSize(topRightCorner);
            if (size != -1) {
                setTopRightCornerSize(size);
            }
            return this;
        }

        /**
         * Sets the size of the top-right corner to the given {@code radius}.
         *
         * @see #setTopRightCornerSize(CornerSize)
         */
        public ShapeAppearanceBuilder setTopRightCornerSize(float radius) {
            topRightCornerSize = new AbsoluteCornerSize(radius);
            return this;
        }

        /** Sets a {@link CornerSize} to be used for the top-right corner. */
        public ShapeAppearanceBuilder setTopRightCornerSize(CornerSize topRightCornerSize) {
            this.topRightCornerSize = topRightCornerSize;
            return this;
        }

        /** Sets the corner treatment for the bottom-right corner. */
        public ShapeAppearanceBuilder setBottomRightCorner(int cornerFamily, CornerSize cornerSize) {
            return setBottomRightCorner(MaterialShapeUtils.createCornerTreatment(cornerFamily))
                    .setBottomRightCornerSize(cornerSize);
        }

        /** Sets the corner treatment for the bottom-right corner. */
        public ShapeAppearanceBuilder setBottomRightCorner(CornerTreatment bottomRightCorner) {
            // A carried size overwrites the current bottom-right size.
            this.bottomRightCorner = bottomRightCorner;
            float size = getTreatmentSize(bottomRightCorner);
            if (size != -1) {
                setBottomRightCornerSize(size);
            }
            return this;
        }

        /**
         * Sets the size of the bottom-right corner.
         *
         * @see #setBottomRightCornerSize(CornerSize)
         */
        public ShapeAppearanceBuilder setBottomRightCornerSize(float radius) {
            bottomRightCornerSize = new AbsoluteCornerSize(radius);
            return this;
        }

        /** Sets a {@link CornerSize} to be used for the bottom-right corner. */
        public ShapeAppearanceBuilder setBottomRightCornerSize(CornerSize bottomRightCornerSize) {
            this.bottomRightCornerSize = bottomRightCornerSize;
            return this;
        }

        /** Sets the corner treatment for the bottom-left corner. */
        public ShapeAppearanceBuilder setBottomLeftCorner(int cornerFamily, CornerSize cornerSize) {
            return setBottomLeftCorner(MaterialShapeUtils.createCornerTreatment(cornerFamily))
                    .setBottomLeftCornerSize(cornerSize);
        }

        /** Sets the corner treatment for the bottom-left corner. */
        public ShapeAppearanceBuilder setBottomLeftCorner(CornerTreatment bottomLeftCorner) {
            // A carried size overwrites the current bottom-left size.
            this.bottomLeftCorner = bottomLeftCorner;
            float size = getTreatmentSize(bottomLeftCorner);
            if (size != -1) {
                setBottomLeftCornerSize(size);
            }
            return this;
        }

        /**
         * Sets the size of the bottom-left corner.
         *
         * @see #setBottomLeftCornerSize(CornerSize)
         */
        public ShapeAppearanceBuilder setBottomLeftCornerSize(float radius) {
            bottomLeftCornerSize = new AbsoluteCornerSize(radius);
            return this;
        }

        /** Sets a {@link CornerSize} to be used for the bottom-left corner. */
        public ShapeAppearanceBuilder setBottomLeftCornerSize(CornerSize bottomLeftCornerSize) {
            this.bottomLeftCornerSize = bottomLeftCornerSize;
            return this;
        }

        /** Sets all corners to have the given size. */
        public ShapeAppearanceBuilder setAllCornerSizes(float radius) {
            return setTopLeftCornerSize(radius)
                    .setTopRightCornerSize(radius)
                    .setBottomRightCornerSize(radius)
                    .setBottomLeftCornerSize(radius);
        }

        /** Sets all corners to have the same valued defined by the given {@link CornerSize}. */
        public ShapeAppearanceBuilder setAllCornerSizes(CornerSize cornerSize) {
            // All four corners share this one instance.
            return setTopLeftCornerSize(cornerSize)
                    .setTopRightCornerSize(cornerSize)
                    .setBottomRightCornerSize(cornerSize)
                    .setBottomLeftCornerSize(cornerSize);
        }

        /**
         * The builder stays usable; every build shares the same treatment and size instances.
         */
        public ShapeAppearanceModel build() {
            return new ShapeAppearanceModel(this);
        }
    }
}
