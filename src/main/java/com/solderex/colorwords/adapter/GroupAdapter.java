/*
 * Shows groups in a reorderable list and keeps the backing list in the displayed order. Rows
 * report clicks and drag starts to the ItemTouchAdapter passed in. While the user drags, the
 * adapter's move, swipe and drop methods are called back through ItemMarker. Click listeners
 * capture the row position at bind time, so changes that shift positions rebind rows to keep those
 * captured positions current.
 */
package com.solderex.colorwords.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solderex.colorwords.App;
import com.solderex.colorwords.R;
import com.solderex.colorwords.touch.ItemMarker;
import com.solderex.colorwords.touch.ItemTouchAdapter;
import com.solderex.colorwords.model.Group;

import java.util.Collections;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> implements ItemMarker {
    /**
     * Receives row clicks and drag starts. It is package-visible so the click and touch listener
     * classes can reach it.
     */
    final ItemTouchAdapter listener;
    private Context context;
    private List<Group> groups;

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public TextView nameView;
        public ImageView handleView;
        public ImageView shareView;

        public GroupViewHolder(View v) {
            super(v);
            layout = v;
            nameView = v.findViewById(R.id.nameTextView);
            handleView = v.findViewById(R.id.handleImageView);
            shareView = v.findViewById(R.id.shareImageView);
        }
    }

    public void addGroup(Group group) {
        // New groups go to the top, which shifts every other row down by one, hence the rebinding
        // of the full range.
        groups.add(0, group);
        notifyItemInserted(0);
        notifyItemRangeChanged(0, groups.size());
    }

    public GroupAdapter(Context c, List<Group> groups, ItemTouchAdapter listener) {
        context = c;
        this.groups = groups;
        this.listener = listener;
    }

    public void moveGroup(int fromPos, int toPos) {
        // Adjacent swaps carry the item one step at a time. Moving 1 to 3 swaps (1,2) and then
        // (2,3), leaving the item at 3 and the two rows between shifted up by one.
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(groups, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(groups, i, i - 1);
            }
        }
        notifyItemMoved(fromPos, toPos);
    }

    // A swipe opens the item's own action through the listener, like a click on the row.
    public void onItemSwiped(int position) {
        listener.onItemClick(position);
    }

    // After a drop every row is rebound, so the positions held by its click listeners are current.
    public void onItemDropped() {
        notifyItemRangeChanged(0, getItemCount());
    }

    public List<Group> getGroups() {
        return groups;
    }

    public Group getGroup(int position) {
        return groups.get(position);
    }


    public void removeGroup(int position) {
        groups.remove(position);
        notifyItemRemoved(position);
        // Rebinds from the removed index onward, because only rows after it changed position.
        notifyItemRangeChanged(position, groups.size());
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        Group group = groups.get(position);
        holder.nameView.setText(group.getName());
        holder.nameView.setTag(position);
        // Touching the handle starts a drag right away, with no long press.
        holder.handleView.setOnTouchListener(new GroupTouchListener(this, holder));
        holder.layout.setOnClickListener(new GroupClickListener(this, position));
        holder.shareView.setTag(position);

        App.fontManager.applyFont(holder.nameView);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.entry_group, parent, false);
        return new GroupViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
