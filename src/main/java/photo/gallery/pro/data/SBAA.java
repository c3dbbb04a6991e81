/*
 * Loads the image from the "image_uri" extra scaled down, builds a blurred copy of the same size,
 * and hands both to ShapeBlurView. The category and shape adapters read the static tables and
 * categoryIndex, and reach the view and the shape list through the static fields, so those fields
 * are set in onCreate before the adapters are attached. Blurring works on an eighth-size copy with
 * separable box passes. Saving writes the view's composed bitmap to a PNG and opens STA with its
 * path.
 */
package photo.gallery.pro.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import photo.gallery.pro.Common.Debug;
import photo.gallery.pro.R;
import photo.gallery.pro.data.Adpter.CustomCategoryAdapter;
import photo.gallery.pro.data.Adpter.CustomShapeAdapter;

/**
 * Shape-blur screen. It shows the cropped image whose path arrives as "image_uri"; a shape chosen
 * from two categories keeps the image clear inside and blurred outside (a second tap swaps them).
 * Done saves the result as a PNG in app-private storage and passes its path on to STA. The two
 * shape adapters work on the static fields below.
 */
public class SBAA extends AppCompatActivity {
    /** Category icons by list position: position i shows category 1 - i (see CustomCategoryAdapter). */
    public static int[] categoryID = {R.drawable.sb_cat_fancy, R.drawable.sb_cat_basic};
    public static int[] selectedCategoryID = {R.drawable.sb_cat_fancy_sel, R.drawable.sb_cat_basic_sel};
    /**
     * Reset to 0 in onCreate, so each new screen starts on the first category.
     */
    public static int categoryIndex = 0;
    /** Per category: the mask, its button in the list, and its outline on the image. */
    public static int[][] shapeID = {
            {R.drawable.sb_shape_circle, R.drawable.sb_shape_square, R.drawable.sb_shape_triangle, R.drawable.sb_shape_diamond},
            {R.drawable.sb_shape_heart, R.drawable.sb_shape_star, R.drawable.sb_shape_hexagon, R.drawable.sb_shape_cross}};
    /**
     * The three tables run in parallel: the same [category][shape] index picks a mask, its button
     * and its outline, so their rows must keep the same lengths.
     */
    public static int[][] shapeButtonID = {
            {R.drawable.sb_btn_circle, R.drawable.sb_btn_square, R.drawable.sb_btn_triangle, R.drawable.sb_btn_diamond},
            {R.drawable.sb_btn_heart, R.drawable.sb_btn_star, R.drawable.sb_btn_hexagon, R.drawable.sb_btn_cross}};
    public static int[][] shapeViewID = {
            {R.drawable.sb_view_circle, R.drawable.sb_view_square, R.drawable.sb_view_triangle, R.drawable.sb_view_diamond},
            {R.drawable.sb_view_heart, R.drawable.sb_view_star, R.drawable.sb_view_hexagon, R.drawable.sb_view_cross}};
    /**
     * Both bitmaps have the same size, since blur scales its result back to the source dimensions.
     */
    public static Bitmap bitmapBlur, bitmapClear;
    public static ShapeBlurView imageView;
    public static RecyclerView shapeRecyclerView;
    public static CustomShapeAdapter shapeAdapter;
    String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_blur);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle("");
        ((TextView) mToolbar.findViewById(R.id.txtTitle)).setText("Shape Blur");
        ImageView imgDone = mToolbar.findViewById(R.id.imgSave);
        imgDone.setImageResource(R.drawable.ic_check_mark);
        imgDone.setVisibility(View.VISIBLE);
        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mToolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // A launch without extras is treated like a missing path.
        String path = bundle == null ? null : bundle.getString("image_uri");
        Debug.e(TAG, "file_path:" + path);
        Bitmap bitmap = path == null || path.length() == 0 ? null : decode(path);
        // A null or empty path, or a file the decoder cannot read, ends the screen here before any
        // static field is assigned.
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.Fail_to_load_image), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        bitmapClear = bitmap;
        bitmapBlur = blur(bitmap);
        categoryIndex = 0;
        imageView = findViewById(R.id.shapeBlurView);
        imageView.setImages(bitmapClear, bitmapBlur);

        RecyclerView categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryRecyclerView.setAdapter(new CustomCategoryAdapter(this, categoryRecyclerView));
        shapeRecyclerView = findViewById(R.id.shapeRecyclerView);
        shapeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shapeAdapter = new CustomShapeAdapter(this, shapeRecyclerView);
        shapeRecyclerView.setAdapter(shapeAdapter);
    }

    /** Decodes the image at most about 1600 pixels on its longer side. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight, without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        // Example: a 4000x3000 image gives 4000 > 1600 and 2000 > 1600, then 1000, so inSampleSize
        // ends at 4 and the decode is about 1000x750.
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1600) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }

    /** A blurred copy of the same size: an eighth-size copy, box-blurred twice, scaled back up. */
    static Bitmap blur(Bitmap src) {
        // Math.max keeps an image smaller than 8 pixels on a side from giving a zero size, which
        // createScaledBitmap rejects; 1000x750 becomes 125x93.
        int w = Math.max(1, src.getWidth() / 8), h = Math.max(1, src.getHeight() / 8);
        int[] p = new int[w * h];
        Bitmap.createScaledBitmap(src, w, h, true).getPixels(p, 0, w, 0, 0, w, h);
        // Each pass blurs along rows, then along columns; two passes of the 7-pixel box give a
        // smoother falloff, and at eighth size that window spans about 56 source pixels.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(p, w, h, true);
            boxBlur(p, w, h, false);
        }
        // Filtered scaling back up smooths the blocks the small copy would otherwise show.
        return Bitmap.createScaledBitmap(Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888), src.getWidth(), src.getHeight(), true);
    }

    /** Averages each pixel with its 3 neighbours on each side, along rows or along columns. */
    private static void boxBlur(int[] p, int w, int h, boolean rows) {
        int[] out = new int[p.length];
        // Swapping lines and length lets one loop serve both directions: rows read index l*w+k,
        // columns k*w+l, in the same row-major array.
        int lines = rows ? h : w, len = rows ? w : h;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clamped at the edges, so n shrinks: at i=0 it covers 0..3 and n is
                // 4, while inside it is 7; dividing by the real n keeps edges from darkening.
                for (int k = Math.max(0, i - 3); k <= Math.min(len - 1, i + 3); k++, n++) {
                    int c = p[rows ? l * w + k : k * w + l];
                    // The unsigned shift keeps alpha from turning negative when its top bit is
                    // set; the other channels are masked to 0..255.
                    a += c >>> 24;
                    r += (c >> 16) & 255;
                    g += (c >> 8) & 255;
                    b += c & 255;
                }
                out[rows ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        // Results go to a separate array and are copied back only at the end, so every average
        // reads neighbours not yet changed in this pass.
        System.arraycopy(out, 0, p, 0, p.length);
    }

    private void save() {
        try {
            // The millisecond timestamp gives each save its own file in app-private storage.
            File file = new File(getFilesDir(), "shape_blur_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            imageView.getResult().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // STA receives the absolute path under the same "image_uri" key this screen was
            // started with.
            Intent intent = new Intent(getApplicationContext(), STA.class);
            intent.putExtra("image_uri", file.getAbsolutePath());
            startActivity(intent);
        } catch (Exception e) {
            // Any failure is only logged, and the user stays on this screen.
            Debug.printStackTrace(this, TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics belong to the screen on show; a later SBAA may already have replaced them.
        if (imageView != null && imageView.getContext() == this) {
            imageView = null;
            shapeRecyclerView = null;
            shapeAdapter = null;
        }
    }
}
