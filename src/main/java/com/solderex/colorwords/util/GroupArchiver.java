/*
 * Packs one vocabulary group into a zip archive and unpacks such an archive back into the database
 * as a new group. Export loads the group and its words, optionally resets their color and
 * progress, and writes group.json, words.json and every image file that exists on disk under
 * images; it returns the file name, or null on an I/O error. Import first scans the archive with
 * isValidArchive, then reads it a second time, copying each image into the image directory under a
 * new clock-based id and recording old-to-new ids. It parses and inserts the group and words
 * through linkImages only when both JSON entries were read; otherwise, or on any exception, it
 * deletes the copied images and returns null.
 */
package com.solderex.colorwords.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solderex.colorwords.App;
import com.solderex.colorwords.data.WordDatabase;
import com.solderex.colorwords.model.Group;
import com.solderex.colorwords.model.Word;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class GroupArchiver {

    /**
     * Used only to open the import Uri through its content resolver.
     */
    private Context context;

    public GroupArchiver(Context context) {
        this.context = context;
    }

    /**
     * Strips the listed characters, trims, and turns spaces into underscores; for example "My
     * words!" becomes "Vocabulary_My_words.colorwords".
     */
    private String makeFileName(String groupName) {
        return "Vocabulary_" + groupName
                .replaceAll("[/:*?\"<>|+-.,~#%&{}@^()!\\[\\]'\\\\]", "")
                .trim()
                .replace(" ", "_") + ".colorwords";
    }

    /**
     * The group gets a new id and sort taken from the clock, so the id stored in the archive is
     * never reused.
     */
    private Group parseGroup(String jsonGroup) {
        Type type = new TypeToken<Group>() {}.getType();
        Group group = new Gson().fromJson(jsonGroup, type);
        group.setId(System.currentTimeMillis());
        group.setSort(System.currentTimeMillis());
        return group;
    }

    /**
     * Zeroing color and progress here mirrors what exportGroup does when progress is not kept.
     */
    private ArrayList<Word> parseWords(String jsonWords, boolean keepProgress) {
        Type type = new TypeToken<ArrayList<Word>>() {}.getType();
        ArrayList<Word> words = new Gson().fromJson(jsonWords, type);
        if (!keepProgress) {
            for (Word word: words) {
                word.setColor(0);
                word.setProgress(0);
            }
        }
        return words;
    }

    /**
     * Inserts the group first, then each word with the group's new id. A word is matched to a
     * copied image when its archived id equals the number parsed from an image file name.
     */
    private void linkImages(Group group, ArrayList<Word> words,
                            HashMap<Long, Long> newImageIds) {
        group.insert(App.database);
        long sort = System.currentTimeMillis();
        // Example: if the clock reads 1000 and the new image ids are 1000 and 1001, sort becomes
        // 1002, so words without images get 1002 + i.
        for (long newId : newImageIds.values()) sort = Math.max(sort, newId + 1);
        // Words without an image get ids of the form sort + i, where sort is above every new image
        // id, so no two ids within one import meet.
        for (int i=words.size()-1; i>=0; i--) {
            Word word = words.get(i);
            // The map holds only images that were extracted; the word's image name is rebuilt from
            // the new id so it matches the file written during import; any other word has none.
            if (newImageIds.get(word.getId()) != null) {
                long newId = newImageIds.get(word.getId());
                word.setId(newId);
                word.setImage(String.format("img_%s.png", newId));
                word.setGroupId(group.getId());
            } else {
                word.setId(sort + i);
                word.setImage(null);
                word.setGroupId(group.getId());
            }
            word.insert(App.database);
        }
    }

    /**
     * Reads the archive once, only to collect entry names. It accepts the archive when group.json
     * or words.json appears exactly once and every other entry is the images directory or a name
     * starting with images and ending in .png. The Uri is opened again by importGroup, so its
     * content must be readable twice.
     */
    private boolean isValidArchive(Uri uri) throws IOException {
        ArrayList<String> entries = new ArrayList<>();
        ZipInputStream zis = new ZipInputStream(context.getContentResolver().openInputStream(uri));
        ZipEntry ze;
        try {
            while ((ze = zis.getNextEntry()) != null) {
                entries.add(ze.getName());
                zis.closeEntry();
            }
            // Example: group.json, words.json and images/img_5.png pass; an extra notes.txt makes
            // this return false.
            if (Collections.frequency(entries, "group.json") == 1
                    || Collections.frequency(entries, "words.json") == 1) {
                for (String entry: entries) {
                    if (!entry.equals("group.json") && !entry.equals("words.json") && !entry.equals("images" + File.separator)
                            && (!entry.startsWith("images") || !entry.endsWith(".png"))) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } finally {
            zis.close();
        }
        return true;
    }

    /**
     * Deletes the files written by importGroup, rebuilding each name from the new id, to undo the
     * images copied so far.
     */
    private void removeImages(HashMap<Long, Long> newImageIds) {
        for (Map.Entry<Long, Long> pair: newImageIds.entrySet()) {
            String imageName = String.format("img_%s.png", pair.getValue());
            ImageUtils.deleteFile(App.imageDirectory, imageName);
        }
    }

    /**
     * Returns only the archive's file name, placed in the temp directory or the main colorwords
     * directory, or null if writing failed.
     */
    public String exportGroup(long groupId, boolean keepProgress, boolean isTemporary) {

        // Initializing
        Group group = new Group(groupId);
        group.load(App.database);
        String fileName = makeFileName(group.getName());
        List<Word> words = Word.fromCursor(WordDatabase.queryWordsByGroup(App.database, groupId, null));
        ArrayList<String> filePaths = new ArrayList<>();
        for (Word word: words) {
            // A word whose image file is missing is still exported with its image name, but no
            // file is packed for it.
            if (word.getImage() != null && ImageUtils.fileExists(word.getImage())) {
                filePaths.add(App.imageDirectory + File.separator + word.getImage());
            }
        }
        BufferedInputStream in = null;
        ZipOutputStream out = null;

        // Set progresses
        if (!keepProgress) {
            // Only the loaded word objects are reset before serialization; nothing is written back
            // to the database.
            for (Word word: words) {
                word.setColor(0);
                word.setProgress(0);
            }
        }

        // Export data
        String jsonGroup = new Gson().toJson(group);
        String jsonWords = new Gson().toJson(words);

        String path = isTemporary ? App.tempDirectory : App.colorWordsDirectory;
        try {
            // A single 2048-byte buffer is reused by all three copy loops.
            byte[] buffer = new byte[2048];
            File directory = new File(path);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            out = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(path + fileName)));

            // Add group
            ByteArrayInputStream byteGroup = new ByteArrayInputStream(jsonGroup.getBytes("UTF-8"));
            in = new BufferedInputStream(byteGroup, 2048);
            ZipEntry zipGroup = new ZipEntry("group.json");
            out.putNextEntry(zipGroup);
            int count1;
            while ((count1 = in.read(buffer, 0, 2048)) != -1) {
                out.write(buffer, 0, count1);
            }
            in.close();

            // Add words
            ByteArrayInputStream byteWords = new ByteArrayInputStream(jsonWords.getBytes("UTF-8"));
            in = new BufferedInputStream(byteWords, 2048);
            ZipEntry zipWords = new ZipEntry("words.json");
            out.putNextEntry(zipWords);
            int count2;
            while ((count2 = in.read(buffer, 0, 2048)) != -1) {
                out.write(buffer, 0, count2);
            }
            in.close();

            // Add images
            for (int i=0; i<filePaths.size(); i++) {
                FileInputStream byteImages = new FileInputStream(filePaths.get(i));
                in = new BufferedInputStream(byteImages, 2048);
                // Keeps only the part after the last separator and stores it under images, the
                // layout that isValidArchive and importGroup expect.
                String entryName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf(File.separator)+1);
                ZipEntry zipImage = new ZipEntry("images" + File.separator + entryName);
                out.putNextEntry(zipImage);
                int count3;
                while ((count3 = in.read(buffer, 0, 2048)) != -1) {
                    out.write(buffer, 0, count3);
                }
                in.close();
            }
        } catch (IOException e) {
            Log.e(GroupArchiver.class.getSimpleName(), e.getMessage(), e);
            return null;
        } finally {
            // Closing out finishes the zip; in is closed here as well in case an exception stopped
            // a copy loop partway.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
        return fileName;
    }

    /**
     * Returns the newly inserted group, or null when validation fails, either JSON entry is
     * missing, or any step throws.
     */
    public Group importGroup(Uri uri, boolean keepProgress) {
        ZipInputStream zis = null;
        BufferedOutputStream out = null;
        HashMap<Long, Long> newImageIds = new HashMap<>();
        try {

            // Check directory
            File directory = new File(App.imageDirectory);
            // The directory must exist before image entries are written into it.
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // Check archive
            if (!isValidArchive(uri)) {
                return null;
            }

            // Import data
            Group group = null;
            String groupData = null;
            String wordsData = null;
            zis = new ZipInputStream(context.getContentResolver().openInputStream(uri));
            byte[] buffer = new byte[2048];
            ZipEntry ze;
            int imagesCount = 0;
            // Images are copied while the loop runs, but the JSON is only kept as strings until
            // the end, because linkImages needs the full old-to-new id map.
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.getName().equals("group.json")) {
                    StringBuilder builder = new StringBuilder("");
                    // readLine drops line breaks, so the JSON lines are joined without them. The
                    // reader is not closed, since closing it would close zis.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(zis));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    groupData = builder.toString();
                } else if (ze.getName().equals("words.json")) {
                    StringBuilder builder = new StringBuilder("");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(zis));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    wordsData = builder.toString();
                } else if (!ze.getName().equals("images" + File.separator)) {
                    // Example: images/img_1234.png gives old id 1234. A name not of that form
                    // makes Long.valueOf throw, and the catch below then removes the images copied
                    // so far.
                    long oldId = Long.valueOf(ze.getName().replace("images" + File.separator + "img_", "")
                            .replace(".png", ""));
                    // Adding imagesCount keeps ids distinct within one millisecond; at clock 5000,
                    // three images get 5000, 5001 and 5002.
                    long newId = System.currentTimeMillis() + imagesCount++;
                    String imageName = String.format("img_%s.png", newId);
                    String filePath = App.imageDirectory + File.separator + imageName;
                    out = new BufferedOutputStream(new FileOutputStream(filePath, false), 2048);
                    int count;
                    while ((count = zis.read(buffer, 0, 2048)) != -1) {
                        out.write(buffer, 0, count);
                        newImageIds.put(oldId, newId);
                    }
                    out.flush();
                    out.close();
                }
                zis.closeEntry();
            }
            // Both JSON entries are required, because isValidArchive accepts an archive that holds
            // just one of them.
            if (groupData != null && wordsData != null) {
                group = parseGroup(groupData);
                ArrayList<Word> words = parseWords(wordsData, keepProgress);
                linkImages(group, words, newImageIds);
                return group;
            } else {
                removeImages(newImageIds);
                return null;
            }
        } catch (Exception e) {
            // Any exception, including a JSON parse failure, ends the import with null after the
            // copied images are removed.
            Log.e(GroupArchiver.class.getSimpleName(), e.getMessage(), e);
            removeImages(newImageIds);
            return null;
        } finally {
            // Closes whichever of the two streams were opened, swallowing errors from closing.
            try {
                if (zis != null) {
                    zis.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
