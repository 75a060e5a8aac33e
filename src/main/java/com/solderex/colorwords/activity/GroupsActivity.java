/*
 * Shows the vocabulary groups from the shared database in a list and lets the user add, rename,
 * copy, swap columns in, reset progress of, delete and reorder them, and import, export or share
 * them through background tasks. The list adapter is loaded once from queryGroups, and later edits
 * change the adapter and the database rows side by side rather than reloading. The three task
 * fields are static, so a task started by one instance of this activity outlives a rebuilt one,
 * and onCreate hands any unfinished task the new instance. Drag reordering only sets a flag, and
 * the new order is written as sort keys when the activity pauses.
 */
package com.solderex.colorwords.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solderex.colorwords.App;
import com.solderex.colorwords.R;
import com.solderex.colorwords.adapter.GroupAdapter;
import com.solderex.colorwords.touch.ItemTouchAdapter;
import com.solderex.colorwords.touch.SwipeCallback;
import com.solderex.colorwords.data.ImportGroupTask;
import com.solderex.colorwords.data.SdCardExportTask;
import com.solderex.colorwords.data.ShareExportTask;
import com.solderex.colorwords.data.WordDatabase;
import com.solderex.colorwords.model.Group;
import com.solderex.colorwords.model.Word;
import com.solderex.colorwords.util.ViewUtils;

import java.util.List;

public class GroupsActivity extends AppCompatActivity implements ItemTouchAdapter {

    /**
     * Static, so a task keeps running across activity instances; a new one is created only when
     * this is null or FINISHED, which allows one import at a time.
     */
    private static ImportGroupTask importTask;
    private static SdCardExportTask exportTask;
    private static ShareExportTask shareTask;
    /**
     * Set by startDrag and cleared by saveGroupOrder; onPause writes sort keys only while it is
     * true.
     */
    private boolean orderChanged;
    private GroupAdapter adapter;
    private RecyclerView recyclerView;
    private SQLiteDatabase database;
    private ItemTouchHelper touchHelper;
    private ProgressDialog progressDialog;
    private FloatingActionButton fab;
    /**
     * Holds the import checkbox value between the import dialog and the file picker result; false
     * until an import dialog is confirmed.
     */
    private boolean keepProgress;
    private String filePath;

    /**
     * The position is captured when the dialog opens and turned into a group id only when the
     * export button is pressed; the checkbox value becomes startExport's keepProgress argument.
     */
    private void showExportDialog(final int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_export, null);
        final CheckBox checkBox = view.findViewById(R.id.checkBox);
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(getString(R.string.export_vocab).toUpperCase());
        dialogBuilder.setPositiveButton(getString(R.string.export_short), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startExport(adapter.getGroup(position).getId(), checkBox.isChecked());
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        App.fontManager.applyFont(alertDialog.findViewById(R.id.alertTitle));
    }

