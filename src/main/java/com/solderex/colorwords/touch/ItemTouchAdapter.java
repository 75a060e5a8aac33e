/*
 * Declares two methods: remove the item at a position, and start dragging a holder.
 */
package com.solderex.colorwords.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchAdapter {

    public void removeItem(int position);

    public void startDrag(RecyclerView.ViewHolder viewHolder);
}
