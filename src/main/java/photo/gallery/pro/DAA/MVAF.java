/*
 * Builds a list of folders that hold video files and shows it in a RecyclerView, one row per
 * folder with its file count. Init reads the saved sort code and calls one loader. Each loader
 * queries MediaStore for video file paths, keeps existing files with a listed extension and turns
 * each path into its parent folder. It then counts files per folder, rebuilds the static user_list
 * in the chosen order and calls setRcycle to bind a fresh adapter. onResume can detach and
 * reattach the fragment, which runs onCreateView and so the whole load again.
 */
package photo.gallery.pro.DAA;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import photo.gallery.pro.data.Model.MainVideoModel;

public class MVAF extends Fragment {
    private static final String TAG = "FMainVideoActivity";
    RecyclerView recyclerView;
    MVAD mainVideoAdapter;
    /**
     * Passed empty to the adapter on every setRcycle; nothing in this class adds to it.
     */
    ArrayList<MainVideoModel> multiselect_list = new ArrayList<>();
    /**
     * Only the file path column is read; every loader derives folders and counts from these paths
     * alone.
     */
    String[] projVideo = {MediaStore.Video.Media.DATA};
    /**
     * Set by Init before any loader runs; the date and name loaders read it again to choose
     * ascending or descending order.
     */
    String sortOrder;
    /**
     * Static and shared by all instances, so every loader clears it before adding rows. It is the
     * row source handed to MVAD, and printMapD and printMap append to it without clearing.
     */
    public static ArrayList<MainVideoModel> user_list = new ArrayList<>();
    public static int flagad = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.main_video, container, false);
        // recyclerView must be found before Init, since each loader ends in setRcycle, which sets
        // the adapter on it.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        Init();
        ShowBannerGoogle(rootView);
        return rootView;

    }

    private void ShowBannerGoogle(View rootView) {
    }

    // pick the folder sort order saved in preferences
    private void Init() {
        // When no value is stored, the default code sends Init to loadFoldersSortedByCountDesc. A
        // stored code that matches none of the branches runs no loader, so user_list keeps its old
        // rows and no adapter is set.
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
     * Lists folders in ascending order of video count, fewest first. The query's title order only
     * sets the order paths are read, which changes neither the counts nor the final sort.
     */
    private void loadFoldersByCount() {

        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projVideo, null, null, MediaStore.Video.Media.TITLE + " DESC");
        ArrayList<String> videoPaths = new ArrayList<>();
        videoPaths.clear();
        // A null cursor or an empty result leaves videoPaths empty. That gives an empty folder
        // list, not an error.
        if ((cursor != null) && cursor.moveToFirst()) {
            do {

                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                videoPaths.add(data);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        System.out.print("----VideoList" + videoPaths);
        Log.e("XXXX--VideoList", "VideoList" + videoPaths);
        // store the folder into the list
        ArrayList<String> folderPaths = new ArrayList<>();
        folderPaths.clear();
        for (int i = 0; i < videoPaths.size(); i++) {
            File videoFile = new File(videoPaths.get(i));
            // Rows whose file no longer exists on disk are dropped, so a folder whose files are
            // all gone gets no row.
            if (videoFile.exists()) {
                String videoPath = videoFile.getAbsolutePath();
                // The check is case-sensitive, so only these five lowercase extensions count
                // toward a folder.
                if (videoPath.endsWith(".mp4") || videoPath.endsWith(".avi") || videoPath.endsWith(".mkv") || videoPath.endsWith(".3gp") || videoPath.endsWith(".flv")) {
                    String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
                    // Removing "/" plus the file name leaves the parent folder:
                    // /storage/Movies/clip.mp4 gives videoName clip.mp4 and folder
                    // /storage/Movies.
                    folderPaths.add(videoPath.replace("/" + videoName, ""));
                }
            }
        }
        Map<String, Integer> map = new HashMap<>();
        map.clear();
        // Each distinct folder is counted once against the full list, one pass per folder: paths
        // in folders A, A, B give A=2 and B=1. HashSet order is unspecified, so it sets no row
        // order.
        for (String name : new HashSet<>(folderPaths)) {
            System.out.println(name + ": " + Collections.frequency(folderPaths, name));
            String count = "" + Collections.frequency(folderPaths, name);
            map.put(name, Integer.parseInt(count));
            Debug.e(TAG, "KEY--" + name + "---path--->" + count);
        }
        Map<String, Integer> map2 = new HashMap<>();
        map2.clear();
        // Rows come out ascending by count here, since this loader does not reverse them.
        final Map<String, Integer> sortedCounts = sortByValue(map);
        // Cleared right before printMapD, which only appends.
        user_list.clear();
        printMapD(sortedCounts);
        setRcycle();
    }

    /**
     * Returns a LinkedHashMap whose iteration order is the entries sorted by count ascending: A=5,
     * B=2, C=9 come back as B, A, C. Collections.sort is stable, so equal counts keep the input
     * map's iteration order, which for a HashMap is unspecified.
     */
    private static Map<String, Integer> sortByValue(Map<String, Integer> unsortMap) {

        // 1. Convert Map to List of Map
        List<Map.Entry<String, Integer>> list =
                new LinkedList<Map.Entry<String, Integer>>(unsortMap.entrySet());

        // 2. Sort list with Collections.sort(), provide a custom Comparator
        //    Try switch the o1 o2 position for a different order
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1,
                               Map.Entry<String, Integer> o2) {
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
     * Turns each entry into a row with the value as the first MainVideoModel argument and the key
     * as the second. That matches the count-then-folder order the other loaders use. Rows are
     * appended to user_list in the map's iteration order.
     */
    public static <K, V> void printMapD(Map<K, V> map) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            System.out.println("Key : " + entry.getKey()
                    + " Value : " + entry.getValue());
            MainVideoModel folderRow = new MainVideoModel(entry.getValue() + "", entry.getKey() + "");
            user_list.add(folderRow);

        }
    }

    /**
     * Orders folders by the modified date of their files: code 01010 queries oldest first, any
     * other code reaching here newest first.
     */
    private void loadFoldersByDateModified() {
        String orderBy;
        if (sortOrder.equals("01010")) {
            orderBy = MediaStore.Video.Media.DATE_MODIFIED;
        } else {
            orderBy = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
        }
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projVideo, null, null, orderBy);
        ArrayList<String> videoPaths = new ArrayList<>();
        if ((cursor != null) && cursor.moveToFirst()) {
            do {

                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                videoPaths.add(data);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        System.out.print("----VideoList" + videoPaths);
        Log.e("XXXX--VideoList", "VideoList" + videoPaths);
        // store the folder into the list
        ArrayList<String> folderPaths = new ArrayList<>();
        folderPaths.clear();
        for (int i = 0; i < videoPaths.size(); i++) {
            File videoFile = new File(videoPaths.get(i));
            if (videoFile.exists()) {
                String videoPath = videoFile.getAbsolutePath();
                if (videoPath.endsWith(".mp4") || videoPath.endsWith(".avi") || videoPath.endsWith(".mkv") || videoPath.endsWith(".3gp") || videoPath.endsWith(".flv")) {
                    String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
                    folderPaths.add(videoPath.replace("/" + videoName, ""));
                }
            }
        }
        // A LinkedHashSet keeps the query's date order: each folder comes where its first file does.
        Set<String> mySet = new LinkedHashSet<String>(folderPaths);
        user_list.clear();
        // The count for each folder is recounted over the whole list.
        for (String name : mySet) {
            System.out.println(name + ": " + Collections.frequency(folderPaths, name));
            String count = "" + Collections.frequency(folderPaths, name);
            Debug.e(TAG, "KEY--" + name + "---path--->" + count);
            MainVideoModel folderRow = new MainVideoModel(count, name);
            user_list.add(folderRow);
        }
        setRcycle();
    }

    /**
     * Rows come in descending video count order. For example, counts 5, 2 and 9 are listed as
     * 9, 5, 2.
     */
    private void loadFoldersSortedByCountDesc() {

        // The title order only sets the read order; rows are ordered by count below.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projVideo, null, null, MediaStore.Video.Media.TITLE + " DESC");
        ArrayList<String> videoPaths = new ArrayList<>();
        if ((cursor != null) && cursor.moveToFirst()) {
            do {

                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                videoPaths.add(data);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        System.out.print("----VideoList" + videoPaths);
        Log.e("XXXX--VideoList", "VideoList" + videoPaths);
        // store the folder into the list
        ArrayList<String> folderPaths = new ArrayList<>();
        folderPaths.clear();
        for (int i = 0; i < videoPaths.size(); i++) {
            File videoFile = new File(videoPaths.get(i));
            if (videoFile.exists()) {
                String videoPath = videoFile.getAbsolutePath();
                if (videoPath.endsWith(".mp4") || videoPath.endsWith(".avi") || videoPath.endsWith(".mkv") || videoPath.endsWith(".3gp") || videoPath.endsWith(".flv")) {
                    String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
                    folderPaths.add(videoPath.replace("/" + videoName, ""));
                }
            }
        }
        Map<String, Integer> map = new HashMap<>();
        map.clear();
        // Same counting as loadFoldersByCount; only the final reverse differs.
        for (String name : new HashSet<>(folderPaths)) {
            System.out.println(name + ": " + Collections.frequency(folderPaths, name));
            String count = "" + Collections.frequency(folderPaths, name);
            map.put(name, Integer.parseInt(count));
            Debug.e(TAG, "KEY--" + name + "---path--->" + count);
        }
        user_list.clear();
        // Ascending by count, then reversed so the largest counts come first; folders with equal
        // counts all stay.
        printMapD(sortByValue(map));
        Collections.reverse(user_list);
        setRcycle();
    }

    /**
     * Orders folders by their path text: code 00110 ascending, any other code reaching here
     * descending.
     */
    private void loadFoldersByDisplayName() {

        String orderBy;
        // The query order here only sets the order paths are read; the full sort of folder paths
        // below fixes the row order.
        if (sortOrder.equals("00110")) {
            orderBy = MediaStore.Video.Media.DISPLAY_NAME;
        } else {
            orderBy = MediaStore.Video.Media.DISPLAY_NAME + " DESC";
        }
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projVideo, null, null, orderBy);
        ArrayList<String> videoPaths = new ArrayList<>();
        if ((cursor != null) && cursor.moveToFirst()) {
            do {

                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                videoPaths.add(data);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        System.out.print("----VideoList" + videoPaths);
        Log.e("XXXX--VideoList", "VideoList" + videoPaths);
        // store the folder into the list
        ArrayList<String> folderPaths = new ArrayList<>();
        folderPaths.clear();
        for (int i = 0; i < videoPaths.size(); i++) {
            File videoFile = new File(videoPaths.get(i));
            if (videoFile.exists()) {
                String videoPath = videoFile.getAbsolutePath();
                if (videoPath.endsWith(".mp4") || videoPath.endsWith(".avi") || videoPath.endsWith(".mkv") || videoPath.endsWith(".3gp") || videoPath.endsWith(".flv")) {
                    String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
                    folderPaths.add(videoPath.replace("/" + videoName, ""));
                }
            }
        }
        // The folders are sorted by their paths; the LinkedHashSet keeps that order.
        if (sortOrder.equals("00110")) {
            // Sorting before the LinkedHashSet puts equal paths side by side. String order
            // compares UTF-16 code units, so upper-case letters sort before lower-case.
            Collections.sort(folderPaths);
        } else {
            Collections.sort(folderPaths, Collections.<String>reverseOrder());

        }
        Set<String> mySet = new LinkedHashSet<String>(folderPaths);
        user_list.clear();
        for (String name : mySet) {
            System.out.println(name + ": " + Collections.frequency(folderPaths, name));
            String count = "" + Collections.frequency(folderPaths, name);
            Debug.e(TAG, "KEY--" + name + "---path--->" + count);
            MainVideoModel folderRow = new MainVideoModel(count, name);
            user_list.add(folderRow);
        }
        setRcycle();
    }

    /**
     * The key becomes the first constructor argument and the value the second, so it expects a
     * count-keyed map.
     */
    public static <K, V> void printMap(Map<K, V> map) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            System.out.println("Key @@@@@: " + entry.getKey()
                    + " Value : " + entry.getValue());
            MainVideoModel folderRow = new MainVideoModel(entry.getKey() + "", entry.getValue() + "");
            user_list.add(folderRow);
        }
    }

    /**
     * Builds a new MVAD over the static user_list on every load and wraps it in
     * FBNativeBannerAdapter, keyed by the fb_nativeBanner string. The RecyclerView shows the
     * wrapper, not MVAD directly, and gets a new LinearLayoutManager and item animator each time.
     */
    private void setRcycle() {
        mainVideoAdapter = new MVAD(getActivity(), user_list, multiselect_list);
        FBNativeBannerAdapter fbad = FBNativeBannerAdapter.Builder.with(getResources().getString(R.string.fb_nativeBanner),mainVideoAdapter).build();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(fbad);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Utils.setPref(getActivity(), "REFRESH_FRAGMENT", "VIDEO");


        }
    }

    /**
     * Detaching and reattaching in one transaction destroys and recreates this fragment's view, so
     * onCreateView and Init run again and the folder list is rebuilt.
     */
    private void refresh() {
        FragmentTransaction tr = getFragmentManager().beginTransaction();
        tr.detach(this).attach(this).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The default of 1 means the first resume with no stored flag also refreshes. The flag is
        // set to 0 before refresh, so the reload happens once until something stores 1 again.
        if (Utils.getPref(getActivity(), "FLAG_REFRESH_WHOLE", 1) == 1) {
            Utils.setPref(getActivity(), "FLAG_REFRESH_WHOLE", 0);
            refresh();
        }

    }

}
