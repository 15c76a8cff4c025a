package app.random;

import java.util.Random;

import ya.Intrinsics;

/**
 * Supplies the Random held in this instance's storage.
 */
public final class ScopedRandomProvider extends RandomProviderBase {
  private final RandomStorage storage = new RandomStorage();

  @Override
  public Random getRandom() {
    Object random = this.storage.get();
    Intrinsics.e(random, "implStorage.get()");
    // The cast assumes the storage holds a Random. Any other object throws ClassCastException.
    return (Random)random;
  }
}
