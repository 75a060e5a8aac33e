/*
 * Imports a group from a Uri on a background thread through GroupArchiver, then on the UI thread
 * hides the progress dialog and either adds the group to the activity's adapter or shows the
 * import-failed dialog. setActivity swaps the activity that receives these calls, so a recreated
 * activity can take over the running task.
 */
package com.solderex.colorwords.data;

import android.net.Uri;
import android.os.AsyncTask;

import com.solderex.colorwords.activity.GroupsActivity;
import com.solderex.colorwords.model.Group;
import com.solderex.colorwords.util.GroupArchiver;

public class ImportGroupTask extends AsyncTask<Uri, Void, Group> {
    private GroupsActivity activity;

    public ImportGroupTask(GroupsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Group doInBackground(Uri... params) {
        // isKeepProgress is read on the background thread from the activity held at that moment.
        return new GroupArchiver(activity).importGroup(params[0], activity.isKeepProgress());
    }

    @Override
    protected void onPostExecute(Group group) {
        activity.hideProgressDialog();
        if(group != null) {
            activity.getAdapter().addGroup(group);
        } else {
            activity.showImportFailedDialog();
        }
    }

    public void setActivity(GroupsActivity activity) {
        this.activity = activity;
    }
}
