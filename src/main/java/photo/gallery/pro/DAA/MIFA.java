/*
 * Lists the device's image folders with the number of images in each, ordered by a sort code
 * stored in preferences. Init reads the code and runs one loader. Every loader queries MediaStore
 * for image file paths, keeps the existing .jpg/.png/.jpeg files, reduces each to its parent
 * folder, counts files per folder, and refills the static user_list. It then calls setRcycle,
 * which puts a fresh adapter on the RecyclerView. onResume can detach and reattach the fragment,
 * which rebuilds the view and runs the whole load again.
 */
package photo.gallery.pro.DAA;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import photo.gallery.pro.Common.Debug;
import photo.gallery.pro.Common.Utils;
import photo.gallery.pro.R;
import photo.gallery.pro.data.Adpter.MainImageAdapter;
import photo.gallery.pro.data.Model.MainVideoModel;

public class MIFA extends Fragment {
    private static final String TAG = "FMainImageActivity";
    /**
     * Static, so every instance of this fragment shares it. Each loader clears and refills it, and
     * setRcycle hands this same list object to the adapter.
     */
    public static ArrayList<MainVideoModel> user_list = new ArrayList<>(); // list of items in recyclerview
    /**
     * Passed to the adapter as the selection list; nothing in this class adds to it.
     */
    ArrayList<MainVideoModel> multiselect_list = new ArrayList<>(); // list of items which are selected
    RecyclerView recyclerView; // view showing the folder list

