/*
 * Shows one image in a viewer page. onCreateView inflates the layout, onViewCreated then finds the
 * image view and reads the "uri" argument, and onStart, which runs after both, sets the image.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.apps.freevideo.videodownloader.allvideo.R;

public class GalleryImageFragment extends Fragment {

    Uri imageUri;
    ImageView imageView;

    @Override
    public void onStart() {
        super.onStart();
        imageView.setImageURI(imageUri);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.gallery_image);
        // Expects arguments holding a Parcelable URI under "uri", as ImagePagerAdapter.getItem
        // sets them.
        imageUri = getArguments().getParcelable("uri");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stsimageview, container, false);
    }
}
