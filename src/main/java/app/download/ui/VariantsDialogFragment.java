/*
 * Builds the dialog from dialog_variants. The "desc" argument becomes the text above a vertical
 * list, and the "m3u8list" string list goes to VideoListAdapter together with the hosting
 * activity.
 */
package app.download.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;

/**
 * Lists the streams of a playlist (the "m3u8list" argument) under the "desc" text. Tapping one
 * opens the download dialog for it, through VideoListAdapter.
 */
public class VariantsDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_variants, container, false);
        TextView descText = view.findViewById(R.id.variantsdesc);
        // Both arguments must be set before the dialog is shown, because getArguments() is used
        // here without a null check.
        descText.setText(getArguments().getString("desc"));
        RecyclerView list = view.findViewById(R.id.variantslist);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new VideoListAdapter(getActivity(), getArguments().getStringArrayList("m3u8list")));
        return view;
    }
}
