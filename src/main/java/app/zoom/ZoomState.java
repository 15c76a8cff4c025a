/*
 * Holds one shared zoom factor and pivot point in a static instance that companion.getInstance()
 * creates on first use. Callers set zoom and pivot with setters and read them back. Kotlin runtime
 * classes supply the companion's constructor marker and a not-null check.
 */
package app.zoom;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ZoomState {
    public static final Companion companion = new Companion(null);
    private static ZoomState instance;

    private float pivotX;
    private float pivotY;
    private float zoom = 1.0f;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * setCurrentInstance(null) clears the shared state, and the next call here builds a fresh
         * instance with zoom 1.
         */
        public final ZoomState getInstance() {
            if (ZoomState.getCurrentInstance() == null) {
                ZoomState.setCurrentInstance(new ZoomState());
            }
            ZoomState instance = ZoomState.getCurrentInstance();
            Intrinsics.checkNotNull(instance);
            return instance;
        }
    }

    public static final ZoomState getCurrentInstance() {
        return instance;
    }

    public static final void setCurrentInstance(ZoomState zoomState) {
        instance = zoomState;
    }

    /**
     * Values below 1 are stored but read as 1, e.g. setZoom(0.5) then getZoom() returns 1.0.
     */
    public final float getZoom() {
        return this.zoom < 1.0f ? 1.0f : this.zoom;
    }

    public final float getPivotX() { return this.pivotX; }

    public final float getPivotY() { return this.pivotY; }

    public final void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public final void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public final void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
