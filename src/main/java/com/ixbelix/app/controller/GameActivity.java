/*
 * Runs one game screen in two modes. In setup mode the settings fragment picks size and
 * difficulty, and tapping the board shuffles in a new one. Play mode is entered through
 * onPlayClicked or by launching with a "game" extra; a status fragment replaces the settings and
 * the board takes touches. startView is set on entering play mode and cleared by addToLibrary,
 * which saves the game to the "MyPrefsFile" preferences that LibraryActivity reads. For big boards
 * and resumed games a solver runs on one background thread, and its Future is stored on the Board
 * for the status fragment to await.
 */
package com.ixbelix.app.controller;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import com.ixbelix.app.R;
import com.ixbelix.app.view.BoardView;
import com.ixbelix.core.engine.BoardSize;
import com.ixbelix.core.engine.ClassicGameFactory;
import com.ixbelix.core.engine.GameFactory;
import com.ixbelix.core.engine.Persistence;
import com.ixbelix.core.model.Board;
import com.ixbelix.core.model.State;
import com.ixbelix.core.solver.DfsSolver;
import com.ixbelix.core.solver.SimpleBoard;
import com.ixbelix.core.solver.Tuple;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity implements GameSettingsFragment.OnGameSettingsChangedListener {

    /**
     * Same preferences file name as LibraryActivity uses; both read and write the saved games,
     * keyed by state hash, so the names must match.
     */
    public static final String PREFS_NAME = "MyPrefsFile";

    /**
     * Current setup choices, together with currentDifficulty below; each settings callback changes
     * one and then rebuilds the board.
     */
    private BoardSize currentSize = BoardSize.Small;
    private GameFactory.Difficulty currentDifficulty = GameFactory.Difficulty.Easy;

    /**
     * Static, so shared by every instance; getLowestTokenCountAsync shuts down the previous pool
     * before making a new one, so only the latest solver run is kept.
     */
    private static ExecutorService threadpool;

    /**
     * Non-null only in play mode; it gates saving in onBackPressed and the home button, and
     * addToLibrary clears it so a game is saved once.
     */
    private BoardView startView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        // Add dynamic controls
        GameSettingsFragment settingsFragment = new GameSettingsFragment();
        // The settings fragment is always added first; in the resume branch a second transaction
        // replaces it right away.
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.game_controls, settingsFragment);
        fragmentTransaction.commit();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The key is the state hash written by addToLibrary and passed in by LibraryActivity.
            String key = bundle.getString("game");
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            State model = Persistence.fromGson(settings.getString(key, null));
            // Switch to game status bar
            GameStatusFragment statusFragment = new GameStatusFragment();
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.game_controls, statusFragment);
            // Check for settings
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean expert = preferences.getBoolean("setting_game_expert_mode", false);
            // Expert mode removes the freshly added status fragment in the same transaction,
            // leaving the controls area empty.
            if (expert) {
                fragmentTransaction.remove(statusFragment);
            }
            // Set up view
            final BoardView boardView = (BoardView) findViewById(R.id.game_board_view);
            Board board = model.getBoard();
            // The solver starts before the view gets the board, so the status fragment's task can
            // wait on the stored Future. The view then plays on in the saved State, with its help
            // and solved flags.
            board.setOptimumCount(getLowestTokenCountAsync(board));
            boardView.setModel(board);
            boardView.setGameState(model);
            // Same play-mode setup as onPlayClicked: touch enabled, history created, startView
            // set.
            boardView.setOnTouchListener(boardView);
            startView = boardView;
            boardView.createHistory();
            fragmentTransaction.commit();
        } else {
            initializeBoardView();
        }
    }

    /**
     * Rebuilds the board in setup mode from currentSize and currentDifficulty; touch input is off
     * and a click shuffles in a new board.
     */
    private void initializeBoardView() {
        final BoardView boardView = (BoardView) findViewById(R.id.game_board_view);
        Board board;
        if (currentSize.equals(BoardSize.Big)) {
            // Big boards come from the bundled asset list rather than the factory, and only they
            // get a solver run here.
            board = getBigBoard();
            board.setOptimumCount(getLowestTokenCountAsync(board));
        } else {
            board = ClassicGameFactory.createSolvableBoard(currentSize, currentDifficulty);
        }
        boardView.setModel(board);
        boardView.setOnTouchListener(null);
        boardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Board board = boardView.getModel();
                // Height alone tells big boards from the rest, choosing between the factory's
                // solvable generator and its random one, as in the split above.
                if (board.getHeight() != BoardSize.Big.getHeight()) {
                    board = ClassicGameFactory.createSolvableBoard(board);
                } else {
                    board = ClassicGameFactory.factorRandomBoard(board);
                }
                shuffleNewBoard(boardView, board);
            }
        });
        boardView.removeHelp();
        boardView.invalidate();
    }

    /**
     * Animates from the current model to endBoard using their diff; touch stays off so no moves
     * are possible until Play.
     */
    private void shuffleNewBoard(BoardView boardView, Board endBoard) {
        boardView.animateShuffle(endBoard.getBoardDiff(boardView.getModel()), endBoard);
        boardView.setOnTouchListener(null);
    }

    @Override
    public void onSizeChanged(BoardSize newSize) {
        currentSize = newSize;
        initializeBoardView();
    }

    @Override
    public void onDifficultyChanged(GameFactory.Difficulty difficulty) {
        currentDifficulty = difficulty;
        initializeBoardView();
    }

    /**
     * Switches to play mode on the board already shown; no new board is made, so size and
     * difficulty must be applied before this call. addToBackStack lets back bring the settings
     * fragment back.
     */
    @Override
    public void onPlayClicked() {
        // Switch to game status bar
        GameStatusFragment statusFragment = new GameStatusFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.game_controls, statusFragment);
        fragmentTransaction.addToBackStack(null);
        // Check for settings
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean expert = preferences.getBoolean("setting_game_expert_mode", false);
        if (expert) {
            fragmentTransaction.remove(statusFragment);
        }
        // Set up view
        final BoardView boardView = (BoardView) findViewById(R.id.game_board_view);
        boardView.setOnTouchListener(boardView);
        boardView.setOnClickListener(null);
        boardView.createHistory();
        startView = boardView;
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // When a game is in play it is saved and a fresh setup board is built before the default
        // back handling runs.
        if (startView != null) {
            addToLibrary();
            initializeBoardView();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home only saves; unlike back it does not rebuild the board, and leaves the rest
                // to super.
                if (startView != null) {
                    addToLibrary();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the played game to the library and leaves play mode.
     */
    private void addToLibrary() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // helpUsed is read before restartGame and written back after it, so the saved state keeps
        // whether help was used.
        Boolean helpUsed = startView.getGameState().getHelpUsed();
        startView.restartGame(null);
        State gameState = startView.getGameState();
        gameState.setHelpUsed(helpUsed);

        String json = Persistence.toGsonString(gameState);
        // The hash is the preference key, so saving the same game again overwrites its earlier
        // entry instead of adding one.
        String hash = gameState.toHashCode();

        Map<String, ?> allEntries = settings.getAll();
        // Once the file holds more than 11 entries, one entry is removed before a new game is
        // put: the first key the map's iterator yields. With 12 stored, a new game leaves 12.
        if (allEntries.size() > 11 && !settings.contains(hash)) {
            Iterator<String> it = allEntries.keySet().iterator();
            String current = it.hasNext() ? it.next() : "";
            editor.remove(current);
        }
        if (settings.contains(hash)) {
            editor.remove(hash);
        }
        editor.putString(hash, json);

        editor.apply();
        startView = null;
    }

    /**
     * Cancels any earlier solver via shutdownNow, then submits DfsSolver.getLowestStoneCount on a
     * fresh one-thread pool and returns its Future without waiting.
     */
    private static Future<Tuple> getLowestTokenCountAsync(final Board board) {

        if (threadpool != null) {
            threadpool.shutdownNow();
        }
        threadpool = Executors.newFixedThreadPool(1);

        return threadpool.submit(
                new Callable<Tuple>() {
                    @Override
                    public Tuple call() throws Exception {
                        return DfsSolver.getLowestStoneCount(
                                SimpleBoard.of(board));
                    }
                });
    }

    /**
     * Picks a random board from the "bigBoards" array in the asset file. It returns null if the
     * JSON cannot be parsed, and an empty array makes nextInt throw IllegalArgumentException.
     */
    private Board getBigBoard() {
        String jsonString = loadJSONFromAsset();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("bigBoards");
            ArrayList<String> bigBoards = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    bigBoards.add(jsonArray.get(i).toString());
                }
            }
            Random random = new Random();
            int index = random.nextInt(bigBoards.size());
            return Persistence.fromGson(bigBoards.get(index)).getBoard();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole asset into a String as UTF-8; returns null on IOException.
     */
    private String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("bigLevels.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
