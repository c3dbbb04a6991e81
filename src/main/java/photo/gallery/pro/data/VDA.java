/*
 * Shows one video's detail screen: it plays the video, offers download and share actions, follows
 * a running download and lists related videos fetched from a server. The model field drives all of
 * it: initData rebinds the thumbnail, download controls, share row and related list to it, and
 * LoadVideo or a thumbnail tap plays either the local copy or the remote path. Share and download
 * buttons all call downloadFile with an action code. That code passes through checkPermission,
 * then either shares an existing file or starts a Downloader task whose progress callbacks update
 * the progress views. A shared debounce flag, cleared later by a Handler, drops repeated taps, and
 * onCreate picks which banner and interstitial to load from the parity of a counter on DSA.
 */
package photo.gallery.pro.data;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import photo.gallery.pro.NEW.AdaR;
import photo.gallery.pro.NEW.BaseActivity;
import photo.gallery.pro.NEW.CircleProgressBar;
import photo.gallery.pro.NEW.DatabaseHandler;
import photo.gallery.pro.NEW.Downloader;
import photo.gallery.pro.NEW.OnProgressDownloadInterface;
import photo.gallery.pro.NEW.PrefManager;
import photo.gallery.pro.NEW.Utility;
import photo.gallery.pro.R;
import photo.gallery.pro.model.ModelVideo;

public class VDA extends BaseActivity {
    
    /**
     * The video currently shown. It is replaced when a related item is tapped and saved under the
     * key "video_id" so it survives recreation. Every file name, request and download lookup is
     * derived from it, so it must be non-null once onCreate has read it.
     */
    private ModelVideo model;
    private PrefManager prefManager;
    private View layoutScrollContainer, imgShareAction, layoutProgress;
    private RecyclerView recyclerViewRelated;
    private AdaR adapterRelated;
    private ProgressBar progressBarRelated;
    /**
     * Backing list handed to the AdaR adapter. getVideoDetails fills it in place and
     * RelatedVideoClickListener clears it before switching videos; each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ModelVideo> relatedVideos = new ArrayList<>();
    private ImageView imgPlayIco;
    private CircleProgressBar line_progress;
    private ImageView imgBack, imgShareWhatsapp, imgCancelDownload;
    private DatabaseHandler db;
    private LinearLayout layoutShare;
    /**
     * Set to 1 after the orientation listener last saw a portrait reading and to 0 after a
     * landscape one. It starts at 0, so the first portrait reading also triggers a request.
     */
    private int savedOrientation;
    private OrientationEventListener myOrientationEventListener;
    private ImageView imageViewThumbDetails;
    private VideoView video_view;
    /**
     * Single download button, shown only while no local file exists; setDownload swaps it with
     * fab_menu.
     */
    private FloatingActionButton imgDownloadVideoDetails1;
    private FloatingActionMenu fab_menu;
    private FloatingActionButton fab1, fab2, fab3, fab4;
    /**
     * Debounce flag shared by every share and download button. A tap sets it and
     * startDownloadActionHandler clears it after 2000 ms, or 500 ms for the main download button,
     * so a tap on any of these buttons inside that window is dropped.
     */
    private boolean isDownloadActionClicked = false;
    private InterstitialAd interstitialAd;


    private com.facebook.ads.InterstitialAd interstitialAdFb;

    /**
     * Container for whichever banner onCreate chooses: the AdMob view or the inflated native
     * banner layout.
     */
    RelativeLayout AdmobFBBanner;
    /**
     * Kept in a field so onAdLoaded can tell the current ad from any other ad object.
     */
    private NativeBannerAd nativeBannerAd;
    private LinearLayout nativeBannerView;

