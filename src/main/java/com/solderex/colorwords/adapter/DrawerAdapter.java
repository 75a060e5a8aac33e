/*
 * Binds a list of navigation drawer entries to rows inflated from the drawer_entry layout. Each
 * entry has a title and an image resource, and the app font from App.fontManager is applied to
 * each title.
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
import com.solderex.colorwords.model.DrawerItem;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {
    private List<DrawerItem> items;
    private Context context;

    public static class DrawerViewHolder extends RecyclerView.ViewHolder {
        View layout;
        TextView textView;
        ImageView imageView;

        public DrawerViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.drawerEntryLinearLayout);
            textView = v.findViewById(R.id.drawerEntryTextView);
            imageView = v.findViewById(R.id.drawerEntryImageView);
        }
    }

    public DrawerAdapter(Context c, List<DrawerItem> drawerItems) {
        items = drawerItems;
        context = c;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder holder, final int position) {
        DrawerItem item = items.get(position);

        holder.textView.setText(item.getTitle());
        holder.imageView.setImageResource(item.getImageSrcId());
        // The row index is stored as the layout's tag, so code handling the row can read which
        // entry it is.
        holder.layout.setTag(position);

        // Needs App.onCreate to have created fontManager.
        App.fontManager.applyFont(holder.textView);
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's context; the context passed to the constructor is not used for
        // inflation.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_entry, parent, false);
        return new DrawerViewHolder(v);
    }
}
