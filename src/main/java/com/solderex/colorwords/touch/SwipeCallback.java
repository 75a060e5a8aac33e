/*
 * Forwards callback events to a GroupAdapter. One override passes the adapter positions of the moved
 * holder and its target to moveGroup, another passes the swiped holder's position to onItemSwiped, and a
 * third calls onItemDropped after the superclass step. The two no-argument overrides both return
 * false.
 */
package com.solderex.colorwords.touch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.solderex.colorwords.adapter.GroupAdapter;

/**
 * The callback handling swipe and drag-n-drop events
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    private GroupAdapter adapter;

    public SwipeCallback(GroupAdapter adapter) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.onItemDropped();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.moveGroup(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
