package photo.gallery.pro.NEW;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's own preference file: the device key sent with likes and video requests, and whether a
 * permission has been asked for before.
 */
public class PrefManager {

    private static final String PREF_NAME = "photo.gallery.pro.PrefManager";
    private static final String KEY_UNIQUE = "unique_key";
    private static final String KEY_PERMISSION = "permission_";

    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Made once (a random UUID) on the first call and kept, so every later call returns the same key.
     */
    public String getUniqueKey() {
        String key = pref.getString(KEY_UNIQUE, null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            // apply() writes to disk in the background but updates memory at once, so a call right
            // after returns this same key.
            pref.edit().putString(KEY_UNIQUE, key).apply();
        }
        return key;
    }

    public boolean getPermissionStatus(String permission) {
        // Stored under "permission_" plus the permission name; a permission never stored reads as
        // false.
        return pref.getBoolean(KEY_PERMISSION + permission, false);
    }

    public void setPermissionStatus(String permission, boolean status) {
        // Asynchronous write, visible to getPermissionStatus at once.
        pref.edit().putBoolean(KEY_PERMISSION + permission, status).apply();
    }
}
