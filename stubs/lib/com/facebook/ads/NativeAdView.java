// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdView (its template renderer):
// render() builds a plain view of the test ad's texts at the type's height.
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeAdView {
    public enum Type {
        HEIGHT_300(300), HEIGHT_400(400);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    public static View render(Context context, NativeAdBase nativeAd, Type type) {
        return build(context, nativeAd, type.heightDp);
    }

    /** Sponsored label, advertiser name, body (if any) and the call-to-action button. */
    static View build(Context context, NativeAdBase ad, int heightDp) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setMinimumHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
        String[] texts = {ad.getSponsoredTranslation(), ad.getAdvertiserName(), ad.getAdBodyText()};
        for (String text : texts) {
            if (text == null || text.isEmpty()) continue;
            TextView view = new TextView(context);
            view.setText(text);
            layout.addView(view);
        }
        if (ad.hasCallToAction()) {
            Button action = new Button(context);
            action.setText(ad.getAdCallToAction());
            layout.addView(action);
        }
        return layout;
    }
}
