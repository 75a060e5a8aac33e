/*
 * Drives MainActivity through its screens under Robolectric. Each test seeds groups and words
 * through the AppFixture helpers, starts the activity, and works its views, dialogs and popups as
 * a user would. It then checks both what the lists show and what the database and picture
 * directory hold. Rows are compared as "name|translation" strings, so order and content are
 * checked in one assert. The private helpers at the end find the toolbar's search view, read which
 * columns are hidden and which drawable an icon was made from, and write colour, progress and
 * picture data straight to the database.
 */
package com.solderex.colorwords;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solderex.colorwords.activity.MainActivity;
import com.solderex.colorwords.fragment.WordsFragment;
import com.solderex.colorwords.model.Word;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppFixture {

    @Test
    public void startShowsOneTabPerGroupWithItsWordsAndTheDrawer() {
        // firstGroupId is the group that is already there, "My words" as checked below. Adding a
        // second group gives two tabs.
        long first = firstGroupId();
        addWord(first, "cat", "chat");
        long second = addGroup("Animals");
        addWord(second, "dog", "chien");

        MainActivity activity = startMain();

        // The newly added group sorts ahead of the first one, both in groups() and in the tabs, so
        // "Animals" is tab 0 and "My words" is tab 1.
        assertEquals("My words", groups().get(1).getName());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Animals", tabs.getTabAt(0).getText().toString());
        assertEquals(Arrays.asList("dog|chien"), rows(activity, 0));
        // Page 1 is selected and the looper idled so that its fragment exists and its rows are
        // laid out before they are read.
        activity.<androidx.viewpager.widget.ViewPager>findViewById(R.id.viewPager).setCurrentItem(1);
        idle();
        assertEquals(Arrays.asList("cat|chat"), rows(activity, 1));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView entries = activity.findViewById(R.id.drawerRecyclerView);
        // The drawer lists five entries. Other tests open entries 1 (hide columns), 2 (sort) and 4
        // (rate) by position, so reordering the entries changes what those tests click.
        assertEquals(5, entries.getAdapter().getItemCount());
    }

    @Test
    public void searchNarrowsEveryListAndEmptyTextShowsAllAgain() {
        long group = firstGroupId();
        addWord(group, "cat", "chat");
        addWord(group, "dog", "chien");
        MainActivity activity = startMain();

        SearchView search = searchView(activity);
        // "chi" matches the translation "chien", so search covers the translation column as well
        // as names. setQuery with submit false goes through the text-change path only.
        search.setQuery("chi", false);
        assertEquals(Arrays.asList("dog|chien"), rows(activity, 0));

        search.setQuery("", false);
        // Clearing the query brings back every word in the default order, newest first: dog was
        // added after cat.
        assertEquals(Arrays.asList("dog|chien", "cat|chat"), rows(activity, 0));
    }

    @Test
    public void tappingAWordShowsItsInfoAndAColourButtonSavesTheColour() {
        Word word = addWord(firstGroupId(), "cat", "chat");
        MainActivity activity = startMain();
        RecyclerView list = page(activity, 0).getRecyclerView();

        row(list, 0).performClick();
        Dialog info = latestDialog();
        assertEquals("cat", text(info.getWindow().getDecorView(), R.id.nameTextView));
        assertEquals("chat", text(info.getWindow().getDecorView(), R.id.translationTextView));
        // Only the first Analytics log entry is checked, and it must name WordInfoDialog.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("WordInfoDialog"));
        // The green button stores colour 3, and the row's highlight is then drawn from the
        // matching highlight_bg_3 drawable.
        info.findViewById(R.id.greenRadionButton).performClick();

        // load re-reads the row, so the colour checked is the one in the database and not the one
        // on the in-memory Word.
        word.load(App.database);
        assertEquals(3, word.getColor());
        Drawable highlight = row(list, 0).findViewById(R.id.highlightImageView).getBackground();
        // Drawables are compared by the resource id they were created from, and the expected id is
        // looked up by name.
        assertEquals(shadowOf(activity.getResources().getDrawable(
                activity.getResources().getIdentifier("highlight_bg_3", "drawable", activity.getPackageName()))).getCreatedFromResId(),
                shadowOf(highlight).getCreatedFromResId());
    }

    @Test
    public void progressIconOpensLevelsAndTheChosenLevelIsSavedAndDrawn() {
        Word word = addWord(firstGroupId(), "cat", "chat");
        // This static field is set before startMain so that the activity builds its lists in
        // progress order.
        MainActivity.sortOrder = WordsFragment.Sort.PROGRESS;
        MainActivity activity = startMain();
        RecyclerView list = page(activity, 0).getRecyclerView();

        row(list, 0).findViewById(R.id.progressImageView).performClick();
        // The level popup has four entries. Choosing index 2 saves progress 2 and draws
        // rating_bar_2 on the row.
        assertEquals(4, popupItems().size());
        choosePopupItem(2);

        word.load(App.database);
        assertEquals(2, word.getProgress());
        ImageView icon = row(list, 0).findViewById(R.id.progressImageView);
        assertEquals(activity.getResources().getIdentifier("rating_bar_2", "drawable", activity.getPackageName()),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hideColumnsPanelHidesEachColumnInAllListsAndClosingShowsBoth() {
        long first = firstGroupId();
        addWord(first, "cat", "chat");
        addWord(first, "hat", "chapeau");
        addWord(addGroup("Animals"), "dog", "chien");
        MainActivity activity = startMain();
        ImageView name = activity.findViewById(R.id.hideNameTextView);
        ImageView translation = activity.findViewById(R.id.hideTranslationTextView);

        // Drawer entry 1 toggles the hide-columns panel, and this first open shows it.
        drawerEntry(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hideColumnsRelativeLayout).getVisibility());
        name.performClick();
        // Hiding names applies to both pages: "Animals" is page 0, and "My words" is page 1 with
        // hat above cat because hat was added later.
        assertEquals(Arrays.asList("-|chien"), shown(activity, 0));
        assertEquals(Arrays.asList("-|chapeau", "-|chat"), shown(activity, 1));
        assertEquals(R.drawable.bt_column_invisible_selector, resId(name));
        // Hiding translations and then showing names again leaves only the translations hidden,
        // giving hat|- and cat|-.
        translation.performClick();
        name.performClick();
        assertEquals(Arrays.asList("hat|-", "cat|-"), shown(activity, 1));
        assertEquals(R.drawable.bt_column_visible_selector, resId(name));
        assertEquals(R.drawable.bt_column_invisible_selector, resId(translation));
        // Names are hidden again so that both columns are hidden when the panel closes.
        name.performClick();

        // Closing the panel sets both columns back to visible in every list and both icons back to
        // the visible selector, whatever state they were left in.
        drawerEntry(activity, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.hideColumnsRelativeLayout).getVisibility());
        assertEquals(Arrays.asList("dog|chien"), shown(activity, 0));
        assertEquals(Arrays.asList("hat|chapeau", "cat|chat"), shown(activity, 1));
        assertEquals(R.drawable.bt_column_visible_selector, resId(name));
        assertEquals(R.drawable.bt_column_visible_selector, resId(translation));
    }

    @Test
    public void sortDialogReloadsListsInEachOrderAndEachOrderOutlastsASearch() {
        long group = firstGroupId();
        // With colours 4, 2, 0 and progress 3, 1, 2 for bee, Cat and ant, each of the five orders
        // gives a different list.
        Word bee = addWord(group, "bee", "C");
        Word cat = addWord(group, "Cat", "a");
        Word ant = addWord(group, "ant", "b");
        set(bee, 4, 3);
        set(cat, 2, 1);
        set(ant, 0, 2);
        MainActivity activity = startMain();
        // Word and translation orders ignore case, as the query does.
        String[][] expected = {{"ant|b", "Cat|a", "bee|C"}, {"ant|b", "bee|C", "Cat|a"},
                {"Cat|a", "ant|b", "bee|C"}, {"bee|C", "Cat|a", "ant|b"}, {"bee|C", "ant|b", "Cat|a"}};

        // The indexes of expected match the sort dialog's five entries: 0 custom (newest first:
        // ant, Cat, bee), 1 by word, 2 by translation, 3 by colour from high to low (4, 2, 0) and
        // 4 by progress from high to low (3, 2, 1). The choices are visited out of order, so most
        // orders are reached from a different previous one.
        for (int choice : new int[] {1, 2, 4, 0, 3}) {
            drawerEntry(activity, 2);
            assertEquals(5, ((AlertDialog) latestDialog()).getListView().getCount());
            chooseItem(choice);
            assertEquals(Arrays.asList(expected[choice]), rows(activity, 0));
            // Setting and then clearing a query reloads the list, and the chosen order must come
            // through that reload unchanged.
            searchView(activity).setQuery("a", false);
            searchView(activity).setQuery("", false);
            assertEquals(Arrays.asList(expected[choice]), rows(activity, 0));
        }
        // The search keeps the colour order: Cat (colour 2) and ant (colour 0) contain "a" in the
        // name or translation, while bee|C does not.
        searchView(activity).setQuery("a", false);
        assertEquals(Arrays.asList("Cat|a", "ant|b"), rows(activity, 0));
    }

    @Test
    public void dragIsRefusedWhileSearchingOrNotInCustomOrderAndTheDroppedOrderIsSaved() {
        long group = firstGroupId();
        // The words are added as ant, bee, cat, so the custom order lists cat first.
        addWord(group, "ant", "a");
        addWord(group, "bee", "b");
        addWord(group, "cat", "c");
        MainActivity activity = startMain();
        RecyclerView list = page(activity, 0).getRecyclerView();
        ItemTouchHelper.Callback callback = null;
        // An attached ItemTouchHelper is registered as an item decoration, so its callback is read
        // from the private mCallback field. The callback stays null if no helper is found.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                callback = ReflectionHelpers.getField(list.getItemDecorationAt(i), "mCallback");
            }
        }

        // Each refusal shows its reason in a toast: one while a query is active, and another while
        // a sort other than custom is chosen.
        searchView(activity).setQuery("a", false);
        assertFalse(callback.isLongPressDragEnabled());
        assertEquals(activity.getString(R.string.close_search_bar_to_drag_and_drop), ShadowToast.getTextOfLatestToast());
        searchView(activity).setQuery("", false);
        drawerEntry(activity, 2);
        chooseItem(1);
        assertFalse(callback.isLongPressDragEnabled());
        assertEquals(activity.getString(R.string.select_a_custom_order_to_sort_the_list), ShadowToast.getTextOfLatestToast());
        drawerEntry(activity, 2);
        chooseItem(0);
        assertTrue(callback.isLongPressDragEnabled());

        rows(list);
        RecyclerView.ViewHolder cat = list.findViewHolderForAdapterPosition(0);
        // Moving position 0 to 2 puts cat below ant, and clearView ends the drag as a release
        // would, leaving bee, ant, cat.
        callback.onMove(list, cat, list.findViewHolderForAdapterPosition(2));
        callback.clearView(list, cat);

        List<String> dragged = Arrays.asList("bee|b", "ant|a", "cat|c");
        assertEquals(dragged, rows(list));
        // Clicking the top row opens bee's dialog, which shows that the adapter data moved along
        // with the views.
        row(list, 0).performClick();
        assertEquals("bee", text(latestDialog().getWindow().getDecorView(), R.id.nameTextView));
        List<String> saved = new ArrayList<>();
        for (Word word : wordsOf(group)) saved.add(word.getName() + "|" + word.getTranslation());
        assertEquals(dragged, saved);
        // A fresh activity reads the order back from the database.
        assertEquals(dragged, rows(startMain(), 0));
    }

    @Test
    public void copyPutsACopyWithItsOwnPictureInTheChosenGroupAndMoveTakesItOutOfThisOne() throws Exception {
        long home = firstGroupId();
        long animals = addGroup("Animals");
        // "Animals" is tab 0 and "My words" is tab 1, and cat gets a real picture file on disk.
        Word cat = withPicture(addWord(animals, "cat", "chat"));
        MainActivity activity = startMain();
        RecyclerView list = page(activity, 0).getRecyclerView();

        row(list, 0).performClick();
        latestDialog().findViewById(R.id.copyImageView).performClick();
        // In the copy chooser, index 1 puts the copy in "My words", and the original stays in
        // "Animals".
        chooseItem(1);
        assertEquals(Arrays.asList("cat|chat"), rows(activity, 0));
        assertEquals(Arrays.asList("cat|chat"), rows(activity, 1));
        Word copy = wordsOf(home).get(0);
        // The copy has its own file name and its own file on disk.
        assertNotEquals(cat.getImage(), copy.getImage());
        assertTrue(new File(App.imageDirectory, copy.getImage()).exists());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        row(list, 0).performClick();
        latestDialog().findViewById(R.id.cutImageView).performClick();
        // In the move chooser, index 0 also lands in "My words", so the two choosers do not list
        // the groups at the same positions.
        chooseItem(0);
        assertEquals(Arrays.asList(), rows(activity, 0));
        assertEquals(Arrays.asList("cat|chat", "cat|chat"), rows(activity, 1));
        assertEquals(0, wordsOf(animals).size());
        // After the move, "My words" holds both the copy and the moved word, and each of their
        // picture files still exists.
        for (Word word : wordsOf(home)) {
            assertTrue(new File(App.imageDirectory, word.getImage()).exists());
        }
    }

    @Test
    public void deleteRemovesTheRowTheDatabaseRowAndThePicture() throws Exception {
        long group = firstGroupId();
        Word cat = withPicture(addWord(group, "cat", "chat"));
        MainActivity activity = startMain();
        RecyclerView list = page(activity, 0).getRecyclerView();

        row(list, 0).performClick();
        // Delete acts with no confirmation dialog: the row, the database row and the picture file
        // are all gone, and a "deleted" toast shows.
        latestDialog().findViewById(R.id.deleteImageView).performClick();

        assertEquals(Arrays.asList(), rows(list));
        assertEquals(0, wordsOf(group).size());
        assertFalse(new File(App.imageDirectory, cat.getImage()).exists());
        assertEquals(activity.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheStorePageOrTheWebPageWhenNoAppHandlesMarket() {
        MainActivity activity = startMain();

        drawerEntry(activity, 4);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.solderex.colorwords", market.getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.solderex.colorwords"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. The market intent now fails, and the app starts the web URL,
        // which is the only intent given a resolver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawerEntry(activity, 4);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(web.getDataString(), started.getDataString());
    }

    /**
     * The search view is the action view of the toolbar's search menu item.
     */
    private static SearchView searchView(MainActivity activity) {
        return (SearchView) activity.<Toolbar>findViewById(R.id.toolbar).getMenu()
                .findItem(R.id.action_search).getActionView();
    }

    /** The rows as "name|translation", a hidden column as "-". */
    private static List<String> shown(MainActivity activity, int page) {
        // Child i is taken as row i, which holds while the list sits unscrolled at its top.
        RecyclerView list = page(activity, page).getRecyclerView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows(list).size(); i++) {
            shown.add(seen(list.getChildAt(i), R.id.nameTextView) + "|" + seen(list.getChildAt(i), R.id.translationTextView));
        }
        return shown;
    }

    /**
     * Only INVISIBLE counts as hidden, so a GONE view would still be read as text.
     */
    private static String seen(View row, int id) {
        View view = row.findViewById(id);
        return view.getVisibility() == View.INVISIBLE ? "-" : text(row, id);
    }

    /**
     * Returns the resource id that the view's current drawable was created from.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Writes colour and progress straight to the database without going through the UI.
     */
    private static void set(Word word, int color, int progress) {
        word.setColor(color);
        word.setProgress(progress);
        word.update(App.database);
    }

    /**
     * Creates the picture directory if needed and writes a 4×4 PNG named after the word id, for
     * example img_7.png for id 7. It then saves that name in the word's row.
     */
    private static Word withPicture(Word word) throws Exception {
        new File(App.imageDirectory).mkdirs();
        word.setImage("img_" + word.getId() + ".png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(App.imageDirectory, word.getImage()));
        word.update(App.database);
        return word;
    }
}
