/*
 * Immutable event value holding name, type, source, timestamp and payload. Instances come from
 * builder(), which returns the builder AutoValue generates. ENCODER is a shared encoder built once
 * from EncodingConfig.CONFIG.
 */
package app.events;

import com.google.auto.value.AutoValue;

import descriptor.EncoderBuilder;
import encoding.descriptor.ProtoEncoder;

@AutoValue
public abstract class EventRecord {

    public static final ProtoEncoder ENCODER =
            new EncoderBuilder().configure(EncodingConfig.CONFIG).build();

    public static Builder builder() {
        return new AutoValue_EventRecord.Builder();
    }

    public abstract String getName();

    public abstract String getType();

    public abstract String getSource();

    public abstract long getTimestamp();

    public abstract String getPayload();

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * With AutoValue, build() throws IllegalStateException if any property was never set, and
         * setters reject null because no property is marked nullable.
         */
        public abstract EventRecord build();
        public abstract Builder setName(String value);
        public abstract Builder setType(String value);
        public abstract Builder setSource(String value);
        public abstract Builder setTimestamp(long value);
        public abstract Builder setPayload(String value);
    }
}
