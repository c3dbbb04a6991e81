/*
 * Keeps one SQLite table, fav, in videos.db, with videoID as the primary key and the other
 * ModelVideo fields as columns. addToFav writes a row and replaces any row with the same ID.
 * getAllFav reads every row back as a ModelVideo, ordered by rowid descending, and removeFav
 * deletes by ID. A change of schema version drops the table and creates it again, losing the
 * stored rows.
 */
package photo.gallery.pro.NEW;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import photo.gallery.pro.model.ModelVideo;

/**
 * SQLite table of the downloaded videos, one row per video ID, holding what the downloads page
 * needs to show a video and open it again.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "videos.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAV = "fav";
    /**
     * The order matters, because getAllFav reads each column by its index in this array.
     */
    private static final String[] COLUMNS = {"videoID", "title", "thumbImage", "videoPath", "tags", "likes", "fileSize"};

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CONFLICT_REPLACE in addToFav relies on videoID being the primary key.
        db.execSQL("CREATE TABLE " + TABLE_FAV + " (videoID TEXT PRIMARY KEY, title TEXT, thumbImage TEXT,"
                + " videoPath TEXT, tags TEXT, likes TEXT, fileSize INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is carried over, so raising DATABASE_VERSION empties the downloads list.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV);
        onCreate(db);
    }

    /**
     * Insert or replace by videoID. A replaced row is deleted and inserted again, so it gets the
     * highest rowid and counts as the newest.
     */
    public void addToFav(ModelVideo modelVideo) {
        ContentValues values = new ContentValues();
        values.put("videoID", modelVideo.getVideoID());
        values.put("title", modelVideo.getTitle());
        values.put("thumbImage", modelVideo.getThumbImage());
        values.put("videoPath", modelVideo.getVideoPath());
        values.put("tags", modelVideo.getTags());
        values.put("likes", modelVideo.getLikes());
        values.put("fileSize", modelVideo.getFileSize());
        getWritableDatabase().insertWithOnConflict(TABLE_FAV, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Every stored video, newest first, each marked fav.
     */
    public ArrayList<ModelVideo> getAllFav() {
        ArrayList<ModelVideo> list = new ArrayList<>();
        // Ordering by rowid works because the table is an ordinary rowid table.
        Cursor c = getReadableDatabase().query(TABLE_FAV, COLUMNS, null, null, null, null, "rowid DESC");
        try {
            while (c.moveToNext()) {
                ModelVideo modelVideo = new ModelVideo.Builder()
                        .withVideoID(c.getString(0))
                        .withTitle(c.getString(1))
                        .withThumbImage(c.getString(2))
                        .withVideoPath(c.getString(3))
                        .withTags(c.getString(4))
                        .withLikes(c.getString(5))
                        .withFileSize(c.getLong(6))
                        .build();
                // The table has no fav column; being stored here is what marks a video as fav.
                modelVideo.setFav(true);
                list.add(modelVideo);
            }
        } finally {
            // The finally block closes the cursor even if reading a column throws.
            c.close();
        }
        return list;
    }

    public void removeFav(String videoID) {
        // The ID is bound as an argument; an ID with no row deletes nothing.
        getWritableDatabase().delete(TABLE_FAV, "videoID=?", new String[]{videoID});
    }
}
