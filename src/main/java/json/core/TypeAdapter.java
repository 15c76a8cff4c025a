package json.core;

import java.io.IOException;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Converts Java objects to and from JSON.
 */
public abstract class TypeAdapter<T> {

	/**
	 * Writes one JSON value (an array, object, string, number, boolean or null) for {@code
	 * value}.
	 *
	 * @param out  the stream to write to
	 * @param value the Java object to write. May be null.
	 */
	public abstract void write(JsonWriter out, T value) throws IOException;

	/**
	 * Reads one JSON value (an array, object, string, number, boolean or null) and converts it to a
	 * Java object. Returns the converted object.
	 *
	 * @param in the stream to read from
	 * @return the converted Java object. May be null.
	 */
	public abstract T read(JsonReader in) throws IOException;

	/**
	 * Returns a variant of this type adapter that writes a null value as a JSON null and reads a
	 * JSON null as null, delegating everything else to this adapter.
	 *
	 * @return nullSafe variant of this type adapter
	 */
	public final TypeAdapter<T> nullSafe() {
		// The wrapper handles null itself on both sides, so this adapter never receives a null
		// value or a NULL token.
		return new TypeAdapter<T>() {
			@Override
			public void write(JsonWriter out, T value) throws IOException {
				if (value == null) {
					out.nullValue();
				}
				else {
					TypeAdapter.this.write(out, value);
				}
			}

			@Override
			public T read(JsonReader reader) throws IOException {
				// The null is consumed with nextNull() so the reader moves past it; only then is
				// null returned.
				if (reader.peek() == JsonToken.NULL) {
					reader.nextNull();
					return null;
				}
				return TypeAdapter.this.read(reader);
			}
		};
	}

	/**
	 * Converts {@code value} to a JSON tree.
	 *
	 * @param value the Java object to convert. May be {@code null}.
	 * @return the converted JSON tree
	 */
	public final JsonElement toJsonTree(T value) {
		try {
			// lets the compiler accept the IOException handler below
			if (false) {
				throw (IOException) null;
			}
			// Writes into a tree writer instead of a stream and returns the tree it built. An
			// IOException leaves as the unchecked JsonIOException.
			JsonTreeWriter jsonWriter = new JsonTreeWriter();
			write(jsonWriter, value);
			return jsonWriter.get();
		} catch (IOException e) {
			throw new JsonIOException(e);
		}
	}
}
