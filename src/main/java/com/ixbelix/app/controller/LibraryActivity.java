/*
 * Lists saved games from the "MyPrefsFile" preferences that GameActivity writes, as board
 * thumbnails in three tables: solved without help, solved with help, and unsolved. Each saved
 * value is parsed back into a State, wrapped in a non-interactive BoardView and laid out four per
 * row. Tapping a thumbnail starts GameActivity with the entry's key as the "game" extra, which
 * resumes that game; the menu can also start a new game.
 */
package com.ixbelix.app.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixbelix.app.R;
import com.ixbelix.app.view.BoardView;
import com.ixbelix.core.engine.Persistence;
import com.ixbelix.core.model.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LibraryActivity extends Activity {

    /**
     * Must match GameActivity.PREFS_NAME, since both work on the same saved games.
     */
    public static final String PREFS_NAME = "MyPrefsFile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_library);

        // Collect all saved boards
        HashMap<String, State> gameStates = loadGames();

        ArrayList<BoardView> solvedBoardsAutomatically = new ArrayList<>();
        ArrayList<BoardView> solvedBoardsSemiAutomatically = new ArrayList<>();
        ArrayList<BoardView> unsolvedBoards = new ArrayList<>();

        // Sort boards by is semi or fully automatically solved
        for (Map.Entry<String, State> entry : gameStates.entrySet()) {
            State current = entry.getValue();
            // Solved games are split on helpUsed; unsolved games all go to one list whatever their
            // help flag.
            if (current.getSolved()) {
                if (current.getHelpUsed()) {
                    solvedBoardsSemiAutomatically.add(getBoardView(current, entry.getKey()));
                } else {
                    solvedBoardsAutomatically.add(getBoardView(current, entry.getKey()));
                }
            } else {
                unsolvedBoards.add(getBoardView(current, entry.getKey()));
            }
        }

        // HashMap iteration order is unspecified, so reversing only flips that order; it does not
        // sort by save time.
        Collections.reverse(solvedBoardsAutomatically);
        Collections.reverse(unsolvedBoards);
        Collections.reverse(solvedBoardsSemiAutomatically);

        // Add boards to their tables
        addToTable((TableLayout) findViewById(R.id.solved_boards), solvedBoardsAutomatically);
        addToTable((TableLayout) findViewById(R.id.unsolved_boards), unsolvedBoards);
        addToTable((TableLayout) findViewById(R.id.helped_boards), solvedBoardsSemiAutomatically);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts a game without the "game" extra, so GameActivity opens in setup mode; super still
        // receives the item.
        if (item.getItemId() == R.id.new_game) {
            Intent intent = new Intent(this, GameActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills rows of four: counter numbers boards from 1, and a row is added after every fourth.
     * With 9 boards rows close after 4 and 8 and the last holds 1. The final row is always added,
     * so 4 boards give a full row plus an empty one, and no boards give one empty row.
     */
    private void addToTable(TableLayout tableLayout, ArrayList<BoardView> boardViews) {

        int counter = 1;
        TableRow tableRow = new TableRow(getApplicationContext());
        for (BoardView current : boardViews) {
            tableRow.addView(current);
            if (counter % 4 == 0) {
                tableLayout.addView(tableRow);
                tableRow = new TableRow(getApplicationContext());
            }
            counter++;
        }
        tableLayout.addView(tableRow);

    }

    private BoardView getBoardView(State state, final String key) {

        // Thumbnails are 150 pixels wide and fill the row height, with small right and bottom
        // gaps.
        TableRow.LayoutParams params = new TableRow.LayoutParams(150, ViewGroup.LayoutParams.MATCH_PARENT);
        params.rightMargin = 5;
        params.bottomMargin = 5;

        BoardView boardView = new BoardView(this);
        boardView.setModel(state.getBoard());
        boardView.setBackgroundColor(getResources().getColor(R.color.board_background));
        boardView.setLayoutParams(params);
        // Touch input is off so the thumbnail cannot be played; only clicks are handled.
        boardView.setOnTouchListener(null);
        final LibraryActivity libraryActivity = this;
        boardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(libraryActivity, GameActivity.class);
                // The key is the preference key, the state hash under which GameActivity saved the
                // game.
                intent.putExtra("game", key);
                startActivity(intent);
            }
        });
        boardView.invalidate();
        return boardView;
    }

    /**
     * Reads every entry of the preferences file as a String and parses it, skipping entries whose
     * parse returns null; a non-String value would fail the cast.
     */
    private HashMap<String, State> loadGames() {
        HashMap<String, State> ret = new HashMap<>();

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Map<String, ?> allEntries = settings.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            State current = Persistence.fromGson((String) entry.getValue());
            if (current != null) {
                ret.put(entry.getKey(), current);
            }
        }

        return ret;
    }

}
