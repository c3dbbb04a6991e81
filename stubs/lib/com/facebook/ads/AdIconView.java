// Stand-in for Facebook Audience Network's com.facebook.ads.AdIconView (the ad's icon, used in
// layouts); it stays empty: the test ad has no icon.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
