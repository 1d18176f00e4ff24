// Stand-in for the ad service's banner view: the ad service itself is not rebuilt here. It is a
// plain view that shows a placeholder word once an ad is asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Ignores the request; the real AdView fetches an ad.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
