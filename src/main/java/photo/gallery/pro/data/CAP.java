/*
 * Shows a crop screen for one image whose absolute path arrives in the "image_uri" extra, then
 * writes the chosen region as a PNG in the app's private files directory and opens SBAA with that
 * new path. onCreate sets up the toolbar, loads a banner ad, reads the path and builds the crop
 * view, in that order, because initView ends by calling displayImage, which needs file_path. The
 * image reaches the CropImageView through a media-scanner pass: the path is scanned, and the
 * content Uri the scan returns is loaded on the UI thread. Six layout buttons share one listener
 * that switches the crop aspect ratio. The toolbar check mark runs the save in an AsyncTask.
 */
package photo.gallery.pro.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import photo.gallery.pro.Common.Debug;
import photo.gallery.pro.Common.Utils;
import photo.gallery.pro.R;

public class CAP extends AppCompatActivity {
    /**
     * Output file of the most recent save. It is assigned inside the save task just before
     * saveCroppedImage reads it, so it stays null until the first save starts.
     */
    File croppedFile;
    /**
     * The log tag comes from the runtime class's simple name, so a subclass would log under its
     * own name.
     */
    String TAG = getClass().getSimpleName();
    private CropImageView cropImageView;
    /**
     * Set to this in onCreate before initView runs. The color lookups and the scan callbacks use
     * it as their Context.
     */
    private Activity activity;
    private String file_path;
    /**
     * Ratio buttons, looked up in initView. The shared listener tells which one was tapped by
     * comparing the view against these fields by reference.
     */
    private LinearLayout free_crop_b, crop_11_b, crop_43_b, crop_169_b, crop_34_b, crop_916_b;

