/*
 * Builds the settings and imprint activities under Robolectric and checks what they show and
 * store. A click on the second row of the preference list must write true for
 * setting_game_expert_mode into the default shared preferences. The imprint text must name the app
 * and arrive as styled spans rather than as raw markup.
 */
package com.ixbelix.app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.text.Spanned;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbelix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndImprintTest {

    @Test
    public void settingsStoreExpertMode() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = activity.getListView();
        // The rows that getChildAt reads and clicks exist only after this measure and layout pass.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        // The category, then the two check boxes.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.setting_game_sounds),
                ((TextView) list.getChildAt(2).findViewById(android.R.id.title)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("setting_game_expert_mode", false));
    }

    @Test
    public void imprintShowsStyledText() {
        ImprintActivity activity = Robolectric.buildActivity(ImprintActivity.class).setup().get();
        CharSequence text = ((TextView) activity.findViewById(R.id.imprint_content)).getText();
        assertTrue(text.toString().contains(activity.getString(R.string.app_name)));
        assertFalse(text.toString().contains("<"));
        // The cast requires the TextView to hold a Spanned, and at least one span must lie within
        // the text.
        assertTrue(((Spanned) text).getSpans(0, text.length(), Object.class).length > 0);
    }
}
