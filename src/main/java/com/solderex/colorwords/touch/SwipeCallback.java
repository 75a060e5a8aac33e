/*
 * Forwards callback events to a GroupAdapter. One override passes the h() values of the moved
 * holder and its target to moveItem, another passes the swiped holder's h() to onItemSwiped, and a
 * third calls onItemDropped after the superclass step. The two no-argument overrides both return
 * false.
 */
package com.solderex.colorwords.touch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.x;

import com.solderex.colorwords.adapter.GroupAdapter;

/**
 * The callback handling swipe and drag-n-drop events
 */
public class SwipeCallback extends x.d {

    private GroupAdapter controller;

    public SwipeCallback(GroupAdapter controller) {
        // drag directions up | down, swipe directions left | right
        super(3, 12);
        this.controller = controller;
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.x viewHolder) {
        super.a(recyclerView, viewHolder);
        controller.onItemDropped();
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.x viewHolder, RecyclerView.x target) {
        controller.moveItem(viewHolder.h(), target.h());
        return true;
    }

    @Override
    public void b(RecyclerView.x viewHolder, int direction) {
        controller.onItemSwiped(viewHolder.h());
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean c() {
        return false;
    }
}
