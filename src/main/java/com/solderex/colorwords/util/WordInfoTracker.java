/*
 * Sends one analytics event, with category WordInfoDialog and action Show, through the app-wide
 * tracker; when no tracker exists, the call does nothing.
 */
package com.solderex.colorwords.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solderex.colorwords.App;

public final class WordInfoTracker {

  public static void trackWordInfoShown() {
    if (App.getTracker() != null) {
      Tracker tracker = App.getTracker();

      HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
      eventBuilder.setCategory("WordInfoDialog");
      eventBuilder.setAction("Show");
      tracker.send(eventBuilder.build());
    }
  }
}
