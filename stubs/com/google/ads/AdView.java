/*
 * Stand-in for the ads SDK's banner view, which no package registry serves. It only lets Base run:
 * it is an empty view and loading an ad does nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
