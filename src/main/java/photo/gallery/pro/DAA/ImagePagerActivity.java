/*
 * Shows a swipeable pager of image file paths passed in the launching intent, opened at a given
 * position. It has bottom buttons to save, delete, share, send to one fixed app package or open an
 * editor, and a toolbar button that shows file info. imagePath and imagePos hold the current page:
 * onCreate sets them first, then onPageSelected keeps them current, and every action reads them. A
 * successful delete removes both the file and its list entry, rebuilds the pager and records
 * preference flags. onBackPressed writes a flag telling whether anything was deleted. Ads
 * alternate between two kinds by the parity of the shared counter MVAF.flagad.
 */
package photo.gallery.pro.DAA;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import photo.gallery.pro.Common.AppUtils;
import photo.gallery.pro.Common.Debug;
import photo.gallery.pro.Common.PinchZoom.ImageMatrixTouchHandler;
import photo.gallery.pro.Common.Utils;
import photo.gallery.pro.R;
import photo.gallery.pro.data.CAP;
import photo.gallery.pro.data.BaseActivity2;

public class ImagePagerActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Starting index, from the "currentPos" extra, defaulting to 0; it must be a valid index into
     * imageList or the get below throws.
     */
    int Currentpos;
    ArrayList<String> imageList;
    /**
     * flagdelete stays "NO" until a delete succeeds, then becomes "YES"; onBackPressed stores it
     * under FLAG_REFRESH_PAGER.
     */
    String imagePath,flagdelete="NO";
    LinearLayout ll_delete, ll_share, ll_status, ll_editor,ll_save;
    int imagePos;
    private AlertDialog materialDialog;
    InterstitialAd interstitialAd;
    /**
     * Starts at 1 and rises on every scroll state change, so the ad branch runs on the second
     * change and only once, because the counter keeps growing past 3.
     */
    int pagecounter=1;
    /**
     * Defaults to 1; only the value 2 shows delete instead of save.
     */
    int tabtype;
    ImgPagerAdp mImgPagerAdp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("");
        TextView txtTitle = toolbar.findViewById(R.id.txtTitle);
        txtTitle.setText("View Images");

        // The toolbar's save view is reused here as the info button for the current image.
        final ImageView imgInfo = toolbar.findViewById(R.id.imgSave);
        imgInfo.setImageResource(R.drawable.ic_information);
        imgInfo.setVisibility(View.VISIBLE);
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageInfo(imagePath);
            }
        });

        toolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Bundle extras = getIntent().getExtras();
        // Without the image list the activity finishes and builds nothing.
        if (extras != null && extras.getStringArrayList("imagepager") != null) {

            imageList = extras.getStringArrayList("imagepager");
            Intent in = getIntent();
            Currentpos = in.getIntExtra("currentPos", 0);
            tabtype = in.getIntExtra("tabtype", 1);

        } else {
            finish();
            return;
        }

        Debug.e(TAG, "---tabtype---" + tabtype);

        imagePath = imageList.get(Currentpos);
        // These are set by hand because the page listener is attached after setCurrentItem and so
        // never reports the first page.
        imagePos = Currentpos;
        mImgPagerAdp = new ImgPagerAdp(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(mImgPagerAdp);
        viewPager.setCurrentItem(Currentpos);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Debug.e("onPageScrolled", "----####" + i);

            }

            @Override
            public void onPageSelected(int i) {
                Debug.e("onPageSelected", "----####" + i);
                // Keeping index and path in step lets each button act on the visible image.
                imagePos = i;
                imagePath = imageList.get(i);

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Debug.e("onPageScrollStateChanged", "----####" + i);
                pagecounter++;
                if (pagecounter == 3) {
                    // An even counter calls GoogleInterstital. An odd counter loads the
                    // interstitial created in CallADS, which has already run by the time any
                    // scroll happens.
                    if (MVAF.flagad % 2 == 0) {
                        GoogleInterstital();
                    } else {
                        LoadFBinterstital();
                    }

                }

            }
        });
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_save = (LinearLayout) findViewById(R.id.ll_save);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        ll_editor = (LinearLayout) findViewById(R.id.ll_editor);

        // tabtype 2 shows delete and hides save; any other value does the reverse.
        if (tabtype == 2) {
            Debug.e(TAG, "---tabtype-IN--" + tabtype);
            ll_save.setVisibility(View.GONE);
            ll_delete.setVisibility(View.VISIBLE);
        } else {
            Debug.e(TAG, "---tabtype OUT---" + tabtype);
            ll_save.setVisibility(View.VISIBLE);
            ll_delete.setVisibility(View.GONE);
        }

        ll_delete.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_save.setOnClickListener(this);
        ll_status.setOnClickListener(this);
        ll_editor.setOnClickListener(this);
        CallADS();
    }

    private void CallADS() {

        // The interstitial is always created here, so LoadFBinterstital can use it later from the
        // page listener. Incrementing the counter makes the ad kind alternate on each opening.
        // Example: 0 becomes 1 (odd), so the banner method runs and the interstitial loads at
        // once; the next opening makes it 2 (even), adding a banner AdView, or hiding its
        // container when offline.
        interstitialAd = new InterstitialAd(getActivity(), getString(R.string.fb_full_screen));
        MVAF.flagad++;
        Debug.e(TAG, "@@@ flagad++--" + MVAF.flagad);
        if (MVAF.flagad % 2 == 0) {
            Debug.e(TAG, "@@@ flagad % 2--" + MVAF.flagad);
            if (Utils.isInternetConnected(getActivity())) {
                AdView adView = new AdView(getActivity(), getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
                LinearLayout adContainer = findViewById(R.id.banner_container);
                adContainer.addView(adView);
                adView.loadAd();
            } else {
                LinearLayout adContainer = findViewById(R.id.banner_container);
                adContainer.setVisibility(View.GONE);
            }


        } else {
            Debug.e(TAG, "@@@ flagad % 2 ELSE --" + MVAF.flagad);
            if (Utils.isInternetConnected(getActivity())) {
                ShowBannerGoogle();
                LoadFBinterstital();
            }
        }

    }

    private void LoadFBinterstital() {


        // The ad is shown as soon as it finishes loading; load errors are only logged.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Debug.e(TAG, "FB ERROR:" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();

    }


    @Override
    public void onClick(View v) {
        // Each action receives imagePath, the path of the page currently shown.
        switch (v.getId()) {
            case R.id.ll_delete:

                showDeleteDialog();
                break;
            case R.id.ll_editor:

                PassInEditor(imagePath);
                break;
            case R.id.ll_save:

                ImageSave(imagePath);
                break;
            case R.id.ll_share:

                ShareImage(imagePath);
                break;
            case R.id.ll_status:

                ShareStatus(imagePath);
                break;
            default:
                break;
        }

    }

    private void ImageSave(final String imagePath) {

        // The copy runs off the main thread; the result decides the toast shown back on the main
        // thread.
        AsyncTask<Void, Void, Boolean> mAsyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                File savedDir = new File(AppUtils.Dir_saved_path);
                try {
                    // mkdirs returns false when the folder already exists, and that result is
                    // ignored; copyFile then writes into the folder.
                    savedDir.mkdirs();
                    // Any exception thrown here is logged and reported as false.
                    return copyFile(imagePath, AppUtils.Dir_saved_path);
                } catch (Exception ex) {
                    Debug.e(TAG, "Dir--" + ex.getMessage());
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // The success toast and refresh flag follow copyFile's result.
                if (!result) {
                    Toast.makeText(getActivity(), "Image not saved.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Records FLAG_REFRESH_SAVE as 1 so another screen can tell a new file was saved.
                Utils.setPref(getActivity(), "FLAG_REFRESH_SAVE", 1);
                Toast.makeText(getActivity(), "Successfully Saved.", Toast.LENGTH_SHORT).show();
            }
        };
        mAsyncTask.execute();


    }

    private void PassInEditor(String imagePath) {
        Intent intent = new Intent(getApplicationContext(), CAP.class);
        // The plain file path is sent under the "image_uri" extra.
        intent.putExtra("image_uri", imagePath);
        startActivity(intent);
    }


    private void ImageInfo(String imagePath) {
        // The dialog is built before the file check, but it is shown only when the file exists.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_photo_info);

        File file = new File(imagePath);
        // An image removed by another app has no info to show.
        if (!file.isFile()) {
            Toast.makeText(getActivity(), "Image not found.", Toast.LENGTH_SHORT).show();
            return;
        }

        // File.lastModified returns 0 when it cannot be read, which would show the epoch date.
        Date lastModDate = new Date(file.lastModified());

        TextView text = (TextView) dialog.findViewById(R.id.txt_date);
        text.setText(lastModDate.toString());

        text = (TextView) dialog.findViewById(R.id.txt_time);
        text.setText("Custom dialog Android example.");

        text = (TextView) dialog.findViewById(R.id.txt_size);
        text.setText(getFilesize(file));

        text = (TextView) dialog.findViewById(R.id.txt_resolution);
        text.setText(getImageResolution(file));

        text = (TextView) dialog.findViewById(R.id.txt_path);
        text.setText(file.getAbsolutePath());

        text = (TextView) dialog.findViewById(R.id.txt_name);
        text.setText(file.getName());

        dialog.show();
        TextView txt_done = (TextView) dialog.findViewById(R.id.txt_done);
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }

    /**
     * Only the image header is decoded, so no bitmap is allocated. A 1080 by 1920 portrait image
     * gives "1920(H) X1080(W)".
     */
    private String getImageResolution(File localFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localFile.getAbsolutePath(), options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        return imageHeight + "(H) X" + imageWidth + "(W)";
    }

    /**
     * Millisecond sizes of an hour, a minute and a second, used by toFormattedTime.
     */
    public class MilliSeconds {
        public static final int ONE_HOUR = 3600000;
        public static final int ONE_MINUTE = 60000;
        public static final int ONE_SECOND = 1000;
    }

    /**
     * Binary units: a megabyte here is 1,048,576 bytes.
     */
    private static final long MiB = 1024 * 1024;
    private static final long KiB = 1024;
    /**
     * Prints at most two decimals and drops trailing zeros, so 1.50 prints as "1.5".
     */
    private static final DecimalFormat format = new DecimalFormat("#.##");

    private String getFilesize(File file) {
        // Throws when the path is not a regular file; the info dialog checks this first.
        if (!file.isFile()) {
            throw new IllegalArgumentException("Expected a file");
        }
        final double length = file.length();
        // The tests are strictly greater-than: exactly 1024 bytes prints "1024 B", 1536 bytes
        // prints "1.5 KB" and 3,145,728 bytes prints "3 MB".
        if (length > MiB) {
            return format.format(length / MiB) + " MB";
        }
        if (length > KiB) {
            return format.format(length / KiB) + " KB";
        }
        return format.format(length) + " B";
    }

    /**
     * Integer division truncates each part. 3,725,000 ms gives 1 h, 2 min, 5 s, printed
     * "01:02:05"; 65,000 ms has no hours and prints "01:05".
     */
    public static String toFormattedTime(int playTime) {
        int hours = playTime / MilliSeconds.ONE_HOUR;
        int minutes = (playTime - (hours * MilliSeconds.ONE_HOUR)) / MilliSeconds.ONE_MINUTE;
        int seconds = ((playTime - (hours * MilliSeconds.ONE_HOUR)) - (minutes * MilliSeconds.ONE_MINUTE)) / MilliSeconds.ONE_SECOND;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    private void ShareStatus(String imagePath) {
        try {

            Intent shareIntent = new Intent();
            // The second setType replaces the first, so the intent carries image/jpeg. setPackage
            // sends it to one app only; if that app is absent, startActivity throws and the catch
            // logs it.
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setType("image/jpeg");
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            startActivity(shareIntent);
        } catch (Exception e) {

            Debug.e(TAG, "ErrorMSG" + e.getMessage());
        }
    }


    private void ShareImage(String imagePath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        share.setType("image/*");
        startActivity(Intent.createChooser(share, "Share image via..."));
    }

    /**
     * Copies the file into the directory destDir under the same file name, overwriting any
     * existing file there.
     */
    public static boolean copyFile(String sourcePath, String destDir) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            File sd = Environment.getExternalStorageDirectory();

            // When external storage is not writable or the source is missing, nothing is copied
            // and false is returned.
            if (sd.canWrite()) {

                // "/a/b/c.jpg" splits into folder "/a/b" and name "c.jpg". A path with no slash
                // makes substring(0, -1) throw, and the catch returns false.
                int lastSlashIndex = sourcePath.lastIndexOf("/");
                String parentDir = sourcePath.substring(0, lastSlashIndex);
                String FileName = sourcePath.substring(lastSlashIndex + 1, sourcePath.length());

                File source = new File(parentDir, FileName);
                File destination = new File(destDir, FileName);

                if (source.exists()) {
                    inChannel = new FileInputStream(source).getChannel();
                    outChannel = new FileOutputStream(destination).getChannel();
                    // transferFrom writes the whole source, from position 0 for its full size,
                    // into the new or truncated destination.
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                    inChannel.close();
                    outChannel.close();
                    return true;
                }
            }

            return false;
        } catch (Exception e) {

            return false;
        }
    }


    @Override
    public void onBackPressed() {

        // Stores whether anything was deleted before closing, so the screen underneath can decide
        // whether to reload.
        Utils.setPref(getActivity(), "FLAG_REFRESH_PAGER",flagdelete);
        finish();
    }
    private void Deleting() {
        // Deletes the file at the current page index, not the path held in imagePath.
        File file = new File(imageList.get(imagePos));
        if (file.delete()) {


            // FLAG_REFRESH_MAIN is set to 1 so the main list can reload after a removal.
            Utils.setPref(getActivity(), "FLAG_REFRESH_MAIN", 1);

            flagdelete="YES";
            Toast.makeText(getActivity(), "Successfully Deleted.", Toast.LENGTH_SHORT).show();
            // Removing the entry before notifyDataSetChanged matters: the adapter returns
            // POSITION_NONE for every page, so the pager rebuilds all pages from the shorter list
            // and the deleted page disappears.
            imageList.remove(imagePos);
            mImgPagerAdp.notifyDataSetChanged();
            // When the last image is gone there is nothing to show, so the screen closes through
            // onBackPressed, which also stores the "YES" flag.
            if(imageList.size()==0){

                onBackPressed();
            } else {
                // The pager reports no page change when the next image takes the same index.
                imagePath = imageList.get(imagePos);
            }
        }
    }

    /**
     * Closes and drops any earlier delete dialog so only one exists at a time; errors are logged
     * and not thrown.
     */
    private void dismissAlertDialog() {
        try {
            if (materialDialog != null) {
                if (materialDialog.isShowing()) {
                    materialDialog.dismiss();
                }
                materialDialog.cancel();
                materialDialog = null;
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    private void showDeleteDialog() {
        try {
            dismissAlertDialog();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Utils.GetDialogContext(this.getActivity()));
            alertDialogBuilder.setTitle("Delete");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The dialog is dismissed before the delete; any exception from Deleting
                        // is logged here.
                        if (dialog != null)
                            dialog.dismiss();
                        Deleting();
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });

            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }
                    }
                }
            });

            materialDialog = alertDialogBuilder.create();
            materialDialog.show();
            // The buttons exist only after show(), so their colours are set after it; setting them
            // before would dereference null.
            materialDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.lite_black));
            materialDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } catch (Exception ex) {
            Debug.PrintException(ex);
        }
    }

    private void ShowBannerGoogle() {

    }

    /**
     * Reads the activity's imageList directly, so the page count always follows deletions from
     * that list.
     */
    class ImgPagerAdp extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        public ImgPagerAdp(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself, so identity comparison
            // matches a page to its view. The cast needs the layout's root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_video_list_item, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            // Glide loads the file asynchronously into the view. Each page gets its own touch
            // handler, so touch state is not shared between pages.
            Glide.with(mContext).load(imageList.get(position)).into(imageView);
            imageView.setOnTouchListener(new ImageMatrixTouchHandler(getActivity()));
            container.addView(itemView);


            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marking every page as changed makes notifyDataSetChanged destroy and recreate all
            // pages after a delete.
            return POSITION_NONE;
        }
    }

}
