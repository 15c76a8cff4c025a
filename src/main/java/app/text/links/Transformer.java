/*
 * Same-type mapping step; LinkifyHelpers.run applies each one in sequence order.
 */
package app.text.links;

public interface Transformer<T> {
  T apply(T thing);
}
