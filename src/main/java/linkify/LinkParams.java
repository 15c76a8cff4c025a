package linkify;

/**
 * Settings of a link builder, handed to the TextViewLinkBuilder constructor. It carries no values
 * yet.
 */
public final class LinkParams {
}
