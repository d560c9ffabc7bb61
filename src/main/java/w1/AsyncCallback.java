/*
 * AsyncJob runs the two parts in this order, so UI work starts only after the background work
 * ends.
 */
package w1;

/** A job in two parts: runInBackground runs in the background, showResult on the main thread after it. */
public interface AsyncCallback {
    void runInBackground();

    void showResult();
}
