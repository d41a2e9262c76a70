/*
 * Robolectric tests of the bonus screen, reached the way a user gets there: MainActivity is set
 * up, its info button is clicked, and the intent it starts builds BonusActivity, which is then
 * given window focus. They check that focus brings a looping music track and a dance animation,
 * and that a tap on the dancer plays a one-shot event and then dances again. They also check that
 * the menu switches among three tracks, and that only a focus loss not caused by the menu stops
 * the music.
 */
package com.cylalix.p03.fillblank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BonusActivityTest {
    private ActivityController<BonusActivity> controller;
    private BonusActivity activity;
    private ImageView dancer;

    @Before
    public void openFromMain() {
        // Every media source reports a 1000 ms duration and no preparation delay, so players
        // prepare and play without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_info).performClick();
        controller = Robolectric.buildActivity(BonusActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = controller.get();
        dancer = activity.findViewById(R.id.dancer);
        controller.windowFocusChanged(true);
    }

    /**
     * Asserts that the dancer's background is running and returns the name of the resource it came
     * from, such as dance00 or dance01.
     */
    private String dance() {
        AnimationDrawable animation = (AnimationDrawable) dancer.getBackground();
        assertTrue(animation.isRunning());
        return activity.getResources().getResourceEntryName(shadowOf(animation).getCreatedFromResId());
    }

    private static boolean playsLooping(MediaPlayer player) {
        return player.isPlaying() && player.isLooping();
    }

    @Test
    public void gainingFocusPlaysALoopingTrackAndADance() {
        assertTrue(playsLooping(activity.player));
        assertEquals(activity.getResources().getIdentifier("mm_music" + activity.curtrack, "raw",
                activity.getPackageName()), shadowOf(activity.player).getSourceResId());
        assertTrue(dance().matches("dance0[01]"));
    }

    @Test
    public void tappingTheDancerRunsAnEventThenDancesAgain() {
        AnimationDrawable first = activity.frameAniDrawable;
        dancer.performClick();
        // The tap must stop the old dance, not just replace it.
        assertFalse(first.isRunning());
        assertTrue(dance().matches("event0[012]"));
        assertTrue(((AnimationDrawable) dancer.getBackground()).isOneShot());
        // One simulated second must be enough for the one-shot event to end and bring a new dance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(dance().matches("dance0[01]"));
        AnimationDrawable again = activity.frameAniDrawable;
        assertSame(dancer.getBackground(), again);
        dancer.performClick();
        // A second tap must stop the new dance too, so each dance the activity creates answers
        // taps, not only the first.
        assertFalse(again.isRunning());
    }

    @Test
    public void menuListsTheTracksAndSwitchesTheMusic() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());
        for (int k = 0; k < 3; k++) {
            assertEquals(activity.getString(R.string.dance_bgm) + " " + (k + 1), menu.getItem(k).getTitle().toString());
        }
        MediaPlayer old = activity.player;
        // Choosing the track already playing keeps the same player running.
        activity.onOptionsItemSelected(menu.getItem(activity.curtrack));
        assertSame(old, activity.player);
        assertTrue(playsLooping(old));

        // This picks a different track, wrapping at 3; for example, curtrack 2 gives 0.
        int other = (activity.curtrack + 1) % 3;
        activity.onOptionsItemSelected(menu.getItem(other));
        // Switching tracks releases the old player, which leaves it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        assertEquals(other, activity.curtrack);
        assertTrue(playsLooping(activity.player));
    }

    @Test
    public void onlyAFocusLossOtherThanTheMenuStopsTheMusic() {
        MediaPlayer player = activity.player;
        // Opening the options menu takes window focus. The cycle runs twice to show that the
        // menu's focus loss keeps the same player looping both times.
        for (int k = 0; k < 2; k++) {
            activity.openOptionsMenu();
            controller.windowFocusChanged(false);
            activity.closeOptionsMenu();
            controller.windowFocusChanged(true);
            assertSame(player, activity.player);
            assertTrue(playsLooping(player));
        }

        // An ordinary focus loss stops playback and clears the dancer's background.
        controller.windowFocusChanged(false);
        assertFalse(player.isPlaying());
        assertNull(dancer.getBackground());
        controller.windowFocusChanged(true);
        // Regaining focus builds a new player, because the old one was released.
        assertNotSame(player, activity.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(playsLooping(activity.player));
    }

    @Test
    public void backReturnsToTheMainScreen() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MediaPlayer player = activity.player;
        // Running the rest of the lifecycle must leave the last player released.
        controller.windowFocusChanged(false).pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
