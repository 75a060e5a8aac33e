/*
 * Shows the words of one group in a scrolling list and lets the user open, recolor, copy, move,
 * edit or delete each word. onCreateView reads the group id and database before setupRecyclerView
 * queries the words in the order chosen by MainActivity.sortOrder. Row clicks reach showWordInfo
 * through the touch listener, and its dialog's buttons branch into the copy and move dialogs.
 * After a copy or move into another group, every other WordsFragment held by the activity's
 * fragment manager reloads its list from the database and reapplies the activity's search query.
 * The adapter's visible and full word lists are the state these paths share and rewrite.
 */
package com.solderex.colorwords.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solderex.colorwords.App;
import com.solderex.colorwords.R;
import com.solderex.colorwords.touch.ItemTouchAdapter;
import com.solderex.colorwords.touch.SortTouchCallback;
import com.solderex.colorwords.adapter.WordAdapter;
import com.solderex.colorwords.activity.AddWordActivity;
import com.solderex.colorwords.activity.MainActivity;
import com.solderex.colorwords.util.ImageUtils;
import com.solderex.colorwords.util.ViewUtils;
import com.solderex.colorwords.util.WordInfoTracker;
import com.solderex.colorwords.data.WordDatabase;
import com.solderex.colorwords.model.Group;
import com.solderex.colorwords.model.Word;

import java.util.List;

/**
 * Lists one group's words; groupId arrives through the arguments written by newInstance, so
 * instances need to be created through that factory for onCreateView to find the key.
 */
public class WordsFragment extends Fragment {

    /**
     * Orderings read from MainActivity.sortOrder; getOrderBy turns each into an SQL ORDER BY
     * clause, and CUSTOM maps to none.
     */
    public enum Sort {
        CUSTOM,
        ABC_WORD,
        ABC_TRANSLATION,
        COLOR,
        PROGRESS
    }

    private RecyclerView recyclerView;
    private WordAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set from App.database in onCreateView; list queries, the group lists for copy and move, and
     * the delete after a move use it.
     */
    private SQLiteDatabase database;
    /**
     * Id of the group this fragment lists; it is compared with other fragments' ids to decide
     * which of them reload after a copy or move.
     */
    private long groupId;

    /**
     * Button found in the activity's layout, not in this fragment's view; the list's scroll
     * listener shows and hides it.
     */
    private FloatingActionButton fab;

