/*
 * Lists video files from a list of file paths: each row shows a full-width thumbnail cut to 0.6 of
 * its width in height, starts the player with the path on tap, and offers delete and share when
 * controls are on. Delete goes through VideoDeleteClickListener and VideoDeleteConfirmListener,
 * which remove entries from filePaths after the file is deleted.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

public class VideoStatusAdapter extends RecyclerView.Adapter<VideoStatusAdapter.VideoViewHolder> {

    /**
     * Modifiable backing list; successful deletes remove entries from it in place.
     */
    List<String> filePaths;
    Display display;
    Context context;
    /**
     * Fixed per adapter; false hides delete and share on every row.
     */
    boolean showControls;


    public VideoStatusAdapter(List<String> listdata, Context context, Display display, boolean showControls) {
        this.filePaths = listdata;
        this.context = context;
        this.display = display;
        this.showControls = showControls;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // inflate the item Layout
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View listItem = layoutInflater.inflate(R.layout.li_stslist, viewGroup, false);
        return new VideoViewHolder(listItem);

    }

    @Override
    public void onBindViewHolder(VideoViewHolder myViewHolder, final int i) {
        final File file = new File(filePaths.get(i));
        // Glide can decode a still frame from a local video file, so the thumbnail is taken from
        // the video itself.
        final Uri fileUri = Uri.fromFile(file);
        myViewHolder.loadThumbnail(fileUri, context, display);


//Hide the buttons when controls are off

        if (!showControls) {
            myViewHolder.buttonsLayout.setVisibility(View.GONE);
        }
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override


            public void onClick(View view) {

                Intent intent = new Intent(context, VideoPlayActivity.class);
                // Unlike the image viewer, the player receives the file path itself under the
                // "uri" key, not an index.
                intent.putExtra("uri", filePaths.get(i));
                context.startActivity(intent);

            }
        });

        // Position captured at bind time; a later rebind replaces this listener with one holding
        // the new index.
        myViewHolder.deleteButton.setOnClickListener(new VideoDeleteClickListener(VideoStatusAdapter.this, i));

        myViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                // FileProvider maps the path to a content URI under this authority, which must
                // match the app's declared provider, so the receiving app can read the file
                // without direct file access.
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(context, "com.apps.freevideo.videodownloader.allvideo.provider",
                                new File(filePaths.get(i))));
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "Download WhatsTools app which contains WhatsWeb, Status Saver, Direct Chat, Sticker Maker at:\nhttps://play.google.com/store/apps/details?id=com.apps.freevideo.videodownloader.allvideo");
                context.startActivity(Intent.createChooser(shareIntent, "Share Video"));

            }
        });


    }

    // get the size of file list
    @Override
    public int getItemCount() {
        try {
            // Returns zero rather than throwing if the list is null.
            return filePaths.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView deleteButton;
        ImageView shareButton;
        RelativeLayout buttonsLayout;


        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image_single);
            deleteButton = itemView.findViewById(R.id.saveddel);
            shareButton = itemView.findViewById(R.id.savedshare);
            buttonsLayout = itemView.findViewById(R.id.btns);
        }

        /**
         * Thumbnail spans the display width with a height of 60 percent of it, truncated: 1081
         * pixels wide gives 1081 by 648.
         */
        public void loadThumbnail(Uri uri, Context context, Display display) {
            int width = display.getWidth();
            thumbnail.setLayoutParams(new FrameLayout.LayoutParams(width, (int) (width * 0.6)));
            Glide.with(context).load(uri).apply(new RequestOptions().centerCrop()).into(thumbnail);
        }
    }

}
