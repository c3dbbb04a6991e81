/*
 * Hosts a four-page ViewPager of child fragments and a BNVN bottom navigation bar, keeping the two
 * in step. Choosing a navigation item moves the pager to its page, and swiping to a page selects
 * the matching item. Both listeners use the same index-to-item mapping: latest 0, category 1,
 * popular 2, download 3. MyPagerAdapter creates each page's fragment from its index.
 */
package photo.gallery.pro.DAA;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import photo.gallery.pro.BVM.BNVN;
import photo.gallery.pro.Common.Utils;
import photo.gallery.pro.R;

public class VideoStatus extends Fragment {

    BNVN navigation;
    private ViewPager mViewPagerVideoStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_status, container, false);
        setHasOptionsMenu(true);
        mViewPagerVideoStatus = (ViewPager) rootView.findViewById(R.id.mViewPagerVideoStatus);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPagerVideoStatus.setAdapter(pagerAdapter);
        navigation = (BNVN) rootView.findViewById(R.id.navigationnavigation);
        navigation.setOnNavigationItemSelectedListener(new BNVN.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_latest:
                        mViewPagerVideoStatus.setCurrentItem(0);
                        return true;
                    case R.id.navigation_catgory:
                        mViewPagerVideoStatus.setCurrentItem(1);
                        return true;
                    case R.id.navigation_popular:
                        mViewPagerVideoStatus.setCurrentItem(2);
                        return true;
                    case R.id.navigation_download:
                        mViewPagerVideoStatus.setCurrentItem(3);
                        return true;
                }
                // An unmatched item returns false and leaves the pager where it is.
                return false;
            }
        });
        mViewPagerVideoStatus.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the mapping in the navigation listener; a change to one must be made in
                // the other and in getItem.
                if (position == 0) {
                    navigation.setSelectedItemId(R.id.navigation_latest);
                }
                if (position == 1) {
                    navigation.setSelectedItemId(R.id.navigation_catgory);
                }
                if (position == 2) {
                    navigation.setSelectedItemId(R.id.navigation_popular);
                }
                if (position == 3) {
                    navigation.setSelectedItemId(R.id.navigation_download);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Records VIDEOStatus under REFRESH_FRAGMENT each time this page becomes visible.
            Utils.setPref(getActivity(), "REFRESH_FRAGMENT", "VIDEOStatus");


        }
    }


    /**
     * Creates a new page fragment for an index. FragmentPagerAdapter only calls getItem when the
     * pager needs a fragment not yet added.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    return LeFrag.newInstance(0);
                case 1:
                    return CateFent.newInstance(1);
                case 2:
                    return TrgFrat.newInstance(2);
                case 3:
                    return FragmentFav.newInstance(3);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Four pages match cases 0 to 3 in getItem, so its null default is not reached by the
            // pager.
            return 4;
        }
    }
}
