/*
 * Starts a drag of its group row as soon as a finger goes down on the row's handle, by calling
 * startDrag on the adapter's listener.
 */
package com.solderex.colorwords.adapter;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

class GroupTouchListener implements View.OnTouchListener {
    final GroupAdapter adapter;
    final GroupAdapter.GroupViewHolder viewHolder;

    GroupTouchListener(GroupAdapter adapter, GroupAdapter.GroupViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN) {
            adapter.listener.startDrag(viewHolder);
        }
        // Returning false leaves the touch unconsumed, so other handling of the event still runs.
        return false;
    }
}
