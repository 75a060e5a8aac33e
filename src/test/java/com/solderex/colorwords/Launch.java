/*
 * Boots the app under Robolectric on a fixed 360×640 dp xhdpi screen, finds the launcher activity
 * through the package manager and runs it through its full start-up. It then walks every tab of
 * the pager and prints the name and translation of each row that is laid out, and finally renders
 * the window's decor view into a PNG. Each page must be selected and the main looper idled before
 * that page's fragment and rows can be read.
 */
package com.solderex.colorwords;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solderex.colorwords.fragment.WordsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: runs the app as Android does (App from the manifest, then the manifest's launcher
 * activity), prints each tab with the rows of its list and saves the screen to target/screen.png.
 * Run with: mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no launcher activity, in which case the next line throws a
        // NullPointerException.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create and resume, and makes the window visible, so the
        // views are laid out before they are read.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            pager.setCurrentItem(i);
            // Until the looper is idled, the page switch and the fragment attachment are still
            // queued, and the tag lookup below can return null.
            shadowOf(getMainLooper()).idle();
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The
            // cast assumes every page is a WordsFragment.
            WordsFragment page = (WordsFragment) ((AppCompatActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            RecyclerView rows = page.getRecyclerView();
            // The child count covers only the rows laid out on screen, not every adapter item, so
            // a long list prints only its visible part.
            for (int r = 0; r < rows.getChildCount(); r++) {
                View row = rows.getChildAt(r);
                System.out.println("  " + ((TextView) row.findViewById(R.id.nameTextView)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.translationTextView)).getText());
            }
        }

        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view: 360 and 640 dp at xhdpi's 2x density give
        // 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream throws FileNotFoundException.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
