/*
 * Shows story images in a two-column grid, taking recent images from StoryStore when
 * MainScreen.downloadMode is set and saved images otherwise. Each time the view is created and
 * each time the fragment resumes, loadRecyclerAdapter builds a new ImageStatusAdapter and then
 * calls updateEmptyState, which switches between the grid and the matching empty layout. The views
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
import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;

import java.util.ArrayList;

public class ImagesFragment extends Fragment {
    /**
     * Static so updateEmptyState can be called without an instance. They refer to the views of the
     * most recently created fragment view, and are cleared when that view is destroyed.
     */
    static RecyclerView recyclerView;
    static LinearLayout savedEmptyLayout;
    static LinearLayout recentEmptyLayout;
    ImageStatusAdapter adapter;

    /**
     * Picks the list by mode and shows that mode's empty layout only when the list has zero items;
     * the other mode's empty layout is left unchanged. It dereferences the static views, so it
     * needs onViewCreated to have run and onDestroyView not to have cleared them.
     */
    public static void updateEmptyState() {
        if (MainScreen.downloadMode) {
            if (StoryStore.getInstance().getRecentImages().size() == 0) {
                recentEmptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                recentEmptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (StoryStore.getInstance().getSavedImages().size() == 0) {
                savedEmptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                savedEmptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The static fields are overwritten here, so if two instances have live views, the one
        // created later is the one updateEmptyState touches.
        recyclerView = view.findViewById(R.id.image_recyclerview);
        savedEmptyLayout = view.findViewById(R.id.emptylayoutsaved);
        recentEmptyLayout = view.findViewById(R.id.emptylayoutrecent);
        // Runs after the three lookups because loadRecyclerAdapter and updateEmptyState both use
        // these fields.
        loadRecyclerAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A destroyed view tree, and with it its activity, is not kept by the static fields
        // (unless a newer view has taken them already).
        if (recyclerView == getView().findViewById(R.id.image_recyclerview)) {
            recyclerView = null;
            savedEmptyLayout = null;
            recentEmptyLayout = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stsimages, container, false);
    }

    /**
     * Builds a new adapter on every call: saved images get true as the last argument and recent
     * images get false. If a NullPointerException escapes while building or attaching it, an empty
     * adapter with false is attached instead, so the grid is left empty.
     */
    public void loadRecyclerAdapter() {
        try {
            if (MainScreen.downloadMode) {
                adapter = new ImageStatusAdapter(StoryStore.getInstance().getRecentImages(), getActivity(), getActivity().getWindowManager().getDefaultDisplay(), false);

            } else {
                adapter = new ImageStatusAdapter(StoryStore.getInstance().getSavedImages(), getActivity(), getActivity().getWindowManager().getDefaultDisplay(), true);
            }

            // Two columns, so for example five images fill three rows and the last row holds one
            // image.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

        } catch (NullPointerException e) {
            // This branch does not depend on StoryStore, and it keeps the same two-column grid as
            // the normal path.
            adapter = new ImageStatusAdapter(new ArrayList<>(), getActivity(), getActivity().getWindowManager().getDefaultDisplay(), false);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            e.printStackTrace();
        }

        // Runs after either branch, so the empty layout reflects the current list even when the
        // fallback adapter was attached.
        updateEmptyState();
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so any change to StoryStore or downloadMode made while the
        // screen was away is picked up each time it returns.
        loadRecyclerAdapter();
        super.onResume();

    }
}
