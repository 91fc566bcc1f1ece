package encoding.descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A descriptor of a named field.
 *
 * <p>The properties are stored by their annotation type, so they can be queried without doing
 * any casting.
 */
public final class FieldDescriptor {

  private final String name;
  private final Map<Class<?>, Object> properties;

  /**
   * Returns a builder of a {@link FieldDescriptor} with a given name
   *
   * @param name name of the field
   */
  public static Builder builder(String name) {
    return new Builder(name);
  }

  /** Returns a field descriptor with a given name, but without any properties */
  public static FieldDescriptor of(String name) {
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  public String getName() {
    return name;
  }

  /**
   * Holds because addProperty keys each annotation by its own annotationType. Returns null when no
   * property of that type was added.
   */
  @SuppressWarnings("unchecked")
  public <T extends Annotation> T getProperty(Class<T> annotationType) {
    return (T) properties.get(annotationType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof FieldDescriptor)) {
      return false;
    }

    FieldDescriptor that = (FieldDescriptor) o;
    // Two descriptors with the same name but different properties are not equal.
    return name.equals(that.name) && properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 31 + properties.hashCode();
  }

  @Override
  public String toString() {
    // Lists only the annotation values, not their type keys.
    return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
  }

  private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
    this.name = name;
    this.properties = properties;
  }

  /** A builder of {@link FieldDescriptor}. */
  public static final class Builder {

    private final String name;
    private Map<Class<?>, Object> properties = null;

    Builder(String name) {
      this.name = name;
    }

    /** Creates a {@link FieldDescriptor} from the configured builder */
    public FieldDescriptor build() {
      // Copies the map, so addProperty calls after build do not change descriptors already built.
      // A builder with no properties yields the empty map.
      return new FieldDescriptor(
          name,
          properties == null
              ? Collections.emptyMap()
              : Collections.unmodifiableMap(new HashMap<>(properties)));
    }

    /**
     * Adds a property to the created field
     *
     * <p>The property is stored by its annotation type, meaning a field can have only a single
     * property of each type
     */
    public <T extends Annotation> Builder addProperty(T annotation) {
      if (properties == null) {
        properties = new HashMap<>();
      }
      // A second annotation of the same type replaces the first.
      properties.put(annotation.annotationType(), annotation);
      return this;
    }
  }
}
