/*
 * Runs an AsyncCallback on AsyncTask: doInBackground calls the background part on a worker thread,
 * then onPostExecute calls the result part on the main thread. Fields set by the background part
 * are therefore visible to showResult. Like any AsyncTask, a job executes once.
 */
package w1;

import android.content.Context;
import android.os.AsyncTask;

/** Runs an AsyncCallback: its background part off the main thread, then its result part on it. */
public class AsyncJob extends AsyncTask<Void, Void, Void> {

    private final AsyncCallback callback;

    public AsyncJob(AsyncCallback callback, Context context) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        callback.runInBackground();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.showResult();
    }
}
