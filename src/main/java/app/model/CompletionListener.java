/*
 * Callback with a single no-argument method, signalling that some work has finished.
 */
package app.model;

public interface CompletionListener {

    void onComplete();
}
