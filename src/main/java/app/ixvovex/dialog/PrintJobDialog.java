/*
 * Lists the failed print jobs by their error text and, on Retry, sends each of them again on a
 * worker thread. The job list is read once, when the dialog is built, so Retry works on that same
 * snapshot and the rows keep the jobs' order. When every job has been tried, a toast gives the
 * outcome and the presenter refreshes, both back on the UI thread.
 */
package app.ixvovex.dialog;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.PrintJob;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import presenter.EndOfDayPresenter;
import service.PrinterService;

/** The prints that did not reach their printer; Retry sends them all again. */
public class PrintJobDialog extends AlertDialog {

    public PrintJobDialog(Activity activity, EndOfDayPresenter presenter, boolean hasRightPane) {
        super(activity);
        List<PrintJob> jobs = PrinterService.getFailedJobs();
        List<String> rows = new ArrayList<>();
        for (PrintJob job : jobs) {
            rows.add(job.getError());
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        setTitle(R.string.titlePrintJobs);
        setView(list);
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (d, w) -> { });
        // A failing retry only sets the flag, so the remaining jobs are still tried; a single
        // IOException is enough to show the failure message.
        setButton(BUTTON_POSITIVE, activity.getString(R.string.btnRetry), (d, w) -> new Thread(() -> {
            PrinterService printers = new PrinterService(activity);
            boolean failed = false;
            for (PrintJob job : jobs) {
                try {
                    printers.retry(job);
                } catch (IOException e) {
                    failed = true;
                }
            }
            int message = failed ? R.string.msgPrintFailed : R.string.msgPrintSent;
            // Toasts and presenter updates touch views, so they are posted to the UI thread
            // instead of running on the worker.
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                presenter.refresh();
            });
        }).start());
    }
}
