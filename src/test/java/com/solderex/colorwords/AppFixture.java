package com.solderex.colorwords;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.solderex.colorwords.activity.MainActivity;
import com.solderex.colorwords.data.WordDatabase;
import com.solderex.colorwords.fragment.WordsFragment;
import com.solderex.colorwords.model.Group;
import com.solderex.colorwords.model.Word;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the tests share: the app's data, its screens, and answers to its dialogs, popup menus and
 * background tasks. Each test starts with a fresh App and database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {
    private static long nextId = 1;

    @Before
    public void resetSharedState() {
        // AsyncTasks run in place; their onPostExecute runs on the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MainActivity keeps these in static fields, which outlive a test.
        MainActivity.sortOrder = WordsFragment.Sort.CUSTOM;
        ReflectionHelpers.setStaticField(MainActivity.class, "selectedPage", 0);
    }

    protected static long firstGroupId() {
        return groups().get(0).getId();
    }

    protected static List<Group> groups() {
        return Group.fromCursor(WordDatabase.queryGroups(App.database));
    }

    protected static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    protected static List<Word> wordsOf(long groupId) {
        return Word.fromCursor(WordDatabase.queryWordsByGroup(App.database, groupId, null));
    }

    /** Adds a word; each later word gets a larger sort key, so it is listed first. */
    protected static Word addWord(long groupId, String name, String translation) {
        Word word = new Word(nextId++);
        word.setGroupId(groupId);
        word.setName(name);
        word.setTranslation(translation);
        word.setSort(nextId);
        word.insert(App.database);
        word.update(App.database);
        return word;
    }

    /** Adds a group listed before every existing one. */
    protected static long addGroup(String name) {
        Group group = new Group(nextId++, name, System.currentTimeMillis() + nextId);
        group.insert(App.database);
        return group.getId();
    }

    protected static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static WordsFragment page(MainActivity activity, int index) {
        return (WordsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index);
    }

    /** Lays a list out, so each of its rows is a child view. */
    protected static void layout(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }

    /** The rows a list shows, each as "name|translation". */
    protected static List<String> rows(RecyclerView list) {
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.nameTextView) + "|" + text(list.getChildAt(i), R.id.translationTextView));
        }
        return rows;
    }

    protected static List<String> rows(MainActivity activity, int page) {
        return rows(page(activity, page).getRecyclerView());
    }

    protected static View row(RecyclerView list, int position) {
        rows(list);
        return list.getChildAt(position);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the drawer's entry at the position, as a user does. */
    protected static void drawerEntry(MainActivity activity, int position) {
        activity.<DrawerLayout>findViewById(R.id.drawer_layout).openDrawer(GravityCompat.START, false);
        RecyclerView entries = activity.findViewById(R.id.drawerRecyclerView);
        layout(entries);
        entries.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.drawerEntryLinearLayout).performClick();
        idle();
    }

    /** Writes a zip of the given name and text pairs. */
    protected static File writeZip(File file, String... entries) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
        return file;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the latest AlertDialog's list. */
    protected static void chooseItem(int index) {
        ListView list = ((AlertDialog) latestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    protected static void pressButton(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        idle();
    }

    /** Picks an item of the latest popup menu. */
    protected static void choosePopupItem(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    protected static List<String> popupItems() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }
}
