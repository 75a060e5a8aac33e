/*
 * Tests GroupArchiver on its own, without any screens. One test exports a group with a word and
 * its picture, then imports the archive twice: once keeping progress and colour, once resetting
 * them. Both imports must create a new group whose word has a new id and a copy of the picture.
 * The other test checks that malformed archives return null and leave no group and no picture file
 * behind.
 */
package com.solderex.colorwords;

import android.net.Uri;

import com.solderex.colorwords.model.Group;
import com.solderex.colorwords.model.Word;
import com.solderex.colorwords.util.GroupArchiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

public class GroupArchiverTest extends AppFixture {
    private final GroupArchiver archiver = new GroupArchiver(RuntimeEnvironment.getApplication());

    /**
     * Checks what both imports share: the group has exactly the one word, dog|chien, with an id
     * different from the original. Its picture is renamed after the new id and holds the same
     * three bytes.
     */
    private static Word importedWord(Group group, Word original) throws Exception {
        assertEquals(1, wordsOf(group.getId()).size());
        Word word = wordsOf(group.getId()).get(0);
        assertEquals("dog|chien", word.getName() + "|" + word.getTranslation());
        assertNotEquals(original.getId(), word.getId());
        assertEquals("img_" + word.getId() + ".png", word.getImage());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(App.imageDirectory, word.getImage()).toPath()));
        return word;
    }

    @Test
    public void exportedGroupImportsWithItsPictureUnderANewIdWithProgressKeptOrReset() throws Exception {
        long animals = addGroup("Animals");
        Word dog = addWord(animals, "dog", "chien");
        dog.setImage("img_" + dog.getId() + ".png");
        dog.setColor(2);
        dog.setProgress(3);
        dog.update(App.database);
        new File(App.imageDirectory).mkdirs();
        Files.write(new File(App.imageDirectory, dog.getImage()).toPath(), new byte[]{1, 2, 3});

        // exportGroup returns a name inside App.tempDirectory, and the archive is read back
        // through a file Uri.
        Uri archive = Uri.fromFile(new File(App.tempDirectory, archiver.exportGroup(animals, true, true)));
        // With true, the word keeps colour 2 and progress 3; with false, below, both come back as
        // 0.
        Group kept = archiver.importGroup(archive, true);
        assertEquals("Animals", kept.getName());
        assertNotEquals(animals, kept.getId());
        Word word = importedWord(kept, dog);
        assertEquals(2, word.getColor());
        assertEquals(3, word.getProgress());

        Thread.sleep(5); // an import takes the clock time as group id
        word = importedWord(archiver.importGroup(archive, false), dog);
        assertEquals(0, word.getColor());
        assertEquals(0, word.getProgress());
        // Four groups: the default group, Animals and the two imported copies.
        assertEquals(4, groups().size());
    }

    @Test
    public void archivesWithAForeignEntryOrWithoutItsJsonAreRefusedAndLeaveNothing() throws Exception {
        // These are refused: an archive with an extra top-level 7.png, one holding only a picture,
        // and one with group.json but no words.json.
        assertNull(archiver.importGroup(zip("group.json", "{\"name\":\"A\"}", "words.json", "[]", "7.png", "x"), true));
        assertNull(archiver.importGroup(zip("images/img_1.png", "x"), true));
        assertNull(archiver.importGroup(zip("group.json", "{\"name\":\"A\"}", "images/img_1.png", "x"), true));
        // Only the default group remains, and the image directory is either missing or empty.
        assertEquals(1, groups().size());
        String[] pictures = new File(App.imageDirectory).list();
        assertEquals(0, pictures == null ? 0 : pictures.length);
    }

    private static Uri zip(String... entries) throws Exception {
        return Uri.fromFile(writeZip(new File(App.tempDirectory, "archive.colorwords"), entries));
    }
}
