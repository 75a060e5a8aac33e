/*
 * Exports one group by id through GroupArchiver on a background thread, with the keepProgress flag
 * from the constructor and share mode off. On the UI thread it then hides the progress dialog and
 * shows either a success dialog or, on a null result, a general error toast. setActivity hands the
 * result to a recreated activity.
 */
package com.solderex.colorwords.data;

import android.os.AsyncTask;
import android.widget.Toast;

import com.solderex.colorwords.R;
import com.solderex.colorwords.activity.GroupsActivity;
import com.solderex.colorwords.util.GroupArchiver;

public class SdCardExportTask extends AsyncTask<Long, Void, String>  {
    private GroupsActivity activity;
    private long groupId;
    private boolean keepProgress;

    public SdCardExportTask(GroupsActivity activity, boolean keepProgress) {
        this.activity = activity;
        this.keepProgress = keepProgress;
    }

    @Override
    protected String doInBackground(Long... params) {
        groupId = params[0];
        return new GroupArchiver(activity).exportGroup(groupId, keepProgress, false);
    }

    @Override
    protected void onPostExecute(String filePath) {
        activity.hideProgressDialog();
        if(filePath != null) {
            // The archiver's returned name is shown under this readable location prefix rather
            // than as a filesystem path.
            filePath = "SDCard / ColorWords / " + filePath;
            activity.showExportSuccessDialog(filePath);
        } else {
            Toast.makeText(activity, activity.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void setActivity(GroupsActivity activity) {
        this.activity = activity;
    }
}
