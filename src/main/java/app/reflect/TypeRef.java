/*
 * Captures a generic Java type at runtime, either from the type argument of an anonymous direct
 * subclass or from a given Type or Class, and keeps it in Gson's canonical form with its raw class
 * and a hash computed once. Equality uses Gson's type comparison, so instances built in different
 * ways for the same type are equal and hash alike.
 */
package app.reflect;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeRef<T> {

  private final Type type;
  private final Class<? super T> rawType;
  private final int hash;

  protected TypeRef() {
    this.type = resolveSuperType();
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
    this.hash = type.hashCode();
  }

  private TypeRef(Type type) {
    this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
    this.hash = this.type.hashCode();
  }

  public static <T> TypeRef<T> of(Class<T> cls) {
    return new TypeRef<T>(cls);
  }

  public static TypeRef<?> fromType(Type type) {
    return new TypeRef<>(type);
  }

  /**
   * Reads the type argument of the concrete class's generic superclass; e.g. new
   * TypeRef<List<String>>() {} yields List<String>. A raw subclass, or any class not directly
   * extending TypeRef, throws.
   */
  private Type resolveSuperType() {
    Type superclass = getClass().getGenericSuperclass();
    if (superclass instanceof ParameterizedType) {
      ParameterizedType parameterized = (ParameterizedType) superclass;
      if (parameterized.getRawType() == TypeRef.class) {
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
      }
    } else if (superclass == TypeRef.class) {
      throw new IllegalStateException(
          "TypeToken must be created with a type argument: "
              + "new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) "
              + "make sure that generic signatures are preserved.");
    }
    throw new IllegalStateException("Must only create direct subclasses of TypeToken");
  }

  public final Class<? super T> getRawType() {
    return rawType;
  }

  public final Type getType() {
    return type;
  }

  @Override
  public final boolean equals(Object o) {
    return o instanceof TypeRef && $Gson$Types.equals(type, ((TypeRef<?>) o).type);
  }

  @Override
  public final int hashCode() {
    return hash;
  }

  @Override
  public final String toString() {
    return $Gson$Types.typeToString(type);
  }
}