    /**
     * Maps each button to a crop mode by identity. A tap on crop_43_b, for example, sets
     * RATIO_4_3, and a view that is none of the six changes nothing. Each call is wrapped so that
     * a failure from the crop view is logged rather than thrown out of the click.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == free_crop_b) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            } else if (v == crop_11_b) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            } else if (v == crop_43_b) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            } else if (v == crop_169_b) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            } else if (v == crop_34_b) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            } else if (v == crop_916_b) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, including the ones in
        // showBannerFB and initView.
        setContentView(R.layout.activity_crop);
        activity = CAP.this;
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Clears the default activity title so that only the custom txtTitle text shows in the
        // toolbar.
        setTitle("");
        TextView txtTitle = (TextView) mToolbar.findViewById(R.id.txtTitle);
        txtTitle.setText("Crop View");
        ImageView imgDone = mToolbar.findViewById(R.id.imgSave);
        imgDone.setImageResource(R.drawable.ic_check_mark);
        imgDone.setVisibility(View.VISIBLE);
        // The check mark starts the save. Each tap runs a new AsyncTask, so cropping, PNG encoding
        // and the file write happen off the UI thread.
        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    new AsyncTask<Void, Void, Void>() {

                        // onPreExecute and onPostExecute only call super; all the work happens in
                        // doInBackground.
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {

                            try {
                                // Built on the background thread at click time; saveCroppedImage
                                // writes to this field, so it must be set first. The name uses
                                // whole seconds, so two saves within the same second reuse one
                                // name and the second overwrites the first.
                                croppedFile = new File(CAP.this.getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");

                                Intent intent = new Intent(getApplicationContext(), SBAA.class);
                                // The extra is named "image_uri" but carries an absolute file
                                // path, the same key and kind of value this screen reads in
                                // getIntentData. SBAA starts only after the PNG has been written,
                                // because saveCroppedImage runs before startActivity.
                                intent.putExtra("image_uri", saveCroppedImage());
                                startActivity(intent);

                            } catch (Exception e) {
                                // A failure while naming the file, writing it or starting the next
                                // screen is reported under the "cropped_" tag, and the task still
                                // returns null.
                                Debug.printStackTrace(activity, "cropped_", e);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                        }
                    }.execute();
                } catch (Exception e) {
                    Debug.printStackTrace(activity, "cropped_", e);
                }
            }
        });
        mToolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        // The back arrow behaves like the system back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Order matters here: getIntentData must set file_path before initView runs, because its
        // last step, displayImage, opens that path.
        showBannerFB();
        getIntentData();
        initView();
    }

    /**
     * Creates a 50dp-high banner from the fb_banner string id, adds it to banner_container and
     * requests an ad. Every listener callback is empty, so a failed load leaves the container
     * holding an empty view.
     */
    public void showBannerFB() {
        AdView adView = new AdView(getApplicationContext(), getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        adView.loadAd();
    }

    /**
     * Reads the source path from the "image_uri" extra. If there are no extras, no such key or an
     * empty string, file_path stays null or empty and the activity is finished.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("image_uri")) {
                file_path = bundle.getString("image_uri");
                Debug.e(TAG, "file_path:" + file_path);
            }
        }
        if (file_path == null || file_path.length() == 0) {
            Debug.e(TAG, "finish!!!");
            finish();
        }
    }

    /**
     * Sets the crop view to start square, with handles always shown, guide lines only while
     * touching, and frame, handle and guide colors from resources. It then binds the six ratio
     * buttons to the shared listener and loads the image.
     */
    private void initView() {
        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        cropImageView.setFrameColor(ContextCompat.getColor(activity, R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(activity, R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(activity, R.color.guide));

        free_crop_b = (LinearLayout) findViewById(R.id.free_crop_btn);
        crop_11_b = (LinearLayout) findViewById(R.id.crop_11_btn);
        crop_43_b = (LinearLayout) findViewById(R.id.crop_43_btn);
        crop_169_b = (LinearLayout) findViewById(R.id.crop_169_btn);
        crop_34_b = (LinearLayout) findViewById(R.id.crop_34_btn);
        crop_916_b = (LinearLayout) findViewById(R.id.crop_916_btn);

        free_crop_b.setOnClickListener(mOnClickListener);
        crop_11_b.setOnClickListener(mOnClickListener);
        crop_43_b.setOnClickListener(mOnClickListener);
        crop_169_b.setOnClickListener(mOnClickListener);
        crop_34_b.setOnClickListener(mOnClickListener);
        crop_916_b.setOnClickListener(mOnClickListener);

        displayImage();
    }

    /**
     * Reads the current crop region as a bitmap and writes it as PNG into croppedFile; PNG is
     * lossless, so the quality value of 100 has no effect. It then passes the file to
     * Utils.refreshdeleteGallery and returns the absolute path, which becomes the "image_uri"
     * extra for SBAA. An IOException is only printed, and the path is returned either way.
     */
    private String saveCroppedImage() {
        Bitmap bitmap = cropImageView.getCroppedBitmap();
        try {
            FileOutputStream out = new FileOutputStream(croppedFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Utils.refreshdeleteGallery(activity, croppedFile);
        Debug.e(TAG, "crop_path:" + croppedFile.getAbsolutePath());
        return croppedFile.getAbsolutePath();
    }

    /**
     * Loads the source image only when file_path names an existing regular file. Otherwise nothing
     * is loaded and no message appears.
     */
    private void displayImage() {
        Debug.e(TAG, "file_path:" + file_path);
        try {
            File imgFile = new File(file_path);
            if (imgFile.isFile()) {
                // The file goes through MediaScannerConnection so the crop view can load a content
                // Uri instead of a raw path. The completion callback runs on a scanner thread, not
                // the UI thread.
                MediaScannerConnection.scanFile(activity, new String[]{imgFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        // A null Uri means the scan produced no entry, and the image is then not
                        // loaded, with no message.
                        if (uri == null)
                            return;
                        try {
                            // startLoad works on the view, so the call is posted to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Debug.e(TAG, "picUri : " + String.valueOf(uri));
                                    try {
                                        cropImageView.startLoad(uri, new LoadCallback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // A load error from the crop view is shown to the
                                                // user as a short toast; a successful load needs no
                                                // action.
                                                Toast.makeText(activity, getString(R.string.Fail_to_load_image), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } catch (Exception e) {
                                        Debug.printStackTrace(activity, TAG, e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Debug.printStackTrace(activity, TAG, e);
                            Toast.makeText(activity, getString(R.string.Fail_to_load_image), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Debug.printStackTrace(activity, TAG, e);
            Toast.makeText(activity, getString(R.string.Fail_to_load_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only forwards to super. This screen starts SBAA with startActivity, not for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
