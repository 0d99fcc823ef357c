/*
 * Drives GameActivity under Robolectric through its real views: button clicks, touch events aimed
 * at field centres of BoardView, and options-menu items. The paused main looper is advanced by
 * idle, so posted work and animations finish before each assertion. playing() reaches play from a
 * fresh activity, and resume() from a game stored in the GameActivity.PREFS_NAME preferences. A
 * test must go through one of them before drag or touch, which read the shown model and the view's
 * laid-out size. waitFor covers results that arrive later, such as the optimum count and the tip.
 * LibraryActivityTest reuses these static helpers.
 */
package com.ixbelix.app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixbelix.app.R;
import com.ixbelix.app.view.BoardView;
import com.ixbelix.core.engine.BoardSize;
import com.ixbelix.core.engine.GameFactory;
import com.ixbelix.core.engine.Persistence;
import com.ixbelix.core.model.Board;
import com.ixbelix.core.model.Boards;
import com.ixbelix.core.model.Field;
import com.ixbelix.core.model.State;
import com.ixbelix.core.model.Token;
import com.ixbelix.core.solver.DfsSolver;
import com.ixbelix.core.solver.SimpleBoard;
import com.ixbelix.core.solver.Tuple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void setupRebuildsAndShufflesTheBoard() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        BoardView boardView = activity.findViewById(R.id.game_board_view);
        // Without extras the activity starts on a board four fields wide, before any size or
        // difficulty is chosen.
        assertEquals(4, boardView.getModel().getWidth());

        activity.findViewById(R.id.radio_size_medium).performClick();
        activity.findViewById(R.id.difficulty_hard).performClick();
        // The size and difficulty radio buttons rebuild the shown board at once, without a Play
        // click.
        assertEquals(5, boardView.getModel().getWidth());
        assertEquals(GameFactory.Difficulty.Hard, boardView.getModel().getDifficulty());

        Board before = boardView.getModel();
        // A click on the board view deals a new board of the same size, and idle(1100) runs what
        // it posts within that span.
        boardView.performClick();
        idle(1100);
        assertNotEquals(before, boardView.getModel());
        assertEquals(5, boardView.getModel().getWidth());
        // The comparison is field by field, so this holds only if the new deal moved at least one
        // token.
        assertNotEquals(tokensOf(before), tokensOf(boardView.getModel()));
        // The game state must hold the very Board instance the view shows, so moves on the view
        // reach the saved state.
        assertSame(boardView.getModel(), boardView.getGameState().getBoard());

        activity.findViewById(R.id.radio_size_big).performClick();
        // Big boards are expected to come from the bigLevels.json asset. Each line beginning with
        // {"board" is one saved state; its trailing comma is cut before parsing. The test passes
        // if any of them matches the shown tokens.
        String asset = new String(activity.getAssets().open("bigLevels.json").readAllBytes(), "UTF-8");
        boolean fromAsset = false;
        for (String json : asset.split("\n")) {
            if (json.trim().startsWith("{\"board\"")) {
                Board big = Persistence.fromGson(json.trim().replaceAll(",$", "")).getBoard();
                fromAsset |= tokensOf(big).equals(tokensOf(boardView.getModel()));
            }
        }
        assertEquals(6, boardView.getModel().getWidth());
        assertTrue(fromAsset);
    }

    @Test
    public void playCapturesRefusesAndShowsTheOptimum() throws Exception {
        GameActivity activity = playing();
        BoardView boardView = activity.findViewById(R.id.game_board_view);
        TextView tokenCount = activity.findViewById(R.id.token_count);
        TextView optimum = activity.findViewById(R.id.optimum_count);
        assertEquals("16", tokenCount.getText().toString());
        waitFor(() -> !"?".contentEquals(optimum.getText()));
        // A freshly dealt board is expected to be solvable down to a single token.
        assertEquals("1", optimum.getText().toString());

        Board board = boardView.getModel();
        List<Token> before = tokensOf(board);
        // On the four-wide board, field 1 (row 0, column 1) to field 6 (row 1, column 2) is a
        // diagonal step. It must be refused, leaving every field and the count of 16 unchanged.
        drag(boardView, 1, board.getWidth() + 2);
        assertEquals(before, tokensOf(board));
        assertEquals("16", tokenCount.getText().toString());

        // legalCapture returns the first allowed move whose from and to X agree, as field indices
        // that drag can aim at.
        int[] capture = legalCapture(board);
        drag(boardView, capture[0], capture[1]);
        assertEquals("15", tokenCount.getText().toString());
        assertEquals(15, board.getTokenCount());
        waitFor(() -> !"?".contentEquals(optimum.getText()));
        // After a capture the shown optimum is "?" until the new search ends, and then it equals
        // the board's own result.
        assertEquals(String.valueOf(board.getOptimumCount().get().getLowestTokenCount()), optimum.getText().toString());

        // Two quick captures while the search before them still runs.
        CompletableFuture<Tuple> running = new CompletableFuture<>();
        Tuple result = DfsSolver.getLowestStoneCount(SimpleBoard.of(board));
        board.setOptimumCount(running);
        capture = legalCapture(board);
        drag(boardView, capture[0], capture[1]);
        capture = legalCapture(board);
        drag(boardView, capture[0], capture[1]);
        running.complete(result);
        waitFor(() -> !"?".contentEquals(optimum.getText()));
        assertEquals(String.valueOf(board.getOptimumCount().get().getLowestTokenCount()), optimum.getText().toString());
    }

    /**
     * Undo takes back only the last of two captures. Restart returns to the dealt position and its
     * count of 16, whatever was undone before.
     */
    @Test
    public void undoAndRestartGiveBackEarlierBoards() throws Exception {
        GameActivity activity = playing();
        BoardView boardView = activity.findViewById(R.id.game_board_view);
        List<Token> start = tokensOf(boardView.getModel());

        int[] capture = legalCapture(boardView.getModel());
        drag(boardView, capture[0], capture[1]);
        List<Token> afterFirst = tokensOf(boardView.getModel());
        capture = legalCapture(boardView.getModel());
        drag(boardView, capture[0], capture[1]);

        activity.findViewById(R.id.undo_button).performClick();
        idle(1100);
        assertEquals(afterFirst, tokensOf(boardView.getModel()));

        activity.findViewById(R.id.restart_button).performClick();
        idle(1100);
        assertEquals(start, tokensOf(boardView.getModel()));
        assertEquals("16", ((TextView) activity.findViewById(R.id.token_count)).getText().toString());
    }

    @Test
    public void gameEndCongratulatesWithOrWithoutHelpOrSaysGameOver() throws Exception {
        // twoTokenBoard has a big red circle on field 0 and a small red ring on field 2. Dragging
        // 0 onto 2 leaves one token, and without star or saved help the message is the one without
        // help.
        GameActivity activity = resume(new State(twoTokenBoard()));
        drag(activity.findViewById(R.id.game_board_view), 0, 2);
        assertEquals(activity.getString(R.string.congratulations_content_without_help),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity = resume(new State(twoTokenBoard()));
        // Switching the star on before the final move counts as help, even if it is never switched
        // off.
        activity.findViewById(R.id.star).performClick();
        drag(activity.findViewById(R.id.game_board_view), 0, 2);
        assertEquals(activity.getString(R.string.congratulations_content_with_help),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A help flag already stored in the state carries over into the resumed game.
        State helped = new State(twoTokenBoard());
        helped.setHelpUsed(true);
        activity = resume(helped);
        drag(activity.findViewById(R.id.game_board_view), 0, 2);
        assertEquals(activity.getString(R.string.congratulations_content_with_help),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Solved to one token, restarted from the dialog, then ended with two tokens.
        Board board = twoTokenBoard();
        // A small green ring is added on field 1, so two drags are needed before the
        // congratulations dialog appears.
        board.getFields().get(1).setToken(new Token(Token.Color.Green, Token.Type.Ring, Token.Size.Small));
        activity = resume(new State(board));
        BoardView boardView = activity.findViewById(R.id.game_board_view);
        drag(boardView, 2, 1);
        drag(boardView, 0, 2);
        assertEquals(activity.getString(R.string.congratulations_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The dialog's negative button restarts the board. idle(0) runs the restart before the
        // next drag touches the board.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // This drag ends the game with two tokens, so the game-over dialog replaces the
        // congratulations.
        drag(boardView, 1, 2);
        assertEquals(2, boardView.getTokenCount().intValue());
        assertEquals(activity.getString(R.string.game_over_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(activity.getString(R.string.game_over_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void starAndHintShowArrowsAndTheMenuOpensTheTutorial() throws Exception {
        GameActivity activity = playing();
        BoardView boardView = activity.findViewById(R.id.game_board_view);
        assertEquals(0, arrowPixels(boardView));

        View star = activity.findViewById(R.id.star);
        star.performClick();
        // The star switches the solver arrows on and swaps its background to the filled star; a
        // second click reverses both.
        assertTrue(arrowPixels(boardView) > 0);
        assertEquals(R.drawable.star_filled, shadowOf(star.getBackground()).getCreatedFromResId());
        star.performClick();
        assertEquals(0, arrowPixels(boardView));
        assertEquals(R.drawable.star_empty, shadowOf(star.getBackground()).getCreatedFromResId());

        Menu menu = shadowOf(activity).getOptionsMenu();
        // The tip menu item draws an arrow only once the solver has answered, hence waitFor rather
        // than a direct check.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_tip));
        waitFor(() -> arrowPixels(boardView) > 0);

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_tutorial));
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void piccoloStartsPlayOnAMiniBoard() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity.findViewById(R.id.action_piccolo).performClick();
        idle(0);
        BoardView boardView = activity.findViewById(R.id.game_board_view);
        // Piccolo deals a three-wide board at Medium difficulty, and its count of 9 fills all
        // three rows of three.
        assertEquals(3, boardView.getModel().getWidth());
        assertEquals(GameFactory.Difficulty.Medium, boardView.getModel().getDifficulty());
        assertEquals("9", ((TextView) activity.findViewById(R.id.token_count)).getText().toString());
    }

    @Test
    public void expertModeRemovesTheStatusBar() {
        // The setting is written before the activity is built, so it is in place whenever the
        // activity reads it.
        setSetting("setting_game_expert_mode");
        GameActivity activity = playing();
        // In expert mode the token count view is absent from the layout altogether, not merely
        // hidden.
        assertNull(activity.findViewById(R.id.token_count));
    }

    @Test
    public void soundsPlayTheClickOnPickingUpAToken() {
        setSetting("setting_game_sounds");
        // Every data source gets media info of 30 ms, so the shadow players accept any sound. The
        // create listener collects the players in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GameActivity activity = playing();
        assertEquals(2, players.size());
        assertFalse(players.get(0).isPlaying());

        // A single ACTION_DOWN on field 0 picks a token up and starts the first player, with no
        // drag completed.
        touch(activity.findViewById(R.id.game_board_view), MotionEvent.ACTION_DOWN, 0);
        assertTrue(players.get(0).isPlaying());
    }

    private static void setSetting(String key) {
        // commit writes at once, so the value is readable before the next activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(key, true).commit();
    }

    /**
     * Counts the pixels in the colours of the four arrow types, drawn by the board's own onDraw.
     */
    static int arrowPixels(BoardView view) {
        // The bitmap takes the view's laid-out size, so the view must already be measured;
        // createBitmap refuses a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // These four values are the ArrowDrawable.Type colours. Anti-aliased edge pixels
                // are blends and are not counted, so only solid arrow pixels add up.
                if (pixel == 0xFF9E9E9E || pixel == 0xFF2E7D32 || pixel == 0xFFFFA000 || pixel == 0xFFC62828) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A GameActivity started without extras, switched to play by its Play button.
     */
    static GameActivity playing() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Play switches the set-up screen to play, and idle(0) runs the work it posts before the
        // caller touches the board.
        activity.findViewById(R.id.game_play_button).performClick();
        idle(0);
        return activity;
    }

    private static Board twoTokenBoard() {
        // A Mini board with a big red circle on field 0 and a small red ring on field 2, all other
        // fields empty.
        return Boards.board(BoardSize.Mini, 0, Boards.RED_CIRCLE_BIG, 2, Boards.RED_RING_SMALL);
    }

    /**
     * Saves the state under its own key, as a back in play does, and resumes it as the library
     * does.
     */
    static GameActivity resume(State state) {
        // The key is state.toHashCode(), the same key the intent's "game" extra carries. This is
        // what a LibraryActivity thumbnail sends, as LibraryActivityTest checks.
        RuntimeEnvironment.getApplication().getSharedPreferences(GameActivity.PREFS_NAME, 0).edit()
                .putString(state.toHashCode(), Persistence.toGsonString(state)).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("game", state.toHashCode());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    static int[] legalCapture(Board board) {
        for (SimpleBoard.Move move : SimpleBoard.of(board).getAllowedMoves()) {
            // The first match in getAllowedMoves order is taken, so the chosen capture depends on
            // that order.
            if (move.getFromX() == move.getToX()) {
                return new int[]{board.getFromFieldIndex(move), board.getToFieldIndex(move)};
            }
        }
        // Fails the calling test when the board offers no such move, instead of dragging at random
        // fields.
        throw new AssertionError("no capture within a row");
    }

    static List<Token> tokensOf(Board board) {
        // One entry per field in field order, so equal lists mean the same tokens on the same
        // fields.
        List<Token> tokens = new ArrayList<>();
        for (Field field : board.getFields()) {
            tokens.add(field.getToken());
        }
        return tokens;
    }

    /**
     * Drags the token on field from onto field to, through the board's own touch handling, and
     * lets the animations finish.
     */
    static void drag(BoardView view, int from, int to) {
        // Down on the source, move onto the target, and up there: the three events BoardView needs
        // for one move.
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
        // Advances the looper clock by 1100 ms, so posted work and timed animations within that
        // span finish before the caller asserts.
        idle(1100);
    }

    static void touch(BoardView view, int action, int field) {
        Board board = view.getModel();
        // The layout follows BoardDrawable: a border around and between the rows, and the fields
        // splitting each row's width evenly.
        int border = view.getResources().getDimensionPixelSize(R.dimen.board_border_size);
        float fieldWidth = (view.getWidth() - 2f * border) / board.getWidth();
        float rowHeight = (view.getHeight() - border * (board.getHeight() + 1f)) / board.getHeight();
        // The event lands at the field's centre. For example, with border 8, width 4 and a view
        // 408 wide, fieldWidth is (408 - 16) / 4 = 98, so field 5 (column 1) gets x = 8 + 1.5 * 98
        // = 155. With rowHeight 90 its row 1 gives y = 8 + 98 + 45 = 151.
        float x = border + (field % board.getWidth() + 0.5f) * fieldWidth;
        float y = border + (field / board.getWidth()) * (rowHeight + border) + rowHeight / 2;
        // Down time, event time and meta state are 0; BoardView reads only the action and the
        // position.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void idle(long millis) {
        // Runs every task due within the next millis on the paused main looper; idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms sleep and idle(0), about ten seconds. Work on other threads
        // gets real time, and results posted to the main looper are delivered. The closing assert
        // fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }
}
