/*
 * Performs a confirmed video delete: it looks up the path at the stored position, deletes the
 * canonical file, then removes the entry, notifies the adapter and refreshes the videos fragment's
 * empty state. A failed delete shows a toast and changes nothing.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.content.DialogInterface;
import android.widget.Toast;

import com.apps.freevideo.videodownloader.allvideo.R;

import java.io.File;
import java.io.IOException;

class VideoDeleteConfirmListener implements DialogInterface.OnClickListener {

    final VideoDeleteClickListener clickListener;

    VideoDeleteConfirmListener(VideoDeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String filepath = clickListener.adapter.filePaths.get(clickListener.position);
        File file = new File(filepath);

        try {
            // The entry is removed from the list only if the file is gone from disk.
            if (!file.getCanonicalFile().delete()) {
                Toast.makeText(clickListener.adapter.context, R.string.story_delete_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            clickListener.adapter.filePaths.remove(clickListener.position);
            clickListener.adapter.notifyItemRemoved(clickListener.position);
            // Rebinds rows from the removed position on, so each gets new listeners holding its
            // shifted index.
            clickListener.adapter.notifyItemRangeChanged(clickListener.position, clickListener.adapter.filePaths.size());
            VideosFragment.updateEmptyState();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
