/*
 * Holds a title string and a drawable resource id for one navigation drawer entry; the static
 * factory builds the fixed set of entries, with titles resolved from the given Context's string
 * resources.
 */
package com.solderex.colorwords.model;

import android.content.Context;

import com.solderex.colorwords.R;

import java.util.ArrayList;

public class DrawerItem {

    // region Fields
    private String title;
    private int imageSrcId;
    // endregion

    public DrawerItem(String title, int imageSrcId) {
        this.title = title;
        this.imageSrcId = imageSrcId;
    }

    // region Static
    public static ArrayList<DrawerItem> getDrawerItems(Context context) {
        ArrayList<DrawerItem> arrayList = new ArrayList<DrawerItem>();
        arrayList.add(new DrawerItem(context.getString(R.string.title_activity_groups), R.drawable.ic_vocabulary));
        arrayList.add(new DrawerItem(context.getString(R.string.hide_columns), R.drawable.ic_hide));
        arrayList.add(new DrawerItem(context.getString(R.string.sort), R.drawable.ic_sort));
        arrayList.add(new DrawerItem(context.getString(R.string.settings), R.drawable.ic_settings));
        arrayList.add(new DrawerItem(context.getString(R.string.rate_us), R.drawable.ic_like));
        return arrayList;
    }
    // endregion

    // region Getters
    public String getTitle() {
        return title;
    }

    public int getImageSrcId() {
        return imageSrcId;
    }
    // endregion

}
