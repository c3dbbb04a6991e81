/*
 * Share screen for one image. It reads the image path from the "image_uri" extra, previews it with
 * Glide, and wires one button per target app. Each button checks whether that app's package is
 * installed: if so, AppUtils.shareImageDialog is called with that package; if not, a toast appears
 * and a full-screen interstitial ad is loaded and shown once it arrives. The "other" button shares
 * without naming a package. A native-ad scroll view is loaded into the native_ad container. The
 * interstitial is created in onCreate so the button handlers can use it, and it is destroyed in
 * onDestroy.
 */
package photo.gallery.pro.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;

import photo.gallery.pro.Common.Debug;
import photo.gallery.pro.Common.Utils;
import photo.gallery.pro.Common.AppUtils;
import photo.gallery.pro.R;

public class SSP extends AppCompatActivity {

    ImageView img_share;
    InterstitialAd interstitialAd;
    private NativeAdsManager manager;
    private NativeAdScrollView nativeAdScrollView;
    private String TAG = "SSP";
    private String image_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_photo);
        // The path comes only from the "image_uri" extra, and finish() is requested when that
        // extra is absent.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            image_path = getIntent().getExtras().getString("image_uri");
        }else {
           finish();
        }
        ShowINterstialGoogle();

        // Built before any click listener is attached, because every not-installed branch reaches
        // LoadFBinterstital, which uses this instance. The ad unit id comes from the
        // fb_full_screen string resource.
        interstitialAd=new InterstitialAd(SSP.this,getString(R.string.fb_full_screen));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        TextView txtTitle = (TextView) toolbar.findViewById(R.id.txtTitle);
        txtTitle.setText("Share");

        ImageView imgSave = (ImageView) toolbar.findViewById(R.id.imgSave);
        imgSave.setImageResource(R.drawable.ic_home);
        imgSave.setVisibility(View.VISIBLE);
        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SSP.this, DSA.class);
                // With CLEAR_TOP, an existing DSA in the task is brought forward and the
                // activities above it are cleared; finish() also closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });


        toolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed so the toolbar arrow acts exactly like the system
                // back key.
                SSP.this.onBackPressed();
            }
        });


        img_share = (ImageView) findViewById(R.id.img_share);
        // Glide loads the image from the path asynchronously into the preview view.
        Glide.with(this).load(image_path).into(img_share);

        (findViewById(R.id.share_facebook)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This button and the four after it follow the same pattern with different
                    // package names. If the package is missing, the user gets a toast and an
                    // interstitial instead of the share dialog. Otherwise the dialog is limited to
                    // that package, and any exception from either path is logged.
                    if (!Utils.isAppInstalled(SSP.this, "com.facebook.katana")) {
                        ShowInterstital();

                    } else {
                        AppUtils.shareImageDialog(SSP.this, image_path, getString(R.string.app_name), "com.facebook.katana");
                    }
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
        (findViewById(R.id.share_whatup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!Utils.isAppInstalled(SSP.this, "com.whatsapp")) {
                        ShowInterstital();

                    } else {
                        AppUtils.shareImageDialog(SSP.this, image_path, getString(R.string.app_name), "com.whatsapp");
                    }
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
        (findViewById(R.id.share_instagram)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (!Utils.isAppInstalled(SSP.this, "com.instagram.android")) {
                        ShowInterstital();

                    } else {
                        AppUtils.shareImageDialog(SSP.this, image_path, getString(R.string.app_name), "com.instagram.android");
                    }
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
        (findViewById(R.id.share_gplus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!Utils.isAppInstalled(SSP.this, "com.google.android.apps.plus")) {
                        ShowInterstital();

                    } else {
                        AppUtils.shareImageDialog(SSP.this, image_path, getString(R.string.app_name), "com.google.android.apps.plus");
                    }
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
        (findViewById(R.id.share_twitter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!Utils.isAppInstalled(SSP.this, "com.twitter.android")) {
                        ShowInterstital();

                    } else {
                        AppUtils.shareImageDialog(SSP.this, image_path, getString(R.string.app_name), "com.twitter.android");
                    }
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
        (findViewById(R.id.share_other)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // No package argument is passed, so the share is not restricted to a single
                    // app.
                    AppUtils.shareImageDialog(SSP.this, image_path, getString(R.string.app_name));
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });



        showHScroll();




    }

    /**
     * Called only from the not-installed branches: it tells the user, then starts an ad load.
     */
    private void ShowInterstital() {

        Toast.makeText(getApplicationContext(),"This Application Is Not Install",Toast.LENGTH_SHORT).show();

        LoadFBinterstital();
    }


    /**
     * Sets the listener again before each load, so repeated clicks reuse the same interstitial
     * with a fresh listener. The ad is shown only from onAdLoaded, so nothing appears until
     * loading finishes. A load error is only logged and nothing is shown.
     */
    private void LoadFBinterstital(){

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Debug.e(TAG,"FB ERROR:" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Confirms the ad is actually ready before show() is called.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {


            }

            @Override
            public void onLoggingImpression(Ad ad) {


            }
        });
        interstitialAd.loadAd();

    }

    private void ShowINterstialGoogle() {
    }


    @Override
    protected void onDestroy() {
        // Releases the interstitial's resources before the activity goes away. The null check
        // covers the case where it was never assigned.
        if(interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    public void showHScroll() {

        // Requests two native ads for the fb_native ad unit. The manager is kept in a field
        // because the listener and the scroll view both use it.
        manager = new NativeAdsManager(SSP.this, getString(R.string.fb_native), 2);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // The scroll view is created only after the ads load, so the container stays empty
                // if loading fails; each ad uses the 300-height template.
                nativeAdScrollView = new NativeAdScrollView(SSP.this, manager, NativeAdView.Type.HEIGHT_300);
                // The container must exist in activity_share_photo; the scroll view is appended to
                // it on each successful load.
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad);
                nativeAdContainer.addView(nativeAdScrollView);

            }

            @Override
            public void onAdError(AdError adError) {
                Debug.e(TAG, "Fb Error" + adError.getErrorMessage());
            }




        });
        // Asks the SDK to cache all media for the requested ads.
        manager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
    }

    public void showInterstitial() {


    }



}
