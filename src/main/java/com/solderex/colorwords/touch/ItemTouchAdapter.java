/*
 * Declares two methods: act on a click on the item at a position, and start dragging a holder.
 */
package com.solderex.colorwords.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchAdapter {

    public void onItemClick(int position);

    public void startDrag(RecyclerView.ViewHolder viewHolder);
}
