/*
 * Runs a timed word-search game on an Android screen. A raw resource of tab-separated words and
 * meanings is loaded once and indexed by word length and by (letter, offset). setupNewGame then
 * reads the saved settings, sizes the grid, places words along random straight lines (crossings
 * allowed or not), builds a grid of buttons and starts a countdown. Control buttons and grid
 * letters both end up in onClickHandler. Letters arrive there through the grid's touch listener,
 * and validMove keeps each selection in one straight line. Submit compares the selected text with
 * the placed words. The game ends when every placed word is found or the timer runs out; either
 * way onGameUp shows a summary, and lifecycle hooks pause, resume or cancel the timer.
 */
package com.selnorio.libflexwordsearchapp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.avishkarsoftware.libadsactivity.LibAdsActivity;
import com.avishkarsoftware.utils.CountDownTimerWithPause;
import com.avishkarsoftware.utils.Utils;
import com.jalsafen.perksdk.PerkManager;
import com.sessionm.api.PortalButton;
import com.sessionm.api.SessionM;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * Holds all state for the current game in fields. setUpBoardData and setUpBoard replace the
 * per-game collections and arrays on each new game, while the word index built in onCreateMain
 * lasts for the life of the activity.
 */
public class LibMainAppActivity extends LibAdsActivity {
	LibMainAppActivity local;
	/**
	 * Replaced by readSettings from the min_wordlen array. It is both the shortest length placed
	 * on the board and the divisor used for NUM_VALID_WORDS.
	 */
	int MIN_WORD_SIZE = 4;
	/**
	 * Target number of placed words, recomputed for each game as cells divided by MIN_WORD_SIZE;
	 * for example, 7 x 7 cells with a minimum of 4 gives 49 / 4 = 12.
	 */
	int NUM_VALID_WORDS = 12;
	/**
	 * Direction constants index rStep, cStep, DIRECTION_NAMES and DIRECTION_COLORS. Their order
	 * matters because setUpBoardData draws a direction from [0, directionsAllowed): the first
	 * three are the easiest level, and five adds NORTH and WEST.
	 */
	int SOUTH = 0;
	int EAST = 1;
	int SOUTHEAST = 2;
	int NORTH = 3;
	int WEST = 4;
	int SOUTHWEST = 5;
	int NORTHWEST = 6;
	int NORTHEAST = 7;
	/**
	 * Kept in the same order as the constants, so the index returned by getDirectionIntFromString
	 * equals the matching direction constant.
	 */
	String [] DIRECTION_NAMES = {"SOUTH", "EAST", "SOUTHEAST", "NORTH", "WEST", "SOUTHWEST", "NORTHWEST", "NORTHEAST"};
	int [] DIRECTION_COLORS = {R.drawable.mybluebutton, R.drawable.myrosebutton, R.drawable.myorchidbutton, R.drawable.mygreenbutton, R.drawable.mybeigebutton, R.drawable.mybisquebutton, R.drawable.myorangebutton, R.drawable.mychiffonbutton};
	/**
	 * When false, getColorFromLatestPosition ignores the direction of the selection and picks a
	 * random colour.
	 */
	boolean DIRECTION_SPECIFIC_COLORS = false;
	int NUM_DIRECTIONS = 8;
	int[] rStep;					// The step to go in from the current character for a particular direction
	/**
	 * Column step for each direction, paired with rStep; for example, SOUTHWEST is row +1, column
	 * -1.
	 */
	int[] cStep;
	/**
	 * Passed to toArray in setupWordList and replaced there by the loaded list.
	 */
	String [] wordList = {"arbit", "initialization"};
	HashSet<String> wordHash;
	/**
	 * Word length to the set of wordList indices of that length; the first filter applied in
	 * getCPConstrainedWord.
	 */
	HashMap<Integer, HashSet<Integer> > sizeHash;
	/**
	 * (letter, offset) to the indices of words that have that letter at that offset; intersecting
	 * these sets finds words that fit letters already on the board.
	 */
	HashMap<CharPos, HashSet<Integer> > charpos;
	/**
	 * Start row, column and direction of each placed word, mapped to its wordList index; rebuilt
	 * each game.
	 */
	HashMap<WordPos, Integer> wordpos;
	int wordCount = 0;
	/**
	 * Words placed on the current board. Submit accepts only these, and their count is the score's
	 * denominator.
	 */
	HashSet<String> wordsUsed ;
	/**
	 * Placed words the player has submitted. Because it is a set, submitting the same word again
	 * does not raise the score.
	 */
	HashSet<String> wordsDiscovered;
	/**
	 * wordList indices already placed this game, checked so that one word is never placed twice.
	 */
	HashSet<Integer> wordsIndexUsed;
	/**
	 * Cells of the current selection in order, one per character in userViewBox, so Undo can
	 * remove the last of each together.
	 */
	ArrayList<Pos> posClicked;
	HashMap<String, String> wordMeanings;
	/**
	 * Words placed in the last game, kept off the next board. It must be non-null before the first
	 * setUpBoardData, so onCreateMain creates it.
	 */
	HashSet<String> previousGameWords;
	/**
	 * Letter in each cell, with 0 for an empty cell; clicks on cells holding 0 are ignored.
	 */
	char[][] boardData; 
	ColorButton[][] boardButtons;
	/**
	 * Background each button falls back to when a selection is undone or rejected; the yellow
	 * selection colour is never stored here.
	 */
	int[][] boardButtonColors;
	/**
	 * One of NOT_USED, USED or DISCOVERED per cell; getButtonColorFromStatus turns it into a
	 * background.
	 */
	byte[][] buttonStatus;
	/**
	 * A value of 0 left by readSettings means automatic: setupNewGame then fits the count to the
	 * screen.
	 */
	int numRows = 7;
	int numCols = 7;
	OnClickListener clickListener;
	TextView timerBox; 
	TextView userViewBox;
	TextView userScoreBox;
	MyOnTouchListener touchListener;
	MyTimer timer;
	GameStatus gameStatus = GameStatus.ONGOING;
	boolean showToastAfterWord = false;
	Toast mToast;
	Toast mCenterToast;

	int [] allowedColors = {R.drawable.myorchidbutton, R.drawable.myrosebutton, R.drawable.mygreenbutton, R.drawable.mybluebutton,  R.drawable.myorangebutton};
	/**
	 * readSettings sets 3, 5 (adding NORTH and WEST) or all 8 directions.
	 */
	int directionsAllowed = 3;		// 3 => East, South and SouthEast
	final int DEFAULT_MAX_CONSTRAINTS_ALLOWED =7;
	/**
	 * Largest number of existing board letters a new word may cross; overlap mode 1 sets 0, so
	 * placed words then never share cells.
	 */
	int maxConstraintsAllowed = DEFAULT_MAX_CONSTRAINTS_ALLOWED; 
	/**
	 * readSettings sets FILLERS_ALLOWED or FILLERS_NOT_ALLOWED. Code only tests for
	 * FILLERS_ALLOWED, so the starting 0 behaves like no fillers.
	 */
	int fillerLettersAllowed = 0;
	int FILLERS_NOT_ALLOWED = 1;
	int FILLERS_ALLOWED = 2;
	/**
	 * Spinner positions used when no preference is saved. readSettings and showSettingsDialog
	 * share them, so the dialog shows what the game is actually using.
	 */
	protected int DEFAULT_ROWS_IDX = 0;
	protected int DEFAULT_COLS_IDX = 0;
	protected int DEFAULT_FILLER_MODE_IDX = 1;
	protected int DEFAULT_MIN_WORDLEN_IDX = 0;
	
	/**
	 * Counts presses of Next; its value mod 4 picks which promotional call runs.
	 */
	int gameNo = 1;
	/**
	 * The Submit hint shows while this is at most 5, so at most six times per activity instance.
	 */
	int submitHintGiven = 0;
	/**
	 * Holds minutes after readSettings and milliseconds after setupNewGame; readSettings always
	 * replaces the starting value before it is used.
	 */
	private int TIMER_TIME = 60000;		// one minute in milliseconds

	/**
	 * Preference keys store spinner positions, not the values they stand for; readSettings and the
	 * settings dialog both use them.
	 */
	final String GRID_ROWS_IDX_KEY = "grid_row_idx";
	final String GRID_COLS_IDX_KEY = "grid_cols_idx";
	final String DIFF_LEVEL_IDX_KEY = "diff_level_idx";
	final String OVLP_MODE_IDX_KEY = "ovlp_mode_idx";
	final String FILLER_MODE_IDX_KEY = "filler_mode_idx";
	final String MIN_WORDLEN_IDX_KEY = "min_wordlex_idx";
	final String TIMER_TIME_IDX_KEY = "timer_time_idx";

