// Stand-in for Facebook Audience Network's com.facebook.ads.NativeBannerAdView (its template
// renderer): render() builds a plain view of the test ad's texts at the type's height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_100(100);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        return NativeAdView.build(context, nativeBannerAd, type.heightDp);
    }
}