    MainImageAdapter mainImageAdapter; // recycler_view adapter
    String sortOrder;
    /**
     * Only the file path column is requested; folder names and counts are all derived from these
     * paths.
     */
    String[] projImage = {MediaStore.Images.Media.DATA};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_video, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Must run after recyclerView is assigned, because every loader ends in setRcycle, which
        // sets the adapter on it.
        Init();
        return view;
    }


    private void Init() {
        // With no stored value the default "10001" applies, so the list is ordered by count,
        // largest first. A code matching none of the branches runs no loader, and the RecyclerView
        // is left without an adapter.
        sortOrder = Utils.getPref(getActivity(), "FRIST_TIME_VIDEO", "10001");

        if (sortOrder.equals("10010")) {
            loadFoldersByCount();
        } else if (sortOrder.equals("10001")) {
            loadFoldersSortedByCountDesc();
        } else if (sortOrder.equals("00110") || sortOrder.equals("00101")) {
            loadFoldersByDisplayName();
        } else if (sortOrder.equals("01010") || sortOrder.equals("01001")) {
            loadFoldersByDateModified();
        }
    }

    /**
     * Folders with their image counts, smallest count first. The query's name order does not
     * survive, because the counts pass through a HashSet and are re-sorted by value.
     */
    private void loadFoldersByCount() {
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projImage,
                null,
                null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC");

        ArrayList<String> fileList = new ArrayList<String>();
        fileList.clear();
        if (cursor != null) {
            // moveToFirst returns false on an empty result, so fileList stays empty and the screen
            // shows no folders.
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    fileList.add(path);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        ArrayList<String> imagesFolder = new ArrayList<String>();
        imagesFolder.clear();
        for (int i = 0; i < fileList.size(); i++) {
            File imageFile = new File(fileList.get(i));
            // Rows whose file is gone from disk are skipped, and only lowercase .jpg, .png and
            // .jpeg endings are counted.
            if (imageFile.exists()) {
                String picPath = imageFile.getAbsolutePath();
                if (picPath.endsWith(".jpg") || picPath.endsWith(".png") || picPath.endsWith(".jpeg")) {
                    // For "/sdcard/DCIM/a.jpg", picName is "a.jpg" and removing "/a.jpg" leaves
                    // "/sdcard/DCIM".
                    String picName = picPath.substring(picPath.lastIndexOf("/") + 1);
                    picPath = picPath.replace("/" + picName, "");
                    imagesFolder.add(picPath);
                }
            }
        }
        Map<String, Integer> countMapD = new HashMap<String, Integer>();
        countMapD.clear();
        Set<String> unique = new HashSet<String>(imagesFolder);
        for (String key : unique) {
            // For imagesFolder [A, B, A] this gives A=2 and B=1. The toString and parseInt round
            // trip stores the same int.
            int count = Collections.frequency(imagesFolder, key);
            String countText = Integer.toString(count);
            countMapD.put(key, Integer.parseInt(countText));
            Debug.e(TAG, "KEY--" + key + "---path--->" + countText);
        }
        Map<String, Integer> countMap = new HashMap<String, Integer>();
        countMap.clear();
        // Returns a LinkedHashMap in ascending count order, e.g. {A=2, B=1} becomes B=1, A=2.
        countMap = sortByValue(countMapD);
        // printMapD only appends, so the shared list is emptied first to avoid keeping rows from
        // an earlier load.
        user_list.clear();
        printMapD(countMap);
        setRcycle();
    }

    /**
     * Collections.sort is stable, so entries with equal counts keep the input map's iteration
     * order, which a HashMap does not define. Copying into a LinkedHashMap preserves the sorted
     * order for the caller.
     */
    private static Map<String, Integer> sortByValue(Map<String, Integer> unsortMap) {
        // 1. Convert Map to List of Map
        List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(unsortMap.entrySet());
        // 2. Sort list with Collections.sort(), provide a custom Comparator
        //    Try switch the o1 o2 position for a different order
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                // Ascending by count; swapping o1 and o2 would give descending.
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        // 3. Loop the sorted list and put it into a new insertion order Map LinkedHashMap
        Map<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, Integer> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    /**
     * One row per entry, with the value (the count) as the model's first argument and the key (the
     * folder path) as the second. It appends without clearing.
     */
    public static <K, V> void printMapD(Map<K, V> map) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            MainVideoModel mainVideoModel = new MainVideoModel(entry.getValue() + "", entry.getKey() + "");

            user_list.add(mainVideoModel);
        }

    }

    private void loadFoldersByDateModified() {
        String orderBy = null;
        // "01010" sorts oldest modification first; the other code routed here, "01001", sorts
        // newest first.
        if (sortOrder.equals("01010")) {
            orderBy = MediaStore.Images.Media.DATE_MODIFIED;
        } else {
            orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        }
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projImage,
                null,
                null,
                orderBy);

        ArrayList<String> fileList = new ArrayList<String>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    fileList.add(path);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        ArrayList<String> imagesFolder = new ArrayList<String>();
        imagesFolder.clear();
        for (int i = 0; i < fileList.size(); i++) {
            File imageFile = new File(fileList.get(i));
            if (imageFile.exists()) {
                String picPath = imageFile.getAbsolutePath();
                if (picPath.endsWith(".jpg") || picPath.endsWith(".png") || picPath.endsWith(".jpeg")) {
                    String picName = picPath.substring(picPath.lastIndexOf("/") + 1);
                    picPath = picPath.replace("/" + picName, "");
                    imagesFolder.add(picPath);
                }
            }
        }
        // A LinkedHashSet keeps the query's date order: each folder comes where its first file does.
        Set<String> unique = new LinkedHashSet<String>(imagesFolder);
        user_list.clear();

        for (String key : unique) {
            // Counts every occurrence of the folder, wherever its files fall in the date order.
            int count = Collections.frequency(imagesFolder, key);
            String countText = Integer.toString(count);
            MainVideoModel mainVideoModel = new MainVideoModel(countText, key);

            user_list.add(mainVideoModel);
        }
        setRcycle();
    }

    /**
     * The default ordering: same path-to-folder derivation as loadFoldersByCount, but the largest
     * count comes first.
     */
    private void loadFoldersSortedByCountDesc() {
        // This cursor is never read, only closed; the data comes from mCursor below.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projImage,
                null,
                null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC");

        ArrayList<String> fileList = new ArrayList<String>();
        fileList.clear();
        Cursor mCursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null, null);
        if (mCursor != null) {
            // "_data" is the column name behind MediaStore.Images.Media.DATA, so this reads the
            // same file path column.
            int index = mCursor.getColumnIndexOrThrow("_data");
            // Starts before the first row, so moveToNext() visits every row.
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(index);
                fileList.add(path);
            }
            mCursor.close();
        }
        if (cursor != null) {
            cursor.close();
        }

        ArrayList<String> imagesFolder = new ArrayList<String>();
        imagesFolder.clear();
        for (int i = 0; i < fileList.size(); i++) {
            File imageFile = new File(fileList.get(i));
            if (imageFile.exists()) {
                String picPath = imageFile.getAbsolutePath();
                if (picPath.endsWith(".jpg") || picPath.endsWith(".png") || picPath.endsWith(".jpeg")) {
                    String picName = picPath.substring(picPath.lastIndexOf("/") + 1);
                    picPath = picPath.replace("/" + picName, "");
                    imagesFolder.add(picPath);
                }
            }
        }

        Map<String, Integer> countMapD = new HashMap<>();
        countMapD.clear();
        Set<String> unique = new HashSet<String>(imagesFolder);
        for (String key : unique) {
            int count = Collections.frequency(imagesFolder, key);
            String countText = Integer.toString(count);
            countMapD.put(key, Integer.parseInt(countText));
            Debug.e(TAG, "KEY--" + key + "---path--->" + countText);
        }
        user_list.clear();
        // Ascending by count, then reversed so the largest counts come first; folders with equal
        // counts all stay.
        printMapD(sortByValue(countMapD));
        // E.g. ascending [B=1, C=1, A=3] becomes A=3, C=1, B=1, so tied folders appear in reverse
        // of their ascending order.
        Collections.reverse(user_list);
        setRcycle();

    }

    private void loadFoldersByDisplayName() {
        String orderBy = null;
        // "00110" sorts names A to Z; the other code routed here, "00101", sorts Z to A.
        if (sortOrder.equals("00110")) {
            orderBy = MediaStore.Images.Media.DISPLAY_NAME;
        } else {
            orderBy = MediaStore.Images.Media.DISPLAY_NAME + " DESC";
        }

        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projImage,
                null,
                null,
                orderBy);

        ArrayList<String> fileList = new ArrayList<String>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    fileList.add(path);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        ArrayList<String> imagesFolder = new ArrayList<String>();
        imagesFolder.clear();
        for (int i = 0; i < fileList.size(); i++) {
            File imageFile = new File(fileList.get(i));
            if (imageFile.exists()) {
                String picPath = imageFile.getAbsolutePath();
                if (picPath.endsWith(".jpg") || picPath.endsWith(".png") || picPath.endsWith(".jpeg")) {
                    String picName = picPath.substring(picPath.lastIndexOf("/") + 1);
                    picPath = picPath.replace("/" + picName, "");
                    imagesFolder.add(picPath);
                }
            }
        }
        if (sortOrder.equals("00110")) {
            // The query sorts file names; the folders are sorted by their paths here, and the
            // LinkedHashSet below keeps that order.
            Collections.sort(imagesFolder);
        } else {
            Collections.sort(imagesFolder, Collections.<String>reverseOrder());
        }

        // After sorting, equal folder paths are adjacent, so this yields one entry per folder in
        // sorted order. frequency still counts all of its files.
        Set<String> unique = new LinkedHashSet<String>(imagesFolder);
        user_list.clear();

        for (String key : unique) {
            int count = Collections.frequency(imagesFolder, key);
            String countText = Integer.toString(count);
            MainVideoModel mainVideoModel = new MainVideoModel(countText, key);

            user_list.add(mainVideoModel);
        }
        setRcycle();

    }

    /**
     * Same as printMapD, but with the key as the first model argument and the value as the second.
     */
    public static <K, V> void printMap(Map<K, V> map) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            MainVideoModel mainVideoModel = new MainVideoModel(entry.getKey() + "", entry.getValue() + "");

            user_list.add(mainVideoModel);
        }

    }

    /**
     * Builds a new adapter on every load rather than notifying an old one. It also resets the
     * layout manager and animator each time.
     */
    private void setRcycle() {
        mainImageAdapter = new MainImageAdapter(getActivity(), user_list, multiselect_list);
        // The RecyclerView gets this wrapper, built from the R.string.fb_native resource around
        // mainImageAdapter, not mainImageAdapter itself.
        FBNativeAdAdapter300 fbNativeAdAdapter = FBNativeAdAdapter300.Builder.with(getString(R.string.fb_native), mainImageAdapter)
                .build();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(fbNativeAdAdapter);

    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);
        if (isFragmentVisible_) {
            Debug.e(TAG, "----TAB IMAGE setUserVisibleHint");
            // Whenever this tab becomes visible, "IMAGE" is stored under "REFRESH_FRAGMENT".
            Utils.setPref(getActivity(), "REFRESH_FRAGMENT", "IMAGE");
        }
    }

    private void refresh() {

        // Detaching and reattaching in one transaction tears down and recreates the view, so
        // onCreateView and Init run again with the current sort preference.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.e(TAG, "MAINIMAGEACTIVITY::onResume");
        // The default of 1 means the first resume with no stored flag reloads. The flag is cleared
        // to 0 before refreshing, so the reload happens once until something sets it back to 1.
        if (Utils.getPref(getActivity(), "FLAG_REFRESH_WHOLE", 1) == 1) {
            Utils.setPref(getActivity(), "FLAG_REFRESH_WHOLE", 0);
            refresh();
        }
    }

}
