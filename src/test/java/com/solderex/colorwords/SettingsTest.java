package com.solderex.colorwords;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.solderex.colorwords.activity.MainActivity;
import com.solderex.colorwords.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppFixture {

    private static void click(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    private static void choose(SettingsActivity settings, String key, int index) {
        click(settings.getListView(), settings.findPreference(key));
        click(((AlertDialog) latestDialog()).getListView(), ((AlertDialog) latestDialog()).getListView().getAdapter().getItem(index));
    }

    @Test
    public void settingsChosenOnTheSettingsScreenShowInTheListsBackOnMain() {
        addWord(firstGroupId(), "cat", "chat");
        MainActivity main = startMain();
        View before = row(page(main, 0).getRecyclerView(), 0);
        assertEquals(View.VISIBLE, before.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, before.findViewById(R.id.progressImageView).getVisibility());
        float size = ((TextView) before.findViewById(R.id.nameTextView)).getTextSize();

        drawerEntry(main, 3);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        click(settings.getListView(), settings.findPreference("display_icons"));
        click(settings.getListView(), settings.findPreference("display_progress"));
        choose(settings, "font_size", 4);
        choose(settings, "app_font", 1);
        settings.onBackPressed();

        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        View after = row(page(main, 0).getRecyclerView(), 0);
        assertEquals(View.GONE, after.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.VISIBLE, after.findViewById(R.id.progressImageView).getVisibility());
        TextView name = after.findViewById(R.id.nameTextView);
        assertEquals(size + 4 * main.getResources().getDisplayMetrics().scaledDensity, name.getTextSize(), 0.5f);
        assertSame(App.fontManager.getBoldTypeface(), name.getTypeface());
    }
}
