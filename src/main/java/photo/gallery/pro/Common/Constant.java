/*
 * Groups fixed string keys and two int values in one class so other code can refer to them by
 * name; nothing here reads or changes them.
 */
package photo.gallery.pro.Common;

public class Constant {
    /**
     * Each key above the blank line holds its own field name as its value, so renaming a field
     * leaves the string unchanged, while editing a value stops it matching strings written
     * earlier.
     */
    public static final String APP_PATTREN = "APP_PATTREN";
    public static final String APP_PATTREN_OK = "APP_PATTREN_OK";
    public static final String APP_PATTREN_OK2 = "APP_PATTREN_OK2";
    public static final String FLAG_QUESTION = "FLAG_QUESTION";
    public static final String FLAG_SET_LOCK = "FLAG_SET_LOCK";
    public static final String ANSWER = "ANSWER";
    public static final String FRIST_TIME_VIDEO  = "FRIST_TIME_VIDEO" ;
    public static final String FLAG_REFRESH_MAIN  = "FLAG_REFRESH_MAIN" ;
    public static final String FLAG_REFRESH_PAGER  = "FLAG_REFRESH_PAGER" ;
    public static final String FLAG_REFRESH_SAVE  = "FLAG_REFRESH_SAVE" ;
    public static final String FLAG_REFRESH_WHOLE  = "FLAG_REFRESH_WHOLE" ;
    public static final String LAST_META_DATE  = "LAST_META_DATE" ;

    public static final String REFRESH_FRAGMENT = "REFRESH_FRAGMENT";

    public static final int DEFAULT_INTENT = 108;
    /**
     * Unlike the keys above, this value is lowercase and not the field name.
     */
    public static final String NOTIFICATION_GENERATE_COUNT = "notification_generate_count";
    public static final int TIMEOUT = 60000;
    /**
     * The value differs from the field name in case and spelling.
     */
    public static final String UPDATEAPPDATAAppIcon = "updateappdataIcon";
}
