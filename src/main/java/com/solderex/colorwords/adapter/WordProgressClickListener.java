/*
 * Opens the progress popup, anchored on the row's progress icon, for the word at the position
 * captured when the row was bound.
 */
package com.solderex.colorwords.adapter;

import android.view.View;

class WordProgressClickListener implements View.OnClickListener {
    final WordAdapter adapter;
    final WordAdapter.WordViewHolder viewHolder;
    final int position;

    WordProgressClickListener(WordAdapter adapter, WordAdapter.WordViewHolder viewHolder, int position) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.showProgressMenu(viewHolder.progressView, position);
    }
}
