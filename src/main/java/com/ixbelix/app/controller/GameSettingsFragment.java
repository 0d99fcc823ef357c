/*
 * Holds the setup controls of GameActivity and forwards each choice to the hosting activity
 * through OnGameSettingsChangedListener. onAttach binds the activity as the listener. By
 * onActivityCreated the fragment's layout is part of the activity, so that method looks up the
 * radio groups and buttons and installs their handlers. Each size or difficulty change makes
 * GameActivity rebuild its board, while the play callbacks switch it to play mode on whatever
 * board is shown.
 */
package com.ixbelix.app.controller;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.ixbelix.app.R;
import com.ixbelix.core.engine.BoardSize;
import com.ixbelix.core.engine.GameFactory;

/**
 * This fragment handles the controls to manipulate the current game
 */
public class GameSettingsFragment extends Fragment {

    /**
     * Set in onAttach and used by every handler; it is the hosting activity itself.
     */
    private OnGameSettingsChangedListener onGameSettingsChangedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_settings, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Check if containing activity implements callback interface
        try {
            // The cast fails fast, with a message naming the interface, if the host does not
            // implement it.
            onGameSettingsChangedListener = (OnGameSettingsChangedListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + OnGameSettingsChangedListener.class.getName());
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity, so these ids must be unique in the activity's
        // whole layout.
        RadioGroup radioGroupSize = (RadioGroup) getActivity().findViewById(R.id.game_size_group);
        radioGroupSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Any id other than small or big, including the medium button, selects Medium; the
                // difficulty group below follows the same rule.
                switch (id) {
                    case R.id.radio_size_small:
                        onGameSettingsChangedListener.onSizeChanged(BoardSize.Small);
                        break;
                    case R.id.radio_size_big:
                        onGameSettingsChangedListener.onSizeChanged(BoardSize.Big);
                        break;
                    default:
                        onGameSettingsChangedListener.onSizeChanged(BoardSize.Medium);
                        break;
                }
            }
        });

        RadioGroup radioGroupDifficulty = (RadioGroup) getActivity().findViewById(R.id.game_difficulty_group);
        radioGroupDifficulty.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.difficulty_easy:
                        onGameSettingsChangedListener.onDifficultyChanged(GameFactory.Difficulty.Easy);
                        break;
                    case R.id.difficulty_hard:
                        onGameSettingsChangedListener.onDifficultyChanged(GameFactory.Difficulty.Hard);
                        break;
                    default:
                        onGameSettingsChangedListener.onDifficultyChanged(GameFactory.Difficulty.Medium);
                        break;
                }
            }
        });

        Button playButton = (Button) getActivity().findViewById(R.id.game_play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGameSettingsChangedListener.onPlayClicked();
            }
        });

        // Quick start where order matters: onPlayClicked only enables play on the current board,
        // so size and difficulty go first and GameActivity has rebuilt a Mini board at Medium
        // difficulty before play begins.
        Button piccoloButton = (Button) getActivity().findViewById(R.id.action_piccolo);
        piccoloButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGameSettingsChangedListener.onSizeChanged(BoardSize.Mini);
                onGameSettingsChangedListener.onDifficultyChanged(GameFactory.Difficulty.Medium);
                onGameSettingsChangedListener.onPlayClicked();
            }
        });
    }

    /* Container Activity must implement this interface */
    public interface OnGameSettingsChangedListener {
        void onDifficultyChanged(GameFactory.Difficulty difficulty);

        void onSizeChanged(BoardSize newSize);

        /**
         * Switches the host into play mode; any size and difficulty changes must be sent before
         * it.
         */
        void onPlayClicked();
    }

}
