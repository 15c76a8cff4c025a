package json.core;

import com.google.gson.stream.JsonReader;

/**
 * Strategy for reading a {@link Number} from a {@link JsonReader}.
 */
public interface NumberStrategy {
  /**
   * Reads one number value from the reader and returns it as a Number.
   */
  Number readNumber(JsonReader in);
}
