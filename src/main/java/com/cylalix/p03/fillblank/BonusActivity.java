/*
 * Plays a looping background track together with a frame-animated dancer drawn as the background
 * of the dancer ImageView, and swaps in a short random event animation whenever the dancer is
 * tapped. Each time the window gains focus, prepareFrameAnimation picks a random track and a
 * random dance, and startAnimation runs both. Losing focus stops the music and drops the
 * animation. The onmenu_ flag is raised when the options menu opens, and it makes the next focus
 * loss and regain skip that stop and restart. Choosing a menu item swaps the looping track, and
 * Back returns to MainActivity with no transition.
 */
package com.cylalix.p03.fillblank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.util.Random;

public class BonusActivity extends Activity {
    ImageView iv; 
    AnimationDrawable frameAniDrawable;
    MediaPlayer player;
    Random random;
    /**
     * Set by onKeyDown and onMenuOpened. While it is true, a focus loss leaves the music and dance
     * running, and the following focus gain skips the restart and clears the flag.
     */
    boolean onmenu_; 

    /**
     * Counts of the numbered dance0N, event0N and mm_musicN resources; each random pick falls in
     * 0..count-1, e.g. a MAX_BGMS of 3 gives mm_music0 to mm_music2.
     */
    static final int MAX_ANI_DANCES = 2;
    static final int MAX_ANI_EVENTS = 3;
    static final int MAX_BGMS = 3;
    
    /**
     * Zero-based index of the playing track; menu item ids are curtrack + 1.
     */
    int curtrack = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onmenu_ = false; 
        setContentView(R.layout.bonus);
    }
    
    // 배경음악을 고르고, 춤 애니메이션과 터치 시 이벤트 애니메이션을 준비함
    AnimationDrawable prepareFrameAnimation() {
        random = new Random();
        curtrack = random.nextInt(MAX_BGMS);
        // This runs on every focus gain, so the previous player is released before a new one is
        // made.
        if (player != null) player.release();
        player = MediaPlayer.create(this, getResources().getIdentifier(
                "mm_music" + curtrack, "raw", getPackageName()));
        player.setVolume(0.8f, 0.8f);
        player.setLooping(true);        
        
        iv = (ImageView)findViewById(R.id.dancer);        
        iv.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View view) {
                // Stops the current dance and shows a random event animation; when that animation
                // completes, the callback starts a fresh random dance.
                frameAniDrawable.stop();
                iv.setImageBitmap(null);
                int idevent = getResources().getIdentifier("event0" + random.nextInt(MAX_ANI_EVENTS), "anim", getPackageName());
                iv.setBackgroundResource(idevent);                
                AnimationDrawable ani = (AnimationDrawable) iv.getBackground();
                ani.setCallback( new AnimationDrawableCallback(ani, iv) {
                    @Override
                    public void onAnimationComplete() {
                        iv.setBackgroundResource(getResources().getIdentifier("dance0" + random.nextInt(MAX_ANI_DANCES), "anim", getPackageName()));
                        // Reassigned so that the next tap stops the dance that is actually
                        // running.
                        frameAniDrawable = (AnimationDrawable) iv.getBackground();
                        frameAniDrawable.setVisible(true, false);
                        frameAniDrawable.start();
                    }});
                ani.start();
            }}); 
        iv.setImageBitmap(null);

        iv.setBackgroundResource(getResources().getIdentifier(
                "dance0" + random.nextInt(MAX_ANI_DANCES), "anim", getPackageName()));
        frameAniDrawable = (AnimationDrawable) iv.getBackground();

        return frameAniDrawable;
    }
    
    // 애니메이션과 배경음악 시작
    void startAnimation(AnimationDrawable animation) {
        animation.setVisible(true, false);
        animation.start();
        
        player.start();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {        
    		String bgm = getResources().getString(R.string.dance_bgm);
        // Adds item ids 1..MAX_BGMS, each labelled with the dance_bgm string and a 1-based number;
        // e.g. k = 0 gives id 1, which onOptionsItemSelected maps to track 0.
        for (int k = 0; k < MAX_BGMS; k++) {
            menu.add(Menu.NONE, k+1, Menu.NONE, bgm + " " + (k+1) );
        }
        return true;}

    // With an action bar the menu is created before the first focus, so the flag is set when the
    // menu really opens.
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        onmenu_ = true;
        return super.onMenuOpened(featureId, menu);
    }
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) && (keycode == KeyEvent.KEYCODE_BACK) &&
            (event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }

        boolean isconsumed = false;

        // Returning false for the Menu key lets the framework still open the menu, and the flag
        // keeps the resulting focus change from stopping the dance.
        if (keycode == KeyEvent.KEYCODE_MENU) {
            onmenu_ = true;
        }
        else {
            isconsumed = super.onKeyDown(keycode, event);
        }

        return isconsumed;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The player is rebuilt only for a different track, so reselecting the current one leaves
        // playback running; e.g. item 3 while on track 0 sets curtrack to 2 and loads mm_music2.
        if (curtrack != (id-1)) {
            player.stop();
            player.release();

            curtrack = (id-1);

            player = MediaPlayer.create(this, getResources().getIdentifier(
                "mm_music" + curtrack, "raw", getPackageName()));
            player.setVolume(0.8f, 0.8f);
            player.setLooping(true);
            player.start();
        }
        return true;
    }
    
    @Override
    public void onDestroy() {
        player.stop();
        player.release();

        iv = (ImageView)findViewById(R.id.dancer);
        // Resource id 0 removes the animation drawable from the view.
        iv.setBackgroundResource(0);
        frameAniDrawable = null;
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.finish();
        overridePendingTransition(0, 0);
        this.startActivity(intent);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            if (!onmenu_) {
                startAnimation(prepareFrameAnimation());
            }
            onmenu_ = false;
        } else {
            if (!onmenu_) {
                player.stop();
    
                iv = (ImageView)findViewById(R.id.dancer);
                iv.setBackgroundResource(0);
                frameAniDrawable = null;
                System.gc();
            }
        }
    }
}
