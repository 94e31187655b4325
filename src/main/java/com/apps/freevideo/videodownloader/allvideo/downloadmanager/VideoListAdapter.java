/*
 * Shows a mixed list of VideoItem rows. Header rows carry only a date, formatted as a day in the
 * default locale, and file rows show a name and a short time of day. The view type comes from
 * isSection, so onCreateViewHolder and onBindViewHolder always agree on the holder class. A tap on
 * a file row or on its share control is looked up in the list when it happens. The file's absolute
 * path then goes to sharing, to the in-app player or to an outside app.
 */
package com.apps.freevideo.videodownloader.allvideo.downloadmanager;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.apps.freevideo.videodownloader.allvideo.dlactivities.MainVideoPlayer;

import app.download.util.MediaUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the downloaded files under a header row per day. Tapping a file opens it, the share
 * control hands it to other apps.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_VIDEO = 1;

    private Activity activity;
    /**
     * Held by reference. The caller must notify the adapter after changing it, or the positions
     * used in onClick point at the wrong item.
     */
    private ArrayList<VideoItem> videos;
    private StorageListener listener;

    public VideoListAdapter(Activity activity, ArrayList<VideoItem> videos, StorageListener listener) {
        this.activity = activity;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return videos.get(position).isSection() ? TYPE_SECTION : TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_SECTION) {
            return new SectionHolder(inflater.inflate(R.layout.row_downloaded_section, parent, false));
        }
        return new VideoHolder(inflater.inflate(R.layout.row_downloaded_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoItem item = videos.get(position);
        if (holder instanceof SectionHolder) {
            ((SectionHolder) holder).dateText.setText(DateFormat.getDateInstance().format(item.getDate()));
        } else {
            VideoHolder videoHolder = (VideoHolder) holder;
            videoHolder.nameText.setText(item.getName());
            videoHolder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(item.getDate()));
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class SectionHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        SectionHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.section_date);
        }
    }

    class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView timeText;

        VideoHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.video_name);
            timeText = itemView.findViewById(R.id.video_time);
            itemView.setOnClickListener(this);
            // The row and its share control use this same listener; onClick tells them apart by
            // view id.
            itemView.findViewById(R.id.video_share).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The path is read at tap time from the current position, so a row recycled for
            // another file shares or opens that other file.
            String path = videos.get(getAdapterPosition()).getFile().getAbsolutePath();
            if (v.getId() == R.id.video_share) {
                MediaUtils.shareMedia(path, activity);
            } else if (MediaUtils.isVideoFile(path.toLowerCase(Locale.ROOT))) {
                // Video files open in MainVideoPlayer, which receives the absolute path in the
                // "vid" extra. Every other file goes to MediaUtils.openMedia.
                Intent intent = new Intent(activity, MainVideoPlayer.class);
                intent.putExtra("vid", path);
                activity.startActivity(intent);
            } else {
                MediaUtils.openMedia(path, activity);
            }
        }
    }
}
