/*
 * Lets the user lay draggable sticker views over a decoded image and flatten them into a new PNG.
 * onCreate must decode the incoming path before anything else runs, because container, image and
 * both adapters are assigned only after that check, and addSticker, openPack and save all read
 * those fields. The pack row and the sticker list both take their data from the files
 * stickers(pos) finds on disk, so a pack is treated as present exactly when its folder holds at
 * least one image file. Stickers exist only as child views of container until save renders the
 * container into one bitmap and crops it to the shown picture.
 */
package photo.gallery.pro.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import photo.gallery.pro.Common.AppUtils;
import photo.gallery.pro.Common.Debug;
import photo.gallery.pro.R;
import photo.gallery.pro.data.Adpter.ADPFrames;
import photo.gallery.pro.data.DownloandSticker.DownloadEmoji;

/**
 * Sticker screen. It shows the image whose path arrives as "image_uri" and the sticker packs of
 * AppUtils.Emoji_zipUrl; a pack not yet on the device is downloaded and unzipped by DownloadEmoji
 * into Dir_commn_path/emojis/<pack name>, then its stickers are listed in ADPFrames. A tapped
 * sticker arrives through addSticker and can be dragged. Done saves the image with its
 * stickers into the Saved folder and passes that path on to SSP.
 */
public class STA extends AppCompatActivity {
    String TAG = getClass().getSimpleName();
    /**
     * Layout the sticker views are added to; save renders it as a whole, so anything inside it
     * ends up in the output.
     */
    private FrameLayout container;
    private ImageView image;
    private ADPFrames framesAdapter;
    /**
     * Kept as a field so a finished download can refresh that pack's row.
     */
    private RecyclerView.Adapter packAdapter;

