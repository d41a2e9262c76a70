/*
 * Extends TextView so the banner can show text, whereas the library's AdView is a ViewGroup that
 * holds the ad's own views.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view: no ad service is reached. A loaded banner shows a
 * plain placeholder of its size; pause, resume and destroy only change its state.
 */
public class AdView extends TextView {
    private AdSize adSize;
    private boolean paused = false;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The ID is ignored here; the library keeps it and needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * This only sizes the view and sets its text; the library's loadAd requests an ad over the
     * network and fills the view when the ad arrives.
     */
    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth((int) (adSize.width * density));
        setMinHeight((int) (adSize.height * density));
        setText("Ad");
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * isPaused and isDestroyed exist only in this stub, so tests can read the banner's state.
     */
    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
