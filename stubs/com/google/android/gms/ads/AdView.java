// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves.
// An empty view that a layout can hold; it never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
