package com.solderex.colorwords;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solderex.colorwords.activity.MainActivity;
import com.solderex.colorwords.fragment.WordsFragment;
import com.solderex.colorwords.model.Word;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppFixture {

    @Test
    public void startShowsOneTabPerGroupWithItsWordsAndTheDrawer() {
        long first = firstGroupId();
        addWord(first, "cat", "chat");
        long second = addGroup("Animals");
        addWord(second, "dog", "chien");

        MainActivity activity = startMain();

        assertEquals("My words", groups().get(1).getName());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Animals", tabs.getTabAt(0).getText().toString());
        assertEquals(Arrays.asList("dog|chien"), rows(activity, 0));
        activity.<androidx.viewpager.widget.ViewPager>findViewById(R.id.viewPager).setCurrentItem(1);
        idle();
        assertEquals(Arrays.asList("cat|chat"), rows(activity, 1));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView entries = activity.findViewById(R.id.drawerRecyclerView);
        assertEquals(5, entries.getAdapter().getItemCount());
    }

    @Test
    public void searchNarrowsEveryListAndEmptyTextShowsAllAgain() {
        long group = firstGroupId();
        addWord(group, "cat", "chat");
        addWord(group, "dog", "chien");
        MainActivity activity = startMain();

        SearchView search = (SearchView) activity.<Toolbar>findViewById(R.id.toolbar).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery("chi", false);
        assertEquals(Arrays.asList("dog|chien"), rows(activity, 0));

        search.setQuery("", false);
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
        info.findViewById(R.id.greenRadionButton).performClick();

        word.load(App.database);
        assertEquals(3, word.getColor());
        Drawable highlight = row(list, 0).findViewById(R.id.highlightImageView).getBackground();
        assertEquals(shadowOf(activity.getResources().getDrawable(
                activity.getResources().getIdentifier("highlight_bg_3", "drawable", activity.getPackageName()))).getCreatedFromResId(),
                shadowOf(highlight).getCreatedFromResId());
    }

    @Test
    public void progressIconOpensLevelsAndTheChosenLevelIsSavedAndDrawn() {
        Word word = addWord(firstGroupId(), "cat", "chat");
        MainActivity.sortOrder = WordsFragment.Sort.PROGRESS;
        MainActivity activity = startMain();
        RecyclerView list = page(activity, 0).getRecyclerView();

        row(list, 0).findViewById(R.id.progressImageView).performClick();
        assertEquals(4, popupItems().size());
        choosePopupItem(2);

        word.load(App.database);
        assertEquals(2, word.getProgress());
        ImageView icon = row(list, 0).findViewById(R.id.progressImageView);
        assertEquals(activity.getResources().getIdentifier("rating_bar_2", "drawable", activity.getPackageName()),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
