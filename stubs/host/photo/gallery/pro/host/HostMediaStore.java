// Stand-in for a part of the Android device: the system media store (MediaProvider, authority
// "media"), for the runs and the tests. It answers MediaStore image and video queries
// (content://media/<volume>/images|video/media[/<id>]) from the files under the storage folder,
// scanned at query time, plus the files indexed by insert (the scanner); a delete removes the row
// from the index, the file stays.
package photo.gallery.pro.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.provider.MediaStore.MediaColumns.*;

public class HostMediaStore extends ContentProvider {
    static final String[] COLUMNS = {_ID, DATA, BUCKET_DISPLAY_NAME, BUCKET_ID, DISPLAY_NAME, TITLE,
            DATE_MODIFIED, DATE_ADDED, SIZE, MIME_TYPE, DURATION, WIDTH, HEIGHT};
    // one clause of a selection: column = ? | column LIKE ? (or a quoted or numeric literal)
    private static final Pattern CLAUSE =
            Pattern.compile("(?i)\\(*\\s*(\\w+)\\s*(=|LIKE)\\s*(\\?|'[^']*'|-?\\d+)\\s*\\)*");

    private final Set<String> added = new TreeSet<>();
    private final Set<String> removed = new HashSet<>();

    /** image/… or video/… for a media file name, else null. */
    static String mimeOf(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": case "gif": case "webp": return "image/" + ext;
            case "mp4": case "webm": return "video/" + ext;
            case "3gp": return "video/3gpp";
            case "mkv": return "video/x-matroska";
            case "avi": return "video/avi";
            default: return null;
        }
    }

    /**
     * Ids are the path's hash with the sign bit cleared, so a file keeps the same id across
     * queries and inserts; Android's media store instead gives each new row the next number of its
     * table.
     */
    static long idOf(String path) {
        return path.hashCode() & 0x7fffffffL;
    }

    /** The content Uri MediaStore gives the file (external volume), or null if it is no media file. */
    static Uri uriOf(String path) {
        Uri table = table(path);
        return table == null ? null : ContentUris.withAppendedId(table, idOf(path));
    }

    private static Uri table(String path) {
        String mime = mimeOf(path);
        if (mime == null) return null;
        return mime.startsWith("image") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    /** What the media scanner does with one path: indexes an existing media file, drops a missing one. */
    static Uri scan(Context context, String path) {
        Uri table = table(path);
        if (table == null) return null;
        if (!new File(path).isFile()) {
            context.getContentResolver().delete(table, DATA + " = ?", new String[]{path});
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(DATA, path);
        return context.getContentResolver().insert(table, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] cols = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(cols);
        for (Map<String, Object> row : select(uri, selection, selectionArgs, sortOrder)) {
            Object[] values = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                if (!row.containsKey(cols[i].toLowerCase(Locale.ROOT))) throw new IllegalArgumentException("no such column: " + cols[i]);
                values[i] = row.get(cols[i].toLowerCase(Locale.ROOT));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Only DATA is read from the values and every other column given is ignored, since a row's
     * columns are rebuilt from the file at query time; Android's media store keeps the values
     * given in the row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(DATA);
        added.add(path);
        removed.remove(path);
        return ContentUris.withAppendedId(uri, idOf(path));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Map<String, Object>> rows = select(uri, selection, selectionArgs, null);
        for (Map<String, Object> row : rows) {
            added.remove(row.get(DATA));
            removed.add((String) row.get(DATA));
        }
        return rows.size();
    }

    /**
     * Always returns 0 and changes nothing, unlike Android's media store, which updates the
     * matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        List<Map<String, Object>> rows = select(uri, null, null, null);
        return isItem(uri) && !rows.isEmpty() ? (String) rows.get(0).get(MIME_TYPE) : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Map<String, Object>> rows = select(uri, null, null, null);
        if (!isItem(uri) || rows.isEmpty()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File((String) rows.get(0).get(DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() == 4;
    }

    /** The rows of the Uri's table (and item), filtered by the selection, in the sort order. */
    private List<Map<String, Object>> select(Uri uri, String selection, String[] args, String sortOrder) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3 || !seg.get(2).equals("media") || !(seg.get(1).equals("images") || seg.get(1).equals("video")))
            throw new IllegalArgumentException("Unknown URI " + uri);
        // The volume segment is never looked at, so any volume name lists the external storage's
        // files, unlike Android, where the internal volume holds other media.
        String kind = seg.get(1).equals("images") ? "image/" : "video/";
        Set<String> paths = new TreeSet<>(added);
        collect(Environment.getExternalStorageDirectory(), paths);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String path : paths) {
            String mime = mimeOf(path);
            if (removed.contains(path) || mime == null || !mime.startsWith(kind) || !new File(path).isFile()) continue;
            Map<String, Object> row = row(new File(path), mime);
            if ((!isItem(uri) || row.get(_ID).toString().equals(seg.get(3))) && matches(row, selection, args)) rows.add(row);
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) rows.sort(order(sortOrder));
        return rows;
    }

    // like the real scanner: hidden folders and folders with a .nomedia file are not indexed
    private static void collect(File dir, Set<String> out) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) return;
        for (File f : files) {
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) collect(f, out);
            } else {
                out.add(f.getAbsolutePath());
            }
        }
    }

    private static Map<String, Object> row(File f, String mime) {
        String path = f.getAbsolutePath(), name = f.getName();
        File dir = f.getParentFile();
        int[] video = HostMedia.info(path);
        Integer width = null, height = null;
        if (mime.startsWith("image")) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            width = o.outWidth;
            height = o.outHeight;
        } else if (video != null) {
            width = video[1];
            height = video[2];
        }
        long seconds = f.lastModified() / 1000;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(_ID, idOf(path));
        row.put(DATA, path);
        row.put(BUCKET_DISPLAY_NAME, dir.getName());
        row.put(BUCKET_ID, (long) dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        row.put(DISPLAY_NAME, name);
        row.put(TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        // DATE_ADDED gets the file's modification time, unlike Android, which records when the row
        // entered the index.
        row.put(DATE_MODIFIED, seconds);
        row.put(DATE_ADDED, seconds);
        row.put(SIZE, f.length());
        row.put(MIME_TYPE, mime);
        row.put(DURATION, video != null && mime.startsWith("video") ? Long.valueOf(video[0]) : null);
        row.put(WIDTH, width);
        row.put(HEIGHT, height);
        return row;
    }

    /** Clauses joined by AND: column = value, column LIKE pattern (SQLite: % any, _ one, ASCII case ignored). */
    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        // Only = and LIKE clauses joined by AND are understood; OR, NOT, IN or other SQL throws
        // IllegalArgumentException, where Android's SQLite-backed store accepts any valid WHERE
        // clause.
        if (selection == null || selection.trim().isEmpty()) return true;
        int arg = 0;
        boolean all = true;
        for (String clause : selection.trim().split("(?i)\\s+AND\\s+")) {
            Matcher m = CLAUSE.matcher(clause.trim());
            String column = m.matches() ? m.group(1).toLowerCase(Locale.ROOT) : null;
            if (column == null || !row.containsKey(column)) throw new IllegalArgumentException("unsupported selection: " + selection);
            String value = m.group(3).equals("?") ? args[arg++] : m.group(3).replaceAll("^'|'$", "");
            String have = String.valueOf(row.get(column));
            if (m.group(2).equals("=")) {
                all &= have.equals(value);
            } else {
                StringBuilder regex = new StringBuilder();
                for (char c : value.toCharArray())
                    regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
                all &= Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(have).matches();
            }
        }
        return all;
    }

    /** "column [ASC|DESC], …"; numbers compare as numbers, text as text, NULL first. */
    private static Comparator<Map<String, Object>> order(String sortOrder) {
        // Only plain column names with an optional ASC or DESC are understood; a function or
        // expression is looked up as a column, finds null in every row and so leaves the order
        // unchanged, where SQLite would evaluate it.
        Comparator<Map<String, Object>> all = null;
        for (String term : sortOrder.split(",")) {
            String[] t = term.trim().split("\\s+");
            final String column = t[0].toLowerCase(Locale.ROOT);
            Comparator<Map<String, Object>> one = (a, b) -> compare(a.get(column), b.get(column));
            if (t.length > 1 && t[1].equalsIgnoreCase("DESC")) one = one.reversed();
            all = all == null ? one : all.thenComparing(one);
        }
        return all;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        return a.toString().compareTo(b.toString());
    }
}
