/*
 * Robolectric tests of the launcher screen. It must show one button per letter of KOR_ALPHA, found
 * by the ids btn0, btn1 and so on and labelled with its letter, plus an info button. A letter
 * click must start PlayBoardActivity with that letter's index and a from_main flag, then finish
 * the main screen; the info button starts BonusActivity.
 */
package com.cylalix.p03.fillblank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /**
     * Buttons are looked up by resource name, so these tests depend on the layout using ids named
     * btn plus an index, and btn_info.
     */
    private Button button(MainActivity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id",
                activity.getPackageName()));
    }

    @Test
    public void showsOneButtonPerLetterAndTheInfoButton() {
        MainActivity activity = launch();
        // substring(k, k + 1) takes one character; for example, k = 3 gives the letter the board
        // test expects for btn3.
        for (int k = 0; k < MainActivity.KOR_ALPHA.length(); k++) {
            assertEquals(MainActivity.KOR_ALPHA.substring(k, k + 1),
                    button(activity, "btn" + k).getText().toString());
        }
        assertTrue(button(activity, "btn_info").isShown());
    }

    @Test
    public void letterButtonOpensTheBoardOnItsAnchor() {
        MainActivity activity = launch();
        button(activity, "btn7").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayBoardActivity.class.getName(), started.getComponent().getClassName());
        // A default of -1 makes a missing extra fail here instead of passing as index 0.
        assertEquals(7, started.getIntExtra("anchoridx", -1));
        assertTrue(started.getBooleanExtra("from_main", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoButtonOpensTheBonusScreen() {
        MainActivity activity = launch();
        button(activity, "btn_info").performClick();
        assertEquals(BonusActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
