/*
 * Drives the medical word-search activity under Robolectric and checks board setup, picking
 * letters by touch, submitting and scoring words, undo, reset, the next game, dialogs, the
 * countdown timer and the settings. Every test builds a fresh activity through start(). The
 * helpers turn a placed word (a WordPos key of wordpos) into its board cells using rStep and
 * cStep, touch those cells, then submit. Clicks and timers post work to the main looper, so the
 * helpers idle it after each action and the assertions see the settled UI. Toast and dialog checks
 * read Robolectric's most recently shown one, so each check must follow the action that shows it.
 */
package com.selnorio.libflexwordsearchapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnorio.flexwordsearchmedical.MainAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Kept as a field so a test can drive the lifecycle later, as the timer test does with pause()
     * and resume().
     */
    ActivityController<MainAppActivity> controller;

    LibMainAppActivity start() {
        // setup() takes the activity through create, start, resume and visible; the idle that
        // follows runs whatever startup posted to the main looper.
        controller = Robolectric.buildActivity(MainAppActivity.class).setup();
        idle();
        // get() returns a MainAppActivity, which this method hands back as a LibMainAppActivity,
        // so the medical activity is that type.
        return controller.get();
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving the fake clock; tests that
        // need time to pass call idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(LibMainAppActivity a, int id) {
        // The view with that id must be a TextView, or the cast throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(LibMainAppActivity a, int id) {
        // performClick runs the listener at once; the idle then runs anything the listener posted,
        // such as a toast or a dialog.
        a.findViewById(id).performClick();
        idle();
    }

    // Touches the centre of a board cell, as a finger on the grid does.
    static void touch(LibMainAppActivity a, int r, int c) {
        ColorButton b = a.boardButtons[r][c];
        View row = (View) b.getParent();
        // Button bounds are relative to its row and the row's bounds are relative to the table, so
        // the sums give the cell centre in table coordinates: a row at top 120 holding a 60-high
        // button at top 0 gives y = 150.
        float x = row.getLeft() + b.getLeft() + b.getWidth() / 2f;
        float y = row.getTop() + b.getTop() + b.getHeight() / 2f;
        View table = (View) row.getParent();
        // The DOWN and UP events share one point and are sent to the grandparent view rather than
        // the button, as a finger on the grid would send them; no idle follows here, so any posted
        // work runs at the caller's next idle.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            table.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Cell p of a word is its start plus p times the step for its direction. For example, a start
     * of (2,3), steps of rStep 1 and cStep -1, and a word of length 3 give (2,3), (3,2) and (4,1).
     */
    static List<int[]> cells(LibMainAppActivity a, LibMainAppActivity.WordPos wp) {
        List<int[]> cells = new ArrayList<>();
        String word = a.wordList[a.wordpos.get(wp)];
        for (int p = 0; p < word.length(); p++)
            cells.add(new int[] {wp.row + p * a.rStep[wp.dir], wp.col + p * a.cStep[wp.dir]});
        return cells;
    }

    /**
     * Touches every cell of the placed word in order and submits, then returns the word the game
     * should now count as found.
     */
    static String find(LibMainAppActivity a, LibMainAppActivity.WordPos wp) {
        for (int[] cell : cells(a, wp))
            touch(a, cell[0], cell[1]);
        click(a, R.id.submitButton);
        return a.wordList[a.wordpos.get(wp)];
    }

    static int background(View v) {
        // Gives the drawable resource id the background was inflated from, so a test can compare
        // it with R.drawable ids rather than with drawable objects.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * A new game loads the word data with meanings, places each used word exactly once, fills
     * every cell with a capital letter, shows a zero score, and runs a timer whose text changes as
     * fake time passes.
     */
    @Test
    public void startBuildsBoardOfDataWords() {
        LibMainAppActivity a = start();
        assertTrue(a.wordList.length > 100);
        assertEquals("the main artery carrying blood from the heart", a.wordMeanings.get("AORTA"));
        assertFalse(a.wordsUsed.isEmpty());
        assertTrue(a.wordMeanings.keySet().containsAll(a.wordsUsed));
        assertEquals(a.wordsUsed.size(), a.wordpos.size());
        assertTrue(a.numRows > 0 && a.numCols > 0);
        for (char[] row : a.boardData)
            for (char ch : row)
                assertTrue(ch >= 'A' && ch <= 'Z');           // fillers in the medical app
        // The score box shows found and total words with a space padding each side, e.g. " 0/8 ".
        assertEquals(" 0/" + a.wordsUsed.size() + " ", text(a, R.id.userScoreBox));
        String before = text(a, R.id.timerBox);
        // Moves the fake clock ahead by 10 seconds and runs every timer task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotEquals(before, text(a, R.id.timerBox));
        assertTrue(text(a, R.id.timerBox).matches("\\d+m \\d+s"));
    }

    /**
     * Touching the cells of the first placed word spells it in the input box, turns the first cell
     * yellow and asks the player to submit.
     */
    @Test
    public void touchPicksLettersAndHintsSubmit() {
        LibMainAppActivity a = start();
        LibMainAppActivity.WordPos wp = a.wordpos.keySet().iterator().next();
        List<int[]> cells = cells(a, wp);
        String word = a.wordList[a.wordpos.get(wp)];
        for (int[] cell : cells)
            touch(a, cell[0], cell[1]);
        assertEquals(word, text(a, R.id.userInputBox));
        assertEquals(R.drawable.myyellowbutton, background(a.boardButtons[cells.get(0)[0]][cells.get(0)[1]]));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please hit Submit"));
        ColorButton b = a.boardButtons[0][0];
        // The colour given has a zero alpha byte; the drawable reads back 0xFF336699, so the
        // button makes the colour fully opaque.
        b.setCustomBackgroundColor(0x00336699);
        assertEquals(0xFF336699, ((ColorDrawable) b.getBackground()).getColor());
    }

    /**
     * Checks that each board button maps back to its own cell, by calling the handler directly
     * with each button and reading the letter it adds.
     */
    @Test
    public void boardButtonIdsDecodeToTheirCell() {
        LibMainAppActivity a = start();
        for (int r = 0; r < a.numRows; r++)
            for (int c = 0; c < a.numCols; c++) {
                // Clearing the picked positions and the input box before each call makes the cell
                // a valid first letter, so the input box then holds exactly that cell's letter.
                a.posClicked.clear();
                a.userViewBox.setText("");
                a.onClickHandler(a.boardButtons[r][c]);
                assertEquals(String.valueOf(a.boardData[r][c]), text(a, R.id.userInputBox));
            }
    }

    /**
     * Runs through the move rules: the first cell is accepted, the same cell again is refused, and
     * a non-adjacent cell is refused as not continuous. A diagonal neighbour (1,1) is accepted and
     * sets the direction, so (2,1), straight down from it, is refused. (2,2) carries on the
     * diagonal and is accepted, which leaves the three accepted cells stored.
     */
    @Test
    public void validMoveTakesFirstThenNeighbourThenSameDirection() {
        LibMainAppActivity a = start();
        a.posClicked.clear();
        assertTrue(a.validMove(0, 0));
        assertFalse(a.validMove(0, 0));
        assertFalse(a.validMove(2, 2));
        assertEquals("Invalid Move. The Word needs to be continuous", ShadowToast.getTextOfLatestToast());
        assertTrue(a.validMove(1, 1));
        assertFalse(a.validMove(2, 1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid Move. Not in the same Direction"));
        assertTrue(a.validMove(2, 2));
        assertEquals(3, a.posClicked.size());
    }

    /**
     * Submitting nothing, or a single letter that the test takes to be unlisted, gives a refusal
     * toast. A real word gives its meaning, raises the score to 1, clears the input box and marks
     * its first cell with a colour that is neither the yellow nor the default drawable.
     */
    @Test
    public void submitFindsWordAndRefusesOthers() {
        LibMainAppActivity a = start();
        click(a, R.id.submitButton);
        assertEquals("Please select by pressing on the letters", ShadowToast.getTextOfLatestToast());
        String unknown = String.valueOf(a.boardData[0][0]);
        touch(a, 0, 0);
        click(a, R.id.submitButton);
        assertEquals("Sorry '" + unknown + "' is not on this list.", ShadowToast.getTextOfLatestToast());

        LibMainAppActivity.WordPos wp = a.wordpos.keySet().iterator().next();
        String word = find(a, wp);
        assertEquals(word + ": " + a.wordMeanings.get(word), ShadowToast.getTextOfLatestToast());
        assertEquals(" 1/" + a.wordsUsed.size() + " ", text(a, R.id.userScoreBox));
        assertEquals("", text(a, R.id.userInputBox));
        int[] first = cells(a, wp).get(0);
        int color = background(a.boardButtons[first[0]][first[1]]);
        assertNotEquals(R.drawable.myyellowbutton, color);
        assertNotEquals(R.drawable.mydefaultbutton, color);
    }

    @Test
    public void findingAllWordsCongratulates() {
        LibMainAppActivity a = start();
        // Iterates over a copy of the keys, so that submissions made during the loop do not walk
        // the live map.
        for (LibMainAppActivity.WordPos wp : new ArrayList<>(a.wordpos.keySet()))
            find(a, wp);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Congratulations !", shadowOf(dialog).getTitle().toString());
        String msg = shadowOf(dialog).getMessage().toString();
        assertTrue(msg.startsWith("You Got " + a.wordsUsed.size() + " / " + a.wordsUsed.size()));
        for (String w : a.wordsUsed)
            assertTrue(msg.contains(w));
        touch(a, 0, 0);
        assertEquals("Game's up. Please Press the next button to continue", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The first placed word has at least two cells here; undo drops the second letter, restores
     * its default background and leaves one picked position.
     */
    @Test
    public void undoRemovesLastLetter() {
        LibMainAppActivity a = start();
        List<int[]> cells = cells(a, a.wordpos.keySet().iterator().next());
        touch(a, cells.get(0)[0], cells.get(0)[1]);
        touch(a, cells.get(1)[0], cells.get(1)[1]);
        click(a, R.id.delButton);
        assertEquals(String.valueOf(a.boardData[cells.get(0)[0]][cells.get(0)[1]]), text(a, R.id.userInputBox));
        assertEquals(R.drawable.mydefaultbutton, background(a.boardButtons[cells.get(1)[0]][cells.get(1)[1]]));
        assertEquals(1, a.posClicked.size());
    }

    /**
     * Reset clears found words, score and cell colours but keeps the same letters on the board, as
     * the board snapshot taken before the find shows.
     */
    @Test
    public void resetClearsFoundWords() {
        LibMainAppActivity a = start();
        LibMainAppActivity.WordPos wp = a.wordpos.keySet().iterator().next();
        String board = boardString(a);
        find(a, wp);
        click(a, R.id.resetButton);
        assertEquals(" 0/" + a.wordsUsed.size() + " ", text(a, R.id.userScoreBox));
        assertTrue(a.wordsDiscovered.isEmpty());
        int[] first = cells(a, wp).get(0);
        assertEquals(R.drawable.mydefaultbutton, background(a.boardButtons[first[0]][first[1]]));
        assertEquals(board, boardString(a));
    }

    static String boardString(LibMainAppActivity a) {
        StringBuilder sb = new StringBuilder();
        for (char[] row : a.boardData)
            sb.append(row).append('\n');
        return sb.toString();
    }

    /**
     * Next starts a game with a nonempty word set sharing no word with the previous game, and its
     * score starts at zero.
     */
    @Test
    public void nextStartsNewGameWithoutLastGamesWords() {
        LibMainAppActivity a = start();
        find(a, a.wordpos.keySet().iterator().next());
        HashSet<String> last = new HashSet<>(a.wordsUsed);
        click(a, R.id.nextButton);
        assertFalse(a.wordsUsed.isEmpty());
        for (String w : a.wordsUsed)
            assertFalse(last.contains(w));
        assertEquals(" 0/" + a.wordsUsed.size() + " ", text(a, R.id.userScoreBox));
    }

    /**
     * The show-all dialog lists every word used in the current game.
     */
    @Test
    public void showAllListsTheWords() {
        LibMainAppActivity a = start();
        click(a, R.id.showAllButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("WORDS USED", shadowOf(dialog).getTitle().toString());
        for (String w : a.wordsUsed)
            assertTrue(shadowOf(dialog).getMessage().toString().contains(w));
    }

    @Test
    public void timerPausesWithActivityAndEndsTheGame() {
        LibMainAppActivity a = start();
        controller.pause();
        String paused = text(a, R.id.timerBox);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(paused, text(a, R.id.timerBox));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals("Time's Up !", text(a, R.id.timerBox));
        assertEquals("Time's up !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(a, R.id.submitButton);
        assertEquals("Game's up ! Please Press the Next Button to Continue", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The settings dialog starts with the difficulty and minimum word length spinners at position
     * 2, and its rows help opens that help string in a dialog. Its notification toggle turns
     * reminders off and stores 0. Choosing rows position 1, columns position 2 and difficulty 0
     * and pressing OK gives a 5 by 6 Easy game with 3 directions allowed.
     */
    @Test
    public void settingsDialogSavesChoicesAndStartsNewGame() {
        LibMainAppActivity a = start();
        shadowOf(a).clickMenuItem(R.id.action_display_settings);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, ((Spinner) settings.findViewById(R.id.diffLevelSpinner)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) settings.findViewById(R.id.min_wordlen)).getSelectedItemPosition());
        settings.findViewById(R.id.rows_help).performClick();
        assertEquals(a.getString(R.string.rows_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        settings.findViewById(R.id.notificationToggle).performClick();
        assertEquals("Rewards Reminders have been turned OFF", ShadowToast.getTextOfLatestToast());
        // The fallback of 1 makes a missing key fail the check, so the assertion proves the toggle
        // stored 0.
        assertEquals(0, a.getSharedPreferences(LibConstants.PREFERENCES_FILENAME, Context.MODE_PRIVATE).getInt("notifications", 1));

        ((Spinner) settings.findViewById(R.id.gridRows)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.gridCols)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.diffLevelSpinner)).setSelection(0);
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(5, a.numRows);
        assertEquals(6, a.numCols);
        assertEquals(3, a.directionsAllowed);
        assertEquals("5 X 6, Easy", shadowOf(a).getOptionsMenu().findItem(R.id.action_display_settings).getTitleCondensed().toString());
    }

    @Test
    public void readSettingsMapsSpinnerPositions() {
        LibMainAppActivity a = start();
        a.getSharedPreferences(LibConstants.PREFERENCES_FILENAME, Context.MODE_PRIVATE).edit()
                .putInt(a.DIFF_LEVEL_IDX_KEY, 1).putInt(a.OVLP_MODE_IDX_KEY, 1).putInt(a.FILLER_MODE_IDX_KEY, 1)
                .putInt(a.MIN_WORDLEN_IDX_KEY, 3).putInt(a.TIMER_TIME_IDX_KEY, 4).commit();
        a.readSettings();
        assertEquals(5, a.directionsAllowed);
        assertEquals(0, a.maxConstraintsAllowed);
        assertEquals(a.FILLERS_NOT_ALLOWED, a.fillerLettersAllowed);
        assertEquals(6, a.MIN_WORD_SIZE);
        a.setupNewGame();
        assertEquals(5 * 60000, a.timer.timerTime);
        assertEquals(R.drawable.myblackbutton, a.getButtonColorFromStatus(LibMainAppActivity.NOT_USED));
    }

    @Test
    public void placementKeepsWordsOnBoardAndHonoursConstraints() {
        LibMainAppActivity a = start();
        a.maxConstraintsAllowed = 0;
        a.setUpBoardData();
        int[][] uses = new int[a.numRows][a.numCols];
        for (LibMainAppActivity.WordPos wp : a.wordpos.keySet()) {
            String word = a.wordList[a.wordpos.get(wp)];
            assertTrue(word.length() >= a.MIN_WORD_SIZE);
            List<int[]> cells = cells(a, wp);
            for (int p = 0; p < cells.size(); p++) {
                int[] cell = cells.get(p);
                assertEquals(word.charAt(p), a.boardData[cell[0]][cell[1]]);
                uses[cell[0]][cell[1]]++;
            }
        }
        for (int[] row : uses)
            for (int n : row)
                assertTrue(n <= 1);                             // no overlap allowed

        // Cleared before the lookup, so the result does not depend on which words the rebuild just
        // placed.
        a.wordsIndexUsed.clear();
        HashSet<LibMainAppActivity.CharPos> constraints = new HashSet<>();
        constraints.add(a.new CharPos('T', 0));
        constraints.add(a.new CharPos('A', 4));
        // With T as the first letter and A as the fifth, the lookup returns the index of TIBIA;
        // adding Q as the second letter leaves no word that matches, so it returns -1.
        String word = a.wordList[a.getCPConstrainedWord(0, 0, 5, constraints)];
        assertEquals("TIBIA", word);
        constraints.add(a.new CharPos('Q', 1));
        assertEquals(-1, a.getCPConstrainedWord(0, 0, 5, constraints));
    }

    /**
     * The home menu item opens the How to Play dialog, which shows the help string in its helpMsg
     * view.
     */
    @Test
    public void homeButtonShowsHowToPlay() {
        LibMainAppActivity a = start();
        shadowOf(a).clickMenuItem(android.R.id.home);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("How to Play", shadowOf(dialog).getTitle().toString());
        assertEquals(a.getString(R.string.help_msg), ((TextView) dialog.findViewById(R.id.helpMsg)).getText().toString());
    }
}
