/*
 * Robolectric tests that drive AddWordActivity through its own views. They cover opening it from
 * MainActivity's add button, from a word's info dialog and from shared text; the empty-field
 * toasts; picking a group and colour from popup menus; taking a picture and cropping and rotating
 * it; and online translation. submit checks that saving returns to MainActivity with CLEAR_TOP,
 * then starts a fresh MainActivity from that intent, so each result is checked both in the
 * database and in the shown rows. The translation tests point the app at a local HTTP server
 * through the `translate.url` system property, which stopServer clears after each test.
 */
package com.solderex.colorwords;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.solderex.colorwords.activity.AddWordActivity;
import com.solderex.colorwords.activity.MainActivity;
import com.solderex.colorwords.model.Word;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddWordTest extends AppFixture {
    /**
     * Started only by the translation tests, either through startTranslateServer or directly, and
     * stopped in stopServer.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // Cleared so that a later test cannot reach a server that has already been stopped.
        System.clearProperty("translate.url");
        if (server != null) server.stop(0);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AddWordActivity build(Intent intent) {
        return Robolectric.buildActivity(AddWordActivity.class, intent).setup().get();
    }

    private static AddWordActivity openAddWord(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        // The add button only records a started intent in the shadow; build runs that intent as a
        // new activity brought up to the resumed state.
        return build(shadowOf(main).getNextStartedActivity());
    }

    private static void type(Activity activity, int id, String text) {
        activity.<EditText>findViewById(id).setText(text);
    }

    /**
     * Opens the popup from the button and picks the entry by its text, so the text must match a
     * popup entry exactly.
     */
    private static void choose(Activity activity, int button, String item) {
        activity.findViewById(button).performClick();
        choosePopupItem(popupItems().indexOf(item));
    }

    /**
     * Besides saving, this asserts that the activity finishes and sends a CLEAR_TOP intent to
     * MainActivity. The returned MainActivity is built from that intent and idled, so its lists
     * are loaded.
     */
    private static MainActivity submit(AddWordActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        idle();
        return main;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addButtonOpensAddWordForTheTabsGroupAndSavedWordIsListed() {
        // The default group, which is named "My words".
        long mine = firstGroupId();
        // addGroup places Animals before My words, so tab 0 is Animals and tab 1 is My words.
        // Selecting tab 1 is why the group button shows "My words".
        long animals = addGroup("Animals");
        MainActivity main = startMain();
        main.<ViewPager>findViewById(R.id.viewPager).setCurrentItem(1);
        idle();
        AddWordActivity add = openAddWord(main);
        assertEquals("My words", text(add.getWindow().getDecorView(), R.id.groupBtnTextView));

        // The name is checked before the translation: with both empty only the word toast appears,
        // and with the name filled the translation toast follows.
        add.findViewById(R.id.fab).performClick();
        assertEquals(str(R.string.field_is_empty, str(R.string.word)), toast());
        type(add, R.id.nameEditText, "cat");
        add.findViewById(R.id.fab).performClick();
        assertEquals(str(R.string.field_is_empty, str(R.string.translation)), toast());

        type(add, R.id.translationEditText, "chat");
        type(add, R.id.descriptionEditText, "a pet");
        choose(add, R.id.groupBtnTextView, "Animals");
        // The third entry of the colour array. The saved word reports colour 2, so the colour is
        // stored as the index of that entry.
        String yellow = app().getResources().getStringArray(R.array.colors)[2];
        choose(add, R.id.colorBtnTextView, yellow);
        assertEquals(yellow, text(add.getWindow().getDecorView(), R.id.colorBtnTextView));
        MainActivity back = submit(add);

        // The word goes to the group picked in the popup, not to the group of the tab it was
        // opened from.
        assertTrue(wordsOf(mine).isEmpty());
        Word saved = wordsOf(animals).get(0);
        assertEquals(Arrays.asList("cat", "chat", "a pet", 2), Arrays.asList(saved.getName(),
                saved.getTranslation(), saved.getDescription(), saved.getColor()));
        // Tab 0 of the new MainActivity is Animals, where the word now is.
        assertEquals(Arrays.asList("cat|chat"), rows(back, 0));
    }

    @Test
    public void editFromWordInfoLoadsFieldsSavesChangesAndANewGroupGetsANewSort() {
        Word word = addWord(firstGroupId(), "cat", "chat");
        long animals = addGroup("Animals");
        word.setDescription("a pet");
        word.update(App.database);
        // The sort key is recorded so the two saves below can be compared: it is kept within a
        // group and renewed on a move to another group.
        long sort = word.getSort();
        MainActivity main = startMain();
        main.<ViewPager>findViewById(R.id.viewPager).setCurrentItem(1);
        idle();
        // Tab 1 is My words. Its first row opens the word's info dialog, whose edit icon starts
        // AddWordActivity for that word.
        row(page(main, 1).getRecyclerView(), 0).performClick();
        latestDialog().findViewById(R.id.editImageView).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();

        // The same edit intent is built again further down for a second editing session.
        AddWordActivity activity = build(edit);
        assertEquals("cat", text(activity.getWindow().getDecorView(), R.id.nameEditText));
        assertEquals("chat", text(activity.getWindow().getDecorView(), R.id.translationEditText));
        assertEquals("a pet", text(activity.getWindow().getDecorView(), R.id.descriptionEditText));
        assertEquals("My words", text(activity.getWindow().getDecorView(), R.id.groupBtnTextView));
        type(activity, R.id.translationEditText, "chaton");
        submit(activity);
        word.load(App.database);
        assertEquals("chaton", word.getTranslation());
        assertEquals(sort, word.getSort());

        activity = build(edit);
        choose(activity, R.id.groupBtnTextView, "Animals");
        MainActivity back = submit(activity);
        word.load(App.database);
        assertEquals(animals, word.getGroupId());
        assertNotEquals(sort, word.getSort());
        // After the move the word is listed on tab 0, Animals, with the translation from the first
        // edit.
        assertEquals(Arrays.asList("cat|chaton"), rows(back, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPictureIsCroppedRotatedAndSavedAsPng() throws Exception {
        // Marks external storage as mounted for the picture steps that follow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AddWordActivity add = openAddWord(startMain());
        ImageView image = add.findViewById(R.id.imageView);

        // With a camera, tapping the image offers camera and gallery in a list dialog, and
        // choosing the camera starts ACTION_IMAGE_CAPTURE.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        image.performClick();
        ListAdapter options = ((AlertDialog) latestDialog()).getListView().getAdapter();
        assertEquals(Arrays.asList(str(R.string.camera), str(R.string.gallery)),
                Arrays.asList(options.getItem(0), options.getItem(1)));
        chooseItem(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(add).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        image.performClick();
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        // 400x300, left half red, right half blue
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(picture).drawRect(0, 0, 200, 300, red);
        File file = new File(app().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is handed back as the chooser's result, the same way a picked gallery image
        // arrives.
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The shown picture is 250 by 250. A pixel near its left edge (x 20) is red and one near
        // its right edge (x 230) is blue, so the two halves keep their sides.
        assertEquals(Arrays.asList(250, 250), Arrays.asList(shown.getWidth(), shown.getHeight()));
        assertEquals(Color.RED, shown.getPixel(20, 125));
        assertEquals(Color.BLUE, shown.getPixel(230, 125));
        // Rotating left brings the blue right half to the top (125, 20) and the red half to the
        // bottom (125, 230).
        clickText(add, R.string.rotate_left);
        shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(125, 20));
        assertEquals(Color.RED, shown.getPixel(125, 230));
        clickText(add, R.string.rotate_right);
        // Two right turns after one left turn leave one right turn in total, so the red half ends
        // at the top, as the saved file shows below.
        clickText(add, R.string.rotate_right);

        type(add, R.id.nameEditText, "cat");
        type(add, R.id.translationEditText, "chat");
        MainActivity back = submit(add);
        Word saved = wordsOf(firstGroupId()).get(0);
        // The stored file name is built from the word's id.
        assertEquals("img_" + saved.getId() + ".png", saved.getImage());
        Bitmap written = BitmapFactory.decodeStream(new FileInputStream(new File(App.imageDirectory, saved.getImage())));
        assertEquals(Arrays.asList(250, 250), Arrays.asList(written.getWidth(), written.getHeight()));
        assertEquals(Color.RED, written.getPixel(125, 20));
        assertEquals(Color.BLUE, written.getPixel(125, 230));
        ImageView icon = row(page(back, 0).getRecyclerView(), 0).findViewById(R.id.imageView);
        Bitmap shownIcon = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The row's icon shows the same picture, with red at the top centre, 2 pixels below its
        // upper edge.
        assertEquals(Color.RED, shownIcon.getPixel(shownIcon.getWidth() / 2, 2));

        // An edited picture replaces the row's icon.
        row(page(back, 0).getRecyclerView(), 0).performClick();
        latestDialog().findViewById(R.id.editImageView).performClick();
        AddWordActivity edit = build(shadowOf(back).getNextStartedActivity());
        // One more right turn moves the red half from the top to the right side, which the
        // refreshed row icon shows 3 pixels from its right edge.
        clickText(edit, R.string.rotate_right);
        icon = row(page(submit(edit), 0).getRecyclerView(), 0).findViewById(R.id.imageView);
        shownIcon = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        assertEquals(Color.RED, shownIcon.getPixel(shownIcon.getWidth() - 3, shownIcon.getHeight() / 2));
    }

    private void startTranslateServer() throws Exception {
        // TranslateServer is looked up by name and started through its static start(int). Port 0
        // takes any free port, and translate.url is then pointed at the port actually bound.
        server = (HttpServer) Class.forName("TranslateServer").getMethod("start", int.class).invoke(null, 0);
        System.setProperty("translate.url", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @Test
    public void translateWithoutDirectionOpensSettingsWhereTheChosenDirectionIsSavedAndUsed() throws Exception {
        startTranslateServer();
        AddWordActivity add = openAddWord(startMain());
        type(add, R.id.nameEditText, "house");
        // With no direction saved, Translate opens the direction settings instead of translating.
        // The direction already reads en-fr while the dialog is open.
        clickText(add, R.string.translate);
        AlertDialog settings = (AlertDialog) latestDialog();
        assertEquals("en-fr", App.getTranslationDirection());
        assertEquals("English", text(settings.getWindow().getDecorView(), R.id.fromButton));
        assertEquals("French", text(settings.getWindow().getDecorView(), R.id.toButton));
        settings.findViewById(R.id.toButton).performClick();
        choosePopupItem(popupItems().indexOf("German"));
        // The direction is stored as soon as the popup entry is picked, before the dialog is
        // confirmed.
        assertEquals("en-de", App.getTranslationDirection());
        pressButton(AlertDialog.BUTTON_POSITIVE);
        // Confirming runs the translation with en-de, and the local server's answer for "house"
        // fills the translation field.
        assertEquals("Haus", text(add.getWindow().getDecorView(), R.id.translationEditText));

        // The menu item reopens the same dialog, now showing the saved German target.
        shadowOf(add).clickMenuItem(R.id.action_translation_settings);
        settings = (AlertDialog) latestDialog();
        assertEquals("German", text(settings.getWindow().getDecorView(), R.id.toButton));
        settings.findViewById(R.id.fromButton).performClick();
        choosePopupItem(popupItems().indexOf("Spanish"));
        assertEquals("es-de", App.getTranslationDirection());
        pressButton(AlertDialog.BUTTON_POSITIVE);
        // A Spanish-to-German pair gives es-de, which ends in the not-supported toast rather than
        // a translation.
        assertEquals(str(R.string.translation_direction_not_supported), toast());
    }

    @Test
    public void translateFailuresEachShowTheirToast() throws Exception {
        // Each failure below leaves its own toast, checked in this order: empty word,
        // untranslatable word, unreachable server, unreadable reply, no network.
        startTranslateServer();
        App.setTranslationDirection("en-fr");
        AddWordActivity add = openAddWord(startMain());
        clickText(add, R.string.translate);
        assertEquals(str(R.string.field_is_empty, str(R.string.word)), toast());

        type(add, R.id.nameEditText, "zebra");
        clickText(add, R.string.translate);
        assertEquals(str(R.string.cannot_be_translated), toast());

        type(add, R.id.nameEditText, "house");
        // Stopping the server makes the request fail to connect, which gives connection_failed.
        server.stop(0);
        clickText(add, R.string.translate);
        assertEquals(str(R.string.connection_failed), toast());

        // A replacement server on a new free port answers every request with the plain body
        // "oops"; the length 4 passed to sendResponseHeaders is its byte count.
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("oops".getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty("translate.url", "http://localhost:" + server.getAddress().getPort() + "/");
        clickText(add, R.string.translate);
        assertEquals(str(R.string.general_error), toast());

        // Without an active network the translation ends in no_connectivity. The field is still
        // empty after every failure.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickText(add, R.string.translate);
        assertEquals(str(R.string.no_connectivity), toast());
        assertEquals("", text(add.getWindow().getDecorView(), R.id.translationEditText));
    }

    @Test
    public void sharedTextOpensAddWordWithTheTextCutTo200Characters() {
        // 25 repeats of ten letters give 250 characters, of which only the first 200 reach the
        // name field.
        String text = "abcdefghij".repeat(25);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // The ACTION_SEND text/plain intent resolves to AddWordActivity, so the activity is
        // reached through its intent filter.
        ResolveInfo target = app().getPackageManager().resolveActivity(share, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(AddWordActivity.class.getName(), target.activityInfo.name);

        AddWordActivity add = build(share.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        assertEquals(text.substring(0, 200), text(add.getWindow().getDecorView(), R.id.nameEditText));
    }

    /**
     * Clicks the first view in the window showing the string, then idles so that work posted by
     * the click is finished.
     */
    private static void clickText(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, str(text), View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        idle();
    }
}
