/*
 * Displays words with drag reordering, case-insensitive filtering, sorting by
 * MainActivity.sortOrder and per-word progress set from a popup. allWords holds every word, and
 * visibleWords, the caller's list, holds the filtered subset that rows show. filter and
 * clearFilter rebuild visibleWords from a freshly sorted allWords. Icons come from image files
 * through a shared LruCache keyed by path. Row listeners capture bound positions, so
 * position-shifting changes rebind rows, and saveOrder writes the shown order to the database as
 * sort keys.
 */
package com.solderex.colorwords.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.RecyclerView;

import com.solderex.colorwords.App;
import com.solderex.colorwords.R;
import com.solderex.colorwords.activity.MainActivity;
import com.solderex.colorwords.touch.DragStateListener;
import com.solderex.colorwords.touch.ItemMarker;
import com.solderex.colorwords.touch.ItemTouchAdapter;
import com.solderex.colorwords.fragment.WordsFragment;
import com.solderex.colorwords.model.Word;
import com.solderex.colorwords.util.ImageUtils;
import com.solderex.colorwords.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordViewHolder> implements ItemMarker {
    /**
     * Receives row clicks and swipes; the row click listener classes call it directly.
     */
    final ItemTouchAdapter listener;
    /**
     * Pixel sizes computed once in the constructor from the font size preference. expandedHeight
     * adds room for the progress bar.
     */
    private int iconSize, minHeight, expandedHeight;
    private boolean orderChanged;
    /**
     * An empty query means no filter, since every string contains the empty string.
     */
    private String filterQuery = "";
    private float textSize;
    private Context context;
    private List<Word> allWords;
    private List<Word> visibleWords;
    private LruCache<String, Bitmap> bitmapCache;

    public class WordViewHolder extends RecyclerView.ViewHolder implements DragStateListener {
        public View layout;
        public TextView nameView;
        public TextView translationView;
        public ImageView highlightView;
        public ImageView iconView;
        public ImageView dragBackgroundView;
        ImageView progressView;

        public WordViewHolder(View v) {
            super(v);
            layout = v;
            nameView = v.findViewById(R.id.nameTextView);
            translationView = v.findViewById(R.id.translationTextView);
            highlightView = v.findViewById(R.id.highlightImageView);
            iconView = v.findViewById(R.id.imageView);
            dragBackgroundView = v.findViewById(R.id.dragBgImageView);
            progressView = v.findViewById(R.id.progressImageView);
        }

        @Override
        public void onDragStarted() {
            dragBackgroundView.setBackgroundResource(R.drawable.bg_dragdrop_selector);
            dragBackgroundView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDragEnded() {
            dragBackgroundView.setBackgroundResource(0);
            dragBackgroundView.setVisibility(View.GONE);
        }
    }

    public WordAdapter(Context c, List<Word> words, ItemTouchAdapter listener, LruCache<String, Bitmap> cache) {
        context = c;
        // The caller's list is kept and edited in place by filtering, moves and removals, while
        // allWords is a separate copy.
        visibleWords = words;
        allWords = new ArrayList<>();
        allWords.addAll(visibleWords);
        this.listener = listener;
        bitmapCache = cache;

        textSize = App.fontManager.getTextSize();

        // The preference is a numeric string with default "0". A value that is not an integer
        // makes Integer.valueOf throw NumberFormatException.
        int fontSize = Integer.valueOf(App.getFontSize());
        // Only a negative value changes sizes: it is converted by ViewUtils.dpToPx and added to
        // both the icon size and the minimum row height. Zero or positive values use the dimension
        // resources unchanged.
        if (fontSize < 0) {
            int fixedHeight = (int) ViewUtils.dpToPx(c, fontSize);
            iconSize = c.getResources().getDimensionPixelSize(R.dimen.word_icon_size) + fixedHeight;
            minHeight = c.getResources().getDimensionPixelSize(R.dimen.word_table_min_height) + fixedHeight;
        } else {
            iconSize = c.getResources().getDimensionPixelSize(R.dimen.word_icon_size);
            minHeight = c.getResources().getDimensionPixelSize(R.dimen.word_table_min_height);
        }
        // Used as the minimum row height whenever the progress bar is shown.
        expandedHeight = minHeight + c.getResources().getDimensionPixelSize(R.dimen.rating_bar_height);
    }

    public void moveWord(int fromPos, int toPos) {
        // Adjacent swaps move the item one step at a time; for example, moving 4 to 2 swaps (4,3)
        // and then (3,2). The same index swaps are applied to allWords.
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(visibleWords, i, i + 1);
                Collections.swap(allWords, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(visibleWords, i, i - 1);
                Collections.swap(allWords, i, i - 1);
            }
        }
        notifyItemMoved(fromPos, toPos);
        orderChanged = true;
    }

    // A swipe opens the item's own action through the listener, like a click on the row.
    public void onItemSwiped(int position) {
        listener.onItemClick(position);
    }

    // After a drop every row is rebound, so the positions held by its click listeners are current.
    public void onItemDropped() {
        notifyItemRangeChanged(0, getItemCount());
    }

    public void clearFilter() {
        // visibleWords is cleared and refilled rather than replaced, so the list object the caller
        // passed in stays the one displayed.
        filterQuery = "";
        visibleWords.clear();
        // allWords is re-sorted by the current sort mode first, so clearing a filter also applies
        // any change of sort order.
        sortWords(allWords);
        visibleWords.addAll(allWords);
        notifyDataSetChanged();
    }

    public List<Word> getAllWords() {
        return allWords;
    }

    public Word getWord(int position) {
        return visibleWords.get(position);
    }

    public List<Word> getVisibleWords() {
        return visibleWords;
    }

    public String getFilterQuery() {
        return filterQuery;
    }

    public void commitOrder() {
        saveOrder();
    }

    // Stores the displayed order as time-based sort keys, first item getting the largest
    public void saveOrder() {
        // Walking from the last item to the first while the clock moves forward makes keys grow
        // toward the top. With three words, index 2 gets t0+1, index 1 gets t1+2 and index 0 gets
        // t2+3, so SortComparator's descending order restores this sequence.
        for (int i = visibleWords.size() - 1; i >= 0; i -= 1) {
            Word word = visibleWords.get(i);
            word.setSort(System.currentTimeMillis() + visibleWords.size() - i);
            // One database update per word, so saving costs one write per row.
            word.update(App.database);
        }
        orderChanged = false;
    }

    private Bitmap loadIcon(int position) {
        Word word = getWord(position);
        String image = word.getImage();
        // The image path is the cache key. On a miss, the icon is loaded at iconSize through
        // ImageUtils and stored for later rows.
        Bitmap bitmap = getCachedBitmap(image);
        if (bitmap == null) {
            bitmap = ImageUtils.loadBitmap(context, image, ImageUtils.ImageType.ICON, iconSize);
            cacheBitmap(image, bitmap);
        }
        return bitmap;
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
        // An existing entry is kept, so a bitmap already cached for the key is not replaced.
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    public Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    public Context getContext() {
        return context;
    }

    public void removeWord(int position) {
        Word word = visibleWords.get(position);
        // Removes by object from both lists, because a word's index in visibleWords need not match
        // its index in allWords while a filter is active.
        visibleWords.remove(word);
        allWords.remove(word);
        notifyItemRemoved(position);
        // All remaining rows are rebound so their captured positions stay current.
        notifyItemRangeChanged(0, visibleWords.size());
    }

    private void sortWords(List<Word> words) {
        // Any value other than the four named modes falls back to the stored sort key, highest
        // first.
        switch (MainActivity.sortOrder) {
            case ABC_WORD:
                Collections.sort(words, new WordComparator());
                break;

            case ABC_TRANSLATION:
                Collections.sort(words, new TranslationComparator());
                break;

            case COLOR:
                Collections.sort(words, new ColorComparator());
                break;

            case PROGRESS:
                Collections.sort(words, new ProgressComparator());
                break;

            default:
                Collections.sort(words, new SortComparator());
                break;
        }
    }

    public void filter(String text) {
        filterQuery = text;
        visibleWords.clear();
        sortWords(allWords);

        for (Word word : allWords) {
            // Matching is a substring test on the trimmed, lowercased toString of the word. For
            // example, " Ca " finds any word whose text contains "ca", and matches keep the order
            // of the sorted allWords.
            if (word.toString().toLowerCase().trim().contains(text.toLowerCase().trim())) {
                visibleWords.add(word);
            }
        }

        // The whole set changes, so a full refresh is used instead of per-item notifications.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {
        final Word word = visibleWords.get(position);

        // Icon size is set on each bind because holders are reused.
        holder.iconView.getLayoutParams().width = iconSize;
        holder.iconView.getLayoutParams().height = iconSize;

        if (!MainActivity.showNameColumn) {
            // INVISIBLE keeps the column's space, unlike GONE, so the other column keeps its
            // place.
            holder.nameView.setVisibility(View.INVISIBLE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
        }

        if (!MainActivity.showTranslationColumn) {
            holder.translationView.setVisibility(View.INVISIBLE);
        } else {
            holder.translationView.setVisibility(View.VISIBLE);
        }

        if (App.isDisplayIcons()) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.layout.findViewById(R.id.dummyProgressImageView1).setVisibility(View.VISIBLE);

            // Only rows whose image file exists (view type 0) load a bitmap.
            if (getItemViewType(position) == 0) {
                Bitmap icon = loadIcon(position);
                holder.iconView.setImageBitmap(icon);
            }
        } else {
            holder.iconView.setVisibility(View.GONE);
            holder.layout.findViewById(R.id.dummyProgressImageView1).setVisibility(View.GONE);
        }

        // Progress shows whenever sorting by progress, even with the preference off. This block
        // runs after the icon block and sets dummyProgressImageView1 again, so its final
        // visibility follows the progress setting.
        if (MainActivity.sortOrder == WordsFragment.Sort.PROGRESS || App.isDisplayProgress()) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.layout.findViewById(R.id.dummyProgressImageView1).setVisibility(View.VISIBLE);
            holder.layout.findViewById(R.id.dummyProgressImageView2).setVisibility(View.VISIBLE);
            ImageUtils.setRatingBarImage(context, word.getProgress(), holder.progressView);
            holder.layout.findViewById(R.id.tableLayout).setMinimumHeight(expandedHeight);
        } else {
            holder.progressView.setVisibility(View.GONE);
            holder.layout.findViewById(R.id.dummyProgressImageView1).setVisibility(View.GONE);
            holder.layout.findViewById(R.id.dummyProgressImageView2).setVisibility(View.GONE);
            holder.layout.findViewById(R.id.tableLayout).setMinimumHeight(minHeight);
        }

        holder.nameView.setText(word.getName());
        holder.translationView.setText(word.getTranslation());

        ImageUtils.setHighlightBackground(context, word.getColor(), holder.highlightView);
        // Both listeners hold this bind's position, which is why position-shifting changes rebind
        // rows.
        holder.layout.setOnClickListener(new WordClickListener(this, position));
        holder.progressView.setOnClickListener(new WordProgressClickListener(this, holder, position));

        // textSize is read only in the constructor, so a font size change takes effect only with a
        // new adapter.
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        holder.translationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        App.fontManager.applyFont(holder.nameView);
        App.fontManager.applyFont(holder.translationView);
    }

    // 0 when the word has an existing image file, 1 otherwise
    @Override
    public int getItemViewType(int i) {
        Word word = visibleWords.get(i);
        String image = word.getImage();
        // Called by RecyclerView for each position and again from onBindViewHolder, so the file
        // check can run more than once per bind.
        return image != null && ImageUtils.fileExists(image) ? 0 : 1;
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.entry_word, parent, false);
        return new WordViewHolder(v);
    }

    void showProgressMenu(ImageView iv, int position) {
        PopupMenu popup = new PopupMenu(context, iv);
        // Item ids and orders 0 to 3 are the progress levels; ProgressMenuListener stores the
        // chosen id as the word's progress.
        popup.getMenu().add(0, 0, 0, context.getString(R.string.progress_0));
        popup.getMenu().add(0, 1, 1, context.getString(R.string.progress_1));
        popup.getMenu().add(0, 2, 2, context.getString(R.string.progress_2));
        popup.getMenu().add(0, 3, 3, context.getString(R.string.progress_3));

        popup.setOnMenuItemClickListener(new ProgressMenuListener(this, position));

        popup.show();
    }

    @Override
    public int getItemCount() {
        return visibleWords.size();
    }

    public void addWord(Word word, String searchQuery) {
        // Always added to allWords. It is shown at the top only if it matches the given query,
        // using the same trimmed, case-insensitive substring test as filter.
        allWords.add(0, word);
        if (word.toString().toLowerCase().trim().contains(searchQuery.toLowerCase().trim())) {
            visibleWords.add(0, word);
            notifyItemInserted(0);
        }
        // Rebinds even when nothing was inserted; otherwise this refreshes the positions captured
        // by every shifted row.
        notifyItemRangeChanged(0, visibleWords.size());
    }

    private static class WordComparator implements Comparator<Word> {
        @Override
        public int compare(Word lhs, Word rhs) {
            // Ordering ignores case, as the query's lower(name) does; a null name would throw.
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }

    private static class SortComparator implements Comparator<Word> {
        @Override
        public int compare(Word lhs, Word rhs) {
            // Higher sort key comes first; equal keys compare as 0.
            if (rhs.getSort() > lhs.getSort()) {
                return 1;
            } else if (rhs.getSort() < lhs.getSort()) {
                return -1;
            }
            return 0;
        }
    }

    private static class TranslationComparator implements Comparator<Word> {
        @Override
        public int compare(Word lhs, Word rhs) {
            // Case-insensitive alphabetical order of translations.
            return lhs.getTranslation().compareToIgnoreCase(rhs.getTranslation());
        }
    }

    private static class ColorComparator implements Comparator<Word> {
        @Override
        public int compare(Word lhs, Word rhs) {
            // Descending by color, as the colour sort's "color DESC" query reads.
            return rhs.getColor() - lhs.getColor();
        }
    }

    private static class ProgressComparator implements Comparator<Word> {
        @Override
        public int compare(Word lhs, Word rhs) {
            // Highest progress comes first.
            return rhs.getProgress() - lhs.getProgress();
        }
    }
}