    private void showGroupMenu(final int position) {
        // Label order must match the switch cases 0 to 6 below, so adding or moving a label shifts
        // which action each row runs.
        final String[] items = new String[]{getString(R.string.change_name).toUpperCase(), getString(R.string.copy).toUpperCase(), getString(R.string.swap_columns).toUpperCase(), getString(R.string.export_short).toUpperCase(), getString(R.string.share).toUpperCase(), getString(R.string.reset_progress).toUpperCase(), getString(R.string.delete).toUpperCase()};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.menu).toUpperCase());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        showRenameDialog(position);
                        break;
                    case 1:
                        copyGroup(position);
                        break;
                    case 2:
                        swapColumns(position);
                        break;
                    case 3:
                        showExportDialog(position);
                        break;
                    case 4:
                        showShareDialog(position);
                        break;
                    case 5:
                        showResetProgressDialog(position);
                        break;
                    case 6:
                        // Deleting is refused while only one group is left, so the list never
                        // becomes empty through this menu.
                        if (adapter.getItemCount() > 1) {
                            showDeleteDialog(position);
                        } else {
                            Toast.makeText(GroupsActivity.this, getString(R.string.you_must_have_at_least_one_vocabulary), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        App.fontManager.applyFont(alertDialog.findViewById(R.id.alertTitle));
    }

    private void showResetProgressDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.reset_progress).toUpperCase());
        builder.setMessage(R.string.reset_progress_message);
        builder.setNegativeButton(R.string.no, null);
        // On confirm, every word in the group gets progress 0 and is written back row by row on
        // the UI thread; the group list itself is not redrawn since no group changes.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                long groupId = adapter.getGroup(position).getId();
                for (Word word : Word.fromCursor(WordDatabase.queryWordsByGroup(database, groupId, null))) {
                    word.setProgress(0);
                    word.update(database);
                }
                Toast.makeText(GroupsActivity.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        App.fontManager.applyFont(alertDialog.findViewById(R.id.alertTitle));
    }

    private void showShareDialog(final int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_export, null);
        final CheckBox checkBox = view.findViewById(R.id.checkBox);
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(getString(R.string.share_vocab).toUpperCase());
        dialogBuilder.setPositiveButton(getString(R.string.share), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startShare(adapter.getGroup(position).getId(), checkBox.isChecked());
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        App.fontManager.applyFont(alertDialog.findViewById(R.id.alertTitle));
    }

    /**
     * Exchanges name and translation of every word in the group and saves each word, so running it
     * twice restores the original text; only words change, so the adapter needs no update.
     */
    private void swapColumns(int position) {
        Group group = adapter.getGroup(position);
        for (Word word : Word.fromCursor(WordDatabase.queryWordsByGroup(database, group.getId(), null))) {
            String wName = word.getName();
            word.setName(word.getTranslation());
            word.setTranslation(wName);
            word.update(database);
        }
        Toast.makeText(this, getString(R.string.done), Toast.LENGTH_SHORT).show();
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // Request code 1 must match the check in onActivityResult, or the picked file is ignored.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.import_vocab)), 1);
    }

    /**
     * Needs database and fab assigned first: the adapter is built from a database query and the
     * scroll listener calls fab.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // Hide the FAB while scrolling down, show it again when scrolling up
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A negative dy means the list moved up.
                if (dy < 0 && !fab.isShown())
                    fab.show();
                else if (dy > 0 && fab.isShown())
                    fab.hide();
            }
        });
        adapter = new GroupAdapter(this, Group.fromCursor(WordDatabase.queryGroups(database)), this);
        recyclerView.setAdapter(adapter);

        // The swipe callback works on the same adapter, and touchHelper is kept so startDrag can
        // begin drags started from the adapter's rows.
        SwipeCallback swipeCallback = new SwipeCallback(adapter);
        touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Writes the adapter's current order back as sort keys, one row update per group.
     */
    private void saveGroupOrder() {
        List<Group> groups = adapter.getGroups();
        // Walking backwards means the clock readings only rise as the index falls.
        for (int i = groups.size() - 1; i >= 0; i--) {
            Group group = groups.get(i);
            // Each group gets the current time plus its distance from the end as its sort key, so
            // an earlier list position gets a larger value, e.g. a clock reading of 1000 gives keys
            // 1003, 1002 and 1001 for positions 0, 1 and 2, which queryGroups' "sort DESC" reads
            // back in list order.
            group.setSort(System.currentTimeMillis() + groups.size() - i);
            group.update(database);
        }
        // Cleared only after every group is written, so a further pause without new drags writes
        // nothing.
        orderChanged = false;
    }

    private void showNewGroupDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_name, null);
        final EditText editText = view.findViewById(R.id.editText);
        editText.setText(getResources().getString(R.string.new_vocabulary));
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(getResources().getString(R.string.new_vocabulary).toUpperCase());
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only an empty name is rejected; a name of spaces passes because the text is not
                // trimmed.
                if (editText.getText().toString().length() > 0) {
                    // Id and sort key both come from the clock, so the new group gets a sort key
                    // at or above keys written earlier, and queryGroups' descending sort normally
                    // lists it first, which is why the list scrolls to position 0.
                    Group group = new Group(System.currentTimeMillis(), editText.getText().toString(), System.currentTimeMillis());
                    dialog.dismiss();
                    group.insert(database);
                    adapter.addGroup(group);
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    Toast.makeText(GroupsActivity.this, getResources().getString(R.string.added), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GroupsActivity.this, getResources().getString(R.string.please_enter_the_vocabulary_name), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        App.fontManager.applyFont(alertDialog.findViewById(R.id.alertTitle));
        App.fontManager.applyFont(editText);
    }

    private void showImportDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_import, null);
        final CheckBox checkBox = view.findViewById(R.id.checkBox);
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(getString(R.string.import_vocab).toUpperCase());
        dialogBuilder.setPositiveButton(getString(R.string.import_short), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The checkbox value is stored now because the picked file only arrives later in
                // onActivityResult, and the import task reads it back through isKeepProgress.
                keepProgress = checkBox.isChecked();
                openFilePicker();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        App.fontManager.applyFont(alertDialog.findViewById(R.id.alertTitle));
    }

    /**
     * Assumes showProgressDialog ran first; progressDialog is null before that.
     */
    public void hideProgressDialog() {
        progressDialog.dismiss();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Request code 1: a file was picked for import
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri uri = returnIntent.getData();
            // Both the Uri and its path must be non-null; either being null shows the general
            // error toast instead of starting an import.
            String filePath = uri != null ? uri.getPath() : null;

            if (uri != null && filePath != null) {
                // The progress dialog is shown before the status check, so if an earlier import is
                // still running no new task starts and the dialog stays up.
                showProgressDialog();
                if (importTask == null || importTask.getStatus() == AsyncTask.Status.FINISHED) {
                    importTask = new ImportGroupTask(this);
                    importTask.execute(uri);
                }
            } else {
                Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onBackPressed() {
        ViewUtils.returnToMain(this);
    }

    public void onClickShare(View view) {
        // The clicked view's tag must hold the adapter position as an Integer; a missing tag makes
        // the unboxing throw.
        showShareDialog((Integer) view.getTag());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);

        // Reattach still-running tasks to this activity instance
        if (importTask != null && importTask.getStatus() != AsyncTask.Status.FINISHED) {
            showProgressDialog();
            importTask.setActivity(this);
        }

        if (exportTask != null && exportTask.getStatus() != AsyncTask.Status.FINISHED) {
            showProgressDialog();
            exportTask.setActivity(this);
        }

        if (shareTask != null && shareTask.getStatus() != AsyncTask.Status.FINISHED) {
            showProgressDialog();
            shareTask.setActivity(this);
        }

        // Assigned after the task reattachment above but before setupRecyclerView, which queries
        // through it.
        database = App.database;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        App.fontManager.applyToToolbar(toolbar);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewGroupDialog();
            }
        });

        // Runs last because it needs both database and fab set.
        setupRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_groups, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog from outliving the activity window; the null check covers
        // an activity that never showed one.
        if (progressDialog != null) {
            hideProgressDialog();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_import:
                showImportDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saving on pause rather than after each drag means a whole reorder session costs one pass
        // over the groups.
        if (orderChanged) {
            saveGroupOrder();
        }
        super.onPause();
    }

    public GroupAdapter getAdapter() {
        return adapter;
    }

    public boolean isKeepProgress() {
        return keepProgress;
    }

    public void showImportFailedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_import_failed, null);
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(getString(R.string.import_failed).toUpperCase());
        // The OK button has no listener, so it only closes the dialog.
        dialogBuilder.setPositiveButton(getString(android.R.string.ok), null);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        App.fontManager.applyFont(alertDialog.findViewById(R.id.alertTitle));
    }

    public void showProgressDialog() {
        // Each call replaces the field with a new indeterminate dialog, so hideProgressDialog
        // reaches only the latest one.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), true);
    }

    private void showDeleteDialog(final int position) {
        // The group is fetched when the dialog opens, so confirming deletes that group even though
        // removeGroup still uses the position captured here.
        final Group group = adapter.getGroup(position);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.delete_group, group.getName()));
        dialogBuilder.setMessage(getString(R.string.delete_vocabulary_message));
        dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Words of the group are deleted one by one before the group row itself.
                for (Word word : Word.fromCursor(WordDatabase.queryWordsByGroup(App.database, group.getId(), null))) {
                    word.delete(App.database);
                }
                group.delete(App.database);
                adapter.removeGroup(position);
            }
        });
        dialogBuilder.setNegativeButton(getString(android.R.string.cancel), null);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        App.fontManager.applyFont(alertDialog.findViewById(R.id.alertTitle));
    }

    private void copyGroup(int position) {
        // The copy is named from the old name, a space and the lowercased copy label, e.g. "Verbs"
        // with a label "Copy" becomes "Verbs copy".
        Group oldGroup = adapter.getGroup(position);
        List<Word> words = Word.fromCursor(WordDatabase.queryWordsByGroup(database, oldGroup.getId(), null));

        Group newGroup = new Group(System.currentTimeMillis(), oldGroup.getName() + " " + getString(R.string.vocab_copy).toLowerCase(), System.currentTimeMillis());
        // Inserted before the words are copied, so the new group exists when they point at it;
        // with a group id of 5000 and three words, the words get ids 5002, 5001 and 5000.
        newGroup.insert(database);

        // Words are copied from last to first with the new group's time plus the index as their
        // id, so the ids stay distinct however far the clock moves during the loop.
        for (int j = words.size() - 1; j >= 0; j--)
            words.get(j).copyToGroup(newGroup.getId(), newGroup.getId() + j);

        // Only the group goes into the adapter, which lists groups and not words.
        adapter.addGroup(newGroup);
    }

    private void showRenameDialog(final int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_name, null);
        final EditText editText = view.findViewById(R.id.editText);
        // The field starts with the current name; on confirm the group is looked up again by
        // position, so the adapter redraws that row before the database is updated.
        editText.setText(adapter.getGroup(position).getName());
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(getResources().getString(R.string.change_name).toUpperCase());
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (editText.getText().toString().length() > 0) {
                    Group group = adapter.getGroup(position);
                    group.setName(editText.getText().toString());
                    adapter.notifyItemChanged(position);
                    group.update(database);
                } else {
                    Toast.makeText(GroupsActivity.this, getString(R.string.please_enter_the_vocabulary_name), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        App.fontManager.applyFont(alertDialog.findViewById(R.id.alertTitle));
        App.fontManager.applyFont(editText);
    }

    public void showExportSuccessDialog(String filePath) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(getString(R.string.export_completed_successfully).toUpperCase());
        View view = getLayoutInflater().inflate(R.layout.dialog_export_success, null);
        ((TextView) view.findViewById(R.id.filePathTextView)).setText(filePath);
        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton(getString(android.R.string.ok), null);

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        App.fontManager.applyFont(alertDialog.findViewById(R.id.alertTitle));
    }

    /**
     * Flagging on drag start means even a drag dropped at its starting place triggers a save on
     * the next pause.
     */
    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
        orderChanged = true;
    }

    @Override
    public void onItemClick(int position) {
        showGroupMenu(position);
    }

    /**
     * Shows the progress dialog before the status check; while an earlier export runs, no second
     * one starts. keepProgress goes to the task's constructor.
     */
    private void startExport(long groupId, boolean keepProgress) {
        showProgressDialog();
        if (exportTask == null || exportTask.getStatus() == AsyncTask.Status.FINISHED) {
            exportTask = new SdCardExportTask(this, keepProgress);
            exportTask.execute(groupId);
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Same pattern as startExport, using the separate static shareTask, so an export and a share
     * can run at once.
     */
    private void startShare(long groupId, boolean keepProgress) {
        showProgressDialog();
        if (shareTask == null || shareTask.getStatus() == AsyncTask.Status.FINISHED) {
            shareTask = new ShareExportTask(this, keepProgress);
            shareTask.execute(groupId);
        }
    }
}
