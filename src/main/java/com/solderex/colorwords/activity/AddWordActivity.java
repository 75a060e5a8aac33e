/*
 * Lets the user create a word or edit an existing one, then writes it to the shared database.
 * onCreate picks the mode from the word_id extra. A positive id that loads switches to editing and
 * fills the fields; otherwise the id and sort value come from the current time and the group comes
 * from the group_id extra. The click handlers change the shared word, bitmap and imageName state.
 * Pictures arrive through onActivityResult from the camera or gallery, and translations are
 * requested through TranslateTask. Nothing is saved until onClickSubmit writes the image and
 * inserts or updates the row before returning to MainActivity.
 */
package com.solderex.colorwords.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solderex.colorwords.App;
import com.solderex.colorwords.R;
import com.solderex.colorwords.util.ImageUtils;
import com.solderex.colorwords.util.ViewUtils;
import com.solderex.colorwords.data.NetworkFetcher;
import com.solderex.colorwords.data.TranslateTask;
import com.solderex.colorwords.data.WordDatabase;
import com.solderex.colorwords.model.Group;
import com.solderex.colorwords.model.Lang;
import com.solderex.colorwords.model.Word;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * An activity for adding new words and editing an existing word.
 */
public class AddWordActivity extends AppCompatActivity {

    /**
     * The model being edited; every picker writes into it directly, but the row is written only on
     * submit.
     */
    private Word word;
    /**
     * Decides between insert and update on submit; set once in onCreate.
     */
    private boolean isNewWord;
    private SQLiteDatabase database;

    // Views
    private ImageView imageView, colorIconImageView;
    private EditText nameEditText, translationEditText, descriptionEditText;
    private TextView groupTextView, colorTextView;
    private ProgressBar progressBar;
    private FloatingActionButton fab;

    /**
     * Output location given to the camera; read back for request code 1.
     */
    private Uri imageUri;
    /**
     * The current image in memory, already cropped or rotated; null means there is nothing to
     * save. Whenever it is non-null, imageName is set too, because both load paths assign the name
     * first.
     */
    private Bitmap bitmap;
    /**
     * File name under App.imageDirectory; it is stored on the word even when null, and the camera
     * writes to the same name with a tmp_ prefix.
     */
    private String imageName;

    /**
     * The group id read at load; submit compares it with the current group id.
     */
    private long originalGroupId;

    /**
     * Color names; an index into this array is the color value stored on the word.
     */
    private String[] colors;
    /**
     * Menu item ids in onClickGroup are indexes into this list.
     */
    private List<Group> groups;

    // Yandex translator
    private ArrayList<Lang> languages;
    /**
     * Maps a language code to the display name shown on the settings buttons.
     */
    private HashMap<String, String> languageNames;
    /**
     * Both stay null until they are set from the saved direction or defaulted in
     * showTranslationSettings.
     */
    private String fromLang, toLang;


