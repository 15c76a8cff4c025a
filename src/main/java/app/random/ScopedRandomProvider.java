/*
 * Adapts a Kotlin random source to a java.util.Random kept in a per-instance storage object; each
 * getImpl call fetches it and throws on null.
 */
package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

/**
 * Supplies the Random held in this instance's storage.
 */
public final class ScopedRandomProvider extends AbstractPlatformRandom {
  private final RandomStorage storage = new RandomStorage();

  @Override
  public Random getImpl() {
    Object random = this.storage.get();
    Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
    return (Random)random;
  }
}