    /**
     * Builds a smart-size AdMob banner in code and adds it to AdmobFBBanner before requesting an
     * ad. The listener callbacks are empty, so a failed load simply leaves the container as it is.
     * Any exception is printed and swallowed, so the screen still opens without a banner.
     */
    private void AdmobBanner() {
        try {

            final AdView mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.admob_banner));
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdListener(new AdListener() {


                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdOpened() {

                }
            });
            // The view is attached to its container before loadAd, so it already has a parent when
            // the ad arrives.
            AdmobFBBanner.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            System.out.println("" + e.toString());
        }

    }

    /**
     * Requests a native banner ad. Only a successful load shows anything, through inflateAd;
     * errors, clicks and impressions are ignored.
     */
    private void setFacebookNativeBanner() {
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_nativeBanner));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a load callback for any ad object other than the one currently held in
                // the field.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeBannerAd.loadAd();
    }

    /**
     * Builds the native banner view. The layout is inflated without attaching to the container and
     * then added. The AdChoices view goes into its own container at index 0, and the text fields
     * are filled from the ad. The ad is then registered against the whole view, with only the
     * title and the call-to-action button clickable.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {


        // Detaches the ad from any view it was registered with earlier, so the registration below
        // starts from a clean state.
        nativeBannerAd.unregisterView();
        AdmobFBBanner = (RelativeLayout) findViewById(R.id.AdmobFBBanner);
        nativeBannerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_banner_ad_layout, AdmobFBBanner, false);


        AdmobFBBanner.addView(nativeBannerView);


        RelativeLayout adChoicesContainer = (RelativeLayout) nativeBannerView.findViewById(R.id.ad_choices_container);

        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        adChoicesContainer.addView(adChoicesView, 0);


        TextView nativeAdTitle = (TextView) nativeBannerView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) nativeBannerView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) nativeBannerView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) nativeBannerView.findViewById(R.id.native_ad_call_to_action);

        AdIconView nativeAdIconView = nativeBannerView.findViewById(R.id.native_icon_view);

        // Setting the Text
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());


        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(
                nativeBannerView,
                nativeAdIconView,
                clickableViews);
    }

    /**
     * Sets up ads, binds views, restores the model, prepares the related list and the orientation
     * listener, then starts playback. initData runs before LoadVideo, so the thumbnail it shows is
     * immediately replaced by the playing video.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);


        AdmobFBBanner = (RelativeLayout) findViewById(R.id.AdmobFBBanner);

        // Both DSA counters are raised on every opening of this screen, and the parity of
        // FBGoogleAds picks the ad mix. Example: 3 becomes 4, which is even, so the Google
        // interstitial and the native banner load. On the next opening the value is 5, which is
        // odd, so the AdMob banner (only with network) and the Facebook interstitial load.
        DSA.FBGoogleAdsControla++;
        DSA.FBGoogleAds++;
        if (DSA.FBGoogleAds % 2 == 0) {
            ShowINterstialGoogle();
            setFacebookNativeBanner();
        } else {
            if (Utility.isNetworkAvailable(this)) {
                AdmobBanner();

            }
            interstitialAdFb = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_full_screen));

            interstitialAdFb.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // On a Facebook interstitial error the Google interstitial is requested
                    // instead, so an odd opening can still show a full-screen ad.
                    ShowINterstialGoogle();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // Shown the moment it loads, with no user action.
                    interstitialAdFb.show();


                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }
            });
            interstitialAdFb.loadAd();
        }

        imgDownloadVideoDetails1 = (FloatingActionButton) findViewById(R.id.imgDownloadVideoDetails1);
        fab1 = (FloatingActionButton) findViewById(R.id.fab1);
        fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        fab3 = (FloatingActionButton) findViewById(R.id.fab3);
        fab4 = (FloatingActionButton) findViewById(R.id.fab4);
        fab_menu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        fab_menu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
            }
        });
        // The four menu buttons share one listener factory; onButtonClick maps each button to its
        // action code.
        fab1.setOnClickListener(onButtonClick());
        fab2.setOnClickListener(onButtonClick());
        fab3.setOnClickListener(onButtonClick());
        fab4.setOnClickListener(onButtonClick());
        fab_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fab_menu.isOpened()) {
                    fab_menu.close(true);
                }

            }
        });

        // The saved bundle takes priority, so a recreated activity keeps a video picked from the
        // related list rather than the one the intent first carried. Both sources use the key
        // "video_id".
        if (savedInstanceState != null)
            model = (ModelVideo) savedInstanceState.getSerializable("video_id");
        else
            model = (ModelVideo) getIntent().getSerializableExtra("video_id");

        // model must be non-null here. This toString call is its first use, so an intent without
        // the extra fails at this point.
        Log.d("myVid", model.toString());
        prefManager = new PrefManager(this);

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        db = new DatabaseHandler(this);
        layoutScrollContainer = findViewById(R.id.layoutScrollContainer);
        layoutShare = findViewById(R.id.layoutShare);
        recyclerViewRelated = findViewById(R.id.recyclerViewRelated);
        imageViewThumbDetails = findViewById(R.id.imageViewThumbDetails);

        video_view = findViewById(R.id.video_view);
        imgPlayIco = findViewById(R.id.imgPlayIco);
        progressBarRelated = findViewById(R.id.progressBarRelated);
        imgShareWhatsapp = findViewById(R.id.imgShareWhatsapp);
        layoutProgress = findViewById(R.id.layoutProgress);
        line_progress = findViewById(R.id.line_progress);
        // Context.getColor needs API 23, hence the guard; older devices keep the bar's default
        // text color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            line_progress.setProgressTextColor(getColor(R.color.colorAccent));
        }
        imgCancelDownload = findViewById(R.id.imgCancelDownload);
        imgShareAction = findViewById(R.id.imgShareAction);
        // The adapter is built over relatedVideos, so later in-place changes appear after
        // notifyDataSetChanged.
        adapterRelated = new AdaR(this, relatedVideos);
        recyclerViewRelated.setAdapter(adapterRelated);
        recyclerViewRelated.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        initData();

        // Posted so it runs after the first layout pass, when the container's position on screen
        // is known.
        layoutScrollContainer.post(new ScrollContainerLogRunnable());

        video_view.setOnErrorListener(new VideoErrorListener());
        video_view.setOnCompletionListener(new VideoCompletionListener());

        myOrientationEventListener
                = new OrientationEventListener(getApplicationContext()) {

            // Acts only on transitions. A landscape reading after a portrait one, or the reverse,
            // flips savedOrientation and requests SCREEN_ORIENTATION_USER. That request also
            // releases the portrait lock that onBackPressed sets in landscape. Repeated readings
            // in the same range do nothing.
            @Override
            public void onOrientationChanged(int orientation) {
                boolean isPortrait = isPortrait(orientation);
                if (!isPortrait && savedOrientation == 1) {
                    savedOrientation = 0;
                    setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_USER
                    );

                } else if (isPortrait && savedOrientation == 0) {
                    savedOrientation = 1;
                    setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_USER

                    );
                }

            }
        };

        // Enabled only where the sensor reports it can detect orientation; onDestroy disables it
        // either way.
        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }

        findViewById(R.id.imageViewThumbDetails).setOnClickListener(new ThumbnailClickListener());

        LoadVideo();
    }

    /**
     * Returns a new listener for each FAB. fab1 to fab4 map to action codes 4, 3, 2 and 1, and any
     * other view falls back to 1. Each path honours the shared debounce flag, and the menu is
     * closed after every tap, even a debounced one. Exceptions thrown inside are swallowed, so a
     * failed action gives no feedback here.
     */
    private View.OnClickListener onButtonClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (v == fab1) {
                        if (!isDownloadActionClicked) {
                            isDownloadActionClicked = true;
                            downloadFile(4);
                            startDownloadActionHandler(2000);
                        }
                    } else if (v == fab2) {
                        if (!isDownloadActionClicked) {
                            isDownloadActionClicked = true;
                            downloadFile(3);
                            startDownloadActionHandler(2000);
                        }
                    } else if (v == fab3) {
                        if (!isDownloadActionClicked) {
                            isDownloadActionClicked = true;
                            downloadFile(2);
                            startDownloadActionHandler(2000);
                        }
                    } else if (v == fab4) {
                        if (!isDownloadActionClicked) {
                            isDownloadActionClicked = true;
                            downloadFile(1);
                            startDownloadActionHandler(2000);
                        }
                    } else {
                        if (!isDownloadActionClicked) {
                            isDownloadActionClicked = true;
                            downloadFile(1);
                            startDownloadActionHandler(2000);
                        }
                    }

                    fab_menu.close(true);
                } catch (Exception ignored) {

                }
            }
        };
    }

    /**
     * Creates a fresh AdMob interstitial on each call and starts loading it. Its onAdLoaded calls
     * showInterstitial, so the ad is displayed as soon as it arrives.
     */
    private void ShowINterstialGoogle() {
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.admob_Interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }

            @Override
            public void onAdClosed() {
            }
        });
        loadInterstitialAd();

    }

    private void showInterstitial() {
        // Show the ad if it's ready, otherwise request one.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitialAd();
        }
    }

    private void loadInterstitialAd() {
        // Request a new ad if one isn't already loading or loaded.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

    }

    /**
     * Stops and resets the player, swaps the thumbnail for the video view, and plays once the
     * player reports it is prepared. A local copy is used only if it exists and is non-empty;
     * otherwise the model's path is parsed as a URI and streamed.
     */
    private void LoadVideo() {
        if (video_view.isPlaying()) {
            video_view.pause();
        }
        video_view.reset();

        imageViewThumbDetails.setVisibility(View.GONE);
        imgPlayIco.setVisibility(View.GONE);
        video_view.setVisibility(View.VISIBLE);
        // The local file name is the text after the last '/' of the video path: "videos/clip.mp4"
        // gives "clip.mp4". A path with no '/' is used whole, because lastIndexOf returns -1 and
        // substring(0) returns the full string. Utility.createFile is then asked for a File with
        // that name.
        File file = Utility.createFile(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));

        Uri uriToVideo = null;

        // The length check skips a file that exists but has no bytes yet, so an empty file is not
        // played.
        if (file != null && file.exists() && file.length() > 0) {
            uriToVideo = Uri.fromFile(file);
        } else {
            uriToVideo = Uri.parse(model.getVideoPath());
        }

        System.out.println("myVideoPathDecoded.................................." + uriToVideo);
        video_view.setVideoURI(uriToVideo);

        video_view.setMeasureBasedOnAspectRatioEnabled(true);

        video_view.setScaleType(ScaleType.FIT_CENTER);
        // start is deferred to this callback, so playback begins only after the URI set above has
        // been prepared.
        video_view.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                video_view.start();
            }
        });
    }

    /**
     * Rebinds the screen to the current model without playing it. It shows the thumbnail and play
     * icon, hides the progress area, refreshes the download and share controls, trims the share
     * row to the screen and fetches related videos. It also runs after a related video is picked,
     * so that path ends with the thumbnail showing rather than playback.
     */
    private void initData() {

        video_view.setVisibility(View.INVISIBLE);
        imageViewThumbDetails.setVisibility(View.VISIBLE);
        imgPlayIco.setVisibility(View.VISIBLE);

        layoutProgress.setVisibility(View.GONE);
        line_progress.setProgress(0);

        // Refreshes the adapter right after the list may have been cleared, before the fetch
        // refills it.
        adapterRelated.notifyDataSetChanged();
        setHeaderImage();

        setDownload();
        setAction();
        // Posted so the share row is handled only after layout; manageShareView then removes icons
        // that would not fit.
        layoutShare.post(new ShareViewLayoutRunnable());

        // Shows the progress area again if a download for this video ID is already running, for
        // example one started before the activity was recreated.
        if (Downloader.isDownloadRunning(model.getVideoID())) {
            layoutProgress.setVisibility(View.VISIBLE);
        }

        adapterRelated.setOnClickListenerItem(new RelatedVideoClickListener());
        getVideoDetails();
    }

    private void setHeaderImage() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Loads the model's thumbnail URL into the header view with Picasso.
        Picasso.get().load(model.getThumbImage())
                .into(imageViewThumbDetails);
    }

    /**
     * Chooses which download control is visible and wires the cancel and share buttons. If the
     * local file exists, the FAB menu of share targets is shown and the single download button
     * hidden; otherwise the reverse. It is called again after a cancel and when a download
     * finishes, so the controls follow the file's presence. It ends by attaching progress
     * callbacks to any task already running, and registers a start listener so a later task is
     * picked up too.
     */
    private void setDownload() {
        File file = Utility.createFile(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
        // Existence alone counts here, unlike playback, which also requires a non-zero length.
        if (file != null && file.exists()) {
            imgDownloadVideoDetails1.setVisibility(View.GONE);
            fab_menu.setVisibility(View.VISIBLE);
        } else {
            imgDownloadVideoDetails1.setVisibility(View.VISIBLE);
            fab_menu.setVisibility(View.GONE);
        }

        imgDownloadVideoDetails1.setOnClickListener(new DownloadClickListener());

        imgShareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDownloadActionClicked) {
                    isDownloadActionClicked = true;
                    downloadFile(1);
                    startDownloadActionHandler(2000);
                }
            }
        });

        imgCancelDownload.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));

        imgCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel acts only while a task for this video ID is running. The partly written
                // file is then deleted, so setDownload finds no file and shows the download button
                // again.
                if (Downloader.isDownloadRunning(model.getVideoID())) {
                    Downloader.cancelTask(model.getVideoID());
                    layoutProgress.setVisibility(View.GONE);
                    line_progress.setProgress(0);
                    File videoFile = Utility.createFile(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
                    System.out.println("VideoDetail..................CAF..." + videoFile);
                    if (videoFile != null && videoFile.exists()) {
                        videoFile.delete();
                    }
                    setDownload();
                }
            }
        });

        // Whenever Downloader reports a start, the progress callbacks are attached to this video's
        // task if the task is now in the map.
        Downloader.setOnDownloadingStartListener(new Downloader.OnDownloadingStartListener() {
            @Override
            public void onDownloadStart(ModelVideo videoModel) {
                initProgressDownload();
            }
        });
        initProgressDownload();
    }

    /**
     * Returns the part of url after its last '/', or "" when url has 4 characters or fewer.
     * Example: "media/a/clip.mp4" gives "clip.mp4", while "a/b" gives "". A url with no '/' is
     * returned unchanged, since lastIndexOf gives -1. A null url throws at length().
     */
    String getfilename(String url) {


        if (url.length() > 4) {

            try {


                int index1 = url.lastIndexOf('/');
                url = url.substring(index1 + 1);

                return url;
            } catch (Exception w) {
            }
        }


        return "";

    }


    /**
     * The action code selects the target app. Utility.checkIfAppInstallForAction vets it before
     * anything else happens. An existing local file is shared directly. Otherwise a like is
     * posted, a download is started, and the progress bar is reset.
     */
    private void downloadFile(int action) {

        // Returns without acting while storage permission is missing. The permission request
        // carries the action code as its request code, so onRequestPermissionsResult can rerun
        // this same action once the permission is granted.
        if (checkPermission(VDA.this, action)) {

            if (Utility.checkIfAppInstallForAction(VDA.this, action)) {


                // A running download for this video blocks every action, sharing included, until
                // it finishes or is cancelled.
                if (Downloader.isDownloadRunning(model.getVideoID())) {
                    showToast("Please wait until video download");
                } else {

                    // share the file directly if it is already downloaded
                    File file = Utility.createFile(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
                    if (file != null && file.exists()) {
                        String fileName = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
                        Utility.shareVideo(VDA.this, action, fileName);
                    } else {
                        // The like is posted and the rater prompt offered before the download
                        // starts. The progress area is shown at 0 immediately rather than waiting
                        // for the first progress callback.
                        Utility.postLike(model.getVideoID(), prefManager.getUniqueKey());
                        Utility.showAppRaterOnDownload(VDA.this);

                        Downloader.startAction(model, action, db);
                        layoutProgress.setVisibility(View.VISIBLE);
                        line_progress.setProgress(0);
                    }
                }


            }
        }
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted, or on devices below API 23,
     * which have no runtime permissions. Otherwise it starts one of three flows and returns false.
     * If a rationale is due, a dialog explains and then requests. If the saved flag says the app
     * asked before and no rationale is due, a dialog sends the user to the app's settings page. On
     * the first ask it requests directly. requestCode is the caller's action code.
     */
    private boolean checkPermission(final Activity activity, final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {
                if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });
                    builder.show();



                } else if (prefManager.getPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            showToast("Go to Permissions to Grant Storage");

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();

                } else {

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

                }
                // The flag is recorded after every branch, so from the next attempt onward a
                // missing permission with no rationale due leads to the settings dialog.
                prefManager.setPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks the live permission state rather than grantResults. If the permission is granted, it
     * reruns downloadFile with requestCode, which checkPermission set to the action code. Example:
     * a tap that sent action 3 and prompted for permission shares or downloads with action 3 once
     * granted. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((ContextCompat.checkSelfPermission(VDA.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            downloadFile(requestCode);
        }

    }

    /**
     * Does nothing unless Downloader holds a task for this video ID. Otherwise it shows the
     * progress area and sets the task's progress callback. Each update tints the download button
     * on API 21 and above, hides it below, and writes the percentage to the circular bar. onFinish
     * hides the progress views and calls setDownload, so the now-existing file switches the
     * controls to the share menu.
     */
    private void initProgressDownload() {

        if (Downloader.getDownloadingTasksMap().containsKey(model.getVideoID())) {


            layoutProgress.setVisibility(View.VISIBLE);
            Downloader.getDownloadingTask(model.getVideoID()).setOnProgressDownloadInterface(new OnProgressDownloadInterface() {
                @Override
                public void onProgress(int per) {

                    try {
                        // Background tint lists are available from API 21, so older versions hide
                        // the button instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            imgDownloadVideoDetails1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#f204a7")));
                            imgDownloadVideoDetails1.setColorFilter(ContextCompat.getColor(VDA.this,R.color.fbColor), android.graphics.PorterDuff.Mode.SRC_IN);
                            imgDownloadVideoDetails1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#f204a7")));

                        }else{
                            imgDownloadVideoDetails1.setVisibility(View.GONE);

                        }



                    } catch (Exception w) {
                        System.out.println("" + w.toString());
                    }

                    try {
                        line_progress.setProgress(per);
                        line_progress.setVisibility(View.VISIBLE);
                    } catch (Exception w) {
                        System.out.println("" + w.toString());
                    }
                }

                @Override
                public void onFinish() {


                    line_progress.setVisibility(View.GONE);

                    layoutProgress.setVisibility(View.GONE);
                    setDownload();
                }
            });
        }
    }

    /**
     * Wires the six share icons to action codes: imgShareAction 6, imgWhtasAppAction 1,
     * imgInstragramAction 2, imgFacebookAction 3, imgMessengerAction 5 and imgHikeAction 4. Each
     * uses the shared debounce with a 2000 ms window. If a lookup returns null, the exception ends
     * the wiring there and is printed, and icons listed after it get no listener.
     */
    private void setAction() {
        try {
            imgShareAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(6);
                        startDownloadActionHandler(2000);
                    }
                }
            });

            findViewById(R.id.imgWhtasAppAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(1);
                        startDownloadActionHandler(2000);
                    }
                }
            });

            findViewById(R.id.imgInstragramAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(2);
                        startDownloadActionHandler(2000);
                    }
                }
            });

            findViewById(R.id.imgFacebookAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(3);
                        startDownloadActionHandler(2000);
                    }
                }
            });

            findViewById(R.id.imgMessengerAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(5);
                        startDownloadActionHandler(2000);
                    }
                }
            });

            findViewById(R.id.imgHikeAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(4);
                        startDownloadActionHandler(2000);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the shared debounce flag after duration milliseconds. The Handler is created on the
     * calling thread, which is the UI thread for every caller here. Example: a tap at time t
     * blocks all share and download buttons until t + 2000 ms.
     */
    private void startDownloadActionHandler(int duration) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isDownloadActionClicked = false;
            }
        }, duration);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's home button goes through onBackPressed, so the landscape rule there
            // applies to it too.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * In landscape the first back press only forces portrait; a second press, now in portrait,
     * leaves the screen. The orientation listener later requests SCREEN_ORIENTATION_USER once the
     * device's own orientation changes, which lifts the lock.
     */
    @Override
    public void onBackPressed() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Posts the user's unique key and the video ID to "getVideoById/1", decodes the reply with
     * Utility.getJsonStringFromBase64 and parses it as JSON. Only a "success" value equal to the
     * string "true" appends the "related" array to relatedVideos; any other value just shows
     * "Done". Parse errors and network failures show the same failure toast. onFinish runs after
     * either outcome, hiding the spinner and refreshing the adapter.
     */
    private void getVideoDetails() {

        progressBarRelated.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("UniqueKey", prefManager.getUniqueKey());
        params.put("VideoID", model.getVideoID());
        Utility.post("getVideoById/1", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                showToast("Failed To load Related videos.");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject rootObj = new JSONObject(Utility.getJsonStringFromBase64(s));

                    if (rootObj.getString("success").equals("true")) {
                        // Appends rather than replaces; RelatedVideoClickListener clears the list
                        // before switching videos.
                        relatedVideos.addAll(Utility.parseVideos(rootObj.getJSONArray("related")));
                    } else {
                        showToast("Done");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Failed To load Related videos.");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressBarRelated.setVisibility(View.GONE);
                adapterRelated.notifyDataSetChanged();
            }
        });
    }

    /**
     * Logs the screen height left below the top of the scroll container, converted to dp. Example:
     * with heightPixels 1920 and the container's top at y 600, 1320 pixels are passed to
     * convertPixelsToDp.
     */
    class ScrollContainerLogRunnable implements Runnable {
        @Override
        public void run() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int[] location = new int[2];
            layoutScrollContainer.getLocationOnScreen(location);
            Log.d("myDp", "" + Utility.convertPixelsToDp(displayMetrics.heightPixels - location[1], getApplicationContext()));
        }
    }

    /**
     * The main download button sends action code 0 and uses a shorter 500 ms debounce than the
     * share icons.
     */
    class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            if (!isDownloadActionClicked) {
                isDownloadActionClicked = true;
                downloadFile(0);
                startDownloadActionHandler(500);
            }


        }
    }

    /**
     * Switches the screen to a tapped related video. It ignores a null item, a null ID, or the
     * video already shown. Otherwise it stops the player, replaces model, empties relatedVideos
     * and calls initData, which shows the new thumbnail and fetches its related list. Playback
     * starts only when the thumbnail is tapped. Any exception, such as a position outside the
     * list, is printed before model changes, so the current video stays.
     */
    class RelatedVideoClickListener implements AdaR.OnClickListenerItem {
        @Override
        public void onClickedItem(int position) {
            try {
                ModelVideo videoRel = relatedVideos.get(position);
                if (videoRel == null || videoRel.getVideoID() == null || videoRel.getVideoID().equals(model.getVideoID())) {
                    return;
                }

                if (video_view.isPlaying()) {
                    video_view.pause();
                }
                video_view.reset();
                model = videoRel;
                relatedVideos.clear();
                initData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the row's child count after layout, so manageShareView starts from the real number of
     * icons.
     */
    class ShareViewLayoutRunnable implements Runnable {
        @Override
        public void run() {
            manageShareView(layoutShare.getChildCount());
        }
    }

    /**
     * Shows a toast and calls onBackPressed. In portrait that leaves the screen; in landscape it
     * only rotates to portrait. The thumbnail and play icon are then restored, so a screen that
     * remains can retry with a tap.
     */
    class VideoErrorListener implements OnErrorListener {
        @Override
        public boolean onError(Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to play video", Toast.LENGTH_SHORT).show();
            onBackPressed();

            imageViewThumbDetails.setVisibility(View.VISIBLE);
            imgPlayIco.setVisibility(View.VISIBLE);
            video_view.setVisibility(View.INVISIBLE);


            return false;
        }
    }

    /**
     * Restores the thumbnail and play icon after the video ends, so a tap on the thumbnail replays
     * it through ThumbnailClickListener.
     */
    class VideoCompletionListener implements OnCompletionListener {
        @Override
        public void onCompletion() {
            imageViewThumbDetails.setVisibility(View.VISIBLE);
            imgPlayIco.setVisibility(View.VISIBLE);
            video_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replays the current model with the same steps as LoadVideo. The local copy is preferred only
     * when it exists and has bytes, and the remote path is logged when streamed.
     */
    class ThumbnailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {


            if (video_view.isPlaying()) {
                video_view.pause();
            }
            video_view.reset();

            imageViewThumbDetails.setVisibility(View.GONE);
            imgPlayIco.setVisibility(View.GONE);
            video_view.setVisibility(View.VISIBLE);

            Uri uriToVideo = null;

            // Play the downloaded file if present, otherwise stream from the remote path
            File file = Utility.createFile(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
            if (file != null && file.exists() && file.length() > 0) {
                uriToVideo = Uri.fromFile(file);
            } else {
                String videoPath = model.getVideoPath();
                uriToVideo = Uri.parse(videoPath);
                Log.d("myVideoPathDecoded", videoPath);
            }

            System.out.println("myVideoPathDecoded...............................1..." + uriToVideo);

            video_view.setVideoURI(uriToVideo);

            video_view.setMeasureBasedOnAspectRatioEnabled(true);

            video_view.setScaleType(ScaleType.FIT_CENTER);
            video_view.setOnPreparedListener(new VideoPreparedListener());

        }

        /**
         * Starts playback only after the player reports the new URI is prepared.
         */
        class VideoPreparedListener implements OnPreparedListener {
            @Override
            public void onPrepared() {
                video_view.start();
            }
        }
    }

    /**
     * Removes share icons until the estimated row width fits the screen. The estimate is 40 dp
     * plus 16 dp per child, compared with the screen width less 16 dp. Each pass removes the
     * second-to-last child and recurses with one fewer, so the last child stays. Example: if 40 dp
     * is 80 px and 16 dp is 32 px, 7 children need 784 px. On a 720 px screen the limit is 688, so
     * one icon goes, and 6 children at 672 px fit.
     */
    private void manageShareView(int childCount) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int screenWidth = size.x - Utility.convertDpToPixel(16, getApplicationContext());
        int layoutWidth = getLayoutWidth(childCount);
        Log.d("width", "Screen : " + screenWidth + "   Layout : " + layoutWidth);

        if (layoutWidth > screenWidth) {
            layoutShare.removeViewAt(layoutShare.getChildCount() - 2);

            manageShareView(childCount - 1);
        } else {
            Log.d("width", "complete");
        }
    }

    /**
     * Each term is converted to pixels separately and multiplied by the child count, giving the
     * estimated row width in pixels.
     */
    private int getLayoutWidth(int childCount) {
        return (Utility.convertDpToPixel(40, getApplicationContext()) * childCount) +
                (Utility.convertDpToPixel(16, getApplicationContext()) * childCount);
    }

    /**
     * Stores the model before calling super, under the key onCreate reads back. A recreated screen
     * therefore keeps the current video, including one picked from the related list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("video_id", model);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Playback is paused when the screen leaves the foreground; onResume does not restart it.
        super.onPause();
        if (video_view.isPlaying()) {
            video_view.pause();
        }
    }

    /**
     * Releases the player and stops sensor updates. The orientation listener was built with the
     * application context, so disabling it here stops readings reaching this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        video_view.release();
        myOrientationEventListener.disable();
    }

    /**
     * Treats readings within 45 degrees either side of 0 as portrait. Example: 30 and 330 are
     * portrait, while 90 and 270 are not. The -1 the listener reports when orientation cannot be
     * determined also counts as portrait, because it is below 45.
     */
    private boolean isPortrait(int orientation) {
        return orientation < 45 || orientation > 315;
    }
}