    /**
     * Fills the popup with one entry per color and uses the array index as both item id and
     * order, so the handler maps the id straight back. Choosing the third entry sets the label to
     * colors[2], the word color to 2 and the matching icon.
     */
    public void onClickColor(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (int i = 0; i < colors.length; i++) {
            popup.getMenu().add(Menu.NONE, i, i, colors[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                final int position = item.getItemId();
                colorTextView.setText(colors[position]);
                word.setColor(position);
                ImageUtils.setColorIcon(position, colorIconImageView);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Follows the same pattern as onClickColor, with list indexes as item ids; the chosen group's
     * id, not its index, is stored on the word.
     */
    public void onClickGroup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (int i = 0; i < groups.size(); i++) {
            Group group = groups.get(i);
            popup.getMenu().add(Menu.NONE, i, i, group.getName());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                final int position = item.getItemId();
                groupTextView.setText(groups.get(position).getName());
                word.setGroupId(groups.get(position).getId());
                return true;
            }
        });
        popup.show();
    }

    /**
     * Names the image after the word id on first use, so id 42 gives img_42.png, and keeps that
     * name for later picks. Devices with a camera get a choice where index 0 launches the camera
     * and index 1 the gallery; other devices go straight to the gallery.
     */
    public void onClickImage(View view) {
        if (imageName == null) {
            imageName = String.format("img_%s.png", String.valueOf(word.getId()));
        }
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            String[] options = new String[]{getString(R.string.camera), getString(R.string.gallery)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            launchCamera();
                            break;
                        case 1:
                            launchGallery();
                            break;
                    }
                }
            });
            builder.show();
        } else {
            launchGallery();
        }
    }

    /**
     * Rotates the in-memory bitmap a quarter turn counterclockwise and does nothing when there is
     * no image; the file is not written until submit.
     */
    public void onClickRotateLeft(final View view) {
        if (bitmap != null) {
            bitmap = rotateBitmap(bitmap, -90f);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Clockwise counterpart of onClickRotateLeft.
     */
    public void onClickRotateRight(final View view) {
        if (bitmap != null) {
            bitmap = rotateBitmap(bitmap, 90f);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Checks the word field first, then the translation; the first empty one stops the save with a
     * toast naming that field. The description may be empty. The image file is rewritten only when
     * a bitmap is held, and the activity closes through onBackPressed after the insert or update.
     */
    public void onClickSubmit(View view) {
        if (nameEditText.getText().toString().length() > 0) {
            word.setName(nameEditText.getText().toString());
            if (translationEditText.getText().toString().length() > 0) {
                word.setTranslation(translationEditText.getText().toString());
                word.setDescription(descriptionEditText.getText().toString());
                word.setImage(imageName);
                if (bitmap != null) {
                    // Always written under imageName, overwriting any earlier file with that name,
                    // so the icon cached under that name is dropped.
                    ImageUtils.saveBitmap(bitmap, App.imageDirectory, imageName);
                    if (MainActivity.getMemoryCache() != null) MainActivity.getMemoryCache().remove(imageName);
                }

                if (isNewWord) {
                    word.insert(database);
                } else {
                    // Moving the word to another group gives it a fresh sort value from the
                    // current time; an unchanged group keeps its old sort value.
                    if (originalGroupId != word.getGroupId()) {
                        word.setSort(System.currentTimeMillis());
                    }
                    word.update(database);
                }

                onBackPressed();
            } else {
                final String fieldName = getResources().getString(R.string.translation);
                final String err = getResources().getString(R.string.field_is_empty, fieldName);
                Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
            }
        } else {
            final String fieldName = getResources().getString(R.string.word);
            final String err = getResources().getString(R.string.field_is_empty, fieldName);
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refuses an empty word, and opens the settings dialog instead when no direction is known;
     * that dialog's translate button calls back here once both codes are set. The direction is
     * sent as from-to, so en and fr become en-fr, and the request runs only when the device has a
     * network connection.
     */
    public void onClickTranslate(View view) {
        if (nameEditText.getText().length() <= 0) {
            Toast.makeText(this, getString(R.string.field_is_empty, getString(R.string.word)), Toast.LENGTH_SHORT).show();
            return;
        }
        if (fromLang == null || toLang == null) {
            showTranslationSettings();
            return;
        }

        final NetworkFetcher networkFetcher = new NetworkFetcher(this);
        if (networkFetcher.isConnected()) {
            final String text = nameEditText.getText().toString();
            final String lang = fromLang + "-" + toLang;
            new TranslateTask(this, networkFetcher).execute(text, lang);
        } else {
            Toast.makeText(this, getString(R.string.no_connectivity), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_word);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set font
        App.fontManager.applyToToolbar(toolbar);

        nameEditText = findViewById(R.id.nameEditText);
        translationEditText = findViewById(R.id.translationEditText);
        descriptionEditText = findViewById(R.id.descriptionEditText);
        groupTextView = findViewById(R.id.groupBtnTextView);
        colorTextView = findViewById(R.id.colorBtnTextView);
        colorIconImageView = findViewById(R.id.colorIconImageView);
        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressBar);
        fab = findViewById(R.id.fab);

        // Uses the app-wide database handle; this activity never opens or closes it.
        database = App.database;
        colors = getResources().getStringArray(R.array.colors);

        // Get word groups
        groups = Group.fromCursor(WordDatabase.queryGroups(database));

        // Sort languages and language translation direction
        languages = Lang.getLangs(this);
        // Sorted once by Lang's natural ordering, so both language menus list the same order and
        // their item indexes stay valid.
        Collections.sort(languages);
        languageNames = Lang.getLangMap(this);

        // A saved direction needs at least five characters and must split on the hyphen into
        // exactly two parts, as en-fr gives en and fr; anything else leaves both codes null.
        if (App.getTranslationDirection() != null && App.getTranslationDirection().length() >= 5) {
            final String[] dir = App.getTranslationDirection().split("-");
            if (dir.length == 2) {
                fromLang = dir[0];
                toLang = dir[1];
            }
        }

        // Load word data from the extras
        word = new Word(getIntent().getLongExtra("word_id", -1));
        if (word.getId() > 0 && word.load(database)) {
            isNewWord = false;
            getSupportActionBar().setTitle(getString(R.string.title_activity_edit_word));
            nameEditText.setText(word.getName());
            translationEditText.setText(word.getTranslation());
            descriptionEditText.setText(word.getDescription());
            // The stored color must be a valid index into colors.
            colorTextView.setText(colors[word.getColor()]);
            ImageUtils.setColorIcon(word.getColor(), colorIconImageView);

            // The image is used only if its file still exists; otherwise imageName stays null and
            // a later pick names it after the id.
            if (word.getImage() != null && ImageUtils.fileExists(word.getImage())) {
                findViewById(R.id.borderImageView).setVisibility(View.VISIBLE);
                imageName = word.getImage();
                // Decoded separately from the preview, so rotating and resaving on submit work on
                // the stored file's pixels.
                bitmap = BitmapFactory.decodeFile(App.imageDirectory + File.separator + imageName);
                ImageUtils.loadIntoView(this, imageName, imageView, ImageUtils.ImageType.PREVIEW, 0);
            }

            // Load group
            final Group group = new Group(word.getGroupId());
            group.load(database);
            groupTextView.setText(group.getName());

            // Update word timestamp if group has been changed
            originalGroupId = word.getGroupId();
        } else {
            isNewWord = true;
            getSupportActionBar().setTitle(getString(R.string.title_activity_add_word));
            // A new word's id and sort value both come from the current time in milliseconds, and
            // onClickImage later derives the image name from this id.
            word.setId(System.currentTimeMillis());
            colorTextView.setText(colors[0]);
            ImageUtils.setColorIcon(0, colorIconImageView);
            word.setSort(System.currentTimeMillis());
            // The default group is evaluated even when the extra is present, so at least one group
            // must exist or get(0) throws.
            word.setGroupId(getIntent().getLongExtra("group_id", groups.get(0).getId()));

            final Group group = new Group(word.getGroupId());
            group.load(database);
            groupTextView.setText(group.getName());

            // Handle text shared from other apps
            if (getIntent().getType() != null && getIntent().getType().equals("text/plain")) {
                String sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null && sharedText.length() > 0) {
                    if (sharedText.length() > 200) {
                        nameEditText.setText(sharedText.substring(0, 200));
                    } else {
                        nameEditText.setText(sharedText);
                    }
                }
            }
        }

        // Set fonts
        App.fontManager.applyFont(findViewById(R.id.nameTextView));
        App.fontManager.applyFont(nameEditText);
        App.fontManager.applyFont(findViewById(R.id.translationTextView));
        App.fontManager.applyFont(translationEditText);
        App.fontManager.applyFont(findViewById(R.id.descriptionTextView));
        App.fontManager.applyFont(descriptionEditText);
        App.fontManager.applyFont(findViewById(R.id.groupTextView));
        App.fontManager.applyFont(groupTextView);
        App.fontManager.applyFont(findViewById(R.id.colorTextView));
        App.fontManager.applyFont(colorTextView);
    }

    /**
     * Also used by the home button and by submit. It returns to MainActivity with CLEAR_TOP, so a
     * running MainActivity is reused and the activities above it are closed, then it finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {
        ViewUtils.returnToMain(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_word, menu);
        return true;
    }

    /**
     * The settings item breaks out of the switch, so it also reaches the superclass call and
     * returns that result; home returns true directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_translation_settings:
                showTranslationSettings();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 1 is the camera and 2 the gallery. On any result other than OK, the camera's
     * tmp_ file is deleted and the current image is left unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 1) {
                ImageUtils.deleteFile(App.imageDirectory, "tmp_" + imageName);
            }
            return;
        }

        Uri uri = null;

        switch (requestCode) {
            case 1:
                uri = imageUri;
                break;
            case 2:
                // The gallery returns its pick as the intent's data; the camera result is read
                // from the location set in launchCamera.
                uri = data.getData();
                break;
        }

        // The camera's temp file is deleted right after decoding, whether or not decoding worked,
        // so only the in-memory bitmap remains until submit writes it under imageName.
        Bitmap loadedBitmap = ImageUtils.loadBitmapFromUri(this, uri, 250);
        if (requestCode == 1) {
            ImageUtils.deleteFile(App.imageDirectory, "tmp_" + imageName);
        }

        if (loadedBitmap != null) {
            // Center-crops to a 250 by 250 square; the recycle option lets the loaded bitmap be
            // released.
            bitmap = ThumbnailUtils.extractThumbnail(loadedBitmap, 250, 250, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            imageView.setImageBitmap(bitmap);
            findViewById(R.id.borderImageView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a bitmap rotated by angle degrees, with filtering; a quarter turn swaps the sides,
     * so 250 by 100 becomes 100 by 250.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Return a Uri holding the path to the location of an image.
     *
     * @param name A string representing the name of the image, including
     *             an extension, e.g. PNG or JPEG
     * @return A content Uri for the file in the images directory, or null
     *         if external storage is unavailable
     */
    private Uri createImageUri(String name) {
        // Returns null, and callers then show the storage error, when external storage is not
        // mounted or the images directory cannot be created.
        if (isExternalStorageMounted()) {
            final File dir = new File(App.imageDirectory);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null;
                }
            }
            final File img = new File(dir, name);
            // The authority is the package name plus .fileprovider and must match the FileProvider
            // configured for the app.
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", img);
        }
        return null;
    }

    private boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes the photo to a tmp_ file next to imageName, so a cancelled capture never touches the
     * existing image; onActivityResult deletes that file in every case. If no camera app can be
     * launched, the error is logged and shown in a toast.
     */
    private void launchCamera() {
        imageUri = createImageUri("tmp_" + imageName);
        if (imageUri != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // On API 21 and lower, the output location is granted explicitly to every app that can
            // handle the capture intent.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                grantPermissionsToIntentApps(intent, imageUri);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // set the output
            intent.putExtra("return-data", true); // return small data in the result
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                Log.e(AddWordActivity.class.getSimpleName(), e.getMessage(), e);
                Toast.makeText(this, getString(R.string.cannot_connect_to_the_camera), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_external_storage, Toast.LENGTH_LONG).show();
        }

    }

    // Give all permissions to all apps matching the specified intent
    private void grantPermissionsToIntentApps(Intent intent, Uri uri) {
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo app : apps) {
            grantUriPermission(app.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    private void launchGallery() {
        // Specify the imageName of the file
        imageUri = createImageUri(imageName);
        if (imageUri != null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                grantPermissionsToIntentApps(intent, imageUri);
            }
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, null), 2);
        } else {
            Toast.makeText(this, R.string.error_external_storage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null until onCreate has run.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Defaults the direction to en-fr and saves it when either code is unset, so the buttons
     * always show names and the translate button never loops back into this dialog. Cancel just
     * closes it; translate calls onClickTranslate with a null view, which that method does not
     * read.
     */
    private void showTranslationSettings() {
        if (fromLang == null || toLang == null) {
            fromLang = "en";
            toLang = "fr";
            App.setTranslationDirection(fromLang + "-" + toLang);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.dialog_translation_settings, null);
        final Button fromButton = view.findViewById(R.id.fromButton);
        final Button toButton = view.findViewById(R.id.toButton);
        final TextView yandexTextView = view.findViewById(R.id.yandexTextView);

        fromButton.setText(languageNames.get(fromLang));
        toButton.setText(languageNames.get(toLang));

        builder.setTitle(getString(R.string.translator));
        builder.setView(view);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.translate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onClickTranslate(null);
                dialogInterface.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        App.fontManager.applyFont(dialog.findViewById(R.id.alertTitle));

        // One listener serves both language buttons and the service link by switching on the view
        // id; opening the link also closes the dialog.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.fromButton:
                        showFromLanguageMenu(fromButton);
                        break;
                    case R.id.toButton:
                        showToLanguageMenu(toButton);
                        break;
                    case R.id.yandexTextView:
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://translate.yandex.com/")));
                        dialog.dismiss();
                        break;
                }
            }
        };

        fromButton.setOnClickListener(onClickListener);
        toButton.setOnClickListener(onClickListener);
        yandexTextView.setOnClickListener(onClickListener);
    }

    /**
     * Lists the sorted languages with their indexes as item ids. A pick sets toLang, relabels the
     * button and saves the whole from-to direction at once, so the choice is kept even if the
     * dialog is cancelled.
     */
    private void showToLanguageMenu(final TextView textView) {
        final PopupMenu popup = new PopupMenu(this, textView);
        for (int i = 0; i < languages.size(); i++) {
            final Lang lang = languages.get(i);
            popup.getMenu().add(Menu.NONE, i, i, lang.getName());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final int position = menuItem.getItemId();
                final Lang lang = languages.get(position);
                toLang = lang.getCode();
                textView.setText(lang.getName());
                App.setTranslationDirection(fromLang + "-" + toLang);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Mirror of showToLanguageMenu that sets fromLang instead.
     */
    private void showFromLanguageMenu(final TextView textView) {
        final PopupMenu popup = new PopupMenu(this, textView);
        for (int i = 0; i < languages.size(); i++) {
            final Lang lang = languages.get(i);
            popup.getMenu().add(Menu.NONE, i, i, lang.getName());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final int position = menuItem.getItemId();
                final Lang lang = languages.get(position);
                fromLang = lang.getCode();
                textView.setText(lang.getName());
                App.setTranslationDirection(fromLang + "-" + toLang);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Set the text of the translation TextView
     *
     * @param text the String used to set the text of the translation TextView
     */
    public void setTranslationText(String text) {
        // Overwrites whatever the user typed in the translation field.
        translationEditText.setText(text);
    }
}
