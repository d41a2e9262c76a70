/*
 * Robolectric tests of the fill-in-the-blank board: a picture, plus a sentence with one letter
 * replaced by "[  ]", above three letter cards, one of which holds the anchor letter. Boards are
 * opened through MainActivity's letter buttons. Cards are dropped with built DragEvents, and time
 * is moved by idling the main looper. The tests cover dealing, sounds and vibration, the correct
 * drop's fireworks, pronunciation and single step, wrap-around, random mode, the saved index, the
 * back button and the ad banner's lifecycle. The static randomized flag and the static card sounds
 * outlive an activity, so open and close reset them.
 */
package com.cylalix.p03.fillblank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayBoardActivityTest {
    private ActivityController<PlayBoardActivity> controller;

    /**
     * After setup, this clears the play records of the three static card sounds, so no test sees
     * plays from an earlier test or from setup.
     */
    private PlayBoardActivity open(Intent intent) {
        controller = Robolectric.buildActivity(PlayBoardActivity.class, intent).setup();
        for (Sound sound : new Sound[] {TextCard.sound_grasp, TextCard.sound_return, TextCard.sound_match}) {
            pool(sound).clearPlayed();
        }
        return controller.get();
    }

    private PlayBoardActivity openFromMain(int k) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(id(main, "btn" + k)).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Destroys the activity unless the test already did, and clears random mode, since that flag
     * is static.
     */
    @After
    public void close() {
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        PlayBoardActivity.randomized = false;
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static ShadowSoundPool pool(Sound sound) {
        // Reads Sound's private sound_pool field by reflection to reach that pool's shadow.
        return shadowOf((SoundPool) ReflectionHelpers.getField(sound, "sound_pool"));
    }

    private static TextCard card(PlayBoardActivity a, int k) {
        return a.findViewById(id(a, "iv_card" + k));
    }

    /**
     * Returns the first card whose letter equals the board's anchor when anchor is true, or
     * differs from it when false, and throws if there is none.
     */
    private static TextCard anchorCard(PlayBoardActivity a, boolean anchor) {
        for (int k = 0; k < PlayBoardActivity.MAXCARDS; k++) {
            if (card(a, k).anchor.equals(a.anchor) == anchor) return card(a, k);
        }
        throw new AssertionError("no such card");
    }

    private static String resourceName(Drawable drawable, Context context) {
        return context.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    /**
     * The picture is the anchor layout's first child. Its resource name, such as choice0300, holds
     * the letter index in two digits and then the picture index within that letter.
     */
    private static String picture(PlayBoardActivity a) {
        FrameLayout anchor = a.findViewById(R.id.layout_anchor);
        return resourceName(((ImageView) anchor.getChildAt(0)).getDrawable(), a);
    }

    /**
     * The sentence is the anchor layout's last child.
     */
    private static String sentence(PlayBoardActivity a) {
        FrameLayout anchor = a.findViewById(R.id.layout_anchor);
        return ((TextView) anchor.getChildAt(anchor.getChildCount() - 1)).getText().toString();
    }

    private static void drag(View target, int action, TextCard card) {
        // The card travels as the event's local state, as it would if the card had started the
        // drag itself.
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(card).build());
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks that fall due within millis of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void boardShowsPictureBlankedWordAndThreeCards() {
        PlayBoardActivity a = openFromMain(3);
        assertEquals("choice0300", picture(a));
        // For letter 3, the blank replaces 라 in the text of choice0300.
        assertEquals(a.getString(R.string.choice0300).replace("라", "[  ]"), sentence(a));
        assertTrue(sentence(a).contains("[  ]"));
        assertEquals("라", anchorCard(a, true).anchor);
    }

    @Test
    public void everyBoardDealsThreeDifferentCardsWithExactlyOneAnchor() {
        PlayBoardActivity a = openFromMain(0);
        // Steps through 84 boards with next; each must show three distinct, visible letters,
        // exactly one of them the anchor.
        for (int board = 0; board < 84; board++) {
            Set<String> letters = new HashSet<>();
            int anchors = 0;
            for (int k = 0; k < PlayBoardActivity.MAXCARDS; k++) {
                letters.add(card(a, k).anchor);
                if (card(a, k).anchor.equals(a.anchor)) anchors++;
                assertEquals(View.VISIBLE, card(a, k).getVisibility());
            }
            assertEquals(3, letters.size());
            assertEquals(1, anchors);
            a.findViewById(R.id.btn_next).performClick();
        }
    }

    @Test
    public void pressingACardPlaysGraspAndDragsTheCard() {
        PlayBoardActivity a = openFromMain(5);
        TextCard card = card(a, 1);
        long now = SystemClock.uptimeMillis();
        // A single touch down at (10, 10) must play the grasp sound, make this card the view
        // root's local drag state and hide the card while it is dragged.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(pool(TextCard.sound_grasp).wasResourcePlayed(R.raw.grasp));
        assertSame(card, ReflectionHelpers.getField(card.getViewRootImpl(), "mLocalDragState"));
        assertEquals(View.INVISIBLE, card.getVisibility());
    }

    @Test
    public void droppingTheAnchorCardCelebratesThenStepsOnce() throws InterruptedException {
        PlayBoardActivity a = openFromMain(3);
        View blank = a.findViewById(R.id.layout_anchor);
        TextCard card = anchorCard(a, true);
        Vibrator vibrator = (Vibrator) a.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        drag(blank, DragEvent.ACTION_DRAG_STARTED, card);
        drag(blank, DragEvent.ACTION_DRAG_LOCATION, card);
        // Hovering the blank with the right card vibrates for 150 ms.
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        drag(blank, DragEvent.ACTION_DROP, card);
        assertTrue(pool(TextCard.sound_match).wasResourcePlayed(R.raw.ok));
        assertEquals(a.getString(R.string.choice0300), sentence(a));
        ImageView fireworks = a.findViewById(R.id.iv_fireworks);
        assertTrue(((AnimationDrawable) fireworks.getBackground()).isRunning());
        assertEquals("fireworks", resourceName(fireworks.getBackground(), a));

        System.gc(); // the drawable holds its callback weakly: the end must still come
        ShadowSoundPool pronounce = pool(a.pronounce);
        assertFalse(pronounce.wasResourcePlayed(R.raw.choice0300));
        // Waits up to 5 s of real time, polling every 50 ms, because the word is pronounced only
        // when the fireworks end, not at the drop.
        long until = System.currentTimeMillis() + 5000;
        while (!pronounce.wasResourcePlayed(R.raw.choice0300) && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertTrue(pronounce.wasResourcePlayed(R.raw.choice0300));

        // After one more simulated second the picture is unchanged. After the next second it has
        // stepped to choice0301 and the fireworks are cleared. Five further seconds bring no
        // second step.
        idle(1000);
        assertEquals("choice0300", picture(a));
        idle(1000);
        assertEquals("choice0301", picture(a));
        assertEquals(null, fireworks.getBackground());
        idle(5000);
        assertEquals("choice0301", picture(a));
    }

    @Test
    public void anyOtherDropShowsTheCardAgainWithTheReturnSound() {
        PlayBoardActivity a = openFromMain(8);
        View blank = a.findViewById(R.id.layout_anchor);
        TextCard wrong = anchorCard(a, false);
        Vibrator vibrator = (Vibrator) a.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Hidden by hand, as a real drag start would do, so the test can see the drop show the
        // card again.
        wrong.setVisibility(View.INVISIBLE);
        drag(blank, DragEvent.ACTION_DRAG_STARTED, wrong);
        drag(blank, DragEvent.ACTION_DRAG_LOCATION, wrong);
        // A wrong card causes no vibration on hover.
        assertFalse(shadowOf(vibrator).isVibrating());
        drag(blank, DragEvent.ACTION_DROP, wrong);
        assertEquals(View.VISIBLE, wrong.getVisibility());
        // The miss plays returnpic once, and the sentence keeps its blank.
        assertEquals(1, pool(TextCard.sound_return).getResourcePlaybacks(R.raw.returnpic).size());
        assertEquals(a.getString(R.string.choice0800).replace("자", "[  ]"), sentence(a));

        TextCard right = anchorCard(a, true);
        // Dropping even the right card on the button bar, the board or the top area is also a
        // miss. Each drop shows the card and adds one return sound, so the count is k + 2 after
        // the wrong card's first. ok never plays.
        int[] areas = {R.id.layout_buttons, R.id.layout_playboard, R.id.layout_blanktop};
        for (int k = 0; k < areas.length; k++) {
            right.setVisibility(View.INVISIBLE);
            drag(a.findViewById(areas[k]), DragEvent.ACTION_DRAG_STARTED, right);
            drag(a.findViewById(areas[k]), DragEvent.ACTION_DROP, right);
            assertEquals(View.VISIBLE, right.getVisibility());
            assertEquals(k + 2, pool(TextCard.sound_return).getResourcePlaybacks(R.raw.returnpic).size());
        }
        assertFalse(pool(TextCard.sound_match).wasResourcePlayed(R.raw.ok));
    }

    @Test
    public void beforeAndNextWrapAtBothEnds() {
        // From letter 13's first board, two nexts reach choice1302, its last. One more wraps to
        // letter 0's first board with 가 as anchor, and before wraps back the same way.
        PlayBoardActivity a = openFromMain(13);
        View next = a.findViewById(R.id.btn_next);
        View before = a.findViewById(R.id.btn_before);
        next.performClick();
        next.performClick();
        assertEquals("choice1302", picture(a));
        next.performClick();
        assertEquals("choice0000", picture(a));
        assertEquals("가", anchorCard(a, true).anchor);
        before.performClick();
        assertEquals("choice1302", picture(a));
        before.performClick();
        assertEquals("choice1301", picture(a));
    }

    @Test
    public void randomButtonTogglesModeAndBackResetsIt() {
        PlayBoardActivity a = openFromMain(0);
        View random = a.findViewById(R.id.btn_random);
        // The button shows random_on while random mode is off and random_off once it is on.
        assertEquals("random_on", resourceName(random.getBackground(), a));
        random.performClick();
        assertTrue(PlayBoardActivity.randomized);
        assertEquals("random_off", resourceName(random.getBackground(), a));
        for (int k = 0; k < 10; k++) {
            a.findViewById(R.id.btn_next).performClick();
            // In random mode, next still stays among the current anchor letter's pictures.
            assertTrue(picture(a).startsWith(String.format("choice%02d", MainActivity.KOR_ALPHA.indexOf(a.anchor))));
        }
        a.onBackPressed();
        assertFalse(PlayBoardActivity.randomized);
    }

    @Test
    public void theBoardIsSavedAndOpenedAgainWithoutFromMain() {
        PlayBoardActivity a = openFromMain(2);
        for (int k = 0; k < 3; k++) a.findViewById(R.id.btn_next).performClick();
        // Three nexts from letter 2 run past its last picture onto letter 3, and the preferences
        // then hold 3.
        assertEquals(3, a.getSharedPreferences("quat.edu.hjjak.pref", Context.MODE_PRIVATE).getInt("anchoridx", -1));
        controller.pause().stop().destroy();

        // Without from_main, the intent's anchoridx of 9 is not used. The board reopens from the
        // saved 3 on choice0300, and its anchor card is the same cached card TextCardFactory gives
        // for 라.
        a = open(new Intent(a, PlayBoardActivity.class).putExtra("anchoridx", 9));
        assertEquals("choice0300", picture(a));
        assertSame(TextCardFactory.getCard("라"), anchorCard(a, true));
    }

    @Test
    public void backReturnsToTheMainScreen() {
        PlayBoardActivity a = openFromMain(4);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adBannerFollowsTheScreen() {
        // The banner is layout_blanktop's first child, and the activity's pause, resume and
        // destroy must reach it.
        PlayBoardActivity a = openFromMain(6);
        RelativeLayout top = a.findViewById(R.id.layout_blanktop);
        AdView ad = (AdView) top.getChildAt(0);
        controller.pause();
        assertTrue(ad.isPaused());
        controller.resume();
        assertFalse(ad.isPaused());
        controller.pause().stop().destroy();
        assertTrue(ad.isDestroyed());
    }
}