    @Override
    protected void onCreateSetContentView() {
    	setContentView(R.layout.layout_main);
    }

    @Override
    protected void onCreateMain(){
    	try
    	{
    		local = this;
    		mToast = Utils.getToast(this);
    		mCenterToast = Utils.getCenterToast(this);
    		clickListener = new OnClickListener(this);
    		
    		timerBox						= (TextView) findViewById(R.id.timerBox);
    		userViewBox						= (TextView) findViewById(R.id.userInputBox);
    		userScoreBox					= (TextView) findViewById(R.id.userScoreBox);
    		previousGameWords =   new HashSet<String>();
    		// Directions, the word indexes and previousGameWords must exist before setupNewGame,
    		// whose board filling reads rStep, cStep, sizeHash, charpos and previousGameWords. The
    		// text views are looked up first because setUpBoard writes to them.
    		initializeDirections();
    		populateWordList();
    		setupNewGame();
    	}
    	catch (Exception e)
    	{
    		// Any failure during setup is only printed; the activity stays open with whatever was
    		// built so far.
    		e.printStackTrace();
    	}
    }
    
    
    protected void showToastAfterWord(boolean b)
    {
    	// When true, each accepted submission also shows the word's meaning in a toast.
    	showToastAfterWord = b;
    }
    
    /**
     * Reads the raw resource line by line. The first tab-separated field becomes the word and the
     * second, when present, its meaning; both go into wordList and wordMeanings.
     */
    public void setupWordList()
    {
    	ArrayList<String> wordListArray = new ArrayList<String>();
 		String emptyStr = new String("");
    	InputStream is = getResources().openRawResource(R.drawable.data);
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        if (is != null) 
        {
            String wordStr = null;
            boolean keepGoing = true;
            int lineno = 0;
            while (keepGoing) 
            {
            	lineno++;
				// An exception on one line is swallowed and the loop goes on to the next line;
				// only a null from readLine ends the reading.
				try {
					wordStr = reader.readLine();
					if (wordStr == null)
	                	break;
					else
					{
	                	String [] wordStrArr = wordStr.split("\t");
	                	if (wordStrArr != null && wordStrArr.length >= 1)
	                	{
	                		String w = wordStrArr[0];
	                		if (w != null && w != emptyStr)
	                		{
	                			// Words are stored in upper case, the case they later have on the
	                			// buttons and in the input box, which Submit compares against.
	                			w = w.toUpperCase(Locale.getDefault());
	                			String m = new String("");
	                			// A line with no meaning field is still added, with an empty
	                			// meaning.
	                			if (wordStrArr.length > 1) 
	                				m = wordStrArr[1];
	                			if (m != null) 
	                			{
	                				wordListArray.add(w);
	                				wordMeanings.put(w, m);
	                			}
	                		}
	                	}
					}
				} catch (Exception e) {
				}
            }
            try 
            {
            	is.close();
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
                System.out.println("Error Occured while closing File");
            }
        }
    	
    	// Every index map built in populateWordList refers to positions in this array.
    	wordList = wordListArray.toArray(wordList);
    }

    
    /**
     * Builds the lookup tables from wordList. For example, "TREE" at index 5 adds 5 to sizeHash[4]
     * and to the charpos sets for (T,0), (R,1), (E,2) and (E,3).
     */
    public void populateWordList()
    {
    	// Created before setupWordList because that method writes meanings into it.
    	wordMeanings = new HashMap<String, String>();
    	setupWordList();
    	charpos = new HashMap<CharPos, HashSet<Integer> >();
    	wordCount = wordList.length;
    	wordHash = new HashSet<String>();
    	sizeHash = new HashMap<Integer, HashSet<Integer> >();
    	for (int idx = 0; idx < wordCount; idx++)
    	{
    		String word = wordList[idx];
    		int len = word.length();
    		this.wordHash.add(wordList[idx]);
    		Integer wordLen = new Integer(len);
    		HashSet<Integer> hs = sizeHash.get(wordLen);
    		if (hs == null)
    		{
    			hs = new HashSet<Integer>();
    			sizeHash.put(wordLen, hs);
    		}
    		// Groups word indices by length, so a slot of a given size can be filled from this set
    		// alone.
    		hs.add(idx);
    		for (int p = 0; p < wordLen.intValue(); p++)
    		{
    			char c = word.charAt(p);
    			CharPos cp = new CharPos(c, p);
    			HashSet<Integer> hcp = charpos.get(cp);
    			if (hcp == null)
    			{
    				hcp = new HashSet<Integer>();
    				charpos.put(cp, hcp);
    			}
    			// A word with a repeated letter at different offsets lands in each matching set
    			// once per offset.
    			hcp.add(idx);
    		}
    	}
    }
    
