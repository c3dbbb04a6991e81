package photo.gallery.pro.VDP;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class utility {

    /**
     * The media store's content Uri of a video file: the row whose DATA is the file's path, or a
     * new row inserted for an existing file that is not indexed yet; null when neither works.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            // Only the first matching row is used, so a path indexed twice resolves to whichever
            // id the provider returns first.
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
            // Rows are inserted only for files that exist, so an unindexed path with no file
            // behind it ends in null rather than a new row.
            if (videoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (RuntimeException e) {
            // no media provider, or it refused the query or the insert
            e.printStackTrace();
        } finally {
            // Runs on every exit, including both early returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
