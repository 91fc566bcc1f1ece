package encoding.descriptor;

import java.io.IOException;

/**
 * Encoder for values of type T. Both value and ctx are untyped, so implementations cast them.
 */
public interface ObjectEncoder<T> {
  /**
   * Encode the object.
   *
   * @param value The object to be encoded by this class's encoder.
   * @param ctx The context to which the data can be encoded.
   */
  void encode(Object value, Object ctx) throws IOException;
}