    public long getGroupId() {
        return groupId;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public WordAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onResume() {
        // Reapplies the activity's current search query each time the fragment resumes, so the
        // list follows a query entered while it was paused.
        super.onResume();

        applySearchFilter();
    }

    /**
     * Needs recyclerView, fab, database and groupId set before it runs, which is why onCreateView
     * calls it after assigning them; each call builds a new adapter and touch helper.
     */
    public void setupRecyclerView() {
        // Set the layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling up (negative dy) reveals the button and scrolling down hides it; the
                // isShown checks avoid repeating show or hide on every scroll step.
                if (dy < 0 && !fab.isShown()) {
                    fab.show();
                } else if (dy > 0 && fab.isShown()) {
                    fab.hide();
                }
            }
        });
        // Words come back already sorted by getOrderBy; the adapter also receives the activity's
        // memory cache, so the host activity has to be MainActivity or the cast fails.
        List<Word> words = Word.fromCursor(WordDatabase.queryWordsByGroup(
                database, groupId, getOrderBy()));
        // Set the adapter
        adapter = new WordAdapter(getActivity(), words, new OnWordRecyclerViewClickListener(),
                ((MainActivity) getActivity()).getMemoryCache());
        recyclerView.setAdapter(adapter);
        // Attach the ItemTouchHelper
        SortTouchCallback callback = new SortTouchCallback(adapter);
        // The callback is built around the adapter, and attaching the helper binds its touch
        // handling to this RecyclerView.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Returns an ORDER BY clause, or null for CUSTOM, which passes no ordering to
     * queryWordsByGroup. For example ABC_WORD gives "lower(name) ASC", so "Apple" and "apple" sort
     * side by side, while COLOR and PROGRESS put the highest values first.
     */
    private String getOrderBy() {
        String orderBy = null;
        switch(MainActivity.sortOrder) {
            case ABC_WORD:
                orderBy = "lower(name) ASC";
                break;
            case ABC_TRANSLATION:
                orderBy = "lower(translation) ASC";
                break;
            case COLOR:
                orderBy = "color DESC";
                break;
            case PROGRESS:
                orderBy = "progress DESC";
                break;
            case CUSTOM:
                break;
        }
        return orderBy;
    }

    /**
     * Reads the group again and refills both adapter lists in place, so the adapter keeps the same
     * list objects. The visible list comes back unfiltered, which is why callers follow this with
     * applySearchFilter.
     */
    public void reloadWords() {
        List<Word> words = Word.fromCursor(WordDatabase.queryWordsByGroup(
                database, groupId, getOrderBy()));
        adapter.getVisibleWords().clear();
        adapter.getVisibleWords().addAll(words);
        adapter.getAllWords().clear();
        adapter.getAllWords().addAll(words);
        // Marks rows 0 through words.size() - 1 as changed; with five words that is rows 0 to 4.
        adapter.notifyItemRangeChanged(0, words.size());
    }

    public void applySearchFilter() {
        String query = ((MainActivity) getActivity()).getSearchQuery();
        // A null or empty query skips filtering and leaves whatever list the adapter currently
        // shows.
        if (query != null && query.length() > 0) adapter.filter(query);
    }

    /**
     * Builds a dialog for the word at the given adapter position, preselects its color and hides
     * the description and image sections when they are missing. Each button acts on that same
     * position, so it is expected to still point at this word while the dialog stays open.
     */
    public void showWordInfo(final int position) {
        final AppCompatDialog wordInfoDialog = new AppCompatDialog(getContext());
        wordInfoDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        wordInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wordInfoDialog.setContentView(R.layout.dialog_word_info);
        RadioGroup colorRadioGroup = wordInfoDialog.findViewById(R.id.colorRadioGroup);
        RadioButton whiteRadioButton = wordInfoDialog.findViewById(R.id.whiteRadioButton);
        RadioButton blueRadioButton = wordInfoDialog.findViewById(R.id.blueRadioButton);
        RadioButton yellowRadioButton = wordInfoDialog.findViewById(R.id.yellowRadioButton);
        RadioButton greenRadioButton = wordInfoDialog.findViewById(R.id.greenRadionButton);
        RadioButton redRadioButton = wordInfoDialog.findViewById(R.id.redRadioButton);
        TextView nameTextView = wordInfoDialog.findViewById(R.id.nameTextView);
        TextView translationTextView = wordInfoDialog.findViewById(R.id.translationTextView);
        TextView descriptionTextView = wordInfoDialog.findViewById(R.id.descriptionTextView);
        ImageView imageView = wordInfoDialog.findViewById(R.id.imageView);
        // Populate views
        final Word word = adapter.getWord(position);
        // Set color
        switch(word.getColor()) {
            // Colors are stored as codes 0 to 4 in the order white, blue, yellow, green, red, and
            // the click handler writes the same codes back; any other value leaves every button
            // unchecked.
            case 0:
                colorRadioGroup.check(R.id.whiteRadioButton);
                break;
            case 1:
                colorRadioGroup.check(R.id.blueRadioButton);
                break;
            case 2:
                colorRadioGroup.check(R.id.yellowRadioButton);
                break;
            case 3:
                colorRadioGroup.check(R.id.greenRadionButton);
                break;
            case 4:
                colorRadioGroup.check(R.id.redRadioButton);
                break;
        }
        nameTextView.setText(word.getName());
        translationTextView.setText(word.getTranslation());
        // Null and empty descriptions are handled alike: both the text and its title are hidden.
        if (word.getDescription() != null && word.getDescription().length() > 0) {
            descriptionTextView.setText(word.getDescription());
        } else {
            descriptionTextView.setVisibility(View.GONE);
            wordInfoDialog.findViewById(R.id.descriptionTitleTextView).setVisibility(View.GONE);
        }
        // The image appears only when a path is stored and the file still exists; otherwise the
        // image and its border are both hidden.
        if (word.getImage() != null && ImageUtils.fileExists(word.getImage())) {
            ImageUtils.loadIntoView(getContext(),
                    word.getImage(),
                    imageView, ImageUtils.ImageType.PREVIEW,
                    0
            );
        } else {
            imageView.setVisibility(View.GONE);
            wordInfoDialog.findViewById(R.id.borderImageView).setVisibility(View.GONE);
        }
        // Set font
        App.fontManager.applyFont(nameTextView);
        App.fontManager.applyFont(translationTextView);
        App.fontManager.applyFont(descriptionTextView);
        App.fontManager.applyFont(wordInfoDialog.findViewById(R.id.descriptionTitleTextView));

        // One listener switches on the clicked view's id. A color button saves the new code to the
        // database and redraws only that row, leaving the dialog open; copy, move, edit and delete
        // close the dialog once their action has started.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.closeImageView:
                        wordInfoDialog.dismiss();
                        break;
                    case R.id.whiteRadioButton:
                        word.setColor(0);
                        word.update(App.database);
                        adapter.notifyItemChanged(position);
                        break;
                    case R.id.blueRadioButton:
                        word.setColor(1);
                        word.update(App.database);
                        adapter.notifyItemChanged(position);
                        break;
                    case R.id.yellowRadioButton:
                        word.setColor(2);
                        word.update(App.database);
                        adapter.notifyItemChanged(position);
                        break;
                    case R.id.greenRadionButton:
                        word.setColor(3);
                        word.update(App.database);
                        adapter.notifyItemChanged(position);
                        break;
                    case R.id.redRadioButton:
                        word.setColor(4);
                        word.update(App.database);
                        adapter.notifyItemChanged(position);
                        break;
                    case R.id.copyImageView:
                        // The copy dialog is opened before this one is dismissed; it uses the
                        // captured position, not this dialog's state.
                        showCopyDialog(position);
                        wordInfoDialog.dismiss();
                        break;
                    case R.id.cutImageView:
                        showMoveDialog(position);
                        wordInfoDialog.dismiss();
                        break;
                    case R.id.editImageView:
                        Intent intent = new Intent(getContext(), AddWordActivity.class);
                        // Only the word's id is passed to the edit screen, under the "word_id"
                        // key.
                        intent.putExtra("word_id", word.getId());
                        startActivity(intent);
                        ViewUtils.onActivityStart(getActivity());
                        wordInfoDialog.dismiss();
                        break;
                    case R.id.deleteImageView:
                        // The database row is deleted first, then the adapter row at the position
                        // captured when the dialog opened.
                        word.delete(App.database);
                        adapter.removeWord(position);
                        Toast.makeText(getContext(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                        wordInfoDialog.dismiss();
                        break;
                }
            }
        };

        wordInfoDialog.findViewById(R.id.closeImageView).setOnClickListener(listener);
        wordInfoDialog.findViewById(R.id.editImageView).setOnClickListener(listener);
        wordInfoDialog.findViewById(R.id.copyImageView).setOnClickListener(listener);
        wordInfoDialog.findViewById(R.id.cutImageView).setOnClickListener(listener);
        wordInfoDialog.findViewById(R.id.deleteImageView).setOnClickListener(listener);
        whiteRadioButton.setOnClickListener(listener);
        blueRadioButton.setOnClickListener(listener);
        yellowRadioButton.setOnClickListener(listener);
        greenRadioButton.setOnClickListener(listener);
        redRadioButton.setOnClickListener(listener);
        nameTextView.setOnClickListener(listener);
        translationTextView.setOnClickListener(listener);

        wordInfoDialog.show();

        WordInfoTracker.trackWordInfoShown();
    }

    /**
     * Lists every group, the current one included, and copies the chosen word into the picked
     * group, passing the current time in milliseconds. A copy into this group is added to this
     * adapter together with the active query; a copy into another group makes the other
     * WordsFragment instances reload and refilter.
     */
    private void showCopyDialog(final int position) {
        final List<Group> groups = Group.fromCursor(WordDatabase.queryGroups(database));
        String[] groupNames = new String[groups.size()];
        // Names are copied in list order, so the index i received by the click handler selects the
        // same entry in groups.
        for (int i = 0; i < groupNames.length; i++) {
            groupNames[i] = groups.get(i).getName();
        }
        // Show dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.copy_to).toUpperCase());
        builder.setItems(groupNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                long groupId = groups.get(i).getId();
                // Copy selected word to the group
                Word word = adapter.getWord(position).copyToGroup(groupId, System.currentTimeMillis());
                if (groupId == WordsFragment.this.groupId) {
                    String query = ((MainActivity) getActivity()).getSearchQuery();
                    getAdapter().addWord(word, query);
                } else {
                    // Only fragments of other groups reload, since a copy into another group
                    // leaves this fragment's rows unchanged.
                    List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment != null && fragment instanceof WordsFragment) {
                            WordsFragment wordsFragment = (WordsFragment) fragment;
                            if (wordsFragment.groupId != WordsFragment.this.groupId) {
                                // Reload words
                                wordsFragment.reloadWords();
                                wordsFragment.applySearchFilter();
                            }
                        }
                    }
                }
                Toast.makeText(getContext(),
                        getString(R.string.copied_to, groups.get(i).getName()),
                        Toast.LENGTH_SHORT).show();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The font is applied after show(), because the alertTitle view exists only once the
        // dialog has created its views.
        App.fontManager.applyFont(dialog.findViewById(R.id.alertTitle));
    }

    /**
     * Offers every group except the current one, copies the word to the chosen group, deletes it
     * here, removes its row, then makes the fragments of other groups reload and refilter.
     */
    private void showMoveDialog(final int position) {
        final List<Group> groups = Group.fromCursor(WordDatabase.queryGroups(database));
        // Remove current group
        for (int j = 0; j < groups.size(); j++) {
            if (groups.get(j).getId() == groupId) groups.remove(j);
        }
        String[] groupNames = new String[groups.size()];
        for (int i = 0; i < groupNames.length; i++) {
            groupNames[i] = groups.get(i).getName();
        }
        // Show dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.move_to).toUpperCase());
        builder.setItems(groupNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                long groupId = groups.get(i).getId();
                // Copy selected word to the group
                Word word = adapter.getWord(position);
                // The copy goes into the target group, and the original word object is the one
                // deleted on the next line.
                word.copyToGroup(groupId, System.currentTimeMillis());
                // Delete word from current group
                word.delete(database);
                // Update UI
                adapter.removeWord(position);
                // The target group's contents changed, so fragments of other groups reload; this
                // fragment already removed the row itself.
                List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof WordsFragment) {
                        WordsFragment wordsFragment = (WordsFragment) fragment;
                        if (wordsFragment.groupId != WordsFragment.this.groupId) {
                            // Reload words
                            wordsFragment.reloadWords();
                            wordsFragment.applySearchFilter();
                        }
                    }
                }
                Toast.makeText(getContext(),
                        getString(R.string.moved_to, groups.get(i).getName()),
                        Toast.LENGTH_SHORT).show();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        App.fontManager.applyFont(dialog.findViewById(R.id.alertTitle));
    }

    /**
     * Saves the group id under "key_group_id" in the fragment's arguments, which Android keeps
     * when the fragment is recreated; onCreateView reads it back.
     */
    public static WordsFragment newInstance(long groupId) {
        WordsFragment wordsFragment = new WordsFragment();
        // Attach arguments to fragment
        Bundle args = new Bundle();
        args.putLong("key_group_id", groupId);
        wordsFragment.setArguments(args);

        return wordsFragment;
    }

    /**
     * Assigns database and groupId before setupRecyclerView queries with them. fab is looked up in
     * the activity, so the activity layout needs R.id.fab in place before this view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize
        database = App.database;
        // Get arguments
        groupId = getArguments().getLong("key_group_id");

        View view = inflater.inflate(R.layout.fragment_words, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        fab = getActivity().findViewById(R.id.fab);

        setupRecyclerView();

        // INVISIBLE keeps the placeholder's space while icons are displayed; GONE removes that
        // space when they are not.
        if (App.isDisplayIcons()) {
            view.findViewById(R.id.dummyImageView).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.dummyImageView).setVisibility(View.GONE);
        }

        TextView nameTextView = view.findViewById(R.id.nameTextView);
        TextView translationTextView = view.findViewById(R.id.translationTextView);
        float textSize = App.fontManager.getTextSize();
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        translationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        App.fontManager.applyFont(nameTextView);
        App.fontManager.applyFont(translationTextView);
        // A negative font size setting shrinks the placeholder: the value is converted from dp to
        // pixels and added to the icon size. If the conversion gives -4 px and word_icon_size is
        // 48 px, the placeholder becomes 44 by 44.
        if (Integer.valueOf(App.getFontSize()) < 0) {
            int dpSize = (int) ViewUtils.dpToPx(getContext(), Integer.valueOf(App.getFontSize()));
            int size = dpSize + getResources().getDimensionPixelSize(R.dimen.word_icon_size);
            view.findViewById(R.id.dummyImageView).getLayoutParams().height = size;
            view.findViewById(R.id.dummyImageView).getLayoutParams().width = size;
        }

        return view;
    }

    /**
     * Connects the touch callback to this fragment. A click on a row opens the word's info
     * dialog, and dragging starts no action here.
     */
    private class OnWordRecyclerViewClickListener implements ItemTouchAdapter {
        @Override
        public void onItemClick(int position) {
            showWordInfo(position);
        }
        @Override
        public void startDrag(RecyclerView.ViewHolder viewHolder) {

        }
    }

}
