package photo.gallery.pro.data;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import photo.gallery.pro.R;

/**
 * Base of the image screens: the activity as a context, a log tag, and the AdMob interstitial.
 */
public class BaseActivity2 extends AppCompatActivity {
    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();
    private InterstitialAd googleInterstitial;

    public Activity getActivity() {
        return this;
    }

    /**
     * Loads an AdMob interstitial and shows it as soon as it has loaded.
     */
    public void GoogleInterstital() {
        // Each call replaces the field with a new ad, and the listener reads the field when a load
        // completes.
        googleInterstitial = new InterstitialAd(this);
        googleInterstitial.setAdUnitId(getString(R.string.admob_Interstitial));
        googleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (googleInterstitial.isLoaded()) {
                    googleInterstitial.show();
                }
            }
        });
        // The load runs asynchronously; nothing is shown here, only later from onAdLoaded.
        googleInterstitial.loadAd(new AdRequest.Builder().build());
    }
}
