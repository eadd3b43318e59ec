/*
 * Callback interface that delivers one boolean success result.
 */
package app.api;

public interface BooleanCallback {
    void onResult(boolean success);
}