    /** Drags a sticker by the finger's movement on the screen. */
    private final View.OnTouchListener dragListener = new View.OnTouchListener() {
        // Raw screen coordinates of the previous event. Raw values are needed because the sticker
        // itself moves, so coordinates relative to the view would shift with every translation.
        // One listener instance serves every sticker, so these values are shared by all of them.
        float lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Only a move applies a delta; ACTION_DOWN merely records the start point below.
            // Example: last point (100, 200), move to (130, 190), so the sticker shifts by +30 and
            // -10.
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                v.setTranslationX(v.getTranslationX() + e.getRawX() - lastX);
                v.setTranslationY(v.getTranslationY() + e.getRawY() - lastY);
            }
            lastX = e.getRawX();
            lastY = e.getRawY();
            // Returning true claims the gesture, so the following MOVE events reach this listener.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle("");
        ((TextView) mToolbar.findViewById(R.id.txtTitle)).setText("Stickers");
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
        // A missing extra or an empty path skips decoding; decodeFile also yields null for a file
        // it cannot read.
        String path = bundle == null ? null : bundle.getString("image_uri");
        Debug.e(TAG, "file_path:" + path);
        Bitmap bitmap = path == null || path.length() == 0 ? null : BitmapFactory.decodeFile(path);
        // Finishing and returning here means no view field is ever set for a bad image.
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.Fail_to_load_image), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        container = findViewById(R.id.stickerContainer);
        image = findViewById(R.id.stickerImage);
        image.setImageBitmap(bitmap);

        RecyclerView stickerList = findViewById(R.id.stickerList);
        stickerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        framesAdapter = new ADPFrames(this);
        stickerList.setAdapter(framesAdapter);

        RecyclerView packList = findViewById(R.id.stickerPackList);
        packList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // One row per entry of Emoji_zipUrl. The same position then indexes Emoji_zipName in
        // stickers(pos), so the two arrays are read in step.
        packAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(STA.this).inflate(R.layout.frames_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                ImageView img = holder.itemView.findViewById(R.id.img);
                ArrayList<String> list = stickers(position);
                // Clears any load still pending from an earlier bind of this recycled row, so a
                // late image from another pack cannot land here.
                Glide.clear(img);
                if (list.isEmpty()) {
                    // A pack with no images on disk shows the placeholder; otherwise its first
                    // sorted sticker is the thumbnail.
                    img.setImageResource(R.drawable.sta_pack);
                } else {
                    Glide.with(STA.this).load(list.get(0)).into(img);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPack(position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return AppUtils.Emoji_zipUrl.length;
            }
        };
        packList.setAdapter(packAdapter);
    }

    /** The sticker files of pack pos (the folder its zip unpacks to), sorted; empty if not there. */
    private static ArrayList<String> stickers(int pos) {
        ArrayList<String> list = new ArrayList<>();
        // The pack's folder is Dir_commn_path + EMOJI + "/" + its zip name with ".zip" removed;
        // for example "pack1.zip" becomes "pack1". replace removes every occurrence of ".zip", not
        // just the suffix.
        File[] files = new File(AppUtils.Dir_commn_path + AppUtils.EMOJI + "/" + AppUtils.Emoji_zipName[pos].replace(".zip", "")).listFiles();
        // listFiles gives null when the folder is missing or not a directory, so the list stays
        // empty, which callers read as "not downloaded".
        if (files != null) {
            // Sorting by path keeps the order, and so the row thumbnail (element 0), the same on
            // every call.
            Arrays.sort(files);
            for (File f : files) {
                // Keeps files whose lower-cased name ends in .png, .jpg, .jpeg or .webp with at
                // least one character before the dot. For example "A.JPG" is kept, while ".png"
                // and "a.gif" are not.
                if (f.isFile() && f.getName().toLowerCase().matches(".+\\.(png|jpe?g|webp)")) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
        return list;
    }

    /** Lists the pack's stickers, downloading the pack first if it is not on the device. */
    private void openPack(final int pos) {
        if (!stickers(pos).isEmpty()) {
            framesAdapter.addAll(stickers(pos));
            return;
        }
        // The start and running callbacks do nothing; only completion and failure change the
        // screen.
        new DownloadEmoji(this, true, pos, new DownloadEmoji.OnTaskStateListner() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onTaskRunning() {
            }

            @Override
            public void onTaskCompleted() {
                // The download can end after the screen was closed; no toast or list update is
                // made then.
                if (isFinishing()) {
                    return;
                }
                // A pack whose zip held no images has nothing to show either.
                ArrayList<String> list = stickers(pos);
                if (list.isEmpty()) {
                    Toast.makeText(STA.this, "Download failed", Toast.LENGTH_SHORT).show();
                } else {
                    framesAdapter.addAll(list);
                    // Rebinds this pack's row so the placeholder is replaced by its first sticker.
                    packAdapter.notifyItemChanged(pos);
                }
            }

            @Override
            public void onTaskFail() {
                if (!isFinishing()) {
                    Toast.makeText(STA.this, "Download failed", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /** Puts the sticker in the middle of the image of the sticker screen (context); drag moves it. */
    public static void addSticker(Bitmap bitmap, Context context) {
        // The context must be an STA whose onCreate has set container, or the cast or the addView
        // call fails.
        STA sta = (STA) context;
        ImageView sticker = new ImageView(sta);
        sticker.setImageBitmap(bitmap);
        // A square a quarter of the screen width; a 1080 px wide screen gives 270 x 270.
        int size = sta.getResources().getDisplayMetrics().widthPixels / 4;
        sta.container.addView(sticker, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        sticker.setOnTouchListener(sta.dragListener);
    }

    /** Draws the image with its stickers, keeps the image's own area, saves it, opens SSP. */
    private void save() {
        try {
            // Width and height are raised to at least 1, because createBitmap throws on a zero
            // dimension, as before layout.
            Bitmap all = Bitmap.createBitmap(Math.max(1, container.getWidth()), Math.max(1, container.getHeight()), Bitmap.Config.ARGB_8888);
            container.draw(new Canvas(all));
            Drawable d = image.getDrawable();
            // Mapping the drawable's own bounds through the image matrix gives where the picture
            // sits in the view. If the matrix centres a 1000 x 500 picture in a 1000 x 1000 view,
            // the rect is (0, 250)-(1000, 750), dropping the empty bands.
            RectF area = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            image.getImageMatrix().mapRect(area);
            Rect r = new Rect();
            area.round(r);
            // intersect clips the rect to the rendered bitmap; when they do not overlap at all,
            // the whole container is kept instead.
            if (!r.intersect(0, 0, all.getWidth(), all.getHeight())) {
                r.set(0, 0, all.getWidth(), all.getHeight());
            }
            Bitmap result = Bitmap.createBitmap(all, r.left, r.top, r.width(), r.height());

            File dir = new File(AppUtils.Dir_saved_path);
            dir.mkdirs();
            // A millisecond timestamp in the name keeps successive saves from overwriting each
            // other.
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality argument for it.
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The media scan makes the new file show up in media store queries.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            Intent intent = new Intent(getApplicationContext(), SSP.class);
            intent.putExtra("image_uri", file.getAbsolutePath());
            startActivity(intent);
        } catch (Exception e) {
            Debug.printStackTrace(this, TAG, e);
        }
    }
}
