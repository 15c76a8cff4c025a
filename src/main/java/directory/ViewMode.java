/*
 * The two layouts for the directory screen: grid or list.
 */
package directory;

public enum ViewMode {
    Grid,
    List;
}
