/*
 * Robolectric tests of GroupsActivity, reached through drawer entry 0 of MainActivity. They run
 * its row menu (entry 0 rename, 1 copy, 2 swap, 3 export, 5 reset progress, 6 delete) and check
 * each result both in the shown list and in the database. Further tests cover adding from the
 * button, reordering by drag (saved only when the activity pauses), sharing through the file
 * provider, and importing archives from the toolbar. openGroups returns the controller, so a test
 * can pause the activity and see the order saved.
 */
package com.solderex.colorwords;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solderex.colorwords.activity.GroupsActivity;
import com.solderex.colorwords.activity.MainActivity;
import com.solderex.colorwords.model.Group;
import com.solderex.colorwords.model.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupsTest extends AppFixture {

    /**
     * Taps drawer entry 0 of a new MainActivity and builds GroupsActivity from the intent this
     * starts.
     */
    private static ActivityController<GroupsActivity> openGroups() {
        MainActivity main = startMain();
        drawerEntry(main, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<GroupsActivity> groups = Robolectric.buildActivity(GroupsActivity.class, intent).setup();
        idle();
        return groups;
    }

    /**
     * Lays the list out first, so each group row is a child view.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        layout(list);
        return list;
    }

    private static List<String> names(Activity activity) {
        RecyclerView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.nameTextView));
        return names;
    }

    /**
     * Tapping a row opens an AlertDialog list, and chooseItem picks the entry at the given index.
     */
    private static void menu(Activity activity, int row, int item) {
        list(activity).getChildAt(row).performClick();
        chooseItem(item);
    }

    /**
     * Fills the name field of the latest dialog and confirms it.
     */
    private static void enterName(String name) {
        latestDialog().<EditText>findViewById(R.id.editText).setText(name);
        pressButton(BUTTON_POSITIVE);
    }

    /**
     * Sorted, so two groups compare by content whatever order the query returns. Progress is
     * included so that resets show.
     */
    private static List<String> rowsOf(long groupId) {
        List<String> rows = new ArrayList<>();
        for (Word w : wordsOf(groupId)) rows.add(w.getName() + "|" + w.getTranslation() + "|" + w.getProgress());
        Collections.sort(rows);
        return rows;
    }

    /** Gives the word progress 2 and a picture file. */
    private static Word learned(Word word) throws Exception {
        word.setImage("img_" + word.getId() + ".png");
        word.setProgress(2);
        word.update(App.database);
        new File(App.imageDirectory).mkdirs();
        Files.write(new File(App.imageDirectory, word.getImage()).toPath(), new byte[]{1, 2, 3});
        return word;
    }

    @Test
    public void drawerOpensGroupsWhereANamedGroupIsAddedOnTopAndGetsATabBackOnMain() {
        GroupsActivity activity = openGroups().get();
        assertEquals(Arrays.asList("My words"), names(activity));

        activity.findViewById(R.id.fab).performClick();
        // An empty name is refused with a toast and adds no row.
        enterName("");
        assertEquals(str(R.string.please_enter_the_vocabulary_name), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.fab).performClick();
        enterName("Animals");
        // A new group is listed first, both on screen and in the database order.
        assertEquals(Arrays.asList("Animals", "My words"), names(activity));
        assertEquals("Animals", groups().get(0).getName());

        // Going back sends a CLEAR_TOP intent to MainActivity. A MainActivity built from it has a
        // tab for each group, with Animals first.
        activity.onBackPressed();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        idle();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Animals", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void renameListsAndSavesTheNewNameAndRefusesAnEmptyOne() {
        GroupsActivity activity = openGroups().get();
        // Entry 0 of the row menu renames the group.
        menu(activity, 0, 0);
        enterName("Verbs");
        assertEquals(Arrays.asList("Verbs"), names(activity));
        assertEquals("Verbs", groups().get(0).getName());

        menu(activity, 0, 0);
        enterName("");
        assertEquals(str(R.string.please_enter_the_vocabulary_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Verbs", groups().get(0).getName());
    }

    @Test
    public void copyAddsNameCopyWithCopiesOfAllWords() {
        long first = firstGroupId();
        // 30 words are added to the group. The copy must match them both as sorted rows and in the
        // order the query returns the names.
        for (int i = 0; i < 30; i++) addWord(first, "w" + i, "t" + i);
        GroupsActivity activity = openGroups().get();
        menu(activity, 0, 1);

        assertEquals(Arrays.asList("My words copy", "My words"), names(activity));
        Group copy = groups().get(0);
        assertEquals("My words copy", copy.getName());
        assertEquals(30, rowsOf(first).size());
        assertEquals(rowsOf(first), rowsOf(copy.getId()));
        assertEquals(names(wordsOf(first)), names(wordsOf(copy.getId())));
    }

    private static List<String> names(List<Word> words) {
        List<String> names = new ArrayList<>();
        for (Word w : words) names.add(w.getName());
        return names;
    }

    @Test
    public void swapColumnsExchangesNameAndTranslationOfEveryWord() {
        long first = firstGroupId();
        addWord(first, "cat", "chat");
        addWord(first, "dog", "chien");
        // Entry 2 swaps name and translation of every word; progress stays 0.
        menu(openGroups().get(), 0, 2);
        assertEquals(Arrays.asList("chat|cat|0", "chien|dog|0"), rowsOf(first));
    }

    @Test
    public void resetProgressAfterConfirmingSetsEveryWordOfTheGroupToZero() throws Exception {
        long first = firstGroupId();
        learned(addWord(first, "cat", "chat"));
        learned(addWord(first, "dog", "chien"));
        long other = addGroup("Animals");
        learned(addWord(other, "cow", "vache"));
        // Row 1 is My words, since Animals was added on top. Reset (entry 5) waits for
        // confirmation and leaves the other group's progress at 2.
        menu(openGroups().get(), 1, 5);
        pressButton(BUTTON_POSITIVE);

        assertEquals(Arrays.asList("cat|chat|0", "dog|chien|0"), rowsOf(first));
        assertEquals(Arrays.asList("cow|vache|2"), rowsOf(other));
    }

    @Test
    public void deleteAfterConfirmingRemovesGroupAndWordsButNotTheLastGroup() {
        long animals = addGroup("Animals");
        addWord(animals, "dog", "chien");
        GroupsActivity activity = openGroups().get();
        // Delete (entry 6) removes Animals and its words once confirmed.
        menu(activity, 0, 6);
        pressButton(BUTTON_POSITIVE);

        assertEquals(Arrays.asList("My words"), names(activity));
        assertEquals(1, groups().size());
        assertTrue(wordsOf(animals).isEmpty());

        // Deleting the only group left is refused with a toast before any confirmation.
        menu(activity, 0, 6);
        assertEquals(str(R.string.you_must_have_at_least_one_vocabulary), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("My words"), names(activity));
        assertEquals(1, groups().size());
    }

    @Test
    public void draggedOrderIsSavedOnPauseAndKeptWhenReadAgain() {
        addGroup("A");
        addGroup("B");
        ActivityController<GroupsActivity> controller = openGroups();
        RecyclerView list = list(controller.get());
        // A touch down on the drag handle starts the drag. Each addGroup goes on top, so the
        // starting order is B, A, My words.
        list.getChildAt(0).findViewById(R.id.handleImageView)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // The ItemTouchHelper keeps its callback in a private field, read here by reflection to
        // move the row directly.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);
        // Moving B from position 0 to position 2 gives A, My words, B.
        callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(2));
        callback.clearView(list, dragged);
        assertEquals(Arrays.asList("A", "My words", "B"), names(controller.get()));
        menu(controller.get(), 0, 0);
        // The rename dialog for row 0 shows "A", so the list's data follows the move and not only
        // its views.
        assertEquals("A", latestDialog().<EditText>findViewById(R.id.editText).getText().toString());

        // The new order reaches the database only on pause; a GroupsActivity started later lists
        // the same order.
        controller.pause();
        List<String> saved = new ArrayList<>();
        for (Group group : groups()) saved.add(group.getName());
        assertEquals(Arrays.asList("A", "My words", "B"), saved);
        GroupsActivity again = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        assertEquals(Arrays.asList("A", "My words", "B"), names(again));
    }

    @Test
    public void exportWritesTheZipWithProgressAndShowsItsPath() throws Exception {
        learned(addWord(firstGroupId(), "cat", "chat"));
        // Export is entry 3. Ticking the dialog's checkbox puts progress into words.json, as the
        // "progress":2 check shows.
        menu(openGroups().get(), 0, 3);
        latestDialog().findViewById(R.id.checkBox).performClick();
        pressButton(BUTTON_POSITIVE);

        assertTrue(text(latestDialog().getWindow().getDecorView(), R.id.filePathTextView)
                .endsWith("Vocabulary_My_words.colorwords"));
        // The path is built by plain concatenation, so App.colorWordsDirectory ends with a
        // separator.
        try (ZipFile zip = new ZipFile(App.colorWordsDirectory + "Vocabulary_My_words.colorwords")) {
            List<String> entries = new ArrayList<>();
            Collections.list(zip.entries()).forEach(e -> entries.add(e.getName()));
            // Entries are expected in this order: group.json, words.json, then the word's picture
            // under images/.
            assertEquals(Arrays.asList("group.json", "words.json", "images/img_" + wordsOf(firstGroupId()).get(0).getId() + ".png"), entries);
            String words = new String(zip.getInputStream(zip.getEntry("words.json")).readAllBytes(), "UTF-8");
            assertTrue(words, words.contains("\"progress\":2"));
        }
    }

    @Test
    public void shareIconHandsTheTempZipToAChooserThroughTheFileProvider() {
        addWord(firstGroupId(), "cat", "chat");
        GroupsActivity activity = openGroups().get();
        // The row's share icon exports to the temp directory after confirmation. It then offers
        // the zip through a chooser as an application/zip content Uri from the file provider's
        // authority.
        list(activity).getChildAt(0).findViewById(R.id.shareImageView).performClick();
        pressButton(BUTTON_POSITIVE);

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.solderex.colorwords.fileprovider", stream.getAuthority());
        assertTrue(new File(App.tempDirectory, "Vocabulary_My_words.colorwords").isFile());
    }

    @Test
    public void importTurnsAValidArchiveIntoAGroupAndAnInvalidOneIntoTheFailedDialog() throws Exception {
        GroupsActivity activity = openGroups().get();
        // A word without a picture beside 300 with one, so the picture ids (clock plus a counter)
        // run past the clock: no two words of one import may share an id.
        StringBuilder words = new StringBuilder("[{\"id\":7,\"name\":\"dog\",\"translation\":\"chien\",\"progress\":2}");
        List<String> images = new ArrayList<>();
        // Ids 10 to 309 give 300 words with pictures, each picture holding the text "w" + id,
        // which is also the word's name.
        for (int id = 10; id < 310; id++) {
            words.append(",{\"id\":" + id + ",\"name\":\"w" + id + "\",\"translation\":\"t\",\"image\":\"img_" + id + ".png\"}");
            images.addAll(Arrays.asList("images/img_" + id + ".png", "w" + id));
        }
        List<String> entries = new ArrayList<>(Arrays.asList("group.json", "{\"name\":\"Animals\"}", "words.json", words + "]"));
        entries.addAll(images);
        importFile(activity, zip("valid.colorwords", entries.toArray(new String[0])));

        assertEquals(Arrays.asList("Animals", "My words"), names(activity));
        Group animals = groups().get(0);
        assertEquals("Animals", animals.getName());
        // 301 words: dog plus the 300 with pictures. Each picture's bytes must equal its word's
        // name, so no two words ended up with the same picture.
        assertEquals(301, wordsOf(animals.getId()).size());
        assertTrue(rowsOf(animals.getId()).contains("dog|chien|2"));
        for (Word word : wordsOf(animals.getId())) {
            if (!word.getName().equals("dog")) {
                assertArrayEquals(word.getName().getBytes(), Files.readAllBytes(new File(App.imageDirectory, word.getImage()).toPath()));
            }
        }

        // An archive holding only notes.txt is refused with the failed dialog and adds no group,
        // so the count stays at 2.
        importFile(activity, zip("invalid.colorwords", "notes.txt", "hello"));
        ArrayList<View> found = new ArrayList<>();
        latestDialog().getWindow().getDecorView().findViewsWithText(found,
                str(R.string.not_a_vocabulary_archive), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
        assertEquals(2, groups().size());
    }

    private static void importFile(GroupsActivity activity, File file) {
        // Calls onOptionsItemSelected directly with the toolbar's import item instead of tapping
        // the menu.
        activity.onOptionsItemSelected(activity.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.action_import));
        latestDialog().findViewById(R.id.checkBox).performClick();
        pressButton(BUTTON_POSITIVE);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The file Uri comes back as the picker's result, and the idle lets the import finish
        // before the checks.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static File zip(String name, String... entries) throws Exception {
        return writeZip(new File(App.tempDirectory, name), entries);
    }
}
