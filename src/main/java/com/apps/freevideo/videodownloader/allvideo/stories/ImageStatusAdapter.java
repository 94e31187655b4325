/*
 * Lists image files from a list of file paths in a RecyclerView: each row shows a square
 * centre-cropped thumbnail, opens the full image viewer on tap, and offers delete and share when
 * controls are on. The path list is shared with ImageDeleteConfirmListener, which removes entries
 * from it after the file is deleted, and the context serves dialogs, activities and the file
 * provider.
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

public class ImageStatusAdapter  extends RecyclerView.Adapter<ImageStatusAdapter.ImageViewHolder> {

    /**
     * Modifiable backing list; successful deletes remove entries from it in place.
     */
    List<String> filePaths;
    /**
     * Read only to size thumbnails from the screen width.
     */
    Display display;
    Context context;
    /**
     * Fixed per adapter; false hides delete and share on every row.
     */
    boolean showControls;

    public ImageStatusAdapter(List<String> listdata, Context context, Display display, boolean showControls) {
        this.filePaths = listdata;
        this.context = context;
        this.display = display;
        this.showControls = showControls;
    }

    @Override
    public ImageStatusAdapter.ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // inflate the item Layout
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View listItem = layoutInflater.inflate(R.layout.li_stslist, viewGroup, false);
        return new ImageStatusAdapter.ImageViewHolder(listItem);

    }

    @Override
    public void onBindViewHolder(ImageStatusAdapter.ImageViewHolder myViewHolder, final int i) {
        File file = new File(filePaths.get(i));



        Uri fileUri = Uri.fromFile(file);
        myViewHolder.loadThumbnail(fileUri, context, display);
        // Image rows never show the play overlay that the shared row layout includes.
        myViewHolder.playButton.setVisibility(View.GONE);
        if (!showControls) {
            myViewHolder.buttonsLayout.setVisibility(View.GONE);
        }
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StsImagesViewActivity.class);
                // Only the index captured at bind time is passed to the viewer, not the path.
                intent.putExtra("position", i);
                context.startActivity(intent);
            }
        });

        // Position is captured at bind time; the rebind that follows a delete replaces this
        // listener with one holding the row's new index.
        myViewHolder.deleteButton.setOnClickListener(new ImageDeleteClickListener(ImageStatusAdapter.this, i));

        myViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                // FileProvider maps the path to a content URI under this authority, which must
                // match the app's declared provider, so the receiving app can read the file.
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(context, "com.apps.freevideo.videodownloader.allvideo.provider",
                                new File(filePaths.get(i))));
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "Download WhatsTools app which contains WhatsWeb, Status Saver, Direct Chat, Sticker Maker at:\nhttps://play.google.com/store/apps/details?id=com.apps.freevideo.videodownloader.allvideo");
                context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        });
    }

    // get the size of file list
    @Override
    public int getItemCount() {
        try {
            // A null list reports zero rows rather than throwing.
            return filePaths.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView deleteButton;
        ImageView shareButton;
        ImageView playButton;
        RelativeLayout buttonsLayout;


        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image_single);
            deleteButton = itemView.findViewById(R.id.saveddel);
            shareButton = itemView.findViewById(R.id.savedshare);
            playButton = itemView.findViewById(R.id.playbtn);
            buttonsLayout = itemView.findViewById(R.id.btns);
        }

        /**
         * Sizes the thumbnail as a square half the display width, e.g. 1080 pixels wide gives 540
         * by 540, before Glide centre-crops the image into it.
         */
        public void loadThumbnail(Uri uri, Context context, Display display) {
            int width = display.getWidth();
            width /= 2;
            thumbnail.setLayoutParams(new FrameLayout.LayoutParams(width, width));
            Glide.with(context).load(uri).apply(new RequestOptions().centerCrop()).into(thumbnail);
        }


    }
}
