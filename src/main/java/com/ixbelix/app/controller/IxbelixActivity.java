/*
 * Entry screen: its three buttons start a new game, the library and the tutorial, and its options
 * menu opens the settings and imprint screens. Each action only starts the matching activity with
 * a plain Intent, so those screens stack on top of this one.
 */
package com.ixbelix.app.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ixbelix.app.R;

public class IxbelixActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.default_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handled items return true; anything else, such as home, goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                showSettings();
                return true;
            case R.id.action_imprint:
                showImprint();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the layout and wires the three buttons; called once from onCreate.
     */
    private void initializeActivity() {
        setContentView(R.layout.activity_ixbelix);

        Button playButton = (Button) findViewById(R.id.create_game_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGame();
            }
        });

        Button libraryButton = (Button) findViewById(R.id.show_library_button);
        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLibrary();
            }
        });

        Button tutorialButton = (Button) findViewById(R.id.show_tutorial_button);
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTutorial();
            }
        });
    }

    /**
     * No "game" extra is passed, so GameActivity starts in setup mode with a new board.
     */
    private void createGame() {
        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);
    }

    private void showImprint() {
        Intent intent = new Intent(this, ImprintActivity.class);
        startActivity(intent);
    }

    private void showSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void showLibrary() {
        Intent intent = new Intent(this, LibraryActivity.class);
        startActivity(intent);
    }

    private void showTutorial() {
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
    }

}
