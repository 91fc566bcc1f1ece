/*
 * Receives the named fields of an object being encoded, with overloads for objects and each
 * primitive type; every add returns a context so calls chain, and each may throw IOException.
 */
package encoding.descriptor;

import java.io.IOException;

public interface ObjectEncoderContext {
  ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException;

  ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException;

  ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException;

  ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException;

  ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException;
}
