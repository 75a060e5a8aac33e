/*
 * Loads two typefaces from the app's assets once per instance and applies one of them to TextViews
 * according to the app's font setting. The Toolbar title gets the same font by reaching its
 * private title view through reflection. The font setting is read on every applyFont call.
 * getTextSize combines a dimension resource with the app's font size setting.
 */
package com.solderex.colorwords.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solderex.colorwords.App;
import com.solderex.colorwords.R;

import java.lang.reflect.Field;

public class FontHelper {

  private Context context;

  private Typeface boldTypeface;
  private Typeface gelPenTypeface;

  public FontHelper(Context context) {
    this.context = context;
    this.boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold.ttf");
    this.gelPenTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/chococooky.ttf");
  }

  public void applyToToolbar(Toolbar toolbar) {
    try {
      // Reads the Toolbar's private mTitleTextView field; if that field is missing or
      // inaccessible, the exception is swallowed and the title keeps its font.
      Field titleTextView = toolbar.getClass().getDeclaredField("mTitleTextView");
      titleTextView.setAccessible(true);
      this.applyFont((TextView)titleTextView.get(toolbar));
    } catch (NoSuchFieldException e) {
    } catch (IllegalAccessException e) {
    }
  }

  public float getTextSize() {
    float scale = context.getResources().getDisplayMetrics().scaledDensity;
    // Converts the pixel dimension back to sp and then adds the user offset. For example, 48px at
    // scale 2 gives 24, and a setting of 4 gives 28.
    return (context.getResources().getDimensionPixelSize(R.dimen.word_text_size) / scale)
        + Float.valueOf(App.getFontSize());
  }

  public void applyFont(TextView textView) {
    if (App.getAppFont().equals("gel_pen")) {
      textView.setTypeface(gelPenTypeface, Typeface.BOLD);
    } else {
      textView.setTypeface(boldTypeface);
    }
  }

  public Typeface getBoldTypeface() {
    return boldTypeface;
  }
}
