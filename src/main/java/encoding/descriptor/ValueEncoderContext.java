/*
 * Accepts a single value as a string or boolean, returning a context so calls chain.
 */
package encoding.descriptor;

import java.io.IOException;

public interface ValueEncoderContext {
  ValueEncoderContext add(String value) throws IOException;

  ValueEncoderContext add(boolean value) throws IOException;
}
