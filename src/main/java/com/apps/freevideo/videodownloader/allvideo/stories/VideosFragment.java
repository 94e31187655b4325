/*
 * Shows story videos in a vertical list, taking recent videos from StoryStore when
 * MainScreen.downloadMode is set and saved videos otherwise. Each time the view is created and
 * each time the fragment resumes, loadRecyclerAdapter builds a new VideoStatusAdapter and then
 * calls updateEmptyState, which switches between the list and the matching empty layout. The views
 * sit in static fields, so updateEmptyState works without an instance but only after onViewCreated
 * has filled them.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;

import java.util.ArrayList;

public class VideosFragment extends Fragment {
    /**
     * Static because updateEmptyState is static; they hold the views of the most recently created
     * fragment view, and are cleared when that view is destroyed.
     */
    static RecyclerView recyclerView;
    VideoStatusAdapter adapter;
    static LinearLayout savedEmptyLayout;
    static LinearLayout recentEmptyLayout;

    /**
     * Picks the video list by mode and shows that mode's empty layout only when the list has zero
     * items; the other mode's layout is not touched. It needs the static views to be set, so it
     * can run only between onViewCreated and onDestroyView.
     */
    public static void updateEmptyState() {
        if (MainScreen.downloadMode){
            if (StoryStore.getInstance().getRecentVideos().size()==0)
            {
                recentEmptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            else
            {
                recentEmptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (StoryStore.getInstance().getSavedVideos().size()==0)
            {
                savedEmptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            else
            {
                savedEmptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Overwrites the shared static fields, so with two live instances the view created later
        // is the one updateEmptyState updates.
        recyclerView = view.findViewById(R.id.video_recyclerview);
        savedEmptyLayout= view.findViewById(R.id.emptylayoutsaved);
        recentEmptyLayout= view.findViewById(R.id.emptylayoutrecent);
        // Runs after the lookups because both loadRecyclerAdapter and updateEmptyState read these
        // fields.
        loadRecyclerAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A destroyed view tree, and with it its activity, is not kept by the static fields
        // (unless a newer view has taken them already).
        if (recyclerView == getView().findViewById(R.id.video_recyclerview)) {
            recyclerView = null;
            savedEmptyLayout = null;
            recentEmptyLayout = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragments_vidstss, container, false);
    }

    /**
     * Builds a new adapter each call, passing true for saved videos and false for recent ones. The
     * normal path lays items out as a single vertical column. If a NullPointerException escapes,
     * the fallback attaches an empty adapter under a two-column grid instead.
     */
    public void loadRecyclerAdapter() {


        try {
            if (MainScreen.downloadMode){
                adapter = new VideoStatusAdapter(StoryStore.getInstance().getRecentVideos(), getActivity(),getActivity().getWindowManager().getDefaultDisplay(),false);
            }
            else {
                adapter = new VideoStatusAdapter(StoryStore.getInstance().getSavedVideos(), getActivity(),getActivity().getWindowManager().getDefaultDisplay(),true);
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

        } catch (NullPointerException e) {
            // The fallback passes false and an empty list, so nothing is shown whichever mode is
            // active.
            adapter = new VideoStatusAdapter(new ArrayList<>(), getActivity(),getActivity().getWindowManager().getDefaultDisplay(),false);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            e.printStackTrace();
        }
        // Runs after either branch, so the empty layout matches the list that was actually
        // attached.
        updateEmptyState();

    }

    @Override
    public void onResume() {
        // Reloads before super.onResume, so returning to the screen reflects the current
        // StoryStore contents and download mode.
        loadRecyclerAdapter();
        super.onResume();
    }

}
