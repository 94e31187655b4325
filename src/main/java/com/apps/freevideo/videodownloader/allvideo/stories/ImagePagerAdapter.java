/*
 * Supplies image viewer pages: each page is a new GalleryImageFragment holding one URI from a list
 * picked at construction, and the page count is that list's size.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private GalleryImageFragment currentFragment;
    private List<Uri> uris;
    private int position;

    public ImagePagerAdapter(FragmentManager fm,int position) {
        super(fm);
        this.position = position;
        // The list is chosen once from MainScreen.downloadMode, so changing that flag later does
        // not affect this adapter.
        uris = !MainScreen.downloadMode ? StoryStore.getInstance().getSavedImageUris() : StoryStore.getInstance().getImageUris();
    }

    @Override
    public int getCount() {
        return uris.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this whenever a page must be built, so a new fragment is
        // made each time, and pages that scroll away may be destroyed and rebuilt later.
        currentFragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", uris.get(position));
        currentFragment.setArguments(args);
        return currentFragment;
    }
}
