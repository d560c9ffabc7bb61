/*
 * Calls the job's run on the AsyncTask background thread and returns null, so the main thread
 * receives no result.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;

import printjob.ReceiptJob;

/** Runs a print job off the main thread. */
public class PrintTask extends AsyncTask<Void, Void, Void> {

    private final ReceiptJob job;

    public PrintTask(ReceiptJob job, Context context, boolean showResult) {
        this.job = job;
    }

    @Override
    protected Void doInBackground(Void... params) {
        job.run();
        return null;
    }
}
