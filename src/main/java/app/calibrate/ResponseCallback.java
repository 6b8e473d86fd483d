/*
 * Receives a POST response body, which is empty on failure or non-200.
 */
package app.calibrate;

public interface ResponseCallback {
    void onResponse(String response);
}
