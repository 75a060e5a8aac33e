/*
 * Applies a choice from the progress popup to one word. The chosen item's id becomes the word's
 * progress, the word is saved to App.database, and its row is rebound.
 */
package com.solderex.colorwords.adapter;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.solderex.colorwords.App;

class ProgressMenuListener implements PopupMenu.OnMenuItemClickListener {
    final WordAdapter adapter;
    final int position;

    ProgressMenuListener(WordAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu item ids are 0 to 3 as added in showProgressMenu, so the id is the progress level
        // itself.
        adapter.getWord(position).setProgress(item.getItemId());
        adapter.getWord(position).update(App.database);
        adapter.notifyItemChanged(position);

        return true;
    }
}
