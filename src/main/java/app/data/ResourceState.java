package app.data;

/**
 * The three states a DataResource can be in.
 */
public enum ResourceState {
    SUCCESS,
    FAILURE,
    LOADING
}
