package com.solderex.colorwords.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.solderex.colorwords.activity.MainActivity;

/**
 * Class with useful methods used for views screen.
 */
public final class ViewUtils {

  public static void hideKeyboard(Context context, View view) {
    if (view != null) {
      // A null view is ignored, because the window token is taken from the view.
      InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * Animate fade in.
   *
   * @param context view context to get resource animation
   * @param view    view that should be animated
   */
  public static void fadeIn(Context context, View view) {
    Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    view.startAnimation(fadeInAnimation);
  }

  /**
   * Animate fade out.
   *
   * @param context view context to get resource animation
   * @param view    view that should be animated
   */
  public static void fadeOut(Context context, View view) {
    Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    view.startAnimation(fadeOutAnimation);
  }

  public static float dpToPx(Context context, int dp) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // Converts density-independent pixels to pixels; e.g. 16 dp at density 2.0 gives 32 px.
    return dp * displayMetrics.density;
  }

  public static void rotateY(View view) {
    // A full turn ends where it started, so the view looks unchanged after the one-second spin.
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", 0.0F, 360F);
    animator.setDuration(1000L);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.start();
  }

  public static void rotateX(View view) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationX", 0.0F, 360F);
    animator.setDuration(1000L);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.start();
  }

  /**
   * Both lifecycle hooks are empty, so calling them has no effect.
   */
  public static void onActivityStart(Activity activity) {
  }

  public static void onActivityStop(Activity activity) {
  }

  /**
   * Returns to MainActivity with CLEAR_TOP, so a running MainActivity is reused rather than stacked
   * above the activity, and the activities above it are closed; then finishes the activity.
   */
  public static void returnToMain(Activity activity) {
    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
    onActivityStop(activity);
    activity.finish();
  }
}
