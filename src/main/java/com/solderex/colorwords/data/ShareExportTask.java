/*
 * Exports one group by id through GroupArchiver in share mode on a background thread. On the UI
 * thread it resolves the result under App.tempDirectory, stores that full path on the activity and
 * opens a chooser to send the file as a zip. A null export result shows a general error toast
 * instead, and setActivity retargets the task to a new activity instance.
 */
package com.solderex.colorwords.data;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.solderex.colorwords.App;
import com.solderex.colorwords.R;
import com.solderex.colorwords.activity.GroupsActivity;
import com.solderex.colorwords.util.GroupArchiver;

import java.io.File;

public class ShareExportTask extends AsyncTask<Long, Void, String>  {
    private GroupsActivity activity;
    private long groupId;
    private boolean keepProgress;

    public ShareExportTask(GroupsActivity activity, boolean keepProgress) {
        this.activity = activity;
        this.keepProgress = keepProgress;
    }

    @Override
    protected String doInBackground(Long... params) {
        groupId = params[0];
        return new GroupArchiver(activity).exportGroup(groupId, keepProgress, true);
    }

    void shareFile(String filePath) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The file is exposed through the app's FileProvider under the authority package name plus
        // .fileprovider, so receiving apps get a content Uri instead of a raw file path.
        Uri fileUri = FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider",
                new File(filePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setType("application/zip");
        // Request code 2 lets the activity tell this chooser's result apart in onActivityResult.
        activity.startActivityForResult(Intent.createChooser(
                shareIntent, activity.getString(R.string.share_vocab)), 2);
    }

    @Override
    protected void onPostExecute(String filePath) {
        activity.hideProgressDialog();
        if(filePath != null) {
            filePath = App.tempDirectory + filePath;
            activity.setFilePath(filePath);
            shareFile(filePath);
        } else {
            Toast.makeText(activity, activity.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void setActivity(GroupsActivity activity) {
        this.activity = activity;
    }
}
