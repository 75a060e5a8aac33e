/*
 * Forwards callback events on the word list to a WordAdapter and gates them on app state. The c()
 * override returns true only when the search query is empty and MainActivity.sortOrder is CUSTOM;
 * otherwise it shows a toast naming the reason. Holders implementing DragStateListener get
 * onDragStarted for a nonzero state argument and onDragEnded in the final override, which then
 * saves the sort order before calling onItemDropped.
 */
package com.solderex.colorwords.touch;

import android.content.Context;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.x;

import com.solderex.colorwords.R;
import com.solderex.colorwords.adapter.WordAdapter;
import com.solderex.colorwords.activity.MainActivity;
import com.solderex.colorwords.fragment.WordsFragment;

/**
 * The callback handling swipe and drag-n-drop events when sorting words
 */
public class SortTouchCallback extends x.d {

    private WordAdapter presenter;

    public SortTouchCallback(WordAdapter presenter) {
        // drag directions up | down, swipe directions left | right
        super(3, 12);
        this.presenter = presenter;
    }

    @Override
    public void a(RecyclerView.x viewHolder, int actionState) {
        // Only a nonzero state triggers onDragStarted, and only on holders implementing
        // DragStateListener; the superclass call runs for every state.
        if (actionState != 0) {
            if (viewHolder instanceof DragStateListener) {
                ((DragStateListener) viewHolder).onDragStarted();
            }
        }

        super.a(viewHolder, actionState);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.x viewHolder, RecyclerView.x target) {
        presenter.moveItem(viewHolder.h(), target.h());
        return true;
    }

    @Override
    public boolean c() {
        Context context = presenter.getContext();

        String filter = presenter.getSearchQuery();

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
    public void b(RecyclerView.x viewHolder, int direction) {
        presenter.onItemSwiped(viewHolder.h());
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.x viewHolder) {
        super.a(recyclerView, viewHolder);

        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragEnded();
        }

        // The order is persisted once here, not on each moveItem step.
        presenter.saveSortOrder();
        presenter.onItemDropped();
    }

    @Override
    public boolean b() {
        return false;
    }
}
