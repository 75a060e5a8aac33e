/*
 * Runs one practice session over the words still being learned. onCreate queries and shuffles the
 * word list once, and `position` walks that list; `questionMode` decides which side of each word
 * is the question. A tap on the card reveals the answer. The know and don't-know buttons go
 * through saveProgress, which stores the new progress, advances `position` and calls showWord
 * again. showWord is also the only exit: once `position` passes the last word, it shows a toast
 * and returns to MainActivity.
 */
package com.solderex.colorwords.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solderex.colorwords.App;
import com.solderex.colorwords.R;
import com.solderex.colorwords.data.WordDatabase;
import com.solderex.colorwords.model.Word;
import com.solderex.colorwords.util.ImageUtils;
import com.solderex.colorwords.util.ViewUtils;

import java.util.Collections;
import java.util.List;

/**
 * Quizzes the words still being learned, one at a time in random order. The extras group_id (0:
 * every group), words_mode (1: highlighted words only) and question_mode (0: word to translation,
 * 1: translation to word) come from MainActivity's practice dialog.
 */
public class PracticeActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and shuffled there. It is never changed afterwards, so `position`
     * always indexes the same order.
     */
    private List<Word> words;
    /**
     * Index of the card on screen. It starts at the field default 0 and is only increased by
     * saveProgress; when it equals words.size(), the session is over.
     */
    private int position;
    private int questionMode;

    private View cardLayout;
    private TextView questionTextView, answerTextView;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_practice);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_practice));
        App.fontManager.applyToToolbar(toolbar);

        cardLayout = findViewById(R.id.cardLayout);
        questionTextView = findViewById(R.id.questionTextView);
        answerTextView = findViewById(R.id.answerTextView);
        imageView = findViewById(R.id.imageView);
        App.fontManager.applyFont(questionTextView);
        App.fontManager.applyFont(answerTextView);

        long groupId = getIntent().getLongExtra("group_id", 0);
        int wordsMode = getIntent().getIntExtra("words_mode", 0);
        questionMode = getIntent().getIntExtra("question_mode", 0);
        // words_mode is turned into a flag here, so any value other than 1 queries all active
        // words of the group.
        words = Word.fromCursor(WordDatabase.queryActiveWords(App.database, groupId, wordsMode == 1));
        // Shuffles in place, so each session asks the words in a new order.
        Collections.shuffle(words);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cardLayout:
                        // A tap turns the card over to its answer.
                        ViewUtils.rotateY(cardLayout);
                        answerTextView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.knowButton:
                        // Progress rises by one but is capped at 3: a word at 2 becomes 3, and a
                        // word already at 3 stays at 3.
                        saveProgress(Math.min(words.get(position).getProgress() + 1, 3));
                        break;
                    case R.id.dontKnowButton:
                        // Not knowing a word always resets its progress to 0, whatever it was
                        // before.
                        saveProgress(0);
                        break;
                }
            }
        };
        cardLayout.setOnClickListener(listener);
        findViewById(R.id.knowButton).setOnClickListener(listener);
        findViewById(R.id.dontKnowButton).setOnClickListener(listener);

        // With an empty word list, position 0 is already past the end, so the session ends at once
        // with the finished toast.
        showWord();
    }

    // Shows the question side of the current word, or ends the practice after the last word
    private void showWord() {
        if (position >= words.size()) {
            Toast.makeText(this, getString(R.string.practice_finished), Toast.LENGTH_SHORT).show();
            // Leaves through the overridden onBackPressed. The return that follows keeps words.get
            // from running with an index past the end.
            onBackPressed();
            return;
        }
        Word word = words.get(position);
        // In mode 1 the two sides swap: the translation is asked and the name becomes the answer.
        questionTextView.setText(questionMode == 0 ? word.getName() : word.getTranslation());
        answerTextView.setText(questionMode == 0 ? word.getTranslation() : word.getName());
        // Hidden again for every card, because a tap on the previous card made the answer visible.
        answerTextView.setVisibility(View.INVISIBLE);
        // The null check runs before fileExists. A word whose picture file is gone gets GONE
        // rather than an empty image area.
        if (word.getImage() != null && ImageUtils.fileExists(word.getImage())) {
            imageView.setVisibility(View.VISIBLE);
            ImageUtils.loadIntoView(this, word.getImage(), imageView, ImageUtils.ImageType.LARGE_PREVIEW, 0);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the new progress to the database before moving on, so each answer is kept even if the
     * session is left early.
     */
    private void saveProgress(int progress) {
        Word word = words.get(position);
        word.setProgress(progress);
        word.update(App.database);
        position++;
        showWord();
    }

    @Override
    public void onBackPressed() {
        ViewUtils.returnToMain(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, leaves the screen the same way the back
        // button does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
