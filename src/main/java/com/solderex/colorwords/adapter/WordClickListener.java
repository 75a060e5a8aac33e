package com.solderex.colorwords.adapter;

import android.view.View;

/**
 * Clicking a word row passes its bound position to onItemClick on the listener.
 */
class WordClickListener implements View.OnClickListener {
    final WordAdapter adapter;
    /**
     * Captured at bind time, so it relies on the adapter rebinding rows after any insert, remove
     * or move.
     */
    final int position;

    WordClickListener(WordAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onItemClick(position);
    }
}
