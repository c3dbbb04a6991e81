// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdScrollView: a horizontal
// scroll of the manager's loaded ads, each rendered by NativeAdView.render.
package com.facebook.ads;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class NativeAdScrollView extends HorizontalScrollView {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < manager.getUniqueNativeAdCount(); i++) {
            row.addView(NativeAdView.render(context, manager.nextNativeAd(), type));
        }
        addView(row);
    }
}
