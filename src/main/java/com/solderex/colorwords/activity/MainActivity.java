/*
 * Shows one tab per word group, read from the shared database when the activity is created, in a
 * ViewPager with a TabLayout, plus a navigation drawer and a search field in the toolbar. Search
 * text, sort order and column visibility reach the tabs by walking the fragment manager's
 * fragments and acting on each WordsFragment found. Sort order, column flags, the selected page
 * and a bitmap LRU cache are static, so they outlive one activity instance within the process. The
 * practice dialog collects a group, a word filter and a question direction into fields, then
 * starts PracticeActivity only if that query returns at least one word.
 */
package com.solderex.colorwords.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.solderex.colorwords.App;
import com.solderex.colorwords.R;
import com.solderex.colorwords.adapter.DrawerAdapter;
import com.solderex.colorwords.adapter.TabsPagerAdapter;
import com.solderex.colorwords.adapter.WordAdapter;
import com.solderex.colorwords.data.WordDatabase;
import com.solderex.colorwords.util.ViewUtils;
import com.solderex.colorwords.fragment.WordsFragment;
import com.solderex.colorwords.model.DrawerItem;
import com.solderex.colorwords.model.Group;
import com.solderex.colorwords.model.Word;

import java.util.List;

/**
 *
 * This activity is the main activity of application.
 *
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Its ordinal picks the checked row in showSortDialog, and the chosen row index is turned back
     * into a constant, so the Sort constants must stay in the same order as the five sort options.
     */
    public static WordsFragment.Sort sortOrder = WordsFragment.Sort.CUSTOM;
    /**
     * Reset to true in onCreate and whenever the hide-columns panel closes; flipped by
     * onClickHideColumn.
     */
    public static boolean showNameColumn;
    public static boolean showTranslationColumn;

    /**
     * Static, so it outlives recreation of the activity; onCreate builds it only while it is still
     * null, and it is emptied before SettingsActivity opens.
     */
    private static LruCache<String, Bitmap> memoryCache;

    private DrawerLayout drawerLayout;
    private RecyclerView drawerRecyclerView;
    private FloatingActionButton addWordFab;
    private RelativeLayout hideColumnsLayout;

    /**
     * Stays empty until the first query change arrives; getSearchQuery hands it out.
     */
    private String searchQuery = "";
    private SearchView searchView;

    private ActionBarDrawerToggle drawerToggle;

    private ViewPager viewPager;
    /**
     * Static page index, written while pages scroll or get selected and restored in
     * onResumeFragments, so the tab survives the activity being recreated.
     */
    private static int selectedPage;

    private SQLiteDatabase database;

    /**
     * Practice choices: 0 is the All entry the group popup puts at index 0.
     */
    private long selectedGroupId;
    /**
     * 0 means all words, 1 means highlighted only, matching the ids of the color-mode popup items.
     */
    private int wordsMode;
    /**
     * 0 asks word to translation, 1 asks translation to word, matching the question-mode popup
     * ids.
     */
    private int questionMode;

    // Create memory cache
    private void createMemoryCache () {
        // maxMemory returns a long in bytes; for example 268435456 bytes gives a cache of 33554432
        // bytes, an eighth.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory());
        // Use 1/8th of the available memory for memory cache
        int cacheSize = maxMemory / 8;
        // Because sizeOf returns bytes, the capacity is a byte budget: a 100 by 100 ARGB_8888
        // bitmap weighs 40000 bytes against it.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number of items.
                return bitmap.getByteCount();
            }
        };
    }

    // Setup toolbar
    private void setupToolbar () {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The logo set below is shown in place of the title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(R.drawable.logo);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The two string ids serve as the open and close descriptions the toggle announces.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        // Registering the toggle as drawer listener lets its icon follow the drawer as it slides.
        drawerLayout.setDrawerListener(drawerToggle);
        // Replaces the toggle's own navigation handling; both branches hide the keyboard first so
        // a search keyboard does not stay over the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    ViewUtils.hideKeyboard(MainActivity.this, getCurrentFocus());
                    drawerLayout.closeDrawers();
                } else {
                    ViewUtils.hideKeyboard(MainActivity.this, getCurrentFocus());
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        drawerRecyclerView = findViewById(R.id.drawerRecyclerView);
        drawerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Drawer rows come from DrawerItem.getDrawerItems; onClickDrawerEntry expects the clicked
        // view's tag to be an int from 0 to 5.
        DrawerAdapter drawerAdapter = new DrawerAdapter(this,
                DrawerItem.getDrawerItems(this));
        drawerRecyclerView.setAdapter(drawerAdapter);
    }

    // Setup view pager
    private void setupViewPager() {
        viewPager = findViewById(R.id.viewPager);
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        // One WordsFragment per group row, in cursor order, titled with the group name; groups are
        // read only here, so groups added later appear only once onCreate runs again.
        for (Group group:
                Group.fromCursor(WordDatabase.queryGroups(database))) {
            adapter.addFragment(WordsFragment.newInstance(group.getId()),
                    group.getName());
        }
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Scrollable mode keeps many group tabs at readable width instead of squeezing them.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updating on scroll as well as on selection keeps selectedPage current even
                // before a swipe settles.
                selectedPage = position;
            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
                // Each page change brings the add button back if it is not shown.
                if (!addWordFab.isShown())
                    addWordFab.show();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Child 0 of the TabLayout holds the tab views; applyTypefaceToViews walks it two levels
        // deep to reach their text.
        applyTypefaceToViews((ViewGroup) tabLayout.getChildAt(0));
    }

    // Show practice dialog
    private void showPracticeDialog () {
        // Reset on every opening so a new dialog starts at all groups, all words and word to
        // translation rather than the previous choices.
        selectedGroupId = 0;
        wordsMode = 0;
        questionMode = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_practice_start, null);
        TextView groupTextView = layout.findViewById(R.id.groupTextView);
        TextView colorModeTextView = layout.findViewById(R.id.colorModeTextView);
        TextView questionModeTextView = layout.findViewById(R.id.questionModeTextView);
        builder.setTitle(getString(R.string.title_activity_practice).toUpperCase());
        builder.setView(layout);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.start), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The word query runs only when Start is tapped; wordsMode 1 asks for highlighted
                // words only.
                List<Word> words = Word.fromCursor(
                        WordDatabase.queryActiveWords(database, selectedGroupId, wordsMode == 1));
                // With no matching words a toast is shown and the dialog simply closes without
                // starting practice.
                if (words.size() > 0) {
                    Intent intent = new Intent(MainActivity.this, PracticeActivity.class);
                    intent.putExtra("group_id", selectedGroupId);
                    intent.putExtra("words_mode", wordsMode);
                    intent.putExtra("question_mode", questionMode);
                    startActivity(intent);
                    ViewUtils.onActivityStart(MainActivity.this);
                } else {
                    Toast.makeText(MainActivity.this,
                            getString(R.string.words_not_found), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The dialog is shown before the title is looked up, because its view tree exists only
        // once it is shown.
        final AlertDialog dialog = builder.create();
        dialog.show();
        App.fontManager.applyFont(dialog.findViewById(R.id.alertTitle));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.groupTextView:
                        PopupMenu popupMenu = new PopupMenu(MainActivity.this, v);
                        // Groups are queried afresh each time the popup opens, and All with id 0
                        // is put at index 0 so menu item id i maps to groups.get(i); with groups A
                        // id 7 and B id 9, item 2 sets selectedGroupId to 9.
                        final List<Group> groups = Group.fromCursor(WordDatabase.queryGroups(database));
                        groups.add(0, new Group(0, getString(R.string.all)));
                        for (int i = 0; i < groups.size(); i++) {
                            popupMenu.getMenu().add(0, i, i, groups.get(i).getName());
                        }
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                selectedGroupId =
                                        groups.get(item.getItemId()).getId();
                                groupTextView.setText(item.getTitle());
                                return true;
                            }
                        });
                        popupMenu.show();
                        break;
                    case R.id.colorModeTextView:
                        popupMenu = new PopupMenu(MainActivity.this, v);
                        popupMenu.getMenu().add(0, 0, 0, getString(R.string.all));
                        // Item ids double as the wordsMode values, so choosing Highlighted sets it
                        // to 1.
                        popupMenu.getMenu().add(0, 1, 1, getString(R.string.highlighted));
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                wordsMode  = item.getItemId();
                                colorModeTextView.setText(item.getTitle());
                                return true;
                            }
                        });
                        popupMenu.show();
                        break;
                    case R.id.questionModeTextView:
                        popupMenu = new PopupMenu(MainActivity.this, v);
                        popupMenu.getMenu().add(0, 0, 0, getString(R.string.word_translation));
                        // Item ids double as the questionMode values: 0 word to translation, 1
                        // translation to word.
                        popupMenu.getMenu().add(0, 1, 1, getString(R.string.translation_word));
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                questionMode  = item.getItemId();
                                questionModeTextView.setText(item.getTitle());
                                return true;
                            }
                        });
                        popupMenu.show();
                        break;
                }
            }
        };
        // One listener serves all three labels and dispatches on the clicked view's id.
        groupTextView.setOnClickListener(listener);
        colorModeTextView.setOnClickListener(listener);
        questionModeTextView.setOnClickListener(listener);
    }

    // Show sort dialog
    private void showSortDialog() {
        // The search field is collapsed before the sort dialog opens.
        searchView.onActionViewCollapsed();
        // Row order here is what which indexes into Sort.values(), so it must match the enum.
        final String[] options = {getString(R.string.custom_order).toUpperCase(),
                getString(R.string.word).toUpperCase(), getString(R.string.translation).toUpperCase(),
                getString(R.string.color).toUpperCase(), getString(R.string.progress).toUpperCase()};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sort_by).toUpperCase());
        builder.setSingleChoiceItems(options, sortOrder.ordinal(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A sort change reloads every fragment's words, unlike column changes,
                        // which only redraw rows.
                        sortOrder = WordsFragment.Sort.values()[which];
                        refreshWordsFragments();
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();

        App.fontManager.applyFont(dialog.findViewById(R.id.alertTitle));
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Restore the selected page
        viewPager.setCurrentItem(selectedPage);
    }

    // Get memory cache
    public static LruCache<String, Bitmap> getMemoryCache () {
        return memoryCache;
    }

    // ------ Overrides ------
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise leaves the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Column flags are reset on each creation, so hidden columns do not outlast a recreation
        // even though the fields are static.
        showNameColumn = true;
        showTranslationColumn = true;

        // The activity uses the database held by App rather than opening its own.
        database = App.database;

        hideColumnsLayout = findViewById(R.id.hideColumnsRelativeLayout);

        // Built once per process; later instances reuse the existing cache and its bitmaps.
        if (memoryCache == null) {
            createMemoryCache();
        }

        setupToolbar();
        setupViewPager();

        addWordFab = findViewById(R.id.fab);
        addWordFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AddWordActivity.class);
                // Looks up the current page's fragment by the android:switcher tag format that
                // FragmentPagerAdapter gives its pages; if none matches, the intent carries no
                // group id.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                        "android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem());
                if (fragment != null && fragment instanceof WordsFragment) {
                    intent.putExtra("group_id", ((WordsFragment) fragment).getGroupId());
                }

                startActivity(intent);
                ViewUtils.onActivityStart(MainActivity.this);
            }
        });

        // Both column icons route to onClickHideColumn, which tells them apart by view id.
        findViewById(R.id.hideNameTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickHideColumn(v);
            }
        });

        findViewById(R.id.hideTranslationTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickHideColumn(v);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setMaxWidth(android.R.attr.width);
        // Query text changes and submits come back to this activity's listener methods.
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance to consume the item, which covers the home
        // button.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.action_practice) {
            showPracticeDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Stores the query, then filters each fragment's adapter; empty text clears the filter
        // instead of filtering by an empty string.
        if (newText != null) {
            searchQuery = newText;
            for (Fragment fragment:
                    getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment instanceof WordsFragment) {
                    WordsFragment wordsFragment = (WordsFragment) fragment;
                    WordAdapter wordAdapter = wordsFragment.getAdapter();
                    if (wordAdapter != null) {
                        if (newText.length() == 0) wordAdapter.clearFilter();
                        else wordAdapter.filter(searchQuery);
                    }

                    // Try to scroll to top of the list
                    try {
                        // Before a fragment has built its views the recycler view or layout
                        // manager can be missing; any exception here is swallowed and only the
                        // scroll is skipped.
                        wordsFragment.getRecyclerView().getLayoutManager().scrollToPosition(0);
                    } catch (Exception e) {
                        // Nothing to do there
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit only hides the keyboard, since filtering already happened on each text change.
        ViewUtils.hideKeyboard(this, getCurrentFocus());
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Closing the drawer on start means it is shut when the user comes back from an activity a
        // drawer entry opened.
        drawerLayout.closeDrawers();
    }

    // ------ Public methods ------

    // Refresh word lists after column visibility changes
    public void refreshWordsAdapters() {
        // Rows are redrawn with notifyItemRangeChanged over the full item count, without reloading
        // data, so the current column flags take effect.
        for (Fragment fragment:
                getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment instanceof WordsFragment) {
                WordAdapter wordAdapter = ((WordsFragment) fragment).getAdapter();
                // Empty adapters are skipped; every row of the others is redrawn.
                if (wordAdapter != null && wordAdapter.getItemCount() > 0)
                    wordAdapter.notifyItemRangeChanged(0, wordAdapter.getItemCount());
            }
        }
    }

    // Toggle hide columns panel
    public void toggleHideColumnsPanel() {
        // Closing the panel also shows both columns again and resets both icons, so hidden columns
        // never stay hidden once the panel is gone.
        if (hideColumnsLayout.getVisibility() == View.VISIBLE) {
            // Visibility is set before each fade call, so the add button and the panel swap
            // places.
            addWordFab.setVisibility(View.VISIBLE);
            ViewUtils.fadeIn(this, addWordFab);
            hideColumnsLayout.setVisibility(View.GONE);
            ViewUtils.fadeOut(this, hideColumnsLayout);
            showNameColumn = true;
            showTranslationColumn = true;

            ((ImageView) findViewById(R.id.hideNameTextView)).setImageResource(
                    R.drawable.bt_column_visible_selector);
            ((ImageView) findViewById(R.id.hideTranslationTextView)).setImageResource(
                    R.drawable.bt_column_visible_selector);

            refreshWordsAdapters();
        } else {
            addWordFab.setVisibility(View.GONE);
            ViewUtils.fadeOut(this, addWordFab);
            hideColumnsLayout.setVisibility(View.VISIBLE);
            ViewUtils.fadeIn(this, hideColumnsLayout);
        }
    }

    // Hide column onClick
    public void onClickHideColumn(View v) {
        // v must be an ImageView; for any other id both flags stay as they are and resource stays
        // 0, which clears the image.
        ImageView imageView = (ImageView) v;
        int resource = 0;
        switch (v.getId()) {
            case R.id.hideNameTextView:
                showNameColumn = !showNameColumn;
                resource = showNameColumn ? R.drawable.bt_column_visible_selector
                        : R.drawable.bt_column_invisible_selector;
                break;
            case R.id.hideTranslationTextView:
                showTranslationColumn = !showTranslationColumn;
                resource = showTranslationColumn ? R.drawable.bt_column_visible_selector
                        : R.drawable.bt_column_invisible_selector;
                break;
        }
        // Rows are redrawn with the new flag before the tapped icon switches to its visible or
        // invisible image.
        refreshWordsAdapters();
        imageView.setImageResource(resource);
    }

    // Reload words in all word fragments
    public void refreshWordsFragments() {
        // Each WordsFragment reloads its words; showSortDialog calls this after a new sort order
        // is chosen.
        for (Fragment fragment:
                getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment instanceof WordsFragment) {
                WordsFragment wordsFragment = (WordsFragment) fragment;
                wordsFragment.reloadWords();
            }
        }
    }

    // Add typeface to views
    private void applyTypefaceToViews(ViewGroup layout) {
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child is cast to ViewGroup, and only its direct TextView children get the
            // font, matching a strip of tab views that each hold their text.
            ViewGroup child = (ViewGroup) layout.getChildAt(i);
            int childCount2 = child.getChildCount();
            for (int j = 0; j < childCount2; j++) {
                View view = child.getChildAt(j);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    App.fontManager.applyFont(textView);
                }
            }
        }
    }

    // Open market page
    public void openMarketPage(String appPackageName) {
        // Tries the market scheme first; the flags keep that screen out of history and open it as
        // a separate document task.
        Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // If no app handles the market scheme, the same package id is opened as a web store
            // page, without the extra flags.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    // Handle onClick for drawer entries
    public void onClickDrawerEntry (View view) {
        drawerLayout.closeDrawers();

        // The tag must be an Integer; an unknown value does nothing beyond closing the drawer.
        switch ((int) view.getTag()) {
            case 0: // Groups list
                // Resetting the page makes onResumeFragments land on the first tab when the user
                // returns from GroupsActivity.
                selectedPage = 0;
                startActivity(new Intent(this, GroupsActivity.class));
                ViewUtils.onActivityStart(this);
                break;
            case 1: // Hide columns
                toggleHideColumnsPanel();
                break;
            case 2: // Sort
                showSortDialog();
                break;
            case 3: // Settings
                // All cached bitmaps are dropped before SettingsActivity opens.
                memoryCache.evictAll();
                startActivity(new Intent(this, SettingsActivity.class));
                ViewUtils.onActivityStart(this);
                break;
            case 4: // Rate app
                openMarketPage(getPackageName());
                break;
            case 5: // Recommended app
                // Opens the store page of a fixed other package through the same market-then-web
                // path.
                openMarketPage("com.example.irregularverbs");
                break;
        }
    }

    // Get search query
    public String getSearchQuery() {
        // Returns the latest text seen by onQueryTextChange, or an empty string before any query.
        return searchQuery;
    }

}