    /**
     * Turns the stored spinner positions into game parameters and the settings title; setupNewGame
     * calls it first, so saved changes apply to each new board.
     */
    public void readSettings()
    {
   		SharedPreferences prefs = this.getSharedPreferences(LibConstants.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
   			
    	int gridRowsIdx = prefs.getInt(GRID_ROWS_IDX_KEY, DEFAULT_ROWS_IDX);
    	String [] arr = getResources().getStringArray(R.array.Grid_rows);
   		// Position 0 in the rows array stands for automatic size: numRows 0 tells setupNewGame to
   		// fit the grid to the screen. The text at position 0 is still used in the title.
   		if (gridRowsIdx == 0)
   			numRows = 0;
   		else
   			numRows = Integer.valueOf(arr[gridRowsIdx]).intValue();
   		String numRowsString = Utils.ucFirst(arr[gridRowsIdx]);
    	
    	int gridColsIdx = prefs.getInt(GRID_COLS_IDX_KEY, DEFAULT_COLS_IDX);
    	arr = getResources().getStringArray(R.array.Grid_cols);
		if (gridColsIdx == 0)
   			numCols = 0;
   		else
   			numCols = Integer.valueOf(arr[gridColsIdx]).intValue();
		String numColsString = Utils.ucFirst(arr[gridColsIdx]);
		
    	int diffLevelIdx = prefs.getInt(DIFF_LEVEL_IDX_KEY, 2);
    	arr = getResources().getStringArray(R.array.difficulty_level);
   		// Difficulty sets how many leading direction indices may be drawn: position 0 allows S, E
   		// and SE; 1 adds N and W; 2 and the default allow all eight.
   		switch (diffLevelIdx)
   		{
   		case 0:
   			directionsAllowed = 3;
   			break;
   		case 1:
   			directionsAllowed = 5;
   			break;
   		case 2:
   			directionsAllowed = NUM_DIRECTIONS;
   			break;
   		default:
   			directionsAllowed = 3;
   			break;
   		}
		String diffLevelString = Utils.ucFirst(arr[diffLevelIdx]);
		
    	int overlapModeIdx = prefs.getInt(OVLP_MODE_IDX_KEY, 0);
   		// Position 1 forbids crossings by allowing zero existing letters on a new word's path; any
   		// other position allows up to seven.
   		switch (overlapModeIdx)
   		{
   		case 0:
   			maxConstraintsAllowed = DEFAULT_MAX_CONSTRAINTS_ALLOWED;
   			break;
   		case 1:
   			maxConstraintsAllowed = 0;
   			break;
   		default:
   			maxConstraintsAllowed = DEFAULT_MAX_CONSTRAINTS_ALLOWED;
   			break;
   		}

    	int fillerModeIdx = prefs.getInt(FILLER_MODE_IDX_KEY, DEFAULT_FILLER_MODE_IDX);
   		// Only position 0 turns fillers on; any other position turns them off.
   		switch (fillerModeIdx)
   		{
   		case 0:
   			this.fillerLettersAllowed = FILLERS_ALLOWED;
   			break;
   		default:
   			this.fillerLettersAllowed = FILLERS_NOT_ALLOWED;
   			break;
   		}

   		int minWordLenIdx = prefs.getInt(MIN_WORDLEN_IDX_KEY, DEFAULT_MIN_WORDLEN_IDX);
   		arr = getResources().getStringArray(R.array.min_wordlen);
   		// The minimum length is parsed from the array entry's text, so the resource entries must
   		// be plain integers.
   		MIN_WORD_SIZE = Integer.valueOf(arr[minWordLenIdx]).intValue();
   		
   		// Timer time in minutes; converted to milliseconds in setupNewGame
   		int timerTimeIdx = prefs.getInt(TIMER_TIME_IDX_KEY, 0);
   		// Maps the spinner position to minutes, for example 4 to 5 and 8 to 60; position 0 or an
   		// unknown position gives 0, which setupNewGame treats as automatic.
   		switch (timerTimeIdx)
   		{
   		case 1:
   			TIMER_TIME = 1;
   			break;
   		case 2:
   			TIMER_TIME = 2;
   			break;
   		case 3:
   			TIMER_TIME = 3;
   			break;
   		case 4:
   			TIMER_TIME = 5;
   			break;
   		case 5:
   			TIMER_TIME = 10;
   			break;
   		case 6:
   			TIMER_TIME = 15;
   			break;
   		case 7:
   			TIMER_TIME = 30;
   			break;
   		case 8:
   			TIMER_TIME = 60;
   			break;
   		default:
   			TIMER_TIME = 0;			// indicates automatic 
   			break;
   		}

   		// The title is built from the selected array texts. invalidateOptionsMenu makes
   		// onPrepareOptionsMenu apply it to the settings item.
   		displaySettingsTitle = numRowsString + " X " + numColsString + ", " + diffLevelString;
   		invalidateOptionsMenu();
    }
    
    /**
     * Starts a game in a fixed order: settings, grid size, word placement, button grid, then a
     * fresh timer. The timer length can depend on how many words were placed.
     */
    public void setupNewGame()
    {
    	readSettings();
    	Display display = getWindowManager().getDefaultDisplay(); 
    	Point size = new Point();
    	display.getSize(size);
    	int width = size.x;
    	int height = size.y;
    	int default_button_width = Utils.dpToPixel(buttonWidth, this);
    	int default_button_height = Utils.dpToPixel(buttonHeight, this);

    	// Automatic rows leave 250dp of screen height for the other controls; for example, a 1920
    	// px tall screen at 3 px per dp gives (1920 - 750) / 150 = 7 rows, and a 1080 px width
    	// gives 1080 / 120 = 9 columns.
    	if (numRows == 0)
    		numRows = (height - Utils.dpToPixel(250, this)) / default_button_height;

    	if (numCols == 0)
    		numCols = width / default_button_width;
    	
    	// Integer division: a 9 x 7 grid with a minimum of 4 asks for 63 / 4 = 15 words.
    	NUM_VALID_WORDS = (numRows * numCols) / MIN_WORD_SIZE;
    	
    	setUpBoardData();
    	setUpBoard();
    	
    	// Cancels the previous game's timer so its onFinish cannot end the new game.
    	if (timer != null)
    		timer.cancel();
    	
    	// Automatic time uses the board just filled: 12 placed words give 12 / 5 + 1 = 3 minutes.
    	// wordsUsed has just been assigned by setUpBoardData, so the fallback of 5 is not reached
    	// here.
    	if (TIMER_TIME == 0)
    		TIMER_TIME  = ((wordsUsed != null)? (wordsUsed.size() / 5+ 1): 5);
    	
    	// readSettings has just reset the value to minutes, so this conversion is applied only
    	// once per game.
    	TIMER_TIME *= 60000;
		// Set before the timer starts so clicks and touches are accepted again after a finished
		// game.
		gameStatus = GameStatus.ONGOING;
    	timer = new MyTimer(TIMER_TIME, 1000);
    	timer.setParent(this);
    	timer.start();
    }

    
    /**
     * Places words by random trial. A start cell, a direction and a length are drawn, existing
     * letters on that path become constraints, and a matching unused word is written in when one
     * is found.
     */
    public void setUpBoardData()
    {
    	boardData = new char[numRows][numCols];
    	for (int r = 0; r < numRows; r++)
    	{
    		for (int c = 0; c < numCols; c++)
    		{
    			// 0 marks an empty cell for both the placement constraints and the click handling.
    			boardData[r][c] =  0;				// Invalid Character
    		}
    	}
    	
    	wordpos = new HashMap<WordPos, Integer>();
    	wordsIndexUsed = new HashSet<Integer>();
    	wordsUsed = new HashSet<String>();
    	wordsDiscovered = new HashSet<String>();
    	posClicked = new ArrayList<Pos>();
    	int wordsFilled = 0;
    	// Thirty tries per wanted word bound the loop, so a crowded grid can end with fewer than
    	// NUM_VALID_WORDS words.
    	int attempts = NUM_VALID_WORDS * 30;
    	while (wordsFilled < NUM_VALID_WORDS && attempts > 0)
    	{
    		attempts--;
    		int r = rand.nextInt(numRows);
    		int c = rand.nextInt(numCols);
    		int d = rand.nextInt(directionsAllowed);
    		int maxRPlace = 0; 
    		// Cells available vertically from row r. A row step of 0 has no vertical limit, so it
    		// gets numCols, which never undercuts the horizontal bound. For example, going north
    		// from row 2 allows 3 cells.
    		switch (rStep[d])
    		{
    		case -1:
    			maxRPlace = r + 1;
    			break;
    		case 0:
    			maxRPlace = numCols;
    			break;
    		case 1:
    			maxRPlace = numRows - r;
    			break;
    		}
    		int maxCPlace = 0;
    		// Same for columns; a column step of 0 gets numRows, which never undercuts the
    		// vertical bound.
    		switch (cStep[d])
    		{
    		case -1:
    			maxCPlace = c + 1;
    			break;
    		case 0:
    			maxCPlace = numRows;
    			break;
    		case 1:
    			maxCPlace = numCols - c;
    			break;
    		}
    		// The longest word that fits. In a 7 x 7 grid, SOUTHEAST from (2,5) gives min(5, 2) =
    		// 2, below the minimum, so that try is skipped.
    		int maxWordPlacesPossible = Math.min(maxRPlace, maxCPlace);
    		if (maxWordPlacesPossible < MIN_WORD_SIZE)									// No place to place a word in this position
    			continue;
    		// The length is uniform between MIN_WORD_SIZE and the room available; for example,
    		// with room 7 and minimum 4 it is one of 4, 5, 6 or 7.
    		int size = rand.nextInt(maxWordPlacesPossible - MIN_WORD_SIZE + 1) + MIN_WORD_SIZE;
    		char[] wordConstraints = new char[size];
    		int dr = rStep[d];
    		int dc = cStep[d];
    		int rr = r;
    		int rc = c;
    		HashSet<CharPos> cpConstraints = new HashSet<CharPos>();
    		// Records each non-empty cell on the path as (letter, offset); for example, an E
    		// already in the third cell gives (E,2).
    		for (int p = 0; p < size; p++)
    		{
    			wordConstraints[p] = boardData[rr][rc];
    			if (boardData[rr][rc] != 0)
    			{
    				CharPos cp = new CharPos(boardData[rr][rc], p);
    				cpConstraints.add(cp);
    			}
    			rr += dr;
    			rc += dc;
    		}
    		// Too many crossings rejects the try; with overlap forbidden, any existing letter on
    		// the path does.
    		if (cpConstraints.size() > maxConstraintsAllowed)
    			continue;
    		
    		// The chosen word depends only on size and constraints; row and column are passed but
    		// not read.
    		int wordIdx=getCPConstrainedWord(r, c, size, cpConstraints);
    		if (wordIdx >= 0)
    		{
    			String word = wordList[wordIdx];
    			// Words from the last game or already on this board are skipped, and the try
    			// counts as used.
    			if (previousGameWords.contains(word))
    				continue;												// Word already played in last game
    			if (this.wordsUsed.contains(word))
    				continue;
    			assert(word.length() == size);
    			rr = r;
        		rc = c;
    			// Crossed cells get the same letter they already held, because the word was chosen
    			// to match every constraint.
    			for (int p = 0; p < size; p++)
    			{
    				boardData[rr][rc] = word.charAt(p);
    				rr += this.rStep[d];
    				rc += this.cStep[d];
    			}
    			wordsFilled++;
    			WordPos wp = new WordPos(r, c, d);
    			wordpos.put(wp, wordIdx);
    			wordsIndexUsed.add(wordIdx);
    			wordsUsed.add(word);
    		}
    	}
    	
    	// The next call assigns a fresh wordsUsed before filling, so this set keeps this game's
    	// words while the next board is checked against it.
    	previousGameWords = wordsUsed;
    }
    
    /**
     * Rebuilds the visible grid from boardData: one button per cell, coloured by status, with
     * filler letters added when enabled. The score box starts at 0 found.
     */
    public void setUpBoard()
    {
    	LinearLayout layout = (LinearLayout)findViewById(R.id.gameLayout);
    	assert(layout != null);
    	// Removes the previous game's grid before the new one is added.
    	layout.removeAllViews();
    	this.userViewBox.setText("");
    	this.userScoreBox.setText(" " + this.wordsDiscovered.size() + "/" + this.wordsUsed.size() + " ");
    	// At this point you have the board , the position at which the words are stored and the words at each position
    	buttonStatus = new byte[numRows][numCols];
    	for (int r = 0; r < numRows; r++)
    	{
    		for (int c = 0; c < numCols; c++)
    		{
    			// Every cell starts NOT_USED; cells holding word letters become USED below.
    			buttonStatus[r][c] = NOT_USED;
    		}
    	}
    	boardButtons = new ColorButton[numRows][numCols];
    	boardButtonColors = new int[numRows][numCols];
    	
    	TableLayout.LayoutParams tlp;  

    	MyTableLayout gameTable = new MyTableLayout(this);
        gameTable.setShrinkAllColumns(true);
        gameTable.setGravity(Gravity.CENTER);
        touchListener = new MyOnTouchListener();
        // Letter selection comes from this touch listener on the whole table; MyTableLayout makes
        // the table receive the gesture.
        gameTable.setOnTouchListener(touchListener);
        
        for (int r = 0; r < numRows; r++ )
        {
            TableRow row = new TableRow(this);  
            tlp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
            row.setLayoutParams(tlp); 
            row.setGravity(Gravity.CENTER);  
            for (int c = 0; c < numCols; c++)
            {
            	ColorButton b = new ColorButton(this);
            	// Cell ids encode position: with 7 columns, cell (2,3) gets 10000 + 14 + 3 =
            	// 10017, which onClickHandler decodes back.
            	b.setId((this.numCols * r + MIN_BUTTON_ID + c));
                boardButtons[r][c] = b;
                char ch = boardData[r][c];
                String buttonText = new String (" ");
                if (ch != 0)
                {
                	// Only cells holding placed-word letters are USED; fillers stay NOT_USED.
                	buttonStatus[r][c] = USED;
                } 
                else if (this.fillerLettersAllowed == FILLERS_ALLOWED)
                {
                    // A filler is a random letter A to Z. It is written into boardData so clicks
                    // on it are accepted and it can be part of a wrong guess.
                    ch = (char)(rand.nextInt(26) + ('A'));
                    boardData[r][c]= ch;
                }
            	buttonText = Character.toString(ch);
                b.setText(buttonText);
                // The starting colour is also stored, so rejected selections can be restored to
                // it.
                int initialButtonColor = this.getButtonColorFromStatus(buttonStatus[r][c]);
                b.setBackgroundResource(initialButtonColor);
                boardButtonColors[r][c] = initialButtonColor;
                row.addView(b); 
            }
            gameTable.addView(row);
        }
    	assert(gameTable != null);
    	layout.addView(gameTable); 
    }

    /**
     * onClickHandler treats view ids in this range as grid cells; 10000 + numCols * r + c must
     * stay within it.
     */
    public static final int MIN_BUTTON_ID = 10000;
    public static final int MAX_BUTTON_ID = 20000;
    /**
     * Cell states: empty or filler, part of a placed word, part of a submitted word.
     */
    public static final byte NOT_USED = 0;
    public static final byte USED = 1;
    public static final byte DISCOVERED = 2;
    
    /**
     * Empty cells look black when fillers are off. With fillers on they share the default look, so
     * fillers cannot be told from word letters. An unknown status gives black.
     */
    public int getButtonColorFromStatus(byte status)
    {
    	int retValue = R.drawable.myblackbutton;
    	switch(status)
    	{
    	case NOT_USED:
    		retValue = (this.fillerLettersAllowed == FILLERS_ALLOWED)? R.drawable.mydefaultbutton : R.drawable.myblackbutton;
    		break;
    	case USED:
    		retValue = R.drawable.mydefaultbutton;
    		break;
    	case DISCOVERED:
    		retValue = R.drawable.mygreenbutton;
    		break;
    	}
    	
    	return retValue;
    }
    
    /**
     * Returns a random unused word index of the given length that has every constrained letter at
     * its offset, or -1. For example, size 5 with {(E,2)} intersects the 5-letter set with the
     * words having E at offset 2.
     */
    public int getCPConstrainedWord(int row, int col, int size, HashSet<CharPos> constraints)
    {
    	int word = -1;
    	Integer sz = new Integer(size);
    	HashSet<Integer> hsz = this.sizeHash.get(sz);
    	if (hsz != null && hsz.size() != 0)
    	{
            HashSet<Integer> candidates;
            if (constraints.size() != 0)
            {
            	candidates = new HashSet<Integer>();
            	candidates.addAll(hsz);
	            Iterator<CharPos> iter = constraints.iterator();
	            while (iter.hasNext())
	            {
	            	CharPos cp = iter.next();
	            	HashSet<Integer> hcp = this.charpos.get(cp);
	            	// No word has this letter at this offset, so nothing can fit and -1 returns at
	            	// once.
	            	if (hcp == null)
	            	{
	            		return -1;
	            	}
	            	// Narrows a copy, so sizeHash itself is left unchanged.
	            	candidates.retainAll(hcp);
		            if (candidates.size() == 0)
		            {
		            	return -1;
		            }
	            }
            }
            else
            	candidates = hsz;
            
            // Up to ten random picks; -1 comes back if each pick hits a word already placed, even
            // while unused candidates remain.
            int attempts = 10;
            while (attempts-- > 0)
            {
            	// The iterator walks skip elements, and the following next() yields the element at
            	// position skip, which exists because skip is below the set size.
            	int skip = rand.nextInt(candidates.size());
            	int i = 0;
            	Integer idx = null;
            	Iterator<Integer> iter = candidates.iterator();
            	while (i < skip && iter.hasNext())
            	{
            		idx = iter.next();
            		i++;
            	}
            	if (i == skip)
            	{
            		idx = iter.next();
            		if (!wordsIndexUsed.contains(idx))
                		return idx.intValue();
            	}
            }
    	}
    	
    	return word;
    }
    
    /**
     * Dispatches every button press by view id. Next and Show All work even after the game ends;
     * Submit, Undo, Reset and grid letters only while it is ongoing. Ads refresh after each press
     * except on grid letters.
     */
    public void onClickHandler(final View v) 
	{ 
		try
		{
			boolean bRefreshAds = true;
			int viewid = v.getId();
	    	if (viewid == R.id.nextButton)
	    	{
	    		// Post-increment: the first press sees 1 and triggers nothing; the next sees 2
	    		// (interstitial or another promotion), then 3, then 0. The cycle repeats every
	    		// four presses.
	    		switch ((this.gameNo++) % 4) 
	    		{ 
	        		case 0: presentPerkEvent(LibConstants.PERKEVENT_FIVEGAMES);
	        				break; 

	        		case 2: if ((rand.nextInt() % 3) > 0) 
	        					refreshIntersitialAd(); 
	        				else
	        				{
	        					presentKiipMoment("FIVEGAMES");
	        				}
	        				break; 

	        		case 3: presentSessionMAchv("FIVEGAMES");
	        				break; 
	    		}; 

	    		// The new board is built after the promotion call, so the game is ONGOING again
	    		// for the checks below.
	    		this.setupNewGame();
	    	}
	    	else if (viewid == R.id.showAllButton)
	    	{
	    		showAllDialog("WORDS USED", "");
	    	}
	    	
	    	// Next and Show All also reach this point. With the game ongoing they end in the last
	    	// branch, where their ids are outside the grid range, so nothing else happens and ads
	    	// are not refreshed.
	    	if (this.gameStatus != GameStatus.ONGOING)
	    	{
	    		Utils.showToastMessage(mCenterToast, "Game's up ! Please Press the Next Button to Continue", Toast.LENGTH_LONG);
	    	}
	    	else
	    	{
		    	if (viewid == R.id.submitButton)
		    	{
		    		boolean success = false;
		    		String w = userViewBox.getText().toString();
		    		// Only the string is checked, not which cells spelled it, so a placed word
		    		// traced through other cells is also accepted. A word already found is
		    		// accepted again without raising the score.
		    		if (wordsUsed.contains(w))
		    		{
		    			
		        		success = true;
		        		if (showToastAfterWord)
		        			Utils.showToastMessage(mToast, w + ": " + wordMeanings.get(w), Toast.LENGTH_LONG);
		        		wordsDiscovered.add(w);
		        		userScoreBox.setText(" " + wordsDiscovered.size() + "/" + wordsUsed.size() + " ");
		        		// Finding all placed words marks the game FINISHED; onGameUp then cancels
		        		// the timer and shows the summary.
		        		if (wordsDiscovered.size() == wordsUsed.size())
		        		{
		        			Utils.showToastMessage(mToast, "CONGRATS !! You have discovered ALL the words. Press the \"Next\" Button for the next game", Toast.LENGTH_LONG);
		        			gameStatus = GameStatus.FINISHED;
		        			onGameUp();
		        		}
		        		
		    			presentSessionMAchv("WONGAME");
		    			if ((rand.nextInt() % 5 )== 2) 
		    				presentPerkEvent(LibConstants.PERKEVENT_WINNER);
		    		}
		    		else
		    		{
		    			String msg = "";
		    			// An empty entry gets a how-to message; anything else is echoed back in
		    			// the rejection.
		    			if (w.length() != 0)
		    				msg = new StringBuilder( "Sorry '" )
	                           .append(w)
	                           .append( "' is not on this list." )
	                           .toString();
		    			else
		    				msg = "Please select by pressing on the letters";
		    			
		        		Utils.showToastMessage(mCenterToast, msg, Toast.LENGTH_SHORT);
		    		}
		    		userViewBox.setText("");
					// Clearing the remembered view lets the next touch register even on the same
					// button.
					if (touchListener != null)
						touchListener.forgetLastView();
		    		// Chosen before posClicked is cleared, because the direction-based colour
		    		// needs the last two positions.
		    		int successColor = getColorFromLatestPosition();
		    		Iterator<Pos> iter = this.posClicked.iterator();
		    		while (iter.hasNext())
		    		{
		    			Pos p  = iter.next();
		    			Button b = this.boardButtons[p.row][p.col];
		    			// On success the cells become DISCOVERED and the new colour is stored, so
		    			// later undo or rejection keeps it. On failure each cell gets back its
		    			// stored colour, removing the yellow.
		    			if (success)
		    			{
		    				buttonStatus[p.row][p.col] = DISCOVERED;
		    				b.setBackgroundResource(successColor);
		    				boardButtonColors[p.row][p.col] = successColor;
		    			}
		    			else
		    				b.setBackgroundResource(this.boardButtonColors[p.row][p.col]);
		    		}
		    		posClicked.clear();
		    	}
		    	else if (viewid == R.id.delButton)
		    	{
		    		// Undo drops the last character and the last position together, which keeps
		    		// the text and posClicked the same length.
		    		if (posClicked.size() != 0)
		    		{
		    			String text = this.userViewBox.getText().toString();
		    			this.userViewBox.setText(text.substring(0,text.length()-1));
		    			Pos pos = posClicked.get(posClicked.size()-1);
		    			posClicked.remove(posClicked.size()-1);
		    			int rowid = pos.row;
	            		int colid = pos.col;
		    			Button b = this.boardButtons[rowid][colid];
	            		b.setBackgroundResource(boardButtonColors[rowid][colid]);
						if (touchListener != null)
							touchListener.forgetLastView();
		    		}
		    	}
		    	else if (viewid == R.id.resetButton)
		    	{
		    		clearBoard();
		    	}
		    	else
		    	{
		    		bRefreshAds = false;
		    		// Decodes the cell from the id; with 7 columns, 10017 gives row 17 / 7 = 2 and
		    		// column 17 % 7 = 3.
		    		if (viewid >= MIN_BUTTON_ID && viewid <= MAX_BUTTON_ID)
		    		{
		        		int rowid = (viewid - MIN_BUTTON_ID) / this.numCols;
		        		int colid = (viewid - MIN_BUTTON_ID) % this.numCols;
		        		// An empty cell, with fillers off, does nothing and leaves the selection
		        		// unchanged.
		        		if (boardData[rowid][colid] == 0)
		        			return;
		        		// validMove appends the position only when the move is accepted; a
		        		// rejected move leaves both the selection and the text untouched.
		        		if (validMove(rowid, colid))
		        		{
		            		ColorButton b = this.boardButtons[rowid][colid];
		            		// Yellow marks the selection; it is not stored, so restores bring back
		            		// the status colour.
		            		b.setBackgroundResource(R.drawable.myyellowbutton);
		            		this.userViewBox.setText(this.userViewBox.getText().toString() + boardData[rowid][colid]);
		            		String w = this.userViewBox.getText().toString();
		            		// When the letters so far already spell a placed word, a hint to press
		            		// Submit is shown.
		            		if (submitHintGiven <= 5 && wordsUsed.contains(w))
		            		{
		            			Utils.showToastMessage(mCenterToast, "Please hit Submit if you think this entry is valid (Scroll down if you don't see the button)",Toast.LENGTH_SHORT);
		            			submitHintGiven++;
		            		}
		        			else
		    					if (touchListener != null)
		    						touchListener.forgetLastView();
		            	}
		    		}
		    	}
	            
	            if (bRefreshAds)
	            	refreshAds();
	    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Accepts a cell into posClicked when it keeps the selection a straight, continuous line. The
     * first cell is always taken, the second must be one of the eight neighbours, and later cells
     * must repeat the same step. For example, after (2,2) and (3,3) only (4,4) is accepted.
     */
    public boolean validMove(int row, int col)
    {
		int size = posClicked.size();
		boolean result = true;
		if (size == 0)
		{
			posClicked.add(new Pos(row, col));
		}
		else if (size == 1)
		{
			Pos pPos = posClicked.get(size-1);
			// Adjacent means both row and column differ by at most 1. Picking the same cell again
			// is rejected silently, so a finger resting on a button raises no error.
			if ((pPos.row == row && pPos.col == col) || (Math.abs(pPos.row - row) > 1 || Math.abs(pPos.col - col) > 1))
			{
				if (pPos.row == row && pPos.col == col)
				{
					result = false;
				}
				else
				{
					Utils.showToastMessage(mCenterToast, "Invalid Move. The Word needs to be continuous", Toast.LENGTH_SHORT);
					result =  false;
				}
			}
			else
			{
				posClicked.add(new Pos(row, col));
			}
		}
		else
		{
			Pos pPos = posClicked.get(size-1);
			Pos ppPos = posClicked.get(size-2);
			Pos pos = new Pos(row, col);
			// The step from the second-last to the last cell must equal the step from the last to
			// the new one: (2,2), (3,3) has step (+1,+1), so (4,3) fails on the column.
			if (ppPos.row - pPos.row != pPos.row - row || ppPos.col - pPos.col != pPos.col - col)
			{
				Utils.showToastMessage(mCenterToast, "Invalid Move. Not in the same Direction. Press UNDO to remove the last letter", Toast.LENGTH_SHORT);
				result = false;
			}
			else
			{
				posClicked.add(pos);
			}
		}

		return result;
    }
    
    /**
     * Clears found words and the current selection while keeping the same board and the running
     * timer; DISCOVERED cells go back to USED and to their default colour.
     */
    public void clearBoard()
    {
    	for (int r = 0; r < numRows; r++)
    	{
    		for (int c = 0; c < numCols; c++)
    		{
    			if (buttonStatus[r][c] == DISCOVERED)
        			buttonStatus[r][c] = USED;

    			ColorButton b = boardButtons[r][c];
    			int initialButtonColor = this.getButtonColorFromStatus(buttonStatus[r][c]);
                b.setBackgroundResource(initialButtonColor);
                boardButtonColors[r][c] = initialButtonColor;
    		}
    	}
    	this.userViewBox.setText("");
		if (touchListener != null)
			touchListener.forgetLastView();
    	this.wordsDiscovered.clear();
    	this.userScoreBox.setText(" " + this.wordsDiscovered.size() + "/" + this.wordsUsed.size() + " ");
    	this.posClicked.clear();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mainmenu, menu);
	    ActionBar bar = getActionBar();
	    bar.setTitle("");
	    bar.setHomeButtonEnabled(true);
	    
	    MenuItem portal = menu.findItem(R.id.action_mpoints);
	    if (!LibConstants.SESSIONM_ENABLED)
	        portal.setVisible(false);
	    else
	    {
		    portal.setActionView(R.layout.portal);
		    portal.expandActionView();

		    PortalButton pb = (PortalButton)portal.getActionView().findViewById(R.id.portalButton);
		    pb.setResourceId(R.drawable.mpointsicon);
	    }
	    
	    MenuItem perk = menu.findItem(R.id.action_perk);
	    if (!LibConstants.PERK_ENABLED)
	        perk.setVisible(false);
	    return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int itemId = item.getItemId();
		// The home button opens the How to Play dialog.
		if (itemId == android.R.id.home) {
			showHelp();
        } else if (itemId == R.id.action_display_settings) {
        	showSettingsDialog();
        } else if (itemId == R.id.action_perk) {
        	// The rewards portal opens only when that service is enabled in LibConstants.
        	if (LibConstants.PERK_ENABLED)
        		PerkManager.showPortal(this, LibConstants.PERK_KEY);
        } else if (itemId == R.id.action_apps) {
			// The apps item fires three promotional calls before showing the app list.
			presentSessionMAchv("APPS");
			presentKiipMoment("APPS");
			presentPerkEvent(LibConstants.PERKEVENT_APPS);
        	Utils.showApps(LibConstants.AMAZON_BUILD, this);
        }
        
        return super.onOptionsItemSelected(item);
	}
    
	/**
	 * Condensed title for the settings item, set by readSettings and applied in
	 * onPrepareOptionsMenu.
	 */
	String displaySettingsTitle = "";

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    MenuItem settings_display = menu.findItem(R.id.action_display_settings);
	    settings_display.setTitleCondensed(displaySettingsTitle);
	
	    return true;
	}
    
	/**
     * Displays a non-cancelable message dialog with an OK button.
     */
    public void showDialogBoxMsg(String title, String msg)
    {
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	alertDialogBuilder.setTitle(title);
        // set dialog message
        alertDialogBuilder
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
            // The handler is empty because AlertDialog closes itself on a button press;
            // setCancelable(false) means the back key does not close it.
            public void onClick(DialogInterface dialog,int id) {
                // close the current dialog box
            }
          });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Fills the step tables. Diagonals are sums of the two straight steps, so NORTHWEST is (-1,-1)
     * and SOUTHEAST is (+1,+1).
     */
    public void initializeDirections()
    {
		// Initializing the rows for all the directions
    	this.rStep = new int[NUM_DIRECTIONS];
    	this.cStep = new int[NUM_DIRECTIONS];
    	
    	cStep[SOUTH] = 0;
    	rStep[SOUTH] = 1;
    	
    	cStep[NORTH] = 0;
    	rStep[NORTH] = -1;
    	
    	rStep[EAST] = 0;
    	cStep[EAST] = 1;
    	
    	rStep[WEST] = 0;
    	cStep[WEST] = -1;
    	
    	rStep[NORTHWEST] = rStep[NORTH] + rStep[WEST];
    	cStep[NORTHWEST] = cStep[NORTH] + cStep[WEST];
    	
    	rStep[SOUTHWEST] = rStep[SOUTH] + rStep[WEST];
    	cStep[SOUTHWEST] = cStep[SOUTH] + cStep[WEST];
    	
    	rStep[NORTHEAST] = rStep[NORTH] + rStep[EAST];
    	cStep[NORTHEAST] = cStep[NORTH] + cStep[EAST];
    	
    	rStep[SOUTHEAST] = rStep[SOUTH] + rStep[EAST];
    	cStep[SOUTHEAST] = cStep[SOUTH] + cStep[EAST];
    }

    /**
     * Names the move from pp to p. From (2,2) to (3,1) the row difference is +1 and the column
     * difference -1, giving "SOUTHWEST". Equal positions give "", and a null argument gives
     * "Unknown".
     */
    public String getDirectionFromPositions(Pos p, Pos pp)
    {
    	String result;
    	if (p == null || pp == null)
    		result = "Unknown";
    	else 
    	{
    		int rowDiff = p.row - pp.row; 
    		int colDiff = p.col - pp.col;
    		String rowDir = (rowDiff > 0)? "SOUTH": ((rowDiff < 0)? "NORTH": "");
    		String colDir = (colDiff > 0)? "EAST": ((colDiff < 0)? "WEST": "");
    		result = new String(rowDir + colDir);
    	}
    	
    	return result;
    }

    /**
     * Case-insensitive lookup in DIRECTION_NAMES; "", "Unknown" or any other unmatched text gives
     * -1.
     */
    public int getDirectionIntFromString(String dir)
    {
    	int result = -1;
    	for (int i = 0; i < DIRECTION_NAMES.length; i++)
    	{
    		String d = DIRECTION_NAMES[i];
    		if (d.equalsIgnoreCase(dir))
    		{
    			result = i;
    			break;
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Colour for a newly found word. With direction colours on, it follows the last step of the
     * selection, falling back to the default for a single cell or no match; otherwise it is a
     * random pick.
     */
    public int getColorFromLatestPosition()
    {
    	int color = R.drawable.mydefaultbutton;				// default color
    	if (this.DIRECTION_SPECIFIC_COLORS)
    	{
			if (posClicked.size() < 2)
		    	color = R.drawable.mydefaultbutton;
		    else
		    {
		    	int size = posClicked.size();
		    	Pos pos = posClicked.get(size-1);
		    	Pos pPos = posClicked.get(size-2);
		    	String sDir = getDirectionFromPositions(pos, pPos);
		    	int dir = getDirectionIntFromString(sDir);
				if (dir >= 0 && dir < DIRECTION_COLORS.length)
			    	color = DIRECTION_COLORS[dir];
		    }
    	}
    	else
    	{
    		// A random choice among eight colours, so two found words may share one.
    		int [] colors = {R.drawable.mybluebutton, R.drawable.myrosebutton, R.drawable.myorchidbutton, R.drawable.mygreenbutton, R.drawable.mybeigebutton, R.drawable.mybisquebutton, R.drawable.myorangebutton, R.drawable.mychiffonbutton};
    		int colorIdx = rand.nextInt(colors.length);
    		color = colors[colorIdx];
    	}
			
		return color;
    }
    
    /**
     * Shows a help text in a cancelable dialog. The text is read once, when the listener is built,
     * from the given string resource.
     */
    public class HelpListener implements View.OnClickListener
    {
    	String msg;
    	
    	public HelpListener(int resid) 
    	{
    		msg = local.getResources().getString(resid);
    		if (msg == null)
    			msg = "";
    	}

		@Override
		public void onClick(View v) {
			Utils.showCancelableDialogBoxMsg(local, "", msg);
		}
    	
    }
    
    /**
     * Built on the first settings dialog and reused by each later one.
     */
    HelpListener rowsHelpListener = null; 
    HelpListener colsHelpListener = null; 
    HelpListener difflevelHelpListener = null;
    HelpListener wordlenHelpListener = null;
    HelpListener timerHelpListener = null;
    HelpListener ovlpmodeHelpListener = null;
    HelpListener fillermodeHelpListener = null;
    
    /**
     * Builds the settings dialog with each spinner set from the stored position and a help
     * listener on each label and icon. Only Save writes the spinners back and starts a new game.
     */
    private void showSettingsDialog() {
   		AlertDialog.Builder bldr = new AlertDialog.Builder(this);
   		View dialogView = LayoutInflater.from(this).inflate(R.layout.settings, null); 
   		SharedPreferences prefs = this.getSharedPreferences(LibConstants.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
   		
   		final Spinner gridRowsSpinner = (Spinner) dialogView.findViewById(R.id.gridRows);
    	// Same key and default as readSettings, so the spinner shows the value in effect.
    	int gridRowsIdx = prefs.getInt(GRID_ROWS_IDX_KEY, DEFAULT_ROWS_IDX);
    	gridRowsSpinner.setSelection(gridRowsIdx);
    	if (rowsHelpListener == null)
    		rowsHelpListener = new HelpListener(R.string.rows_help); 
    	TextView rows = (TextView)dialogView.findViewById(R.id.rows);
		rows.setOnClickListener(rowsHelpListener);
		ImageView rows_help = (ImageView)dialogView.findViewById(R.id.rows_help);
		rows_help.setOnClickListener(rowsHelpListener);
   		
   		final Spinner gridColsSpinner = (Spinner) dialogView.findViewById(R.id.gridCols);
    	int gridColsIdx = prefs.getInt(GRID_COLS_IDX_KEY, DEFAULT_COLS_IDX);
    	gridColsSpinner.setSelection(gridColsIdx);
    	if (colsHelpListener == null)
    		colsHelpListener = new HelpListener(R.string.cols_help); 
    	TextView cols = (TextView)dialogView.findViewById(R.id.cols);
    	cols.setOnClickListener(colsHelpListener);
		ImageView cols_help = (ImageView)dialogView.findViewById(R.id.cols_help);
		cols_help.setOnClickListener(colsHelpListener);
   		
   		final Spinner diffLevelSpinner = (Spinner) dialogView.findViewById(R.id.diffLevelSpinner);
    	int diffLevelIdx = prefs.getInt(DIFF_LEVEL_IDX_KEY, 2);
    	diffLevelSpinner.setSelection(diffLevelIdx);
    	if (difflevelHelpListener == null)
    		difflevelHelpListener = new HelpListener(R.string.difflevel_help);
    	TextView difflevel = (TextView)dialogView.findViewById(R.id.difflevel);
		difflevel.setOnClickListener(difflevelHelpListener);
		ImageView difflevel_help = (ImageView)dialogView.findViewById(R.id.difflevel_help);
		difflevel_help.setOnClickListener(difflevelHelpListener);

   		final Spinner overlapModeSpinner = (Spinner) dialogView.findViewById(R.id.overmapModeSpinner);
    	int overlapModeIdx = prefs.getInt(OVLP_MODE_IDX_KEY, 0);
    	overlapModeSpinner.setSelection(overlapModeIdx);
    	if (ovlpmodeHelpListener == null)
    		ovlpmodeHelpListener = new HelpListener(R.string.ovlpmode_help);
    	TextView ovlpmode = (TextView)dialogView.findViewById(R.id.ovlpmode);
		ovlpmode.setOnClickListener(ovlpmodeHelpListener);
		ImageView ovlpmode_help = (ImageView)dialogView.findViewById(R.id.ovlpmode_help);
		ovlpmode_help.setOnClickListener(ovlpmodeHelpListener);
   		
   		final Spinner fillerModeSpinner = (Spinner) dialogView.findViewById(R.id.fillersAllowed);
    	int fillerModeIdx = prefs.getInt(FILLER_MODE_IDX_KEY, DEFAULT_FILLER_MODE_IDX);
    	fillerModeSpinner.setSelection(fillerModeIdx);
    	if (fillermodeHelpListener == null)
    		fillermodeHelpListener = new HelpListener(R.string.fillermode_help);
    	TextView fillermode = (TextView)dialogView.findViewById(R.id.fillermode);
		fillermode.setOnClickListener(fillermodeHelpListener);
		ImageView fillermode_help = (ImageView)dialogView.findViewById(R.id.fillermode_help);
		fillermode_help.setOnClickListener(fillermodeHelpListener);
   		
   		final Spinner minWordlenSpinner = (Spinner) dialogView.findViewById(R.id.min_wordlen);
    	int minWordLenIdx = prefs.getInt(MIN_WORDLEN_IDX_KEY, DEFAULT_MIN_WORDLEN_IDX);
    	minWordlenSpinner.setSelection(minWordLenIdx);
    	if (wordlenHelpListener == null)
    		wordlenHelpListener = new HelpListener(R.string.wordlen_help);
    	TextView minwordlen = (TextView)dialogView.findViewById(R.id.wordlen);
		minwordlen.setOnClickListener(wordlenHelpListener);
		ImageView minwordlen_help = (ImageView)dialogView.findViewById(R.id.wordlen_help);
		minwordlen_help.setOnClickListener(wordlenHelpListener);
   		
   		final Spinner timerTimeSpinner = (Spinner) dialogView.findViewById(R.id.timer_time);
    	int timerTimeIdx = prefs.getInt(TIMER_TIME_IDX_KEY, 0);
    	timerTimeSpinner.setSelection(timerTimeIdx);
    	if (timerHelpListener == null)
    		timerHelpListener = new HelpListener(R.string.timer_help);
    	TextView timer = (TextView)dialogView.findViewById(R.id.timer);
		timer.setOnClickListener(timerHelpListener);
		ImageView timer_help = (ImageView)dialogView.findViewById(R.id.timer_help);
		timer_help.setOnClickListener(timerHelpListener);
		
		// Stored as 1 for on and 0 for off, defaulting to on. The toggle saves at once on each
		// click, whether or not Save or Cancel is pressed later.
		int notifications = prefs.getInt("notifications", 1);
		final ToggleButton notificationToggle = (ToggleButton) dialogView.findViewById(R.id.notificationToggle);
		notificationToggle.setChecked((notifications == 1));
		notificationToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = local.getSharedPreferences(LibConstants.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
				int notifications = notificationToggle.isChecked()?1:0;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("notifications", notifications);
				editor.commit();
				Utils.showToastMessage(local, new StringBuilder("Rewards Reminders have been turned ").append(notificationToggle.isChecked()? "ON": "OFF").toString());			
			}
			
		});
		
		// Save stores every spinner position and then calls setupNewGame, which rereads them; the
		// current board and progress are dropped.
		bldr.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				SharedPreferences prefs = local.getSharedPreferences(LibConstants.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit(); 
				int gridRowsIdx = gridRowsSpinner.getSelectedItemPosition();
				editor.putInt(GRID_ROWS_IDX_KEY, gridRowsIdx);
				int gridColsIdx = gridColsSpinner.getSelectedItemPosition();
				editor.putInt(GRID_COLS_IDX_KEY, gridColsIdx);
				int diffLevelIdx = diffLevelSpinner.getSelectedItemPosition();
		    	editor.putInt(DIFF_LEVEL_IDX_KEY, diffLevelIdx);
		    	int overlapModeIdx = overlapModeSpinner.getSelectedItemPosition();
		    	editor.putInt(OVLP_MODE_IDX_KEY, overlapModeIdx);
		    	int fillerModeIdx = fillerModeSpinner.getSelectedItemPosition();
		    	editor.putInt(FILLER_MODE_IDX_KEY, fillerModeIdx);
		    	int minWordLenIdx = minWordlenSpinner.getSelectedItemPosition();
		    	editor.putInt(MIN_WORDLEN_IDX_KEY, minWordLenIdx);
		    	int timerTimeIdx = timerTimeSpinner.getSelectedItemPosition();
		    	editor.putInt(TIMER_TIME_IDX_KEY, timerTimeIdx);
		    	editor.commit();
		    	setupNewGame();
			}
		}); 
		
		// Cancel leaves the stored positions and the current game unchanged.
		bldr.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) { 
			}
		}); 
		
		bldr.setView(dialogView); 
		bldr.setTitle("Settings");
		bldr.create().show();
    }
    
    /**
     * Countdown that ticks once a second, with the interval set by setupNewGame, and writes the
     * remaining time into timerBox. On finish it marks the parent game TIMER_UP and ends it.
     */
    class MyTimer extends CountDownTimerWithPause
    {
    	long timerTime;
    	long timeRemaining;
    	public MyTimer(long millisInFuture, long countDownInterval)
    	{
    		super(millisInFuture, countDownInterval);
    		timerTime = millisInFuture;
    		timeRemaining = millisInFuture;
    		// Shows the full time at once, so the box does not keep the previous game's time until
    		// the first tick.
    		timerBox.setText(getTimeString(timeRemaining));
    	}
    		
    	LibMainAppActivity parent = null;
    	public void setParent(LibMainAppActivity p)
    	{
    		parent = p;
    	}
    	
    	@Override
		public void onFinish() {
    		// Remaining time is set to 0 here, so the summary reports the whole duration as
    		// elapsed.
    		timeRemaining = 0;
    		timerBox.setText("Time's Up !");
    		if (parent != null)
    		{
    			parent.gameStatus = GameStatus.TIMER_UP;
    			parent.onGameUp();
    		}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			timeRemaining = millisUntilFinished;
    		timerBox.setText(getTimeString(timeRemaining));
		}
		
    	/**
    	 * Total minus remaining: 180000 - 100000 = 80000 ms, shown as "1m 20s".
    	 */
    	public String getElapsedString()
    	{
    		return getTimeString(timerTime - timeRemaining);
    	}
    	
    	public String getRemainingString()
    	{
    		return getTimeString(timeRemaining);
    	}

    	/**
    	 * Truncates to whole seconds: 125999 ms gives 2 minutes and 5 seconds, "2m 5s".
    	 */
    	private String getTimeString(long t)
    	{
    		long mins = (t/1000)/60;
    		long secs = (t/1000)%60;
    		return new String(new StringBuilder(String.valueOf(mins))
    								.append("m ")
    								.append(secs)
    								.append("s")
    								.toString());
    	}
    }
    
    /**
     * Button size in dp used only for automatic grid sizing; setupNewGame converts it to pixels.
     */
    int buttonWidth = 40;
    int buttonHeight = 50;
    
    /**
     * Ends the game for either outcome: stops the timer, builds a score line, and lists every
     * placed word with found words marked.
     */
    public void onGameUp()
    {
    	if (timer != null)
    		timer.cancel();
    	String title = "";
    	switch (gameStatus)
    	{
    	case FINISHED:
    		title = "Congratulations !";
    		break;
    	case TIMER_UP:
    		title = "Time's up !";
    		break;
		default: break;
    	}
    	
    	StringBuilder sb = new StringBuilder(256);
    	// Produces text such as "You Got 3 / 12 in 1m 20s with 1m 40s left !"; after a timeout the
    	// remaining time reads "0m 0s".
    	sb.append("You Got " + wordsDiscovered.size() + " / " + wordsUsed.size());
    	if (timer != null)
    		sb.append(" in " + timer.getElapsedString() + " with " + timer.getRemainingString() + " left !");
    	sb.append("\n");
    	
    	showAllDialog(title, sb.toString());
    	refreshIntersitialAd();
    }
    
    private void showHelp() {
		// Shows the help layout as the dialog's content.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.help, null);
		TextView view = (TextView)findViewById(R.id.helpMsg);
		b.setView(v);
		b.setTitle("How to Play");
		b.create().show(); 
    }

	/**
	 * Lists all placed words after the given message, found words in green and the rest in red,
	 * for example <font color="green">TREE</font>, <font color="red">LAMP</font>.
	 */
	private void showAllDialog(String title, String msg)
	{
		StringBuilder sb = new StringBuilder(1024);
		for (String w : this.wordsUsed)
		{
			String color;
	    	if (wordsDiscovered.contains(w))
	    		color = "green";
	    	else
	    		color = "red";
	    	sb.append("<font color=\"" + color + "\">" + w + "</font>, ");
		}
		// Remove the trailing ", "
		if (sb.length() >= 2)
		{
			// With no placed words the builder is empty, and the length check skips the deletion.
			sb.deleteCharAt(sb.length()-1);
			sb.deleteCharAt(sb.length()-1);
		}
		
    	SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
    	// The message stays plain text; only the word list is read as HTML.
    	ssb.append(Html.fromHtml(sb.toString()));
    	Utils.showDialogBoxMsg(this, title, ssb);
	}

	@Override
	protected void setupAdLayouts() {
		// Hands the base class the two containers it fills with ads.
		adLayout = (LinearLayout)findViewById(R.id.adviewLayout);
		adLayout2 = (LinearLayout)findViewById(R.id.adviewLayout2);
	}

	@Override
	public void onPausePre() {
		// Stops the countdown while the activity is paused so time is not lost off screen.
		if (timer != null)
			timer.pause();
	}

	@Override
	public void onPausePost() {
		if (LibConstants.SESSIONM_ENABLED)
			SessionM.getInstance().onActivityPause(this);
	}

	@Override
	protected void onResumePost() {
		// Resumes only an ongoing game, so a finished or timed-out game keeps its timer stopped.
		if (timer != null && gameStatus == GameStatus.ONGOING)
			timer.resume();
	}

	@Override
	public void onStopPre() {
		// The timer is cancelled outright on stop.
		if (timer != null)
			timer.cancel();
	}

    /**
     * Key type for charpos and placement constraints. Two keys are equal when letter and offset
     * match and both belong to the same activity, so a freshly built key finds the stored set.
     */
    public class CharPos
    {
    	char c;
    	int p;
    	
    	public CharPos(char ch, int po)
    	{
    		c = ch;
    		p = po;
    	}
    	
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The outer activity, letter and offset all feed the hash, matching the fields
			// compared in equals.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + c;
			result = prime * result + p;
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			boolean result = true;
			if (this == obj)
				result = true;
			else if (obj == null)
				result = false;
			else if (getClass() != obj.getClass())
				result = false;
			else
			{
				CharPos other = (CharPos) obj;
				if (!getOuterType().equals(other.getOuterType()))
					result = false;
				else if (c != other.c)
					result = false;
				else if (p != other.p)
					result = false;
			}

			return result;
		}

		private LibMainAppActivity getOuterType() {
			return LibMainAppActivity.this;
		}
    }

    /**
     * ONGOING accepts input; FINISHED and TIMER_UP block it until Next starts a new game.
     */
    enum GameStatus {
    	ONGOING, FINISHED, TIMER_UP
    };

    /**
     * A grid cell by row and column, used for the selection in posClicked.
     */
    class Pos
    {
    	public int row;
    	public int col;
    	
    	Pos(int r, int c)
    	{
    		row = r; 
    		col = c;
    	}
    	
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + col;
			result = prime * result + row;
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			boolean result = true;
			if (this == obj)
				result = true;
			else if (obj == null)
				result = false;
			else if (getClass() != obj.getClass())
				result = false;
			else
			{
				Pos other = (Pos) obj;
				if (!getOuterType().equals(other.getOuterType()))
					result = false;
				else if (col != other.col)
					result = false;
				else if (row != other.row)
					result = false;
			}

			return result;
		}

		private LibMainAppActivity getOuterType() {
			return LibMainAppActivity.this;
		}
    }
    
    /**
     * Start cell and direction index of a placed word; the key of wordpos.
     */
    class WordPos
    {
    	public int row;
    	public int col;
    	public int dir;
    	
    	WordPos(int r, int c, int d)
    	{
    		row = r; 
    		col = c; 
    		dir = d;
    	}
    	
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + col;
			result = prime * result + dir;
			result = prime * result + row;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = true;
			if (this == obj)
				result = true;
			else if (obj == null)
				result = false;
			else if (getClass() != obj.getClass())
				result = false;
			else
			{
				WordPos other = (WordPos) obj;
				if (!getOuterType().equals(other.getOuterType()))
					result = false;
				else if (col != other.col)
					result = false;
				else if (dir != other.dir)
					result = false;
				else if (row != other.row)
					result = false;
			}

			return result;
		}

		private LibMainAppActivity getOuterType() {
			return LibMainAppActivity.this;
		}
    }
    
    /**
     * Forwards clicks to onClickHandler on the activity it was built with.
     */
    public class OnClickListener implements View.OnClickListener
    {
    	private LibMainAppActivity ctxt;
    	
    	OnClickListener(LibMainAppActivity context)
    	{
    		ctxt = context;
    	}

		@Override
		public void onClick(View v) {
			ctxt.onClickHandler(v);
		}
    	
    }
    
    /**
     * Returning true from onInterceptTouchEvent makes the table take the gesture instead of the
     * child buttons, so the table's touch listener does the hit testing for letters.
     */
    class MyTableLayout extends TableLayout
    {

		public MyTableLayout(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			onTouchEvent(ev);
			return true;
		}
    	
    }
    
    /**
     * Maps touch points on the table to grid buttons and passes each newly entered button to
     * onClickHandler. A drag across the grid therefore selects letters under the same validMove
     * rules as single taps.
     */
    public class MyOnTouchListener implements View.OnTouchListener
    {
    	View prevView = null;		// Is an optimization/ HACK so that when the user drags along the button for a likelihood of capturing the same button
    								// we ignore the touches on that button until the button registers a touch on a different button. 
    	
    	MyOnTouchListener()
    	{
    	}
    	
		/**
		 * Called after Undo, Submit, Reset and rejected moves, so the same button can be selected
		 * again by the next touch.
		 */
		public void forgetLastView()
		{
			prevView = null;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// After the game ends, each touch event only shows a toast and selects nothing.
			if (local.gameStatus != GameStatus.ONGOING)
	    	{
	    		Utils.showToastMessage(local.mCenterToast, "Game's up. Please Press the next button to continue");
	    	}
			else
			{
				final int action = event.getAction();
				ViewGroup group = (ViewGroup)v;
				// Down, move and up are all tested, so dragging across buttons reaches each one in
				// turn.
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
				{
					for (int r = 0; r < numRows; r++)
					{
						for (int c = 0; c < numCols; c++)
						{
			            	ColorButton b = boardButtons[r][c];
			            	// Touch coordinates are relative to the table, while button bounds are
			            	// relative to their row, so the row's left and top are added.
			            	int ex = (int) event.getX();
							int ey = (int) event.getY();
							ViewGroup tr = (ViewGroup)b.getParent();
				        	Rect parRect = new Rect(tr.getLeft(), tr.getTop(), tr.getRight(), tr.getBottom());
				        	Rect rect = new Rect(b.getLeft(), b.getTop(), b.getRight(), b.getBottom());
				        	// Each hit area is shrunk by 8 px on every side, so a 120 px button
				        	// gives a 104 px target. A diagonal drag past a corner then misses the
				        	// neighbouring cells.
				        	int margin = 8;
				        	Rect outRect = new Rect(tr.getLeft() + b.getLeft() + margin, tr.getTop() + b.getTop() + margin, tr.getLeft() + b.getRight() - margin, tr.getTop() + b.getBottom() - margin);
				        	if (outRect.contains(ex, ey))
				        	{
				        		// Repeated events while the finger stays on the same button are
				        		// consumed without selecting it again.
				        		if (prevView != null && prevView.getId() == b.getId())
				        			return true;
					            // prevView is set after the handler runs, so it overrides any
					            // forgetLastView made inside the handler for this touch.
					            onClickHandler(b);
					            prevView = b;
				        		return true;
				        	}
						}
					}
				}
			}
            // Every event is consumed, including those that hit no button.
            return true;

		}
    }
}
