package pdfcolor;

import x8.b_2;
import x8.g_2;

/**
 * The object form and the string form both come from getName().
 */
public abstract class NamedColorSpace extends ColorSpace {
    @Override
    public b_2 e() {
        return g_2.x0(getName());
    }

    @Override
    public String toString() {
        return getName();
    }
}
