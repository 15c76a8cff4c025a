package json.core;

import java.math.BigInteger;
import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LazilyParsedNumber;

/**
 * A class representing a Json primitive value. A primitive value is either a String, a Boolean
 * or a Number.
 */
public final class JsonPrimitive extends JsonElement {
  /**
   * Only a Boolean, Number or String is ever stored, since each constructor accepts exactly one of
   * these types.
   */
  private final Object value;

  /**
   * Create a primitive containing a boolean value.
   *
   * @param bool the value to create the primitive with.
   */
  public JsonPrimitive(Boolean bool) {
    value = $Gson$Preconditions.checkNotNull(bool);
  }

  /**
   * Create a primitive containing a {@link Number}.
   *
   * @param number the value to create the primitive with.
   */
  public JsonPrimitive(Number number) {
    value = $Gson$Preconditions.checkNotNull(number);
  }

  /**
   * Create a primitive containing a String value.
   *
   * @param string the value to create the primitive with.
   */
  public JsonPrimitive(String string) {
    value = $Gson$Preconditions.checkNotNull(string);
  }

  @Override
  public JsonPrimitive deepCopy() {
    return this; // immutable
  }

  /**
   * Check whether this primitive contains a boolean value.
   *
   * @return true if this primitive contains a boolean value, false otherwise.
   */
  public boolean isBoolean() {
    return value instanceof Boolean;
  }

  /**
   * Convenience method to get this element as a {@link Boolean}. If this primitive {@link
   * #isString() is a string}, it is parsed as a boolean.
   *
   * @return get this element as a {@link Boolean}.
   */
  public boolean getAsBoolean() {
    if (isBoolean()) {
      return (Boolean) value;
    }
    // A non-boolean is parsed from its string form, which is true only for "true" in any letter
    // case; the number 1 gives "1" and so false.
    return Boolean.parseBoolean(getAsString());
  }

  /**
   * Check whether this primitive contains a Number.
   *
   * @return true if this primitive contains a Number, false otherwise.
   */
  public boolean isNumber() {
    return value instanceof Number;
  }

  /**
   * Convenience method to get this element as a Number. If this primitive {@link #isString() is a
   * string}, a {@link LazilyParsedNumber} wrapping the string is returned.
   *
   * @return get this element as a Number.
   */
  public Number getAsNumber() {
    // A boolean value cannot be cast to Number and throws ClassCastException here.
    return value instanceof String ? new LazilyParsedNumber((String) value) : (Number) value;
  }

  /**
   * Check whether this primitive contains a String value.
   *
   * @return true if this primitive contains a String value, false otherwise.
   */
  public boolean isString() {
    return value instanceof String;
  }

  /**
   * Convenience method to get this element as a String. If this primitive is a {@link
   * #isBoolean() boolean}, the String returned is the result of {@link Boolean#toString()}.
   *
   * @return get this element as a String.
   */
  public String getAsString() {
    // Numbers are checked first so they go through getAsNumber() and print with that Number's own
    // toString().
    if (isNumber()) {
      return getAsNumber().toString();
    } else if (isBoolean()) {
      return ((Boolean) value).toString();
    } else {
      return (String) value;
    }
  }

  /**
   * Convenience method to get this element as a double. If this primitive {@link #isString() is a
   * string}, it is parsed as a double.
   *
   * @return get this element as a double.
   * @throws NumberFormatException if the value contained is not a valid double.
   */
  public double getAsDouble() {
    return isNumber() ? getAsNumber().doubleValue() : Double.parseDouble(getAsString());
  }

  /**
   * Convenience method to get this element as an int. If this primitive {@link #isString() is a
   * string}, it is parsed as an int.
   *
   * @return get this element as an int.
   * @throws NumberFormatException if the value contained is not a valid int.
   */
  public int getAsInt() {
    // A stored Number is narrowed, not parsed: Double 3.7 gives 3, while the string "3.7" throws
    // NumberFormatException.
    return isNumber() ? getAsNumber().intValue() : Integer.parseInt(getAsString());
  }

  /**
   * Convenience method to get this element as a long. If this primitive {@link #isString() is a
   * string}, it is parsed as a long.
   *
   * @return get this element as a long.
   * @throws NumberFormatException if the value contained is not a valid long.
   */
  public long getAsLong() {
    return isNumber() ? getAsNumber().longValue() : Long.parseLong(getAsString());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || JsonPrimitive.class != obj.getClass()) {
      return false;
    }
    JsonPrimitive other = (JsonPrimitive) obj;
    if (value == null) {
      return other.value == null;
    }
    // Integral types compare by long value, so Integer 5 equals Long 5.
    if (isIntegral(this) && isIntegral(other)) {
      return getAsNumber().longValue() == other.getAsNumber().longValue();
    }
    // Other number pairs compare as doubles, so Integer 5 equals Double 5.0.
    if (value instanceof Number && other.value instanceof Number) {
      double a = getAsNumber().doubleValue();
      // two NaN values are treated as equal
      double b = other.getAsNumber().doubleValue();
      return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }
    // Strings and booleans compare by their own equals, so the string "1" never equals the number
    // 1.
    return value.equals(other.value);
  }

  private static boolean isIntegral(JsonPrimitive primitive) {
    if (primitive.value instanceof Number) {
      Number number = (Number) primitive.value;
      // BigDecimal, Float, Double and LazilyParsedNumber are not listed, so they take the double
      // path in equals and hashCode.
      return number instanceof BigInteger
          || number instanceof Long
          || number instanceof Integer
          || number instanceof Short
          || number instanceof Byte;
    }
    return false;
  }

  @Override
  public int hashCode() {
    if (value == null) {
      return 31;
    }
    if (isIntegral(this)) {
      long value = getAsNumber().longValue();
      // Folds the high 32 bits into the low 32, so 4294967296 (1L << 32) hashes to 1, the same as
      // 1.
      return (int) (value ^ (value >>> 32));
    }
    if (value instanceof Number) {
      // doubleToLongBits maps every NaN to one bit pattern, so all NaNs hash alike, matching
      // equals, which treats them as equal.
      long value = Double.doubleToLongBits(getAsNumber().doubleValue());
      return (int) (value ^ (value >>> 32));
    }
    return value.hashCode();
  }
}
