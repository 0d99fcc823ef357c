/*
 * Renders a BoardView into an off-screen bitmap and reads single pixels at field centres to check
 * tokens, empty field backgrounds and the help arrow. It then checks that creating the surface of
 * the view starts a BoardThread and that destroying the surface ends that thread. The model is a
 * Small board with two red tokens and an optimum already computed by DfsSolver.
 */
package com.ixbelix.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixbelix.app.R;
import com.ixbelix.core.engine.BoardSize;
import com.ixbelix.core.engine.GameFactory;
import com.ixbelix.core.model.Board;
import com.ixbelix.core.model.Token;
import com.ixbelix.core.solver.DfsSolver;
import com.ixbelix.core.solver.SimpleBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardViewTest {

    @Test
    public void drawsBoardTokensAndArrowsOnItsSurface() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BoardView view = new BoardView(activity, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Board board = new Board(BoardSize.Small, GameFactory.Difficulty.Easy);
        board.getFields().get(0).setToken(new Token(Token.Color.Red, Token.Type.Circle, Token.Size.Big));
        board.getFields().get(2).setToken(new Token(Token.Color.Red, Token.Type.Ring, Token.Size.Big));
        // completedFuture wraps the count computed on this line, so reading the optimum never
        // waits on a solver.
        board.setOptimumCount(CompletableFuture.completedFuture(DfsSolver.getLowestStoneCount(SimpleBoard.of(board))));
        view.setModel(board);

        int[] tokenColors = activity.getResources().getIntArray(R.array.token_colors);
        Bitmap bitmap = draw(view);
        assertEquals(tokenColors[Token.Color.Red.ordinal()], bitmap.getPixel(centreX(0), centreY(0)));
        // Field 1 is empty and shows the plain background, while field 4, the first field of the
        // second row, shows the alternate background.
        assertEquals(activity.getColor(R.color.field_background), bitmap.getPixel(centreX(1), centreY(1)));
        assertEquals(activity.getColor(R.color.field_alternate_background), bitmap.getPixel(centreX(4), centreY(4)));

        view.showHelp();
        int arrow = draw(view).getPixel(centreX(1), centreY(1));
        // After showHelp, the centre of field 1 must show one of four arrow colours, and any one
        // of them passes.
        assertTrue(arrow == 0xFF9E9E9E || arrow == 0xFF2E7D32 || arrow == 0xFFFFA000 || arrow == 0xFFC62828);

        view.surfaceCreated(view.getHolder());
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof BoardThread));
        view.surfaceDestroyed(view.getHolder());
        // The pause after surfaceDestroyed gives the thread time to end before the thread list is
        // read again.
        Thread.sleep(200);
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof BoardThread));
    }

    /**
     * Draws onto a fresh 400 by 400 ARGB bitmap by calling onDraw directly, with no window
     * involved.
     */
    private static Bitmap draw(BoardView view) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(bitmap));
        return bitmap;
    }

    // A 4x4 board in 400 pixels with 4 pixel borders: fields 99 pixels wide, rows 97 high.
    private static int centreX(int field) {
        // The column is field % 4, so field 1 gives 4 + 99 + 50 = 153.
        return 4 + (field % 4) * 99 + 50;
    }

    private static int centreY(int field) {
        // The row is field / 4, so field 4 gives 4 + 101 + 48 = 153.
        return 4 + (field / 4) * 101 + 48;
    }
}
