/*
 * Shows the in-game status bar for GameActivity: the board's current token count, the best
 * possible count once known, and restart, undo and help controls, all acting on the activity's
 * board view. The best count starts as "?" and is filled in by SetMinTokenCountAsyncTask, which
 * waits on the solver Future stored on the board. The fragment also adds menu entries for a hint
 * and the tutorial.
 */
package com.ixbelix.app.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixbelix.app.R;
import com.ixbelix.app.view.BoardView;
import com.ixbelix.core.solver.Tuple;

import java.util.concurrent.Future;

public class GameStatusFragment extends Fragment {

    /**
     * Tracks whether help is shown, so the star button alternates between showHelp and removeHelp
     * and between its empty and filled images.
     */
    boolean helpActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Opts in to the options menu, so onCreateOptionsMenu below adds the game actions.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_status, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Activity resides in game activity
        final Activity activity = getActivity();

        final BoardView boardView = (BoardView) activity.findViewById(R.id.game_board_view);

        TextView currentTokenCountView = (TextView) activity.findViewById(R.id.token_count);
        // The token count is set once here; concatenating with "" turns the number into text.
        currentTokenCountView.setText("" + boardView.getTokenCount());

        final TextView optimumTokenCountView = (TextView) activity.findViewById(R.id.optimum_count);
        optimumTokenCountView.setText("?");

        // The task resolves this Future off the UI thread, so the bar appears without waiting for
        // the solver.
        Future<Tuple> future = boardView.getModel().getOptimumCount();

        new SetMinTokenCountAsyncTask(optimumTokenCountView).execute(future);

        // Restart button handler
        final Button restartButton = (Button) activity.findViewById(R.id.restart_button);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button itself is passed to the board view, as the undo handler below does
                // too.
                boardView.restartGame(restartButton);
            }
        });

        // Undo button handler
        final Button undoButton = (Button) activity.findViewById(R.id.undo_button);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("undo");
                boardView.undoMove(undoButton);
            }
        });

        // Star button handler
        final Button starButton = (Button) activity.findViewById(R.id.star);
        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In both branches helpActive flips only after the board view and the image are
                // updated.
                if (helpActive) {
                    Drawable drawable = getResources().getDrawable(R.drawable.star_empty);
                    starButton.setBackground(drawable);
                    boardView.removeHelp();
                    helpActive = false;
                } else {
                    boardView.showHelp();
                    Drawable drawable = getResources().getDrawable(R.drawable.star_filled);
                    starButton.setBackground(drawable);
                    helpActive = true;
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.game_activity_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Handled items return true; anything else falls through to super.
            case R.id.action_tip:
                showHint();
                return true;
            case R.id.action_tutorial:
                showTutorial();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showHint() {
        BoardView boardView = (BoardView) getActivity().findViewById(R.id.game_board_view);
        // Does nothing if the activity has no board view.
        if (boardView != null) {
            boardView.showHint();
        }
    }

    /**
     * Opens TutorialActivity on top of the game.
     */
    private void showTutorial() {
        Intent intent = new Intent(getActivity(), TutorialActivity.class);
        startActivity(intent);
    }

}
