package com.solderex.colorwords.adapter;

import android.view.View;

/**
 * Clicking a group row passes its bound position to onItemClick on the listener.
 */
class GroupClickListener implements View.OnClickListener {
    final GroupAdapter adapter;
    /**
     * Fixed when the row is bound, so it only stays correct until the list changes and the row is
     * rebound.
     */
    final int position;

    GroupClickListener(GroupAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onItemClick(position);
    }
}
