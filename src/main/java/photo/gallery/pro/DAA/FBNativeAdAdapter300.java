/*
 * Keeps all of FBNativeAdAdapter400's wrapping and ad placement and changes only how the ad row is
 * drawn: the parent's NativeAd, rendered with the 300 template in a row of matching height.
 */
package photo.gallery.pro.DAA;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdView;

import photo.gallery.pro.NEW.FBNativeAdAdapter400;

/**
 * FBNativeAdAdapter400 with a native ad row 300 dp high.
 */
class FBNativeAdAdapter300 extends FBNativeAdAdapter400 {

    /**
     * Private, so instances come only from Builder.with(...).build().
     */
    private FBNativeAdAdapter300(String placementId, RecyclerView.Adapter adapter) {
        super(placementId, adapter);
    }

    @Override
    protected View render(Context context, NativeAdBase ad) {
        return NativeAdView.render(context, ad, NativeAdView.Type.HEIGHT_300);
    }

    @Override
    protected int adHeightDp() {
        // Must match HEIGHT_300 in render, since the parent sets the ad row's layout height from
        // this value in dp.
        return 300;
    }

    static class Builder {
        private final String placementId;
        private final RecyclerView.Adapter adapter;

        private Builder(String placementId, RecyclerView.Adapter adapter) {
            this.placementId = placementId;
            this.adapter = adapter;
        }

        static Builder with(String placementId, RecyclerView.Adapter adapter) {
            return new Builder(placementId, adapter);
        }

        FBNativeAdAdapter300 build() {
            return new FBNativeAdAdapter300(placementId, adapter);
        }
    }
}
