package crop;

/**
 * What the crop screen's controls show: whether Apply is enabled, whether the action button is
 * shown, and whether it offers auto detection (true) or a reset to the whole image (false).
 */
public class CropState {
    private final boolean applyEnabled;
    private final boolean actionVisible;
    private final boolean autoDetect;

    public CropState(boolean applyEnabled, boolean actionVisible, boolean autoDetect) {
        this.applyEnabled = applyEnabled;
        this.actionVisible = actionVisible;
        this.autoDetect = autoDetect;
    }

    public boolean isApplyEnabled() {
        return applyEnabled;
    }

    public boolean isActionVisible() {
        return actionVisible;
    }

    public boolean isAutoDetect() {
        return autoDetect;
    }
}
