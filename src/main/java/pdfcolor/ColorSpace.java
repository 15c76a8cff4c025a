package pdfcolor;

import d9.a_2;
import x8.b_2;

/**
 * Subclasses fix how many components a color in this space has.
 */
public abstract class ColorSpace implements a_2 {
    public abstract int getComponentCount();

    public abstract String getName();

    @Override
    public abstract b_2 e();
}
