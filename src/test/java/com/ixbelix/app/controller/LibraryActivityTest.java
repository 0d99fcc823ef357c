/*
 * Checks the saved-game library through GameActivity and LibraryActivity, using the
 * GameActivityTest helpers. Back in play writes the game into the GameActivity.PREFS_NAME
 * preferences, which the library field reads. The entries are capped at twelve, a resumed game
 * replaces its own entry, and only the helped game of two keeps the help flag. LibraryActivity
 * sorts stored states into solved, helped and unsolved tables, and its thumbnails resume a game by
 * key.
 */
package com.ixbelix.app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixbelix.app.R;
import com.ixbelix.app.view.BoardView;
import com.ixbelix.core.engine.BoardSize;
import com.ixbelix.core.engine.ClassicGameFactory;
import com.ixbelix.core.engine.GameFactory;
import com.ixbelix.core.engine.Persistence;
import com.ixbelix.core.model.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /**
     * The preferences file GameActivity stores its games in, one JSON state per key.
     */
    private final SharedPreferences library =
            RuntimeEnvironment.getApplication().getSharedPreferences(GameActivity.PREFS_NAME, 0);

    @Test
    public void backInPlaySavesAtMostTwelveGames() {
        GameActivityTest.playing().onBackPressed();
        assertEquals(1, library.getAll().size());
        String json = (String) library.getAll().values().iterator().next();
        // The saved game is the dealt board of 16 tokens, since no move was made before back.
        assertEquals(16, Persistence.fromGson(json).getBoard().getTokenCount());

        for (int i = 0; i < 11; i++) {
            // Eleven extra entries under other keys bring the total to twelve. A further game
            // saved by back must then leave it at twelve.
            library.edit().putString("game" + i, json).commit();
        }
        GameActivityTest.playing().onBackPressed();
        assertEquals(12, library.getAll().size());

        // A resumed game saved again takes its own entry's place, and no other game is lost.
        Set<String> keys = new HashSet<>(library.getAll().keySet());
        // Entries written by the activity are the ones whose key starts with "State:"; the eleven
        // test entries do not.
        String saved = keys.stream().filter(key -> key.startsWith("State:")).findFirst().get();
        GameActivityTest.resume(Persistence.fromGson(library.getString(saved, null))).onBackPressed();
        // The same key set afterwards shows that the resumed game overwrote its own entry and
        // removed no other.
        assertEquals(keys, library.getAll().keySet());
    }

    @Test
    public void aGameAfterAHelpedOneIsSavedWithoutHelp() {
        GameActivity activity = GameActivityTest.playing();
        // The star marks help on the first game before it is saved by back.
        activity.findViewById(R.id.star).performClick();
        activity.onBackPressed();
        // A device pops the play screen off the back stack here; Robolectric only finishes.
        activity.getFragmentManager().popBackStackImmediate();
        // A second game is played on the same activity and saved again by back, so the library
        // holds two games.
        activity.findViewById(R.id.game_play_button).performClick();
        GameActivityTest.idle(0);
        activity.onBackPressed();

        assertEquals(2, library.getAll().size());
        int helped = 0;
        for (Object json : library.getAll().values()) {
            helped += Persistence.fromGson((String) json).getHelpUsed() ? 1 : 0;
        }
        // Exactly one stored game has the help flag, so the help of the first game does not leak
        // into the second.
        assertEquals(1, helped);
    }

    @Test
    public void libraryListsAndResumesSavedGames() {
        save("solved", true, false);
        save("helped", true, true);
        save("unsolved", false, false);
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();

        BoardView solved = firstThumbnail(library, R.id.solved_boards);
        // The solved table's first row holds a single thumbnail, so neither of the other two
        // states was filed as solved.
        assertEquals(1, ((TableRow) ((TableLayout) library.findViewById(R.id.solved_boards)).getChildAt(0)).getChildCount());
        assertNotNull(firstThumbnail(library, R.id.helped_boards));
        assertNotNull(firstThumbnail(library, R.id.unsolved_boards));
        // Thumbnails must be laid out with a non-zero size to draw a board.
        assertTrue(solved.getWidth() > 0 && solved.getHeight() > 0);

        solved.performClick();
        Intent intent = shadowOf(library).getNextStartedActivity();
        // The click starts GameActivity with the library key as its "game" extra.
        assertEquals("solved", intent.getStringExtra("game"));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        GameActivityTest.idle(0);
        TextView tokenCount = game.findViewById(R.id.token_count);
        assertEquals("16", tokenCount.getText().toString());
        BoardView board = game.findViewById(R.id.game_board_view);
        int[] capture = GameActivityTest.legalCapture(board.getModel());
        // The resumed game can be played at once, and its count drops from 16 to 15.
        GameActivityTest.drag(board, capture[0], capture[1]);
        assertEquals("15", tokenCount.getText().toString());

        library.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                shadowOf(library).getOptionsMenu().findItem(R.id.new_game));
        intent = shadowOf(library).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // A new game from the library starts GameActivity with no extras at all, so it opens on a
        // freshly dealt board.
        assertNull(intent.getExtras());
    }

    private void save(String key, boolean solved, boolean helpUsed) {
        // An Easy Small board from ClassicGameFactory, which the resume check above expects to
        // start with 16 tokens.
        State state = new State(ClassicGameFactory.createSolvableBoard(BoardSize.Small, GameFactory.Difficulty.Easy));
        state.setSolved(solved);
        state.setHelpUsed(helpUsed);
        library.edit().putString(key, Persistence.toGsonString(state)).commit();
    }

    private static BoardView firstThumbnail(LibraryActivity activity, int table) {
        // Expects the table's first child to be a TableRow whose first child is a BoardView; the
        // casts fail otherwise.
        TableRow row = (TableRow) ((TableLayout) activity.findViewById(table)).getChildAt(0);
        return (BoardView) row.getChildAt(0);
    }
}
