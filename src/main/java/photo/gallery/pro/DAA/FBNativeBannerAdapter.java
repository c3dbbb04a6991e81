/*
 * Replaces the parent's NativeAd with a NativeBannerAd and draws it with NativeBannerAdView's 100
 * template. The parent still places the ad row and hands every other row to the wrapped adapter.
 */
package photo.gallery.pro.DAA;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import photo.gallery.pro.NEW.FBNativeAdAdapter400;

/**
 * FBNativeAdAdapter400 with a native banner ad row 100 dp high.
 */
class FBNativeBannerAdapter extends FBNativeAdAdapter400 {

    /**
     * Private, so instances come only from Builder.with(...).build().
     */
    private FBNativeBannerAdapter(String placementId, RecyclerView.Adapter adapter) {
        super(placementId, adapter);
    }

    @Override
    protected NativeAdBase newAd(Context context, String placementId) {
        return new NativeBannerAd(context, placementId);
    }

    @Override
    protected View render(Context context, NativeAdBase ad) {
        // The cast holds only because newAd here returns a NativeBannerAd.
        return NativeBannerAdView.render(context, (NativeBannerAd) ad, NativeBannerAdView.Type.HEIGHT_100);
    }

    @Override
    protected int adHeightDp() {
        // Paired with HEIGHT_100 so the row's layout height matches the template.
        return 100;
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

        FBNativeBannerAdapter build() {
            return new FBNativeBannerAdapter(placementId, adapter);
        }
    }
}
