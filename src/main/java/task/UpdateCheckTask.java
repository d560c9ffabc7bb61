/*
 * Its background step returns null at once and the constructor keeps neither argument, so
 * executing the task has no effect beyond running an empty task.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;

import service.AppUpdateInfo;

/**
 * The check for a newer version of the app. It needs the maker's update server, which this build
 * cannot reach, so it checks nothing and offers nothing; the settings screens remove its entries.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, Void> {

    public UpdateCheckTask(AppUpdateInfo info, Context context) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
