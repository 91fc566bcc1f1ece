/*
 * Wraps the result of an operation in one of three states: success with an optional value, failure
 * with an exception, or loading with neither. Reading the value or the exception marks the wrapper
 * as consumed, and isConsumed reports that mark. equals and hashCode use the state, value and
 * exception, and ignore the consumed mark.
 */
package app.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class DataResource<T> {
    @Nullable private final T value;
    @Nullable private final Exception exception;
    @NonNull private final ResourceState state;
    /**
     * Starts false, and becomes true once getValue or getException has been called; it never goes
     * back to false.
     */
    private boolean consumed;

    private DataResource(@NonNull ResourceState state, @Nullable T value, @Nullable Exception exception) {
        this.state = state;
        this.value = value;
        this.exception = exception;
    }

    @NonNull
    public static <T> DataResource<T> success(@Nullable T data) {
        // The value may be null, so a success result can carry no data.
        return new DataResource<>(ResourceState.SUCCESS, data, null);
    }

    @NonNull
    public static <T> DataResource<T> failure(Exception exception) {
        return new DataResource<>(ResourceState.FAILURE, null, exception);
    }

    @NonNull
    public static <T> DataResource<T> loading() {
        return new DataResource<>(ResourceState.LOADING, null, null);
    }

    @Nullable
    public final Exception getException() {
        // Reading the exception counts as consuming this result, just as reading the value does.
        consumed = true;
        return exception;
    }

    public ResourceState getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataResource<?> that = (DataResource<?>) o;

        if (state != that.state) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return exception != null ? exception.equals(that.exception) : that.exception == null;
    }

    @Nullable
    public T getValue() {
        // A caller that must act only once can check isConsumed before calling this, because this
        // call sets the mark.
        consumed = true;
        return value;
    }

    public boolean isConsumed() {
        return consumed;
    }

    @Override
    public int hashCode() {
        int result = state.hashCode();
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (exception != null ? exception.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "mState=" + state +
                ", mValue=" + value +
                ", mException=" + exception +
                '}';
    }
}
