/*
 * Builds the launcher activity and checks that each of its three buttons and its settings and
 * imprint menu items start the expected activity, by reading the intents the Robolectric shadow
 * records.
 */
package com.ixbelix.app.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.ixbelix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IxbelixActivityTest {

    @Test
    public void buttonsAndMenuStartTheirScreens() {
        IxbelixActivity activity = Robolectric.buildActivity(IxbelixActivity.class).setup().get();

        assertStarts(activity, GameActivity.class, () -> activity.findViewById(R.id.create_game_button).performClick());
        assertStarts(activity, LibraryActivity.class, () -> activity.findViewById(R.id.show_library_button).performClick());
        assertStarts(activity, TutorialActivity.class, () -> activity.findViewById(R.id.show_tutorial_button).performClick());
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Menu items are passed straight to onOptionsItemSelected, the way the framework would on
        // a tap.
        assertStarts(activity, SettingsActivity.class, () -> activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        assertStarts(activity, ImprintActivity.class, () -> activity.onOptionsItemSelected(menu.findItem(R.id.action_imprint)));
    }

    private static void assertStarts(Activity activity, Class<?> expected, Runnable action) {
        action.run();
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // started by its own action.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }
}
