package encoding.descriptor;

import java.io.IOException;

/**
 * Encoder for a single value of type T. Both value and ctx are untyped, so implementations cast
 * them.
 */
public interface ValueEncoder<T> {
  /**
   * Encoding the object.
   *
   * @param value The object to be encoded by this class's encoder.
   * @param ctx The context to write the encoding
   */
  void encode(Object value, Object ctx) throws IOException;
}
