package json.core;

import app.reflect.TypeRef;
import com.google.gson.Gson;

/**
 * Called with a Gson instance and a TypeRef; returns an adapter for that type.
 */
public interface TypeAdapterFactory {

  /**
   * Returns a type adapter for {@code type}.
   */
  <T> TypeAdapter<T> create(Gson gson, TypeRef<T> type);
}
