/*
 * Supplies a pager with two pages: position 0 builds a new ImagesFragment titled Images, and
 * position 1 builds a new VideosFragment titled Videos.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class StoryPagerAdapter extends FragmentPagerAdapter {
    @Override
    public int getCount() {
        // getItem and getPageTitle handle only positions 0 and 1 and return null for any other
        // position, so this count must stay in step with both switches.
        return 2;
    }

    public StoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Images";
            case 1:
                return "Videos";
            default:
                return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ImagesFragment();
            case 1:
                return new VideosFragment();
            default:
                return null;
        }
    }
}
