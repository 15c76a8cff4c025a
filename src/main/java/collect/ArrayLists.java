package collect;

import com.google.common.primitives.Ints;
import app.util.NullSafety;

import java.util.ArrayList;
import java.util.Collections;

public final class ArrayLists {
  /** Returns an initial capacity for a list of the given size, with some headroom. */
  static int capacityFor(int size) {
    // Rejects a negative size before any capacity is computed.
    IntChecks.requireNonNegative(size, "arraySize");
    // Summed in long so the headroom cannot overflow int first; size 100 gives 100 + 5 + 10 = 115,
    // size 9 gives 14.
    return Ints.saturatedCast(size + 5L + size / 10);
  }

  /**
   * Creates a mutable {@code ArrayList} containing the given elements.
   *
   * @param elements the elements to place in the {@code ArrayList}
   * @return an {@code ArrayList} instance with the specified elements
   * @throws NullPointerException if {@code elements} is null
   */
  @SafeVarargs
  public static <E extends Object> ArrayList<E> newArrayList(E... elements) {
    NullSafety.requireNonNull(elements);
    // Avoid integer overflow when a large array is passed in
    int capacity = capacityFor(elements.length);
    // Presized so adding all elements needs no regrowth.
    ArrayList<E> list = new ArrayList<E>(capacity);
    Collections.addAll(list, elements);
    return list;
  }
}
