package photo.gallery.pro.NEW;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;


/**
 * Wraps a list's adapter: every row, its view type and its position are the wrapped adapter's,
 * and once the Facebook native ad has loaded it is shown as one extra row after the first
 * AD_POSITION rows (at the end of a shorter list). The 300 and banner adapters differ only in the
 * ad they load and how it is drawn.
 */
public class FBNativeAdAdapter400 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int AD_POSITION = 3;
    /**
     * Apart from the wrapped adapters' own view types (0 and 1).
     */
    private static final int TYPE_AD = 900;
    private final String placementId;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Created once, on the first attach; later attaches reuse it.
     */
    private NativeAdBase nativeAd;
    private boolean adLoaded = false;

    @SuppressWarnings("unchecked")
    protected FBNativeAdAdapter400(String placementId, RecyclerView.Adapter adapter) {
        this.placementId = placementId;
        this.adapter = adapter;
        // Any change of the wrapped list moves the ad row's place, so each one redraws the whole list.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    protected NativeAdBase newAd(Context context, String placementId) {
        return new NativeAd(context, placementId);
    }

    /** The ad row, of its height in dp. */
    protected View render(Context context, NativeAdBase ad) {
        return NativeAdView.render(context, ad, NativeAdView.Type.HEIGHT_400);
    }

    protected int adHeightDp() {
        return 400;
    }

    private boolean showAd() {
        // No ad row for an empty list, even once the ad has loaded.
        return adLoaded && adapter.getItemCount() > 0;
    }

    private int adPosition() {
        // E.g. 10 rows put the ad at 3, after rows 0..2; 2 rows put it at 2, after both.
        return Math.min(AD_POSITION, adapter.getItemCount());
    }

    private int toWrappedPosition(int position) {
        // Rows after the ad shift back by one; e.g. with the ad at 3, position 4 is wrapped row 3.
        // The ad's own position never gets here.
        return showAd() && position > adPosition() ? position - 1 : position;
    }

    /**
     * The ad is loaded once the list is attached, with the list's context.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (nativeAd != null) {
            return;
        }
        nativeAd = newAd(recyclerView.getContext(), placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adLoaded = true;
                // The ad row only counts from now on, so the item count changes and the whole list
                // redraws.
                notifyDataSetChanged();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (showAd() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showAd() && position == adPosition()) {
            return TYPE_AD;
        }
        return adapter.getItemViewType(toWrappedPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_AD) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        // Reached only after the ad loaded, since TYPE_AD is reported only then; every ad holder
        // renders the same nativeAd.
        View adView = render(parent.getContext(), nativeAd);
        adView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utility.convertDpToPixel(adHeightDp(), parent.getContext())));
        return new RecyclerView.ViewHolder(adView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The ad view is filled when created, so ad rows are not bound.
        if (holder.getItemViewType() != TYPE_AD) {
            adapter.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    public static class Builder {
        private final String placementId;
        private final RecyclerView.Adapter adapter;

        private Builder(String placementId, RecyclerView.Adapter adapter) {
            this.placementId = placementId;
            this.adapter = adapter;
        }

        public static Builder with(String placementId, RecyclerView.Adapter adapter) {
            return new Builder(placementId, adapter);
        }

        public FBNativeAdAdapter400 build() {
            return new FBNativeAdAdapter400(placementId, adapter);
        }
    }
}
