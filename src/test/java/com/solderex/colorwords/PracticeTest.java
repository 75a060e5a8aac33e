/*
 * Covers practice from start to end. The toolbar's practice item opens a dialog whose popups pick
 * a group, a colour mode and a question mode, and the positive button starts PracticeActivity with
 * those choices as extras. The practice then asks its cards and writes progress back to the
 * database. The last test calls WordDatabase.queryActiveWords directly to pin down which words
 * still count as to be learned.
 */
package com.solderex.colorwords;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.solderex.colorwords.activity.MainActivity;
import com.solderex.colorwords.activity.PracticeActivity;
import com.solderex.colorwords.data.WordDatabase;
import com.solderex.colorwords.model.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PracticeTest extends AppFixture {

    /**
     * The translation is the name plus "-t", for example cat and cat-t, so each answer follows
     * from its question. Colour and progress are saved at once.
     */
    private static Word word(long group, String name, int color, int progress) {
        Word word = addWord(group, name, name + "-t");
        word.setColor(color);
        word.setProgress(progress);
        word.update(App.database);
        return word;
    }

    /**
     * Calls the menu handler directly instead of clicking the toolbar, then idles so the dialog is
     * shown.
     */
    private static Dialog openPracticeDialog(MainActivity activity) {
        activity.onOptionsItemSelected(activity.<Toolbar>findViewById(R.id.toolbar).getMenu()
                .findItem(R.id.action_practice));
        idle();
        return latestDialog();
    }

    /**
     * Clicks the view that opens a popup, then picks the entry at position item.
     */
    private static void choose(Dialog dialog, int viewId, int item) {
        dialog.findViewById(viewId).performClick();
        choosePopupItem(item);
    }

    @Test
    public void practiceOfAGroupQuizzesItsHighlightedWordsAndSavesTheirProgress() {
        // A coloured word outside the chosen group, which must not be asked.
        word(firstGroupId(), "other", 1, 0);
        long group = addGroup("Animals");
        Word cat = word(group, "cat", 2, 1);
        Word dog = word(group, "dog", 1, 2);
        word(group, "plain", 0, 0);
        MainActivity main = startMain();

        Dialog dialog = openPracticeDialog(main);
        // Item 1 of each popup picks "Animals", only highlighted words, and questions that show
        // the translation. The extras below carry these choices as group_id, words_mode and
        // question_mode.
        choose(dialog, R.id.groupTextView, 1);
        choose(dialog, R.id.colorModeTextView, 1);
        choose(dialog, R.id.questionModeTextView, 1);
        pressButton(AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(group, started.getLongExtra("group_id", -1));
        assertEquals(1, started.getIntExtra("words_mode", -1));
        assertEquals(1, started.getIntExtra("question_mode", -1));

        // Built from the recorded intent, so the activity gets exactly the extras the dialog set.
        PracticeActivity practice = Robolectric.buildActivity(PracticeActivity.class, started).setup().get();
        List<String> asked = new ArrayList<>();
        // There are exactly two cards, because plain has colour 0 and is left out. The question
        // order is not fixed, so each answer is chosen from the question text.
        for (int i = 0; i < 2; i++) {
            String question = text(practice.getWindow().getDecorView(), R.id.questionTextView);
            asked.add(question);
            TextView answer = practice.findViewById(R.id.answerTextView);
            assertEquals(View.INVISIBLE, answer.getVisibility());
            // Tapping the card reveals the answer, which is the name behind the "-t" translation.
            practice.findViewById(R.id.cardLayout).performClick();
            assertEquals(View.VISIBLE, answer.getVisibility());
            assertEquals(question.replace("-t", ""), answer.getText().toString());
            practice.findViewById(question.equals("cat-t") ? R.id.dontKnowButton : R.id.knowButton).performClick();
        }
        // Idling lets the end of practice run, including its toast and the start of MainActivity.
        idle();

        asked.sort(null);
        assertEquals(List.of("cat-t", "dog-t"), asked);
        cat.load(App.database);
        dog.load(App.database);
        // cat goes from progress 1 to 0 after "don't know", and dog from 2 to 3 after "know".
        assertEquals(0, cat.getProgress());
        assertEquals(3, dog.getProgress());
        assertEquals(practice.getString(R.string.practice_finished), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(practice).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startWithNoWordLeftToLearnShowsToastAndNoPractice() {
        // Progress 3 counts as learned, so the default choices find no word to practise.
        word(firstGroupId(), "cat", 1, 3);
        MainActivity main = startMain();

        openPracticeDialog(main);
        pressButton(AlertDialog.BUTTON_POSITIVE);

        assertEquals(main.getString(R.string.words_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Collects the names of the query's rows, sorted so the assert does not depend on the query's
     * order.
     */
    private static List<String> active(long group, boolean onlyColored) {
        List<String> names = new ArrayList<>();
        for (Word w : Word.fromCursor(WordDatabase.queryActiveWords(App.database, group, onlyColored))) {
            names.add(w.getName());
        }
        names.sort(null);
        return names;
    }

    @Test
    public void activeWordsAreUnlearnedFilteredByColourAndGroup() {
        // "learned" is left out because of progress 3. "learning" has colour 0 and drops out when
        // only coloured words count. Group id 0 takes words from every group.
        long first = firstGroupId();
        long second = addGroup("Other");
        word(first, "learning", 0, 2);
        word(first, "learned", 1, 3);
        word(first, "colored", 4, 0);
        word(second, "elsewhere", 1, 1);

        assertEquals(List.of("colored", "learning"), active(first, false));
        assertEquals(List.of("colored"), active(first, true));
        assertEquals(List.of("colored", "elsewhere", "learning"), active(0, false));
        assertEquals(List.of("colored", "elsewhere"), active(0, true));
    }
}
