// Stand-in for Facebook Audience Network's banner com.facebook.ads.AdView: no network; a load
// delivers a plain test ad (the text "Test Ad") and calls onAdLoaded on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (adSize.getHeight() * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                setText("Test Ad");
                if (listener != null) listener.onAdLoaded(AdView.this);
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
