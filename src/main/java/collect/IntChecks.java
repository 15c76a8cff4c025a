package collect;

final class IntChecks {
  /** Rejects a negative int value. For internal use only. */
  static int requireNonNegative(int n, String message) {
    if (n < 0) {
      // Sized for the message plus the fixed suffix and the digits of the value.
      throw new IllegalArgumentException(
          new StringBuilder(String.valueOf(message).length() + 40)
              .append(message)
              .append(" cannot be negative but was: ")
              .append(n)
              .toString());
    }
    return n;
  }
}
