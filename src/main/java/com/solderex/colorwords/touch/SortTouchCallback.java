/*
 * Forwards callback events on the word list to a WordAdapter and gates them on app state. The
 * isLongPressDragEnabled override returns true only when the search query is empty and MainActivity.sortOrder is CUSTOM;
 * otherwise it shows a toast naming the reason. Holders implementing DragStateListener get
 * onDragStarted for a non-idle state argument and onDragEnded in the final override, which then
 * saves the sort order before calling onItemDropped.
 */
package com.solderex.colorwords.touch;

import android.content.Context;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.solderex.colorwords.R;
import com.solderex.colorwords.adapter.WordAdapter;
import com.solderex.colorwords.activity.MainActivity;
import com.solderex.colorwords.fragment.WordsFragment;

/**
 * The callback handling swipe and drag-n-drop events when sorting words
 */
public class SortTouchCallback extends ItemTouchHelper.SimpleCallback {

    private WordAdapter adapter;

    public SortTouchCallback(WordAdapter adapter) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a non-idle state triggers onDragStarted, and only on holders implementing
        // DragStateListener; the superclass call runs for every state.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof DragStateListener) {
                ((DragStateListener) viewHolder).onDragStarted();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.moveWord(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        Context context = adapter.getContext();

        String filter = adapter.getFilterQuery();

        // The search check comes first, so while a query is typed the user sees only the search
        // message, even if the order is not CUSTOM.
        if (filter != null && filter.length() > 0) {
            Toast.makeText(context, context.getString(R.string.close_search_bar_to_drag_and_drop), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (MainActivity.sortOrder == WordsFragment.Sort.CUSTOM) {
            return true;
        } else {
            Toast.makeText(context, context.getString(R.string.select_a_custom_order_to_sort_the_list), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragEnded();
        }

        // The order is persisted once here, not on each moveWord step.
        adapter.saveOrder();
        adapter.onItemDropped();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
